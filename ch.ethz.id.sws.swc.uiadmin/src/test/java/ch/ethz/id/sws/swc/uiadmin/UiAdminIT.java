/*
 * Starts an OSGi framework with Declarative Services, Config Admin, UserAdmin, the core bundle and
 * this module, then drives them through the framework's service registry. Tests check that the
 * permissions part is registered only while this bundle runs, that configured names become SU
 * members, that contributed groups follow SU by position, and that permission mappings survive a
 * core restart. The framework and UserAdmin reference are static, so tests see state earlier tests
 * leave.
 */
package ch.ethz.id.sws.swc.uiadmin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.ethz.id.sws.swc.services.IAuthorizationGroup;
import ch.ethz.id.sws.swc.services.IAuthorizationGroups;
import ch.ethz.id.sws.swc.services.IPartConfiguration;
import ch.ethz.id.sws.swc.services.IPermissionEntry;
import ch.ethz.id.sws.swc.test.OsgiFramework;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

import org.eclipse.osgi.util.ManifestElement;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.VersionRange;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.useradmin.Group;
import org.osgi.service.useradmin.Role;
import org.osgi.service.useradmin.User;
import org.osgi.service.useradmin.UserAdmin;

/**
 * A5, A6 and the use case of this bundle, as the runtime joins them: the core and this bundle in a
 * framework with Declarative Services, Config Admin and the core's UserAdmin. The service interfaces
 * and the libraries the bundles import come from the test class path.
 */
class UiAdminIT {

	/**
	 * Permission carried by the part configuration and expected to be held through the SU group.
	 */
	private static final String MAP_PERMISSIONS = "ch.ethz.id.sws.swc.uiadmin/swc_map_permissions";

	private static OsgiFramework osgi;
	private static UserAdmin userAdmin;

	@BeforeAll
	static void start() throws Exception {
		List<Path> bundles = new ArrayList<>();
		for (String artifact : List.of("org.osgi.util.function", "org.osgi.util.promise", "org.osgi.service.component",
				"org.apache.felix.scr", "org.apache.felix.configadmin", "org.osgi.service.prefs",
				"org.eclipse.equinox.common", "org.eclipse.equinox.preferences", "org.eclipse.equinox.useradmin",
				"ch.ethz.id.sws.swc.core")) {
			bundles.add(OsgiFramework.classPathJar(artifact));
		}
		bundles.add(OsgiFramework.moduleJar());
		// The fixed org.osgi.service.cm entry is joined with packages computed from the bundles'
		// manifests, so imports no installed bundle exports can still resolve from the test class
		// path.
		osgi = OsgiFramework.start("org.osgi.service.cm;version=1.6.1," + systemPackages(bundles), bundles);
		// only the core's UserAdmin (the one that reads permissions.json) serves the application
		bundle("org.eclipse.equinox.useradmin").stop();
		// Looked up after the Equinox UserAdmin is stopped, so the reference comes from the core.
		userAdmin = osgi.service(UserAdmin.class, 10_000);
	}

	@AfterAll
	static void stop() throws Exception {
		osgi.close();
	}

	@Test
	void useCaseBringsThePermissionsPartGatedByItsPermissionAndLeavesWithTheBundle() throws Exception {
		// Each entry is "partId permission"; while this bundle runs exactly one part is
		// registered.
		assertEquals(List.of("ch.ethz.id.sws.swc.uiadmin.part.permissions " + MAP_PERMISSIONS), partConfigurations());

		Bundle uiadmin = bundle("ch.ethz.id.sws.swc.uiadmin");
		uiadmin.stop();
		// The restart sits in finally so later tests find the bundle running even when the
		// assertion fails.
		try {
			assertEquals(List.of(), partConfigurations());
		} finally {
			uiadmin.start();
		}
		assertEquals(List.of("ch.ethz.id.sws.swc.uiadmin.part.permissions " + MAP_PERMISSIONS), partConfigurations());
	}

