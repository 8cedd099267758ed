/*
 * Stand-in for ToolBarManagerRenderer of RAP's port of org.eclipse.e4.ui.workbench.renderers.swt
 * (not on Maven Central): a tool bar becomes a flat RAP ToolBar holding its tool controls.
 */
package org.eclipse.e4.ui.workbench.renderers.swt;

import org.eclipse.e4.ui.internal.workbench.swt.AbstractPartRenderer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

@SuppressWarnings("restriction")
public class ToolBarManagerRenderer extends AbstractPartRenderer {

	@Override
	public Object createWidget(MUIElement element, Object parent) {
		if (!(parent instanceof Composite)) {
			return null;
		}
		return new ToolBar((Composite) parent, SWT.FLAT | SWT.HORIZONTAL);
	}
}
