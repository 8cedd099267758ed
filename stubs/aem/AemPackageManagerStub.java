/*
 * Stand-in for the AEM (CQ) server's package manager and Sling JSON/POST servlets (an outside server that cannot be
 * had here), answering the calls of the release tool's CleanUp step (ch.ethz.id.sws.rls) from a folder that mirrors the
 * repository: FOLDER/etc/packages/<group>/<package>.zip, FOLDER/apps/<group>/install/<bundle>.jar.
 *
 *   GET  /                        200 (the release tool checks that the server answers)
 *   GET  /PATH.1.json             JSON object of the folder FOLDER/PATH: one key per file
 *   POST /PATH  ":operation=delete"   deletes the file FOLDER/PATH (200), 404 when it is missing
 * Other requests answer 404.
 *
 * Run: java AemPackageManagerStub.java PORT FOLDER   (PORT 0 picks a free port; it prints "aem PORT")
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AemPackageManagerStub {

	public static void main(String[] args) throws IOException {
		Path root = Files.createDirectories(Path.of(args[1]));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			try (exchange) {
				String path = exchange.getRequestURI().getPath();
				Path target = root.resolve(path.substring(1).replaceFirst("\\.1\\.json$", "")).normalize();
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				if ("GET".equals(exchange.getRequestMethod()) && path.equals("/")) {
					answer(exchange, 200, "");
				} else if ("GET".equals(exchange.getRequestMethod()) && path.endsWith(".1.json") && Files.isDirectory(target)) {
					try (Stream<Path> files = Files.list(target)) {
						answer(exchange, 200, files.map(f -> "\"" + f.getFileName() + "\":{\"jcr:primaryType\":\"nt:file\"}")
							.collect(Collectors.joining(",", "{\"jcr:primaryType\":\"sling:Folder\",", "}")));
					}
				} else if ("POST".equals(exchange.getRequestMethod()) && body.equals(":operation=delete") && target.startsWith(root)
						&& Files.deleteIfExists(target)) {
					answer(exchange, 200, "");
				} else {
					answer(exchange, 404, "");
				}
			}
		});
		server.start();
		System.out.println("aem " + server.getAddress().getPort());
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
	}
}
