package ch.ethz.id.sws.swc.helper.plug.bundle.workflow;

import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.XMIAddPartStep;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Adds the part classes selected in the workbench page to the application model fragment.
 */
public class XMIPartAdditionWorkflow extends AbstractWorkflow {

	private final IFile xmi;
	private final IWorkbenchPage page;

	public XMIPartAdditionWorkflow(final IFile xmi, final IWorkbenchPage page, final IProgressMonitor monitor) {
		super(monitor);
		this.xmi = xmi;
		this.page = page;
	}

	@Override
	public void execute() throws CoreException, IOException {
		// the page belongs to the UI thread, the workflow runs in another one
		final ISelection[] selection = new ISelection[1];
		Display.getDefault().syncExec(() -> selection[0] = page.getSelection());
		run("Add part to fragment", new XMIAddPartStep(xmi, selection[0])); //$NON-NLS-1$
	}
}
