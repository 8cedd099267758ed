/*
 * Starts one OSGi framework for all tests, with Config Admin, the component runtime and the
 * module's own jar, and fetches a single Configuration for the logger PID. Each test writes values
 * into that configuration and then polls logback's LoggerContext until the expected properties and
 * effective levels appear. Both tests share that configuration, and each update replaces the whole
 * previous property set. Keys are the PID followed by a suffix such as .level.swc.
 */
package ch.ethz.id.sws.swc.log;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.slf4j.LoggerFactory;

import ch.ethz.id.sws.swc.test.OsgiFramework;
import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

/** G1: logging is configured from Config Admin values through the DS component in a framework. */
class LoggingConfigHandlerIT {

	private static final String PID = "ethz.swc.log.logger";
	private static final String LOGBACK = "ch.qos.logback.classic;ch.qos.logback.classic.joran;"
			+ "ch.qos.logback.core;ch.qos.logback.core.joran.spi;ch.qos.logback.core.util;version=1.5.6";

	private static OsgiFramework osgi;
	private static Configuration config;

	@BeforeAll
	static void start() throws Exception {
		osgi = OsgiFramework.start("org.osgi.service.cm;version=1.6.1," + LOGBACK + ",org.slf4j;version=2.0.13",
				List.of(OsgiFramework.classPathJar("org.osgi.util.function"),
						OsgiFramework.classPathJar("org.osgi.util.promise"),
						OsgiFramework.classPathJar("org.osgi.service.component"),
						OsgiFramework.classPathJar("org.apache.felix.configadmin"),
						OsgiFramework.classPathJar("org.apache.felix.scr"),
						OsgiFramework.classPathJar("org.eclipse.equinox.common"), OsgiFramework.moduleJar()));
		// Waits up to the given 10000 for Config Admin to appear. Every later update writes to
		// this one configuration object.
		config = osgi.service(ConfigurationAdmin.class, 10_000).getConfiguration(PID, null);
	}

	@AfterAll
	static void stop() throws Exception {
		osgi.close();
	}

	private static LoggerContext logback() {
		return (LoggerContext) LoggerFactory.getILoggerFactory();
	}

	/**
	 * Config Admin delivers updates asynchronously, so this retries up to 100 times, 100 ms apart,
	 * about ten seconds in all. It then asserts once more, so a timeout fails with the last value
	 * seen.
	 */
	private static void awaitEquals(Object expected, Supplier<Object> actual) throws InterruptedException {
		for (int i = 0; i < 100 && !expected.equals(actual.get()); i++) {
			Thread.sleep(100);
		}
		assertEquals(expected, actual.get());
	}

	/**
	 * Takes key and value pairs. For example, update(".name", "x") stores ethz.swc.log.logger.name
	 * = x. An odd count of arguments fails on the missing value.
	 */
	private static void update(String... keyValues) throws Exception {
		Hashtable<String, Object> values = new Hashtable<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			values.put(PID + keyValues[i], keyValues[i + 1]);
		}
		config.update(values);
	}

	@Test
	void bundledFileTakesLevelsAndNameFromConfigAdmin() throws Exception {
		// .level.swc is expected to reach the ch.ethz.id.sws.swc logger, and .level.other other
		// loggers such as org.example.
		update(".level.swc", "DEBUG", ".level.other", "ERROR", ".name", "swc-test");

		awaitEquals("swc-test", () -> logback().getProperty("log.name"));
		awaitEquals(Level.DEBUG, () -> logback().getLogger("ch.ethz.id.sws.swc").getEffectiveLevel());
		awaitEquals(Level.ERROR, () -> logback().getLogger("org.example").getEffectiveLevel());
	}

	@Test
	void externalFileReplacesBundledOneAndMissingFileFallsBack(@TempDir Path dir) throws Exception {
		Path external = dir.resolve("logback.xml");
		Files.writeString(external, "<configuration><property scope=\"context\" name=\"source\" value=\"external-${log.name}\"/>"
				+ "<root level=\"${log.level.other}\"/><logger name=\"org.example\" level=\"TRACE\"/></configuration>");
		// The external file reads log.name and log.level.other as variables, so source becomes
		// external-ext.
		update(".config", external.toString(), ".level.other", "INFO", ".name", "ext");

		awaitEquals("external-ext", () -> logback().getProperty("source"));
		awaitEquals(Level.TRACE, () -> logback().getLogger("org.example").getEffectiveLevel());
		// The external file names no swc logger, so that logger inherits the root level
		// ${log.level.other}, which is INFO here.
		awaitEquals(Level.INFO, () -> logback().getLogger("ch.ethz.id.sws.swc").getEffectiveLevel());

		// This update drops .level.other and .level.swc. With the file missing, the test expects
		// the bundled configuration again, and WARN for the swc logger when no level is given.
		update(".config", dir.resolve("missing.xml").toString(), ".name", "fallback");

		awaitEquals("fallback", () -> logback().getProperty("log.name"));
		awaitEquals(Level.WARN, () -> logback().getLogger("ch.ethz.id.sws.swc").getEffectiveLevel());
	}
}
