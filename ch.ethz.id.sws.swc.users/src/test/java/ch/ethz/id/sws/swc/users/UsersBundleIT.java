package ch.ethz.id.sws.swc.users;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.ethz.id.sws.swc.services.IAfterLoginAction;
import ch.ethz.id.sws.swc.services.IAuthorizationGroup;
import ch.ethz.id.sws.swc.services.IAuthorizationGroups;
import ch.ethz.id.sws.swc.test.OsgiFramework;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.useradmin.Group;
import org.osgi.service.useradmin.Role;
import org.osgi.service.useradmin.UserAdmin;
import org.osgi.util.tracker.ServiceTracker;

/**
 * U7 and the settings the user administration rests on: the bundle's DS components in a framework with Config
 * Admin and Equinox's UserAdmin; the packages the bundle imports come from the test class path.
 */
class UsersBundleIT {

	private static final String PID = "ch.ethz.id.sws.swc.users.scr.ConfigHandler";

	private static OsgiFramework osgi;
	private static UserAdmin userAdmin;

	@BeforeAll
	static void start() throws Exception {
		List<Path> bundles = new ArrayList<>();
		for (String artifact : List.of("org.osgi.util.function", "org.osgi.util.promise", "org.osgi.service.component",
				"org.apache.felix.configadmin", "org.apache.felix.scr", "org.osgi.service.prefs", "org.eclipse.equinox.common",
				"org.eclipse.equinox.preferences", "org.eclipse.equinox.useradmin")) {
			bundles.add(OsgiFramework.classPathJar(artifact));
		}
		// the module's jar, beside the working directory target/it-work
		Path module;
		try (var files = Files.list(Path.of(".."))) {
			module = files.filter(p -> p.toString().endsWith("-SNAPSHOT.jar")).findFirst().orElseThrow();
		}
		bundles.add(module);
		osgi = OsgiFramework.start(importedPackages(module) + ",org.osgi.service.cm;version=1.6.1", bundles);
		userAdmin = osgi.service(UserAdmin.class, 10_000);
		// the groups of the roles, as the permissions screen creates them from the IAuthorizationGroups services
		for (IAuthorizationGroup group : osgi.service(IAuthorizationGroups.class, 10_000).getGroups()) {
			userAdmin.createRole(group.getName(), Role.GROUP);
		}
	}

	@AfterAll
	static void stop() throws Exception {
		osgi.close();
	}

	/** The packages of the bundle's Import-Package header, each at the lowest version of its range. */
	private static String importedPackages(Path jar) throws Exception {
		try (JarFile file = new JarFile(jar.toFile())) {
			String header = file.getManifest().getMainAttributes().getValue("Import-Package");
			return Arrays.stream(header.split(",(?=[a-z])"))
					.map(entry -> entry.replaceAll(";version=\"\\[?([0-9.]+).*\"", ";version=$1"))
					.collect(Collectors.joining(","));
		}
	}

	@Test
	void afterLoginTheMembershipsFollowTheRoleInTheStore() throws Exception {
		Files.deleteIfExists(Path.of("userStore", "users.csv"));
		Files.createDirectories(Path.of("initusers"));
		Files.writeString(Path.of("initusers", "users.csv"), "jdoe, \"Jane Doe\", jane.doe@users.example, Admin\n");
		IAfterLoginAction action = osgi.service(IAfterLoginAction.class, 10_000);

		assertTrue(action.execute("jdoe", Optional.empty(), Optional.empty()));
		assertEquals(Set.of("Admin"), groupsOf("jdoe"));

		Files.writeString(Path.of("userStore", "users.csv"), "jdoe, \"Jane Doe\", jane.doe@users.example, User\n");
		assertTrue(action.execute("jdoe", Optional.empty(), Optional.empty()));
		assertEquals(Set.of("User"), groupsOf("jdoe"));

		// not in the store (e.g. a super user): the login goes on, with no role group
		assertTrue(action.execute("root", Optional.empty(), Optional.empty()));
		assertEquals(Set.of(), groupsOf("root"));
	}

	@Test
	void theStartsSettingsReachTheConfigHandler() throws Exception {
		Properties cfg = new Properties();
		try (Reader reader = Files.newBufferedReader(Path.of("../../../app/config", PID + ".cfg"))) {
			cfg.load(reader);
		}
		Hashtable<String, Object> start = new Hashtable<>();
		cfg.stringPropertyNames().forEach(key -> start.put(key, cfg.getProperty(key)));
		ConfigurationAdmin configAdmin = osgi.service(ConfigurationAdmin.class, 10_000);
		configAdmin.getConfiguration(PID, null).update(start);
		List<Object> expected = List.of(true, true, true, "(mail=*@users.example)", "initusers");
		assertEquals(expected, configHandler(expected,
				"getPeopleLookup", "getMailFld", "isDeputyEnabled", "getLookupFilters", "getInitialPath"));

		Hashtable<String, Object> changed = new Hashtable<>(start);
		changed.put("getPeopleLookup", "false");
		changed.put("getLookupFilters", new String[] { "*@a.example", "*@b.example" });
		configAdmin.getConfiguration(PID, null).update(changed);
		expected = List.of(false, "(|(mail=*@a.example)(mail=*@b.example))");
		assertEquals(expected, configHandler(expected, "getPeopleLookup", "getLookupFilters"));
	}

	/** The answers of the ConfigHandler component, once they are the expected ones or after 10 seconds. */
	private static List<Object> configHandler(List<Object> expected, String... getters) throws Exception {
		ServiceTracker<Object, Object> tracker = new ServiceTracker<>(osgi.context(), PID, null);
		// all services: the class lies on the test class path too, but the service is the bundle's
		tracker.open(true);
		try {
			List<Object> values = new ArrayList<>();
			for (int i = 0; i < 100 && !values.equals(expected); i++) {
				Thread.sleep(100);
				Object handler = tracker.waitForService(10_000);
				values.clear();
				for (String getter : getters) {
					values.add(handler.getClass().getMethod(getter).invoke(handler));
				}
			}
			return values;
		} finally {
			tracker.close();
		}
	}

	private static Set<String> groupsOf(String user) throws Exception {
		Set<String> groups = new HashSet<>();
		for (Role role : userAdmin.getRoles(null)) {
			if (role instanceof Group && ((Group) role).getMembers() != null
					&& Arrays.stream(((Group) role).getMembers()).anyMatch(m -> m.getName().equals(user))) {
				groups.add(role.getName());
			}
		}
		return groups;
	}
}
