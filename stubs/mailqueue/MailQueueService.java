/*
 * Stand-in for the mail-queue HTTP service (POST .../mail-queue-services/v1/mail/entries) that MailSender of
 * ch.ethz.id.sws.swc.mail posts mail entries to. The real service is an outside server that cannot be had here.
 *
 * It accepts a POSTed JSON mail entry with HTTP Basic auth, keeps it as a file <id>.json in the storage folder
 * (id, the uniqueID header and the entry) and answers 201 with {"id":..,"status":"QUEUED"}. A GET on the same path
 * answers the kept entries as a JSON array. Wrong or missing credentials get 401, a body that is no JSON object
 * 400, other paths 404, each with a JSON error answer.
 *
 * Run: java MailQueueService.java PORT USER PASSWORD FOLDER   (PORT 0 picks a free port; it prints the port)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Stream;

public class MailQueueService {

	private static final String PATH = "/mail-queue-services/v1/mail/entries";

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		String auth = "Basic " + Base64.getEncoder().encodeToString((args[1] + ":" + args[2]).getBytes(StandardCharsets.UTF_8));
		Path folder = Files.createDirectories(Path.of(args[3]));

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try (exchange) {
				if (!PATH.equals(exchange.getRequestURI().getPath())) {
					answer(exchange, 404, "{\"error\":\"not found\"}");
				} else if (!auth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
					answer(exchange, 401, "{\"error\":\"invalid credentials\"}");
				} else if ("GET".equals(exchange.getRequestMethod())) {
					answer(exchange, 200, "[" + String.join(",", entries(folder)) + "]");
				} else if ("POST".equals(exchange.getRequestMethod())) {
					String entry = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
					if (!entry.startsWith("{") || !entry.endsWith("}")) {
						answer(exchange, 400, "{\"error\":\"mail entry must be a JSON object\"}");
					} else {
						answer(exchange, 201, "{\"id\":" + keep(folder, exchange, entry) + ",\"status\":\"QUEUED\"}");
					}
				} else {
					answer(exchange, 405, "{\"error\":\"method not allowed\"}");
				}
			}
		});
		server.start();
		System.out.println("mail-queue stand-in listening on port " + server.getAddress().getPort());
	}

	private static synchronized int keep(Path folder, HttpExchange exchange, String entry) throws IOException {
		int id = entries(folder).size() + 1;
		String uniqueId = String.valueOf(exchange.getRequestHeaders().getFirst("uniqueID")).replace("\"", "");
		Files.writeString(folder.resolve(String.format("%06d.json", id)),
				"{\"id\":" + id + ",\"uniqueID\":\"" + uniqueId + "\",\"entry\":" + entry + "}");
		return id;
	}

	private static List<String> entries(Path folder) throws IOException {
		List<String> entries = new ArrayList<>();
		try (Stream<Path> files = Files.list(folder)) {
			for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
				entries.add(Files.readString(file));
			}
		}
		return entries;
	}

	private static void answer(HttpExchange exchange, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
	}
}
