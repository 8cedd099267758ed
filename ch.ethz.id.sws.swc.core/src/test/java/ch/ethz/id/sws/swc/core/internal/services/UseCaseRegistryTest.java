/*
 * Feeds two use cases to the shared UseCaseRegistry singleton and checks that parts and menus come
 * back sorted by position. It also checks that removing a use case drops both its parts and its
 * menu. Each test use case yields two parts, the second 10 positions after the first, so the parts
 * of different use cases interleave.
 */
package ch.ethz.id.sws.swc.core.internal.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.ethz.id.sws.swc.core.internal.menu.MenuFactory;
import ch.ethz.id.sws.swc.core.menu.MenuItem;
import ch.ethz.id.sws.swc.core.parts.PartConfiguration;
import ch.ethz.id.sws.swc.services.IMenuItem;
import ch.ethz.id.sws.swc.services.IPartConfiguration;
import ch.ethz.id.sws.swc.services.IUseCase;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** J17: the registry orders the parts and menus of all use cases by position. */
class UseCaseRegistryTest {

	/** A use case that, like the DS use cases, makes new part configurations on each call. */
	private static IUseCase useCase(String menu, int menuPosition, String part, int partPosition) {
		IMenuItem item = new MenuItem(menu, menuPosition);
		return new IUseCase() {
			@Override
			public IMenuItem getMenu() {
				return item;
			}

			@Override
			public Collection<IPartConfiguration> getPartConfigurations() {
				return List.of(new PartConfiguration(part + ".a", partPosition, null),
						new PartConfiguration(part + ".b", partPosition + 10, null));
			}
		};
	}

	@Test
	void partsAndMenusFollowPositionAndLeaveWithTheirUseCase() {
		IUseCase users = useCase("Users", 20, "users", 5);
		IUseCase admin = useCase("Admin", 10, "admin", 1);
		UseCaseRegistry registry = UseCaseRegistry.INSTANCE;
		registry.addUseCase(users);
		registry.addUseCase(admin);
		try {
			// The positions are admin.a 1, users.a 5, admin.b 11 and users.b 15, so sorting
			// interleaves the two use cases rather than grouping them.
			assertEquals(List.of("admin.a", "users.a", "admin.b", "users.b"), registry.getPartConfigurations().stream()
					.map(IPartConfiguration::getPartId).collect(Collectors.toList()));
			assertEquals(List.of(10, 20),
					registry.getMenus().stream().map(MenuFactory::getPosition).collect(Collectors.toList()));

			registry.removeUseCase(admin);

			// Removal is expected to work even though getPartConfigurations returns new objects on
			// every call.
			assertEquals(List.of("users.a", "users.b"), registry.getPartConfigurations().stream()
					.map(IPartConfiguration::getPartId).collect(Collectors.toList()));
			assertEquals(List.of(20),
					registry.getMenus().stream().map(MenuFactory::getPosition).collect(Collectors.toList()));
		} finally {
			// Removes both use cases again so the singleton holds nothing for later tests; this is
			// the second removal of admin.
			registry.removeUseCase(users);
			registry.removeUseCase(admin);
		}
	}
}
