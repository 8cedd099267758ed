/*
 * Stand-in for ToolControlRenderer of RAP's port of org.eclipse.e4.ui.workbench.renderers.swt (not
 * on Maven Central): a tool control gets a composite (in a tool bar: held by a separator item) and
 * its contribution class is created with that composite in its context.
 */
package org.eclipse.e4.ui.workbench.renderers.swt;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.contributions.IContributionFactory;
import org.eclipse.e4.ui.internal.workbench.swt.AbstractPartRenderer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.menu.MToolControl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

@SuppressWarnings("restriction")
public class ToolControlRenderer extends AbstractPartRenderer {

	@Override
	public Object createWidget(MUIElement element, Object parent) {
		if (!(parent instanceof Composite)) {
			return null;
		}
		MToolControl toolControl = (MToolControl) element;
		Composite composite = new Composite((Composite) parent, SWT.NONE);
		composite.setLayout(new FillLayout());
		IEclipseContext local = getContext(toolControl).createChild("ToolControl " + toolControl.getElementId());
		local.set(Composite.class, composite);
		local.set(MToolControl.class, toolControl);
		IContributionFactory factory = local.get(IContributionFactory.class);
		toolControl.setObject(factory.create(toolControl.getContributionURI(), local));
		if (parent instanceof ToolBar) {
			ToolItem item = new ToolItem((ToolBar) parent, SWT.SEPARATOR);
			item.setControl(composite);
			item.setWidth(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		}
		return composite;
	}
}
