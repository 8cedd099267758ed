/*
 * Launches the IDE through the run script with the helper's test plug-ins and a results file, and
 * waits up to 30 minutes. Each result line then becomes a dynamic test. One more test per
 * generated bundle compiles that bundle's sources with the JDK's compiler. The compile tests read
 * the workspace the IDE run left in the temporary folder.
 */
package ch.ethz.id.sws.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.DynamicTest.dynamicTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

/**
 * Starts the assembled IDE (ide/run, under Xvfb) with the SWC helper's test fragment (ide/tests/helper), reports each
 * test the fragment ran inside the IDE, then compiles the Java code of the bundles the wizards generated against the
 * framework (ch.ethz.id.sws.swc.core, ch.ethz.id.sws.swc.jpa and the libraries a use-case bundle builds on, on this test's class path).
 */
class SwcHelperIT {

	/**
	 * Bundle folders inside the project ch.test.swc that the in-IDE tests create.
	 */
	private static final String[] GENERATED = { "bundles/ch.test.swc.uc", "bundles/ch.test.swc.data" };

	@TestFactory
	Stream<DynamicTest> swcHelperInTheIde() throws Exception {
		Path dir = Files.createTempDirectory("swc-helper-ide");
		Path results = dir.resolve("results.txt");
		Path log = dir.resolve("ide.log");
		Path workspace = dir.resolve("workspace");
		ProcessBuilder ide = new ProcessBuilder("./run", "--no-build", workspace.toString())
			.redirectErrorStream(true).redirectOutput(log.toFile());
		ide.environment().remove("DISPLAY");
		// Picks a display from 100 to 499 by process id; e.g. pid 1000 gives 1000 % 400 = 200 and
		// display :300.
		ide.environment().put("IDE_DISPLAY", ":" + (100 + ProcessHandle.current().pid() % 400));
		ide.environment().put("IDE_EXTRA_PLUGINS", Path.of("target/eclipse/test-plugins").toAbsolutePath().toString());
		ide.environment().put("IDE_VMARGS", "-Dswc.helper.test.results=" + results);
		Process process = ide.start();
		if (!process.waitFor(30, TimeUnit.MINUTES)) {
			process.descendants().forEach(ProcessHandle::destroy);
			process.destroy();
		}
		assertTrue(Files.exists(results), "the IDE wrote no results; its log: " + log);
		Stream<DynamicTest> inTheIde = Files.readAllLines(results).stream().map(line -> dynamicTest(line.split("[ :]")[1],
			() -> assertTrue(line.startsWith("PASS"), line + " (the IDE's log: " + log + ")")));
		// Because the streams are lazy and concatenated, these tests run after the in-IDE ones,
		// and they need the workspace to still hold the generated bundles.
		Stream<DynamicTest> compiled = Stream.of(GENERATED).map(bundle -> dynamicTest("compiles " + bundle,
			() -> compile(workspace.resolve("ch.test.swc").resolve(bundle), dir.resolve("classes"))));
		return Stream.concat(inTheIde, compiled);
	}

	private static void compile(Path bundle, Path classes) throws Exception {
		List<String> sources;
		try (Stream<Path> files = Files.walk(bundle.resolve("src"))) {
			sources = files.filter(p -> p.toString().endsWith(".java")).map(Path::toString).collect(Collectors.toList());
		}
		assertTrue(!sources.isEmpty(), "no sources in " + bundle);
		Files.createDirectories(classes);
		// Compiles for Java 17, without annotation processing or warnings, against this JVM's
		// class path, with both bundles writing into one shared classes folder.
		List<String> args = Stream.concat(Stream.of("-d", classes.toString(), "--release", "17", "-proc:none", "-nowarn",
			"-cp", System.getProperty("java.class.path")), sources.stream()).collect(Collectors.toList());
		// Null streams send the compiler's messages to standard output and error; a return of zero
		// means success.
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0]));
		assertEquals(0, rc, "javac failed on " + bundle + " (its messages are in the test output)");
	}
}