	@Test
	void configuredNamesAreTheMembersOfSuWhichHoldsTheMappingPermission() throws Exception {
		Configuration su = osgi.service(ConfigurationAdmin.class, 10_000).getConfiguration("ethz.swc.authorization.su", null);
		su.update(new Hashtable<>(Map.of("ethz.swc.authorization.su.names", new String[] { "jdoe", "mmuster" })));
		// The update reaches the group asynchronously, so awaitMembers polls instead of reading
		// once.
		awaitMembers("SU", Set.of("jdoe", "mmuster"));
		// jdoe is expected to hold the permission as an SU member, while amustermann, not yet
		// configured, is not.
		assertTrue(hasRole("jdoe", MAP_PERMISSIONS));
		assertFalse(hasRole("amustermann", MAP_PERMISSIONS));

		// a new value replaces the members; a single name may be given as a string
		su.update(new Hashtable<>(Map.of("ethz.swc.authorization.su.names", "amustermann")));
		awaitMembers("SU", Set.of("amustermann"));
		assertTrue(hasRole("amustermann", MAP_PERMISSIONS));
		// jdoe lost SU membership with the new value, and with it the permission.
		assertFalse(hasRole("jdoe", MAP_PERMISSIONS));
	}

	@Test
	void contributedGroupsBecomeUserAdminGroupsAndFollowSuByPosition() throws Exception {
		// Positions are given out of order: Boss at 1 comes before Staff at 2, both after SU.
		List<IAuthorizationGroup> contributed = List.of(group("Staff", 2), group("Boss", 1));
		IAuthorizationGroups groups = () -> contributed;
		// Registered under the interface name with no properties, so the module's client picks it
		// up from the registry.
		ServiceRegistration<?> registration = osgi.context().registerService(IAuthorizationGroups.class.getName(), groups, null);
		try {
			assertEquals(List.of("SU", "Boss", "Staff"), groupClientNames());
			assertEquals(Role.GROUP, userAdmin.getRole("Staff").getType());
			assertEquals(Role.GROUP, userAdmin.getRole("Boss").getType());
			assertTrue(permissionNames().contains(MAP_PERMISSIONS));
		} finally {
			registration.unregister();
		}
		assertEquals(List.of("SU"), groupClientNames());
	}

	@Test
	void mappingsOfPermissionsOutliveARestartOfTheUserAdmin() throws Exception {
		userAdmin.createRole("Staff", Role.GROUP);
		// addMember returns true only when Staff was not already a member.
		assertTrue(((Group) userAdmin.getRole(MAP_PERMISSIONS)).addMember(userAdmin.getRole("Staff")));

		Bundle core = bundle("ch.ethz.id.sws.swc.core");
		core.stop();
		// Stopping and starting the core recreates its UserAdmin, so the mappings checked below
		// must be restored by the new instance.
		core.start();
		// The old reference belongs to the stopped service, so the shared field is refreshed for
		// later tests too.
		userAdmin = osgi.service(UserAdmin.class, 10_000);

		assertEquals(Set.of("SU", "Staff"), Arrays.stream(((Group) userAdmin.getRole(MAP_PERMISSIONS)).getMembers())
				.map(Role::getName).collect(Collectors.toSet()));
	}

	private static IAuthorizationGroup group(String name, int position) {
		return new IAuthorizationGroup() {
			@Override
			public String getName() {
				return name;
			}

			@Override
			public int getPosition() {
				return position;
			}
		};
	}

	/** "partId permission" of each part configuration in the core's use-case registry. */
	private static List<String> partConfigurations() throws Exception {
		// Loaded through the core bundle so the live instance is read; its first enum constant
		// serves as the registry.
		Object registry = bundle("ch.ethz.id.sws.swc.core")
				.loadClass("ch.ethz.id.sws.swc.core.internal.services.UseCaseRegistry").getEnumConstants()[0];
		@SuppressWarnings("unchecked")
		List<IPartConfiguration> configs = (List<IPartConfiguration>) registry.getClass().getMethod("getPartConfigurations")
				.invoke(registry);
		return configs.stream().map(c -> c.getPartId() + " " + c.getPermission()).collect(Collectors.toList());
	}

	/** The groups of the AuthorizationGroupClient service, as the permissions part gets them. */
	@SuppressWarnings("unchecked")
	private static List<String> groupClientNames() throws Exception {
		Object client = service("ch.ethz.id.sws.swc.uiadmin.scr.AuthorizationGroupClient");
		// Called by reflection because the service object's class comes from the bundle, not the
		// test class path.
		return ((List<IAuthorizationGroup>) client.getClass().getMethod("getGroups").invoke(client)).stream()
				.map(IAuthorizationGroup::getName).collect(Collectors.toList());
	}

