/*
 * Runs against a real OSGi framework that exports the UserAdmin API and loads the preferences and
 * Equinox user admin jars from the class path. Each test builds roles through UserAdminHelper and
 * fakes the logged-in user with RwtSession. It then checks what PermissionsHelper, ConfigReader or
 * MenuFactory decide for that user. The framework and the UserAdmin are static and shared by every
 * test, while the RWT context is torn down after each one.
 */
package ch.ethz.id.sws.swc.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.ethz.id.sws.swc.core.internal.menu.MenuFactory;
import ch.ethz.id.sws.swc.core.internal.services.ConfigReader;
import ch.ethz.id.sws.swc.core.menu.MenuContainer;
import ch.ethz.id.sws.swc.core.menu.MenuItem;
import ch.ethz.id.sws.swc.core.util.PermissionsHelper;
import ch.ethz.id.sws.swc.core.util.UserAdminHelper;
import ch.ethz.id.sws.swc.services.IPermissionEntry;
import ch.ethz.id.sws.swc.test.OsgiFramework;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.e4.ui.model.application.ui.menu.MDirectMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuElement;
import org.eclipse.e4.ui.model.application.ui.menu.impl.MenuFactoryImpl;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.service.useradmin.Group;
import org.osgi.service.useradmin.Role;
import org.osgi.service.useradmin.UserAdmin;

/**
 * J19: permissions against the UserAdmin that Equinox serves from its preferences: the check of the
 * logged-in user, the groups read from permissions.json, and the menus a user may see.
 */
class PermissionsIT {

	/**
	 * Started once for the class and closed in stop, so roles created by one test stay visible to
	 * later ones.
	 */
	private static OsgiFramework osgi;
	private static UserAdmin userAdmin;

	@BeforeAll
	static void start() throws Exception {
		osgi = OsgiFramework.start("org.osgi.service.useradmin;version=1.1.1",
				List.of(OsgiFramework.classPathJar("org.osgi.service.prefs"),
						OsgiFramework.classPathJar("org.eclipse.equinox.common"),
						OsgiFramework.classPathJar("org.eclipse.equinox.preferences"),
						OsgiFramework.classPathJar("org.eclipse.equinox.useradmin")));
		userAdmin = osgi.service(UserAdmin.class, 10_000);
	}

	@AfterAll
	static void stop() throws Exception {
		osgi.close();
	}

	@AfterEach
	void logout() {
		// Disposes the RWT context so no logged-in user carries over into the next test.
		RwtSession.end();
	}

	@Test
	void checkPermissionFollowsTheGroupsOfTheLoggedInUser() {
		// A permission is a Group role whose members are groups. alice reaches it through editors,
		// and addMemberToGroup creates her USER role on the way.
		userAdmin.createRole("core/edit", Role.GROUP);
		userAdmin.createRole("editors", Role.GROUP);
		UserAdminHelper.mapGroupToPermission(userAdmin, "editors", "core/edit");
		UserAdminHelper.addMemberToGroup(userAdmin, "editors", "alice");

		RwtSession.login("alice");
		assertTrue(PermissionsHelper.checkPermission(userAdmin, "core/edit"));
		RwtSession.login("bob");
		assertFalse(PermissionsHelper.checkPermission(userAdmin, "core/edit"));
		// An empty permission name is expected to pass for any logged-in user, bob included. The
		// anonymous session below, which holds no principal, is expected to fail it.
		assertTrue(PermissionsHelper.checkPermission(userAdmin, ""));
		RwtSession.anonymous();
		assertFalse(PermissionsHelper.checkPermission(userAdmin, ""));
	}

	@Test
	void configReaderMapsTheGroupsOfPermissionsJson() throws Exception {
		// Written under the relative name permissions.json, the same as
		// Constants.PERMISSIONS_JSON, before ConfigReader reads the permissions.
		Files.writeString(Path.of("permissions.json"), "{\"app/read\": [\"staff\"], \"app/write\": [\"staff\", \"admins\"],"
				+ " \"app/swc_map_permissions\": [\"admins\"]}");

		assertTrue(ConfigReader.configurePermissions(userAdmin));

		assertEquals(Set.of("staff"), members("app/read"));
		assertEquals(Set.of("staff", "admins"), members("app/write"));
		// The entry named after Constants.PERMISSION_UI_ADMIN lists admins in the JSON, yet it is
		// expected to end up with no members.
		assertEquals(Set.of(), members("app/swc_map_permissions"));
		UserAdminHelper.addMemberToGroup(userAdmin, "admins", "carol");
		RwtSession.login("carol");
		// carol gets app/write through admins but not app/read, which lists only staff.
		assertTrue(PermissionsHelper.checkPermission(userAdmin, "app/write"));
		assertFalse(PermissionsHelper.checkPermission(userAdmin, "app/read"));
	}

	@Test
	void menuFactoryLeavesOutTheMenusTheUserMayNotUse() {
		userAdmin.createRole("menu/open", Role.GROUP);
		userAdmin.createRole("openers", Role.GROUP);
		UserAdminHelper.mapGroupToPermission(userAdmin, "openers", "menu/open");
		UserAdminHelper.addMemberToGroup(userAdmin, "openers", "dave");
		// One container, Files, at position 1 holds the item Open, and the menu/open permission
		// guards the container as a whole.
		MenuFactory factory = new MenuFactory(new MenuContainer("Files", 1).add(new MenuItem("Open", 1))
				.setPermission(permission("menu/open")));

		RwtSession.login("erin");
		// erin is not in openers, so the whole container is left out and createMenu gives an empty
		// Optional rather than an empty menu.
		assertEquals(Optional.empty(), factory.createMenu(modelService(), userAdmin));

		RwtSession.login("dave");
		MMenu menu = factory.createMenu(modelService(), userAdmin).orElseThrow();
		assertEquals("Files", menu.getLabel());
		List<MMenuElement> children = menu.getChildren();
		assertEquals(1, children.size());
		assertEquals("Open", children.get(0).getLabel());
		assertTrue(children.get(0) instanceof MDirectMenuItem);
	}

	private static Set<String> members(String permission) {
		Role[] members = ((Group) userAdmin.getRole(permission)).getMembers();
		// getMembers returns null for a group without members, and that maps to the empty set.
		return members == null ? Set.of()
				: Arrays.stream(members).map(Role::getName).collect(Collectors.toSet());
	}

	private static IPermissionEntry permission(String name) {
		return new IPermissionEntry() {
			@Override
			public String getPermissionName() {
				return name;
			}

			@Override
			public String getPermissionDescription() {
				return name;
			}
		};
	}

	/** The model service's element factory, which is all MenuFactory asks of it. */
	private static EModelService modelService() {
		// args[0] is read on every call, so the proxy only suits methods whose first argument is
		// the element class. MMenu.class yields a fresh menu, and any other class yields a direct
		// menu item.
		return (EModelService) Proxy.newProxyInstance(PermissionsIT.class.getClassLoader(),
				new Class<?>[] { EModelService.class }, (proxy, method, args) -> {
					if (args[0] == MMenu.class) {
						return MenuFactoryImpl.eINSTANCE.createMenu();
					}
					return MenuFactoryImpl.eINSTANCE.createDirectMenuItem();
				});
	}
}
