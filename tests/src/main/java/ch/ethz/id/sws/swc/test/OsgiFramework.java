package ch.ethz.id.sws.swc.test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.launch.EquinoxFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Test helper: an Equinox framework inside the test JVM, with bundles taken from the test class
 * path (by artifact name) or from a module's built jar. Packages named as system packages are
 * shared with the test, so a test can use the same API classes as the bundles.
 */
public final class OsgiFramework implements AutoCloseable {

	private final Framework framework;

	private OsgiFramework(Framework framework) {
		this.framework = framework;
	}

	/**
	 * Starts a framework, installs the given bundle jars and starts them all.
	 *
	 * @param systemPackages packages the system bundle exports from the test class path (may be empty)
	 */
	public static OsgiFramework start(String systemPackages, List<Path> bundles) throws Exception {
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put("osgi.checkConfiguration", "true");
		if (!systemPackages.isEmpty()) {
			config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, systemPackages);
		}
		Framework framework = new EquinoxFactory().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		List<Bundle> installed = new ArrayList<>();
		for (Path bundle : bundles) {
			installed.add(context.installBundle(bundle.toUri().toString()));
		}
		for (Bundle bundle : installed) {
			if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
				bundle.start();
			}
		}
		return new OsgiFramework(framework);
	}

	/** The jar on the test class path whose file name starts with the given artifact id. */
	public static Path classPathJar(String artifactId) {
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			Path path = Path.of(entry);
			String name = path.getFileName().toString();
			if (name.endsWith(".jar") && name.startsWith(artifactId + "-")) {
				return path;
			}
		}
		throw new IllegalArgumentException("not on the test class path: " + artifactId);
	}

	/** The jar that the module in the working directory built (failsafe runs after package). */
	public static Path moduleJar() throws Exception {
		try (var files = Files.list(Path.of("target"))) {
			return files.filter(p -> p.toString().endsWith("-SNAPSHOT.jar")).findFirst()
					.orElseThrow(() -> new IllegalStateException("module jar not built"));
		}
	}

	public BundleContext context() {
		return framework.getBundleContext();
	}

	/** Waits for a service of the given class (as the test class loader sees it). */
	public <T> T service(Class<T> type, long timeoutMillis) throws InterruptedException {
		ServiceTracker<T, T> tracker = new ServiceTracker<>(context(), type, null);
		tracker.open();
		T service = tracker.waitForService(timeoutMillis);
		if (service == null) {
			throw new IllegalStateException("no service " + type.getName());
		}
		return service;
	}

	@Override
	public void close() throws Exception {
		framework.stop();
		framework.waitForStop(10_000);
	}
}
