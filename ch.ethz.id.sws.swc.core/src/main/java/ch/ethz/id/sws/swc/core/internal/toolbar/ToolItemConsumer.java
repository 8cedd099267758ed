/*
 * Collects the tool item services that Declarative Services binds and unbinds at runtime, and
 * hands out a snapshot sorted by position.
 */
package ch.ethz.id.sws.swc.core.internal.toolbar;

import ch.ethz.id.sws.swc.services.IToolItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Gathers the {@link IToolItem} services for the top tool bar, ordered by position.
 */
@Component(service = ToolItemConsumer.class)
public class ToolItemConsumer {

	/**
	 * Copy-on-write, so binding and unbinding can run while getToolItems copies the list.
	 */
	private final List<IToolItem> toolItems = new CopyOnWriteArrayList<>();

	@Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
	public void addToolItem(final IToolItem toolItem) {
		toolItems.add(toolItem);
	}

	public void removeToolItem(final IToolItem toolItem) {
		toolItems.remove(toolItem);
	}

	public List<IToolItem> getToolItems() {
		final List<IToolItem> out = new ArrayList<>(toolItems);
		// The sort is stable, so items with equal positions keep their bind order; positions 3, 1,
		// 3 come out as 1, 3, 3 with the two 3s in bind order.
		out.sort(Comparator.comparingInt(IToolItem::position));
		return out;
	}
}
