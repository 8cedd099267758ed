/*
 * Registers the user administration as an OSGi IUseCase with two entries. One is a menu entry that
 * opens AddUserHandler, shown under the create permission. The other is one part, shown under the
 * manage permission.
 */
package ch.ethz.id.sws.swc.users;

import ch.ethz.id.sws.swc.core.menu.MenuContainer;
import ch.ethz.id.sws.swc.core.menu.MenuItem;
import ch.ethz.id.sws.swc.core.parts.PartConfiguration;
import ch.ethz.id.sws.swc.services.IMenuItem;
import ch.ethz.id.sws.swc.services.IPartConfiguration;
import ch.ethz.id.sws.swc.services.IUseCase;
import ch.ethz.id.sws.swc.users.scr.AddUserHandler;

import java.util.ArrayList;
import java.util.Collection;

import org.osgi.service.component.annotations.Component;

/**
 * UseCase SWCUsers.
 */
@Component(service = IUseCase.class)
public class UseCase implements IUseCase
{
	@Override
	public IMenuItem getMenu()
	{
		// The cast back to MenuContainer keeps access to add after setPermission.
		final MenuContainer menus = (MenuContainer) new MenuContainer("%UseCase_menuMain", 999)
				.setPermission(Permissions.PERMISSION_CREATE);
		// The submenu has no permission of its own and relies on the guard of its container.
		final MenuItem subMenu = new MenuItem("%UseCase_menuSub").setHandler(AddUserHandler.class);

		// The container, holding its single child, is returned as the menu.
		return menus.add(subMenu);
	}

	@Override
	public Collection<IPartConfiguration> getPartConfigurations()
	{
		// A fresh list is built on each call, so callers may change it freely.
		final Collection<IPartConfiguration> parts = new ArrayList<>();
		parts.add(new PartConfiguration("ch.ethz.id.sws.swc.users.part", 999, Permissions.PERMISSION_MANAGE));
		return parts;
	}
}
