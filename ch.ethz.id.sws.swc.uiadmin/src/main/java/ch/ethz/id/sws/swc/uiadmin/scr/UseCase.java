/*
 * Contributes the use case of this bundle: no menu, and one part configuration guarded by the
 * mapping permission.
 */
package ch.ethz.id.sws.swc.uiadmin.scr;

import ch.ethz.id.sws.swc.core.parts.PartConfiguration;
import ch.ethz.id.sws.swc.services.IMenuItem;
import ch.ethz.id.sws.swc.services.IPartConfiguration;
import ch.ethz.id.sws.swc.services.IUseCase;

import java.util.ArrayList;
import java.util.Collection;

import org.osgi.service.component.annotations.Component;

@Component(service = IUseCase.class)
public class UseCase implements IUseCase {

	@Override
	public IMenuItem getMenu() {
		// Returns null rather than a menu item.
		return null;
	}

	@Override
	public Collection<IPartConfiguration> getPartConfigurations() {
		Collection<IPartConfiguration> out = new ArrayList<>(1);
		// Ties the permissions part id, with the value 1000, to PN_MAP_PERMISSIONS.
		out.add(new PartConfiguration(
				"ch.ethz.id.sws.swc.uiadmin.part.permissions",
				1000,
				Permissions.PN_MAP_PERMISSIONS));
		return out;
	}
}
