/*
 * Generates edit views for a model class through three pages: a NewModelViewPage for the main
 * options, a FieldReorderPage to arrange the model's fields and a DBHelperPage. performFinish runs
 * ViewGenerationWorkflow, driven by the main page, in a forked, cancelable operation. After a
 * normal return, the resource of the created type is revealed in the workbench. If the operation
 * is interrupted, any type already created is deleted.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.wizards;

import ch.ethz.id.sws.swc.helper.plug.bundle.Messages;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.LogHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page.DBHelperPage;
import ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page.FieldReorderPage;
import ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page.NewModelViewPage;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.ViewGenerateReveal;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.ViewGenerationWorkflow;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Initiates the creation of new views based on the underlying (model) class. It
 * pops up a UI to enter information about the model at hand.
 */
public class NewSWCModelView extends Wizard implements INewWizard {
	/** Main page of the wizard */
	private NewModelViewPage mainPage;

	/** Attached workbench */
	private IWorkbench workbench;

	/** The current selection */
	private IStructuredSelection selection;

	/** A page to handle field reordering */
	private FieldReorderPage reorderPage;

	/**
	 * Sets the title of the wizard.
	 */
	@Override
	public void init(final IWorkbench workbench, final IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;
		setNeedsProgressMonitor(true);
		setWindowTitle(Messages.NewSWCModelView_title);
	}

	/**
	 * Adds three pages. The first one is for the main options. The second gives
	 * the user the possibility to re-arrange the fields of the model. The third
	 * one is the DB helper page.
	 */
	@Override
	public void addPages() {
		// The DB helper page is kept only as a local; the workflow reaches it through the wizard.
		// The reorder page is created before the main page, which receives it at construction.
		final DBHelperPage dbHelperPage = new DBHelperPage();
		reorderPage = new FieldReorderPage();
		mainPage = new NewModelViewPage("ViewModelClass", reorderPage);
		mainPage.setTitle(Messages.NewSWCModelView_pageTitle);
		mainPage.setDescription(Messages.NewSWCModelView_pageDesc);
		addPage(mainPage);
		// The main page reads the selection stored by init, so init must run first.
		mainPage.init(selection);
		addPage(reorderPage);
		addPage(dbHelperPage);
		dbHelperPage.init(selection);
	}

	/**
	 * Attempts to finalize the operation. Feedback is provided to the user on
	 * failure.
	 */
	@Override
	public boolean performFinish() {
		// The workflow takes its input from mainPage. CoreException and IOException are handed
		// on, so they reach the InvocationTargetException block below, which logs them.
		final IRunnableWithProgress master = new IRunnableWithProgress() {
			@Override
			public void run(final IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				try {
					new ViewGenerationWorkflow(mainPage, monitor).execute();
				} catch (final CoreException | IOException exc) {
					throw new InvocationTargetException(exc);
				}
			}
		};
		try {
			// The operation runs off the UI thread and can be cancelled. The reveal step runs only
			// after it returns normally.
			getContainer().run(true, true, master);
			ViewGenerateReveal
					.execute(mainPage.getCreatedType().getCompilationUnit().getResource(), workbench);
		} catch (final InterruptedException exc) {
			// Cancellation removes the partly generated type, using force, and the wizard then
			// closes with true.
			final IType viewClass = mainPage.getCreatedType();
			if (viewClass.exists())
				try {
					viewClass.delete(true, new NullProgressMonitor());
				} catch (final JavaModelException e) {
					LogHelper.error("Failed to clean up and remove the generate the edit views!",
							e);
				}
		} catch (final InvocationTargetException exc) {
			// Other failures come wrapped here; the error dialog shows them and false keeps the
			// wizard open.
			LogHelper.error("Failed to generate the edit views for the model!", exc);
			MessageDialog.openError(getShell(), Messages.NewSWCProject_error_title,
					Messages.NewSWCModelView_err);
			return false;
		}
		return true;
	}
}
