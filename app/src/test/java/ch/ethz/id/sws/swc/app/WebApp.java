package ch.ethz.id.sws.swc.app;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;

/**
 * Test support for the web jobs: the application started as the README does (app/start on a free port
 * with a fresh working directory, and the test bundle of package usecase), HTTP requests to it, and a
 * headless Chromium (Debian's chromium and chromium-driver) to drive it. One instance serves all tests of the JVM and stops with it.
 */
public final class WebApp {

	private static final Duration START_TIMEOUT = Duration.ofSeconds(180);
	private static WebApp shared;

	private final Process process;
	private final Path log;
	private final String base;
	private final HttpClient http = HttpClient.newHttpClient();

	private WebApp(Process process, Path log, int port) {
		this.process = process;
		this.log = log;
		this.base = "http://localhost:" + port;
	}

	/** The running application; started on first use (the module's built runtime, see app/start). */
	public static synchronized WebApp get() throws Exception {
		if (shared == null) {
			shared = start();
			Runtime.getRuntime().addShutdownHook(new Thread(shared::stop));
		}
		return shared;
	}

	private static WebApp start() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Path work = Files.createTempDirectory("swc-app");
		Path log = work.resolve("app.log");
		ProcessBuilder start = new ProcessBuilder("bash", "start", String.valueOf(port), work.toString());
		start.environment().put("SWC_EXTRA_BUNDLES", useCaseBundle().toString());
		Process process = start.redirectErrorStream(true).redirectOutput(log.toFile()).start();
		WebApp app = new WebApp(process, log, port);
		long deadline = System.nanoTime() + START_TIMEOUT.toNanos();
		while (app.status("/app") != 200) {
			if (!process.isAlive() || System.nanoTime() > deadline) {
				app.stop();
				throw new IllegalStateException("the application did not start; its output:\n" + Files.readString(log));
			}
			Thread.sleep(500);
		}
		return app;
	}

	/**
	 * The test bundle of package usecase (the code a use-case bundle holds) as the jar target/usecase.jar (the README
	 * names it, to try by hand): its classes and the files of the test resources' usecase folder.
	 */
	private static Path useCaseBundle() throws IOException {
		Path classes = Path.of("target/test-classes");
		Path resources = classes.resolve("usecase");
		Path jar = Path.of("target/usecase.jar");
		try (InputStream manifest = Files.newInputStream(resources.resolve("META-INF/MANIFEST.MF"));
				JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), new Manifest(manifest));
				Stream<Path> files = Stream.concat(Files.walk(classes.resolve("ch/ethz/id/sws/swc/app/usecase")),
						Files.walk(resources))) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				Path base = file.startsWith(resources) ? resources : classes;
				if (!file.endsWith("MANIFEST.MF")) {
					out.putNextEntry(new JarEntry(base.relativize(file).toString()));
					Files.copy(file, out);
				}
			}
		}
		return jar.toAbsolutePath();
	}

	/** The absolute URL of a path of the application, e.g. "/app?servicehandler=health". */
	public String url(String path) {
		return base + path;
	}

	/** GET of a path; the response with its body as text. */
	public HttpResponse<String> get(String path) throws IOException, InterruptedException {
		return http.send(HttpRequest.newBuilder(URI.create(url(path))).build(), HttpResponse.BodyHandlers.ofString());
	}

	private int status(String path) throws InterruptedException {
		try {
			return get(path).statusCode();
		} catch (IOException notYetListening) {
			return -1;
		}
	}

	/** The working directory of the application. */
	public Path workDir() {
		return log.getParent();
	}

	/** The UserAdmin groups the role is a basic member of, as Equinox's user admin keeps them in the preferences. */
	public List<String> groupsOf(String role) throws IOException {
		List<String> groups = new ArrayList<>();
		Pattern member = Pattern.compile("user/UserAdmin/([^/]+)/members/" + Pattern.quote(role) + "=basic");
		try (Stream<Path> files = Files.list(workDir().resolve("configuration/.settings"))) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Matcher matcher = member.matcher(Files.readString(file));
				while (matcher.find()) {
					groups.add(matcher.group(1));
				}
			}
		}
		return groups;
	}

	/** What the application printed so far. */
	public String output() throws IOException {
		return Files.readString(log);
	}

	/** A new headless browser with a fresh profile; the caller quits it. */
	public static WebDriver browser() throws IOException {
		ChromeOptions options = new ChromeOptions();
		options.setBinary("/usr/bin/chromium");
		options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-quic", "--no-first-run",
				"--disable-background-networking", "--disable-component-update", "--disable-sync",
				"--window-size=1280,900", "--user-data-dir=" + Files.createTempDirectory("chromium"));
		ChromeDriverService service = new ChromeDriverService.Builder()
				.usingDriverExecutable(Path.of("/usr/bin/chromedriver").toFile()).usingAnyFreePort().build();
		return new ChromeDriver(service, options);
	}

	private void stop() {
		process.descendants().forEach(ProcessHandle::destroy);
		process.destroy();
	}
}
