/*
 * Supplies the workbench's renderers, with custom ones for five model elements chosen by type and
 * element id: the main window, the main menu, the top and footer trim bars and the top toolbar.
 * Each custom renderer is created and initialized on first request and kept in a field, so later
 * requests for the same element share one instance. Everything else, including trim bars with
 * other ids, goes to the inherited default factory.
 */
package ch.ethz.id.sws.swc.core.internal.renderer;

import org.eclipse.e4.ui.internal.workbench.swt.AbstractPartRenderer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimBar;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBar;
import org.eclipse.e4.ui.workbench.renderers.swt.WorkbenchRendererFactory;

/**
 * Custom {@link WorkbenchRendererFactory} to create our {@link SWCShellRenderer}.
 */
@SuppressWarnings("restriction")
public class RendererFactory extends WorkbenchRendererFactory {

	private SWCShellRenderer wbwRenderer;

	private SWCMenuManagerRenderer menuRenderer;

	private SWCTrimBarRenderer trimbarRenderer;

	private SWCToolBarManagerRenderer toolbarRenderer;

	private SWCFooterTrimRenderer footerRenderer;

	@Override
	public AbstractPartRenderer getRenderer(final MUIElement uiElement, final Object parent) {
		if (uiElement instanceof MWindow && "ch.ethz.id.sws.swc.core.window.main".equals(uiElement.getElementId())) {
			// initRenderer runs once, right after construction and before the renderer is first
			// handed out.
			if (wbwRenderer == null) {
				wbwRenderer = new SWCShellRenderer();
				initRenderer(wbwRenderer);
			}
			return wbwRenderer;
		} else if (uiElement instanceof MMenu && "ch.ethz.id.sws.swc.core.main.menu".equals(uiElement.getElementId())) {
			if (menuRenderer == null) {
				menuRenderer = new SWCMenuManagerRenderer();
				initRenderer(menuRenderer);
			}
			return menuRenderer;
		} else if (uiElement instanceof MTrimBar) {
			// A trim bar with neither id leaves this branch without returning and reaches the
			// default factory below.
			if ("ch.ethz.id.sws.swc.core.trimbar.top".equals(uiElement.getElementId())) {
				if (trimbarRenderer == null) {
					trimbarRenderer = new SWCTrimBarRenderer();
					initRenderer(trimbarRenderer);
				}
				return trimbarRenderer;
			} else if ("ch.ethz.id.sws.swc.core.trimbar.footer".equals(uiElement.getElementId())) {
				if (footerRenderer == null) {
					footerRenderer = new SWCFooterTrimRenderer();
					initRenderer(footerRenderer);
				}
				return footerRenderer;
			}
		} else if (uiElement instanceof MToolBar
				&& "ch.ethz.id.sws.swc.core.toolbar.top".equals(uiElement.getElementId())) {
			if (toolbarRenderer == null) {
				toolbarRenderer = new SWCToolBarManagerRenderer();
				initRenderer(toolbarRenderer);
			}
			return toolbarRenderer;

		}

		return super.getRenderer(uiElement, parent);
	}

}
