/*
 * Stand-in for ContributedPartRenderer of RAP's port of org.eclipse.e4.ui.workbench.renderers.swt
 * (not on Maven Central): a part gets a composite and its contribution class is created in the
 * part's context with that composite.
 */
package org.eclipse.e4.ui.workbench.renderers.swt;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.contributions.IContributionFactory;
import org.eclipse.e4.ui.internal.workbench.swt.AbstractPartRenderer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

@SuppressWarnings("restriction")
public class ContributedPartRenderer extends AbstractPartRenderer {

	@Override
	public Object createWidget(MUIElement element, Object parent) {
		if (!(parent instanceof Composite)) {
			return null;
		}
		MPart part = (MPart) element;
		Composite composite = new Composite((Composite) parent, SWT.NONE);
		composite.setLayout(new FillLayout());
		IEclipseContext partContext = getContext(part);
		partContext.set(Composite.class, composite);
		IContributionFactory factory = partContext.get(IContributionFactory.class);
		part.setObject(factory.create(part.getContributionURI(), partContext));
		return composite;
	}
}