	/** The permissions of the core's PermissionsClient service, the rows of the permissions part. */
	@SuppressWarnings("unchecked")
	private static List<String> permissionNames() throws Exception {
		Object client = service("ch.ethz.id.sws.swc.core.services.PermissionsClient");
		return ((Collection<IPermissionEntry>) client.getClass().getMethod("getPermissions").invoke(client)).stream()
				.map(IPermissionEntry::getPermissionName).collect(Collectors.toList());
	}

	/** The service of a class of the bundles, which the test class path holds as another class. */
	private static Object service(String className) throws Exception {
		// getAllServiceReferences returns services whatever class loader their class comes from;
		// the first is used, and with none registered the null result fails on indexing.
		return osgi.context().getService(osgi.context().getAllServiceReferences(className, null)[0]);
	}

	private static boolean hasRole(String user, String role) {
		// hasRole also counts roles reached through group membership, which is how an SU member
		// holds MAP_PERMISSIONS.
		return userAdmin.getAuthorization((User) userAdmin.getRole(user)).hasRole(role);
	}

	private static void awaitMembers(String group, Set<String> expected) throws InterruptedException {
		Set<String> members = Set.of();
		// Polls up to 100 times 50 ms apart, about five seconds, stopping once members match; the
		// first check comes after a sleep.
		for (int i = 0; i < 100 && !members.equals(expected); i++) {
			Thread.sleep(50);
			Role[] roles = ((Group) userAdmin.getRole(group)).getMembers();
			// getMembers returns null for a group without basic members, taken here as an empty
			// set.
			members = roles == null ? Set.of() : Arrays.stream(roles).map(Role::getName).collect(Collectors.toSet());
		}
		assertEquals(expected, members);
	}

	private static Bundle bundle(String symbolicName) {
		return Arrays.stream(osgi.context().getBundles()).filter(b -> symbolicName.equals(b.getSymbolicName()))
				.findFirst().orElseThrow();
	}

	/**
	 * The packages that the core and this bundle import and no installed bundle exports, taken from the
	 * test class path at the lowest version asked for; the packages of the JRE and the framework aside.
	 */
	private static String systemPackages(List<Path> bundles) throws Exception {
		Set<String> exported = new LinkedHashSet<>();
		Set<String> imports = new LinkedHashSet<>();
		for (Path bundle : bundles) {
			try (JarFile jar = new JarFile(bundle.toFile())) {
				String name = jar.getManifest().getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
				for (ManifestElement e : elements(jar, Constants.EXPORT_PACKAGE)) {
					exported.addAll(List.of(e.getValueComponents()));
				}
				// Imports are read only from this project's bundles; exports from every jar, so
				// anything a bundle provides is left out.
				if (name.startsWith("ch.ethz.id.sws.swc.")) {
					for (ManifestElement e : elements(jar, Constants.IMPORT_PACKAGE)) {
						String version = e.getAttribute(Constants.VERSION_ATTRIBUTE);
						// Only the lower bound of a range is kept: an import with version
						// "[1.2,2)" yields ";version=1.2.0".
						imports.add(e.getValue() + (version == null ? "" : ";version=" + new VersionRange(version).getLeft()));
					}
				}
			}
		}
		return imports.stream().filter(p -> {
			// Strips the version suffix to get the package name.
			String pkg = p.split(";")[0];
			// Packages exported by an installed bundle, org.osgi.framework packages and packages
			// of boot-layer modules are dropped; the rest join with commas.
			return !exported.contains(pkg) && !pkg.startsWith("org.osgi.framework")
					&& ModuleLayer.boot().modules().stream().noneMatch(m -> m.getPackages().contains(pkg));
		}).collect(Collectors.joining(","));
	}

	private static ManifestElement[] elements(JarFile jar, String header) throws Exception {
		ManifestElement[] elements = ManifestElement.parseHeader(header, jar.getManifest().getMainAttributes().getValue(header));
		// parseHeader returns null for an absent header, so callers get an empty array and loop
		// without a null check.
		return elements == null ? new ManifestElement[0] : elements;
	}
}
