/*
 * Generates table views for a model class. init stores the workbench and the selection; addPages
 * builds a NewModelViewPage2 that is linked to a FieldSelectionPage and seeds it from the
 * selection. performFinish runs TableGenerationWorkflow in a forked, cancelable operation. After a
 * normal return, the resource of the created type is revealed in the workbench. If the operation
 * is interrupted, any type already created is deleted.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.wizards;

import ch.ethz.id.sws.swc.helper.plug.bundle.Messages;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.LogHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page.FieldSelectionPage;
import ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page.NewModelViewPage2;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.TableGenerationWorkflow;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.ViewGenerateReveal;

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
public class NewSWCModelToTableView extends Wizard implements INewWizard {
	/* Attached workbench */
	private IWorkbench workbench;

	/* The current selection */
	private IStructuredSelection selection;

	/* Main page of the wizard */
	private NewModelViewPage2 mainPage;

	/* A page to handle field selection */
	private FieldSelectionPage selectionPage;

	/**
	 * Sets the title of the wizard.
	 */
	@Override
	public void init(final IWorkbench workbench, final IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;
		setNeedsProgressMonitor(true);
		setWindowTitle(Messages.NewSWCModelToTableView_dlgWindowTitle);
	}

	/**
	 * Adds two pages. The first one is for the main options. The second gives the
	 * user the possibility to select the fields of the model.
	 */
	@Override
	public void addPages() {
		selectionPage = new FieldSelectionPage();
		// The selection page is built first because the main page receives it at construction.
		mainPage = new NewModelViewPage2("ViewModelClass", selectionPage);
		mainPage.setTitle(Messages.NewSWCModelView_pageTitle);
		mainPage.setDescription(Messages.NewSWCModelView_pageDesc);
		addPage(mainPage);
		// The main page is seeded from the selection that init stored, so init must run before
		// addPages.
		mainPage.init(selection);
		addPage(selectionPage);
	}

	/**
	 * Attempts to finalize the operation. Feedback is provided to the user on
	 * failure.
	 */
	@Override
	public boolean performFinish() {
		// The workflow reads its input from mainPage and reports progress through the container's
		// monitor. CoreException and IOException are handed on, so those failures
		// reach the InvocationTargetException block below, which logs them.
		final IRunnableWithProgress master = new IRunnableWithProgress() {
			@Override
			public void run(final IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				try {
					new TableGenerationWorkflow(mainPage, monitor).execute();
				} catch (final CoreException | IOException exc) {
					throw new InvocationTargetException(exc);
				}
			}
		};
		try {
			// Forked and cancelable: the workflow runs off the UI thread, the user may cancel, and
			// run returns only when the operation ends.
			getContainer().run(true, true, master);
			ViewGenerateReveal
					.execute(mainPage.getCreatedType().getCompilationUnit().getResource(), workbench);
		} catch (final InterruptedException exc) {
			// On interruption, the type created so far is deleted with force set, and the wizard
			// still closes by returning true.
			final IType viewClass = mainPage.getCreatedType();
			if (viewClass.exists())
				try {
					viewClass.delete(true, new NullProgressMonitor());
				} catch (final JavaModelException e) {
					LogHelper.error("Failed to clean up and remove the generated views!", e);
				}
		} catch (final InvocationTargetException exc) {
			// Any other exception thrown by the operation arrives wrapped here; the dialog reports
			// it and false keeps the wizard open.
			LogHelper.error("Failed to generate the edit views for the model!", exc);
			MessageDialog.openError(getShell(), Messages.NewSWCProject_error_title,
					Messages.NewSWCModelView_err);
			return false;
		}
		return true;
	}
}
