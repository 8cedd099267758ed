/*
 * Adds a part to an e4xmi application model fragment. init records the active workbench page and
 * the first selected .e4xmi file. performFinish either tells the user that no
 * fragment was chosen or runs XMIPartAdditionWorkflow in a forked, cancelable operation. On
 * success, a confirmation dialog is posted back to the UI thread.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.wizards;

import ch.ethz.id.sws.swc.helper.plug.bundle.Messages;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.LogHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.XMIPartAdditionWorkflow;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Adds a new part to the selected application model fragment (e4xmi file).
 */
public class NewSWCPartToFragment extends Wizard implements INewWizard {
	/* The attached workbench page */
	private IWorkbenchPage activePage;

	/* The XMI file to operate upon */
	private IFile xmiFragment;

	/**
	 * Grabs the active workbench page and the selected XMI fragment.
	 */
	@Override
	public void init(final IWorkbench workbench, final IStructuredSelection selection) {
		// The active window is used directly, so init needs a workbench window to be active.
		activePage = workbench.getActiveWorkbenchWindow().getActivePage();
		xmiFragment = getXMI(selection);
		setNeedsProgressMonitor(true);
	}

	/*
	 * This method digs out an XMI structure from the current selection.
	 */
	private IFile getXMI(final IStructuredSelection selection) {
		// The first selected IFile with the extension e4xmi (the part classes are selected with it);
		// null when there is none.
		for (final Object selected : selection.toList())
			if (selected instanceof IFile && "e4xmi".equals(((IFile) selected).getFileExtension()))
				return (IFile) selected;
		return null;
	}

	/**
	 * Attempts to perform the real part addition to the fragment.
	 */
	@Override
	public boolean performFinish() {
		if (xmiFragment == null)
			return performNoXMIFeedback();
		return performPartAddition();
	}

	/*
	 * Informs the user that no XMI fragment was selected.
	 */
	private boolean performNoXMIFeedback() {
		MessageDialog.openInformation(getShell(), Messages.NewSWCPartToFragment_feedback_title,
				Messages.NewSWCPartToFragment_feedback_message);
		// Returning true closes the wizard even though nothing was added.
		return true;
	}

	/*
	 * Where the real stuff happens.
	 */
	private boolean performPartAddition() {
		final IRunnableWithProgress master = new IRunnableWithProgress() {
			@Override
			public void run(final IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				if (xmiFragment != null) {
					try {
						new XMIPartAdditionWorkflow(xmiFragment, activePage, monitor).execute();
						// Dialogs must open on the UI thread, so asyncExec queues this one from
						// the worker thread. It only appears when the workflow finished without an
						// exception.
						Display.getDefault().asyncExec(() -> MessageDialog.openInformation(getShell(),
								Messages.NewSWCProject_success_title, Messages.NewSWCProject_success_msg));
					} catch (CoreException | IOException exc) {
						// Workflow failures are handed on, so performPartAddition logs them, shows
						// the error dialog and returns false.
						throw new InvocationTargetException(exc);
					}
				}
			}
		};
		try {
			getContainer().run(true, true, master);
			return true;
		} catch (InvocationTargetException | InterruptedException exc) {
			// A cancellation or a failure of the workflow arrives here. Both show the error dialog
			// and keep the wizard open with false.
			LogHelper.error("Failed to add a part the the fragment XMI!", exc);
			MessageDialog.openError(getShell(), Messages.NewSWCProject_error_title,
					Messages.NewSWCModelView_err);
			return false;
		}
	}
}
