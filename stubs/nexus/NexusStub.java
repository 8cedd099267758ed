/*
 * Stand-in for the Nexus 2 repository manager (an outside server that cannot be had here), answering the calls
 * of the release tool (ch.ethz.id.sws.rls) and of Maven's deploy, from a storage folder laid out as Maven repositories:
 * FOLDER/<repository>/<group path>/<artifactId>/<version>/<artifactId>-<version>.<ext>.
 *
 *   GET /nexus/service/local/lucene/search?a=A&repositoryId=R    XML search answer: groupId, artifactId and the
 *       latestRelease (the version uploaded last) of artifact A in R; no hit gives an empty data element
 *   GET /nexus/service/local/repositories/R/content/PATH?describe=info    JSON {"data":{"uploaded":<ms>}}, the
 *       file's upload time
 *   GET /nexus/service/local/artifact/maven/content?r=R&g=G&a=A&v=V&p=EXT    the file itself
 *   GET, PUT /nexus/content/repositories/R/PATH    read or store a file (Maven deploy)
 * Other paths and missing files answer 404.
 *
 * Run: java NexusStub.java PORT FOLDER   (PORT 0 picks a free port; it prints "nexus PORT")
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public class NexusStub {

	private static final String CONTENT = "/nexus/content/repositories/";
	private static final String DESCRIBE = "/nexus/service/local/repositories/";

	public static void main(String[] args) throws IOException {
		Path root = Files.createDirectories(Path.of(args[1]));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			try (exchange) {
				String path = exchange.getRequestURI().getPath();
				Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
				if (path.startsWith(CONTENT) && "PUT".equals(exchange.getRequestMethod())) {
					Path file = root.resolve(path.substring(CONTENT.length())).normalize();
					Files.createDirectories(file.getParent());
					Files.copy(exchange.getRequestBody(), file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
					answer(exchange, 201, "");
				} else if (path.startsWith(CONTENT)) {
					file(exchange, root.resolve(path.substring(CONTENT.length())).normalize());
				} else if (path.equals("/nexus/service/local/lucene/search")) {
					answer(exchange, 200, search(root.resolve(query.getOrDefault("repositoryId", "releases")), query.getOrDefault("a", "")));
				} else if (path.startsWith(DESCRIBE) && path.contains("/content/") && query.containsKey("describe")) {
					Path file = root.resolve(path.substring(DESCRIBE.length()).replaceFirst("/content/", "/")).normalize();
					if (Files.isRegularFile(file)) {
						answer(exchange, 200, "{\"data\":{\"uploaded\":" + Files.getLastModifiedTime(file).toMillis() + "}}");
					} else {
						answer(exchange, 404, "");
					}
				} else if (path.equals("/nexus/service/local/artifact/maven/content")) {
					String a = query.get("a"), v = query.get("v");
					file(exchange, root.resolve(query.get("r") + "/" + query.get("g").replace('.', '/') + "/" + a + "/" + v + "/" + a + "-" + v + "." + query.get("p")).normalize());
				} else {
					answer(exchange, 404, "");
				}
			}
		});
		server.start();
		System.out.println("nexus " + server.getAddress().getPort());
	}

	/** The pom of artifactId in the repository that was uploaded last: its folders give group and version. */
	private static String search(Path repository, String artifactId) throws IOException {
		Optional<Path> pom;
		try (Stream<Path> files = Files.exists(repository) ? Files.walk(repository) : Stream.empty()) {
			pom = files.filter(f -> f.getFileName().toString().equals(artifactId + "-" + f.getParent().getFileName() + ".pom")
					&& f.getParent().getParent().getFileName().toString().equals(artifactId))
				.max(Comparator.comparingLong(f -> f.toFile().lastModified()));
		}
		StringBuilder out = new StringBuilder("<searchNGResponse><totalCount>" + (pom.isPresent() ? 1 : 0) + "</totalCount><data>");
		pom.ifPresent(f -> {
			Path versionDir = f.getParent();
			String group = repository.relativize(versionDir.getParent().getParent()).toString().replace('/', '.');
			String version = versionDir.getFileName().toString();
			out.append("<artifact><groupId>").append(group).append("</groupId><artifactId>").append(artifactId)
				.append("</artifactId><version>").append(version).append("</version><latestRelease>").append(version)
				.append("</latestRelease><latestReleaseRepositoryId>").append(repository.getFileName())
				.append("</latestReleaseRepositoryId></artifact>");
		});
		return out.append("</data></searchNGResponse>").toString();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> out = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return out;
	}

	private static void file(HttpExchange exchange, Path file) throws IOException {
		if (Files.isRegularFile(file)) {
			exchange.sendResponseHeaders(200, Files.size(file));
			Files.copy(file, exchange.getResponseBody());
		} else {
			answer(exchange, 404, "");
		}
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
	}
}
