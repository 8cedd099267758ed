/*
 * Bundles one menu item with the part configurations that belong to it.
 */
package ch.ethz.id.sws.swc.services;

import java.util.Collection;

public interface IUseCase {

	IMenuItem getMenu();

	Collection<IPartConfiguration> getPartConfigurations();

}
