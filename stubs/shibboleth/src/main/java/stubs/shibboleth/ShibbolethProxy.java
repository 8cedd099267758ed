package stubs.shibboleth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the Shibboleth service provider (a sign-in service, not rebuilt here): a plain local HTTP proxy in
 * front of the application that passes every request on and sets the identity header {@code uniqueID} to a value
 * given at start, as the service provider does for a signed-in person. Identity headers sent by the browser are
 * dropped. Without a value, requests pass without the header.
 * <p>
 * Start: {@code java -jar swc-stub-shibboleth.jar PORT TARGET_URL [UNIQUE_ID]}, e.g. {@code 8081
 * http://localhost:8080 102030@users.example}; the browser then opens {@code http://localhost:8081/app}.
 */
public final class ShibbolethProxy {

	static final String HEADER = "uniqueID";
	private static final Set<String> IDENTITY = Set.of("uniqueid", "shib-swissep-uniqueid");
	/** Headers that the HTTP client sets itself or that belong to one connection only. */
	private static final Set<String> HOP = Set.of("connection", "content-length", "expect", "host", "upgrade", "keep-alive",
			"transfer-encoding", "te", "trailer", "proxy-connection");

	private ShibbolethProxy() {
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: ShibbolethProxy PORT TARGET_URL [UNIQUE_ID]");
			System.exit(2);
		}
		start(Integer.parseInt(args[0]), URI.create(args[1]), args.length > 2 ? args[2] : null);
		System.out.println("Shibboleth stand-in on port " + args[0] + " -> " + args[1]);
	}

	/** Starts the proxy on localhost:port in front of target; uniqueId may be null (no header). */
	public static HttpServer start(int port, URI target, String uniqueId) throws IOException {
		HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
				.followRedirects(HttpClient.Redirect.NEVER).build();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			try (exchange) {
				forward(client, target, uniqueId, exchange);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		// each request in its own thread: the client's server-push request stays open until the server has news
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	private static void forward(HttpClient client, URI target, String uniqueId, HttpExchange exchange)
			throws IOException, InterruptedException {
		URI uri = target.resolve(exchange.getRequestURI().toString());
		byte[] body;
		try (InputStream in = exchange.getRequestBody()) {
			body = in.readAllBytes();
		}
		HttpRequest.Builder request = HttpRequest.newBuilder(uri).method(exchange.getRequestMethod(),
				body.length == 0 ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
		for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
			String name = header.getKey().toLowerCase();
			if (!HOP.contains(name) && !IDENTITY.contains(name)) {
				header.getValue().forEach(value -> request.header(header.getKey(), value));
			}
		}
		if (uniqueId != null) {
			request.header(HEADER, uniqueId);
		}
		HttpResponse<byte[]> response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
		response.headers().map().forEach((name, values) -> {
			if (!HOP.contains(name.toLowerCase()) && !name.startsWith(":")) {
				exchange.getResponseHeaders().put(name, values);
			}
		});
		byte[] answer = response.body();
		exchange.sendResponseHeaders(response.statusCode(), answer.length == 0 ? -1 : answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}
}
