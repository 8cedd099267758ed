/*
 * Stand-in for MenuManagerRenderer of RAP's port of org.eclipse.e4.ui.workbench.renderers.swt (not
 * on Maven Central): keeps the links between menu model elements and their JFace managers and
 * contribution items, which subclasses use to build the menus.
 */
package org.eclipse.e4.ui.workbench.renderers.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.e4.ui.internal.workbench.swt.AbstractPartRenderer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuElement;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;

@SuppressWarnings("restriction")
public class MenuManagerRenderer extends AbstractPartRenderer {

	private final Map<MMenu, MenuManager> managers = new HashMap<>();

	private final Map<MMenuElement, IContributionItem> contributions = new HashMap<>();

	/** Menus are drawn by subclasses; this renderer creates no widget of its own. */
	@Override
	public Object createWidget(MUIElement element, Object parent) {
		return null;
	}

	public MenuManager getManager(MMenu model) {
		return managers.get(model);
	}

	public void linkModelToManager(MMenu model, MenuManager manager) {
		managers.put(model, manager);
	}

	public IContributionItem getContribution(MMenuElement element) {
		return contributions.get(element);
	}

	public void linkModelToContribution(MMenuElement model, IContributionItem item) {
		contributions.put(model, item);
	}
}
