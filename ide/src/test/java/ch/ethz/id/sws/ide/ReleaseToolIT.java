/*
 * Runs the release tool's tests inside the assembled IDE. Two stub servers are started as child
 * JVMs on free ports. The IDE is then launched through the run script with the test plug-ins and
 * system properties that name those ports, their folders and a results file. Each line of that
 * file becomes one dynamic test.
 */
package ch.ethz.id.sws.ide;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.DynamicTest.dynamicTest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

/**
 * Starts the assembled IDE (ide/run, under Xvfb) with the release tool's test fragment (ide/tests/rls) and the Nexus and
 * AEM stand-ins of stubs/ running, and reports each test the fragment ran inside the IDE.
 */
class ReleaseToolIT {

	@TestFactory
	Stream<DynamicTest> releaseToolInTheIde() throws Exception {
		Path dir = Files.createTempDirectory("rls-ide");
		Path results = dir.resolve("results.txt");
		Path log = dir.resolve("ide.log");
		List<Process> stubs = new ArrayList<>();
		try {
			String nexus = stub(stubs, "../stubs/nexus/NexusStub.java", dir.resolve("nexus"));
			String aem = stub(stubs, "../stubs/aem/AemPackageManagerStub.java", dir.resolve("aem"));
			ProcessBuilder ide = new ProcessBuilder("./run", "--no-build", dir.resolve("workspace").toString())
				.redirectErrorStream(true).redirectOutput(log.toFile());
			ide.environment().remove("DISPLAY");
			// Picks a display from 100 to 499 by process id; e.g. pid 12345 gives 12345 % 400 =
			// 345 and display :445.
			ide.environment().put("IDE_DISPLAY", ":" + (100 + ProcessHandle.current().pid() % 400));
			ide.environment().put("IDE_EXTRA_PLUGINS", Path.of("target/eclipse/test-plugins").toAbsolutePath().toString());
			ide.environment().put("IDE_VMARGS", String.join(" ", "-Drls.test.results=" + results,
				"-Drls.test.nexus=http://localhost:" + nexus + "/nexus/", "-Drls.test.nexus.dir=" + dir.resolve("nexus"),
				"-Drls.test.aem=http://localhost:" + aem, "-Drls.test.aem.dir=" + dir.resolve("aem")));
			Process process = ide.start();
			// The child processes are destroyed before the script, while they are still its
			// descendants. A run that times out may leave no results file, which the assertion
			// below then reports.
			if (!process.waitFor(40, TimeUnit.MINUTES)) {
				process.descendants().forEach(ProcessHandle::destroy);
				process.destroy();
			}
		} finally {
			// The stubs are stopped even when starting the IDE throws.
			stubs.forEach(Process::destroy);
		}
		assertTrue(Files.exists(results), "the IDE wrote no results; its log: " + log);
		// A line such as PASS a_test becomes a test named a_test, which fails unless the line
		// starts with PASS.
		return Files.readAllLines(results).stream().map(line -> dynamicTest(line.split("[ :]")[1],
			() -> assertTrue(line.startsWith("PASS"), line + " (the IDE's log: " + log + ")")));
	}

	/** Starts a stand-in on a free port; gives the port it prints. */
	private static String stub(List<Process> stubs, String source, Path folder) throws IOException {
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), source, "0",
			folder.toString()).redirectErrorStream(true).start();
		stubs.add(process);
		// Blocks until the stub prints its first line; the port is the text after the first space,
		// e.g. listening 40123 gives 40123.
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		return line.substring(line.indexOf(' ') + 1);
	}
}
