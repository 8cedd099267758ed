/*
 * Gathers IHelpMenuItem services bound dynamically by Declarative Services and returns them
 * ordered by position.
 */
package ch.ethz.id.sws.swc.core.internal.services;

import ch.ethz.id.sws.swc.services.IHelpMenuItem;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

@Component(service = SWCHelpMenu.class)
public class SWCHelpMenu {

	private final List<IHelpMenuItem> menuEntries = new CopyOnWriteArrayList<IHelpMenuItem>();

	@Reference(
			cardinality = ReferenceCardinality.MULTIPLE,
			policy = ReferencePolicy.DYNAMIC)
	public void setHelpMenuEntry(IHelpMenuItem helpMenu) {
		menuEntries.add(helpMenu);
	}

	public void unsetHelpMenuEntry(IHelpMenuItem helpMenu) {
		menuEntries.remove(helpMenu);
	}

	public List<IHelpMenuItem> getMenuEntries() {
		// Sorts the shared list in place on each call, ascending by position, so items at 3 and 1
		// come back as 1, 3. The returned list is a read-only view of that same list, not a copy.
		Collections.sort(menuEntries, (e1, e2) -> {
			return e1.position() - e2.position();
		});
		return Collections.unmodifiableList(menuEntries);
	}

}
