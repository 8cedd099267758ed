package ch.ethz.id.sws.rls.tests;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.transport.URIish;

/**
 * The test's world: a Maven project "rls-demo" (parent "rls-parent") in the workspace, in a git repository whose
 * origin is a local bare repository, the preferences of the release tool, and the folders of the Nexus and AEM
 * stand-ins, which the test launcher (ide/src/test) starts and names by system properties.
 */
final class Demo {

	static final String NEXUS = System.getProperty("rls.test.nexus");
	static final Path NEXUS_DIR = Path.of(System.getProperty("rls.test.nexus.dir", "."));
	static final Path AEM_DIR = Path.of(System.getProperty("rls.test.aem.dir", "."));
	static final String CHECKS = "Tests green?\nCHANGES updated?";

	private static IProject project;

	private Demo() { }

	/**
	 * The folder of the git repositories beside the workspace: the projects are imported from there, as from a clone.
	 */
	static File gitFolder() {
		return new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().getParentFile(), "git");
	}

	/** The demo project with its git repository and remote, made on first use. */
	static IProject project() throws Exception {
		if (project == null) {
			File ws = gitFolder();
			File remote = new File(ws, "remote/rls-demo.git");
			write(new File(ws, "rls-parent/pom.xml"), template("parent.xml").replace("@NEXUS@", NEXUS)
				.replace("@AEM@", System.getProperty("rls.test.aem")));
			write(new File(ws, "rls-demo/pom.xml"), template("pom.xml").replace("@REMOTE@", "file://" + remote.getPath()));
			write(new File(ws, "rls-demo/.gitignore"), "target/\n");
			eclipseProject("rls-parent");
			try (Git git = gitProject("rls-demo")) {
				Git.init().setBare(true).setDirectory(remote).call().close();
				git.remoteAdd().setName("origin").setUri(new URIish(remote.toURI().toURL())).call();
				git.push().setRemote("origin").add("master").add("master:production").call();
				git.fetch().setRemote("origin").call();
			}
			Process install = new ProcessBuilder(System.getProperty("maven.home") + "/bin/mvn", "-B", "-q", "-N", "install",
				"-f", new File(ws, "rls-parent/pom.xml").getPath()).inheritIO().start();
			if (install.waitFor() != 0) {
				throw new AssertionError("mvn install of the parent failed");
			}
			project = ResourcesPlugin.getWorkspace().getRoot().getProject("rls-demo");
		}
		preferences(NEXUS, "rls-demo");
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		return project;
	}

	/** A workspace project in a new git repository (user set, all committed) in the git folder. */
	static Git gitProject(String name) throws Exception {
		File dir = new File(gitFolder(), name);
		Git git = Git.init().setDirectory(dir).setInitialBranch("master").call();
		StoredConfig config = git.getRepository().getConfig();
		config.setString("user", null, "name", "Release Test");
		config.setString("user", null, "email", "release@test.invalid");
		config.save();
		eclipseProject(name);
		git.add().addFilepattern(".").call();
		git.commit().setMessage("initial").call();
		return git;
	}

	private static void eclipseProject(String name) throws Exception {
		IProject created = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(name);
		description.setLocation(new org.eclipse.core.runtime.Path(new File(gitFolder(), name).getPath()));
		created.create(description, null);
		created.open(null);
	}

	static void preferences(String nexus, String projects) throws Exception {
		ISecurePreferences node = SecurePreferencesFactory.getDefault().node("ethz_aem_rls");
		node.put("nexusPath", nexus, false);
		node.put("nexusDaysBack", "7", false);
		node.put("aemProjects", projects, false);
		node.put("checks", CHECKS, false);
		node.flush();
	}

	static Git git() throws Exception {
		return Git.open(project().getLocation().toFile());
	}

	static Repository remote() throws Exception {
		return Git.open(new File(gitFolder(), "remote/rls-demo.git"))
			.getRepository();
	}

	/** The project's own version in the pom.xml of a revision ("refs/heads/master", ...). */
	static String version(Repository repository, String revision) throws Exception {
		ObjectId pom = repository.resolve(revision + ":pom.xml");
		if (pom == null) {
			return null;
		}
		Matcher version = Pattern.compile("</parent>.*?<version>([^<]+)</version>", Pattern.DOTALL)
			.matcher(new String(repository.open(pom).getBytes(), StandardCharsets.UTF_8));
		return version.find() ? version.group(1) : null;
	}

	static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	private static String template(String name) throws Exception {
		try (InputStream in = Demo.class.getResourceAsStream("/demo/" + name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
