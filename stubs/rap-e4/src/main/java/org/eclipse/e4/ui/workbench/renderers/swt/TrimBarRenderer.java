/*
 * Stand-in for TrimBarRenderer of RAP's port of org.eclipse.e4.ui.workbench.renderers.swt (not on
 * Maven Central): a trim bar becomes a row of its children; on a shell it is placed above the body
 * (top side) or below it (other sides).
 */
package org.eclipse.e4.ui.workbench.renderers.swt;

import org.eclipse.e4.ui.internal.workbench.swt.AbstractPartRenderer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.SideValue;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimBar;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("restriction")
public class TrimBarRenderer extends AbstractPartRenderer {

	@Override
	public Object createWidget(MUIElement element, Object parent) {
		if (!(parent instanceof Composite)) {
			return null;
		}
		Composite parentComposite = (Composite) parent;
		Composite bar = new Composite(parentComposite, SWT.NONE);
		bar.setLayout(RowLayoutFactory.fillDefaults().wrap(false).create());
		if (parentComposite.getLayout() instanceof GridLayout) {
			bar.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		}
		if (parentComposite instanceof Shell && ((MTrimBar) element).getSide() == SideValue.TOP
				&& parentComposite.getChildren().length > 1) {
			bar.moveAbove(parentComposite.getChildren()[0]);
		}
		return bar;
	}

	@Override
	public Object getUIContainer(MUIElement element) {
		return element.getParent() == null ? null : element.getParent().getWidget();
	}
}
