/*
 * Singleton holding the registered IUseCase objects and the merged, position-sorted list of all
 * their part configurations. Use cases are wrapped in EqualsDecorator so that removal matches by
 * menu and part configurations rather than object identity. getMenus builds a fresh, sorted
 * MenuFactory per use case on each call. Both lists are synchronized wrappers.
 */
package ch.ethz.id.sws.swc.core.internal.services;

import ch.ethz.id.sws.swc.core.internal.menu.MenuFactory;
import ch.ethz.id.sws.swc.services.IPartConfiguration;
import ch.ethz.id.sws.swc.services.IUseCase;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum UseCaseRegistry {
	INSTANCE;

	private final static Logger LOG = LoggerFactory.getLogger(UseCaseRegistry.class);

	private final transient List<EqualsDecorator> useCases = new CopyOnWriteArrayList<EqualsDecorator>();
	private final transient List<IPartConfiguration> partConfigurations = new CopyOnWriteArrayList<IPartConfiguration>();

	private UseCaseRegistry() {
	}

	public void addUseCase(IUseCase useCase) {
		useCases.add(new EqualsDecorator(useCase));
		// The use case's part configurations join the shared list, and the whole list is re-sorted
		// ascending by position after every addition.
		addPartConfigurations(useCase.getPartConfigurations());
		LOG.debug("Added use case {}.", useCase.toString());
	}

	private void addPartConfigurations(Collection<IPartConfiguration> partConfigurations) {
		this.partConfigurations.addAll(partConfigurations);
		Collections.sort(this.partConfigurations, new Comparator<IPartConfiguration>() {
			@Override
			public int compare(IPartConfiguration o1, IPartConfiguration o2) {
				return o1.getPosition() - o2.getPosition();
			}
		});
	}

	public void removeUseCase(IUseCase useCase) {
		// A fresh decorator finds the stored one through equals, so a registered use case with an
		// equal menu and part configurations is removed even if it is a different instance;
		// List.remove drops only the first such match.
		useCases.remove(new EqualsDecorator(useCase));
		removePartConfigurations(useCase.getPartConfigurations());
		LOG.debug("Removed use case {}.", useCase.toString());
	}

	private void removePartConfigurations(Collection<IPartConfiguration> partConfigurations) {
		Collection<IPartConfiguration> toRemove = new ArrayList<IPartConfiguration>();
		// if this collection has a part configuration with same id, remove it from this list
		next: for (IPartConfiguration partConfigToRemove : partConfigurations) {
			for (IPartConfiguration existingPartConfig : this.partConfigurations) {
				/*
				 * if the one to remove has the same part id as the one in
				 * existing partConfigurations, then add it to removal collection
				 */
				if (partConfigToRemove.getPartId()
						.equals(existingPartConfig.getPartId())) {
					toRemove.add(existingPartConfig);
					continue next;
				}

			}
		}
		// remove from registry
		this.partConfigurations.removeAll(toRemove);

	}

	public List<IPartConfiguration> getPartConfigurations() {
		// The registry's own list is returned, so callers see later additions and removals.
		return partConfigurations;
	}

	public List<MenuFactory> getMenus() {
		return getMenus(useCases);
	}

	private List<MenuFactory> getMenus(List<EqualsDecorator> useCases) {
		List<MenuFactory> outFactories = new ArrayList<MenuFactory>();
		for (EqualsDecorator useCase : useCases) {
			outFactories.add(new MenuFactory(useCase.get()
					.getMenu()));
		}
		// The ordering comes from MenuFactory's natural order, and the factories are rebuilt on
		// every call.
		Collections.sort(outFactories);
		return outFactories;
	}

	private static class EqualsDecorator {

		private final IUseCase useCase;

		protected EqualsDecorator(IUseCase useCase) {
			this.useCase = useCase;
		}

		protected IUseCase get() {
			return useCase;
		}

		@Override
		public int hashCode() {
			// The hash combines the part configuration collection and the menu with the usual 31
			// multiplier, the same two values that equals compares.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((useCase.getPartConfigurations() == null) ? 0 : useCase.getPartConfigurations()
					.hashCode());
			result = prime * result + ((useCase.getMenu() == null) ? 0 : useCase.getMenu()
					.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			EqualsDecorator other = (EqualsDecorator) obj;
			IUseCase otherUseCase = other.get();
			Collection<IPartConfiguration> thisPartConfigs = this.useCase.getPartConfigurations();
			Collection<IPartConfiguration> otherPartConfigs = otherUseCase.getPartConfigurations();
			// A null collection only equals a null one. Otherwise the collections are compared as
			// lists only when both are AbstractList instances such as ArrayList; for any other
			// type, including a null on the other side, the menus alone decide equality.
			if (thisPartConfigs == null) {
				if (otherPartConfigs != null) {
					return false;
				}
			} else if (thisPartConfigs instanceof AbstractList<?>
					&& otherPartConfigs instanceof AbstractList<?>) {
				// for now only testing lists
				boolean eq = ((AbstractList<?>) thisPartConfigs).equals(otherPartConfigs);
				if (!eq)
					return false;
			}
			if (this.useCase.getMenu() == null) {
				if (otherUseCase.getMenu() != null)
					return false;
			} else if (!this.useCase.getMenu()
					.equals(otherUseCase.getMenu()))
				return false;
			return true;
		}

	}

}
