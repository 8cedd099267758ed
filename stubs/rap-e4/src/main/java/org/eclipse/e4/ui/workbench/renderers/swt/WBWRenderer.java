/*
 * Stand-in for WBWRenderer of RAP's port of org.eclipse.e4.ui.workbench.renderers.swt (not on Maven
 * Central): a window becomes a maximized shell without trim whose first child is the body; trim bars
 * are laid out above or below it.
 */
package org.eclipse.e4.ui.workbench.renderers.swt;

import org.eclipse.e4.ui.internal.workbench.swt.AbstractPartRenderer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("restriction")
public class WBWRenderer extends AbstractPartRenderer {

	@Override
	public Object createWidget(MUIElement element, Object parent) {
		MWindow window = (MWindow) element;
		Shell shell = new Shell(context.get(Display.class), SWT.NO_TRIM);
		shell.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).create());
		Composite body = new Composite(shell, SWT.NONE);
		body.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		body.setLayout(GridLayoutFactory.fillDefaults().create());
		if (window.getLocalizedLabel() != null) {
			shell.setText(window.getLocalizedLabel());
		}
		window.getContext().set(Shell.class, shell);
		window.getContext().set(IServiceConstants.ACTIVE_SHELL, shell);
		shell.setMaximized(true);
		return shell;
	}

	@Override
	public Object getUIContainer(MUIElement element) {
		Object shell = element.getParent() == null ? null : element.getParent().getWidget();
		if (shell instanceof Shell && ((Shell) shell).getChildren().length > 0) {
			Control body = ((Shell) shell).getChildren()[0];
			return body;
		}
		return null;
	}

	@Override
	public void postProcess(MUIElement element) {
		Shell shell = (Shell) element.getWidget();
		shell.layout(true, true);
		shell.open();
		// as the workbench does when a window opens: its active part, or the first one, gets the focus
		((MWindow) element).getContext().get(EPartService.class).requestActivation();
	}
}
