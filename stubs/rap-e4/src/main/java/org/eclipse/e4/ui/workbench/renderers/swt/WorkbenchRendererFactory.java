/*
 * Stand-in for WorkbenchRendererFactory of RAP's port of org.eclipse.e4.ui.workbench.renderers.swt
 * (not on Maven Central): picks the renderer of each model element the application model uses.
 */
package org.eclipse.e4.ui.workbench.renderers.swt;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.internal.workbench.swt.AbstractPartRenderer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimBar;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBar;
import org.eclipse.e4.ui.model.application.ui.menu.MToolControl;

@SuppressWarnings("restriction")
public class WorkbenchRendererFactory {

	protected IEclipseContext context;

	private WBWRenderer windowRenderer;
	private TrimBarRenderer trimBarRenderer;
	private MenuManagerRenderer menuRenderer;
	private ToolBarManagerRenderer toolBarRenderer;
	private ToolControlRenderer toolControlRenderer;
	private StackRenderer stackRenderer;
	private ContributedPartRenderer partRenderer;

	public void init(IEclipseContext context) {
		this.context = context;
	}

	protected void initRenderer(AbstractPartRenderer renderer) {
		renderer.init(context);
		ContextInjectionFactory.inject(renderer, context);
	}

	public AbstractPartRenderer getRenderer(MUIElement uiElement, Object parent) {
		if (uiElement instanceof MWindow) {
			windowRenderer = windowRenderer == null ? make(new WBWRenderer()) : windowRenderer;
			return windowRenderer;
		} else if (uiElement instanceof MTrimBar) {
			trimBarRenderer = trimBarRenderer == null ? make(new TrimBarRenderer()) : trimBarRenderer;
			return trimBarRenderer;
		} else if (uiElement instanceof MMenu) {
			menuRenderer = menuRenderer == null ? make(new MenuManagerRenderer()) : menuRenderer;
			return menuRenderer;
		} else if (uiElement instanceof MToolBar) {
			toolBarRenderer = toolBarRenderer == null ? make(new ToolBarManagerRenderer()) : toolBarRenderer;
			return toolBarRenderer;
		} else if (uiElement instanceof MToolControl) {
			toolControlRenderer = toolControlRenderer == null ? make(new ToolControlRenderer()) : toolControlRenderer;
			return toolControlRenderer;
		} else if (uiElement instanceof MPartStack) {
			stackRenderer = stackRenderer == null ? make(new StackRenderer()) : stackRenderer;
			return stackRenderer;
		} else if (uiElement instanceof MPart) {
			partRenderer = partRenderer == null ? make(new ContributedPartRenderer()) : partRenderer;
			return partRenderer;
		}
		// Elements of any other type, such as sash containers, placeholders, areas and
		// perspectives, get null in this stub; the public factory has renderers for those.
		return null;
	}

	private <R extends AbstractPartRenderer> R make(R renderer) {
		initRenderer(renderer);
		return renderer;
	}
}
