/*
 * Collects release settings through a single wizard page and runs the release as a background job.
 * performFinish reads every value from the page, hands them to a DoRelease runnable and schedules
 * it. The wizard closes at once without waiting for the result. The runnable builds a
 * ReleaseWorkflow from those values and steps through it while advancing the progress monitor. It
 * then posts a UI-thread callback that shows either a feedback dialog or an error dialog,
 * depending on the last step's outcome.
 */
package ch.ethz.id.sws.rls.wizards;

import ch.ethz.id.sws.rls.Messages;
import ch.ethz.id.sws.rls.util.DeliverableHelper;
import ch.ethz.id.sws.rls.util.FeedbackDialog;
import ch.ethz.id.sws.rls.util.LogHelper;
import ch.ethz.id.sws.rls.workflow.AbstractWorkflow;
import ch.ethz.id.sws.rls.workflow.Configuration;
import ch.ethz.id.sws.rls.workflow.ReleaseWorkflow;
import ch.ethz.id.sws.rls.workflow.WorkflowException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard that builds a release of the selected Maven project in a background job.
 */
public class WRReleaseWizard extends Wizard implements INewWizard {

	/**
	 * Created in addPages from the selection that init stored. If init has not run, the page
	 * receives null and reports that no project is selected.
	 */
	private WRReleaseWizardPage page;
	private ISelection selection;

	public WRReleaseWizard() {
		super();
		setWindowTitle(Messages.WRReleaseWizard_title);
		setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		page = new WRReleaseWizardPage(selection);
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		final String releaseName = page.getReleaseName();
		final ICoreRunnable operation = new DoRelease(
				page.getPomPath(), page.getPomFile(), releaseName, page.getReleaseVersion(), page.deleteCoAfter(),
				page.getGitType(), page.getReleaseSrvUrl(), page.getReleaseUser(), page.getReleaseGroup(), getShell(), page.getDeliverableHelper()
				);
		// Returning true closes the wizard before the job has done any work. Problems therefore
		// surface only as the job's error status or through the dialogs posted later by feedback.
		final Job job = Job.create("Release building...", operation);
		job.schedule();
		return true;
	}
	
	/**
	 * We will accept the selection in the workbench to see if
	 * we can initialize from it.
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	@Override
	public void init(final IWorkbench inWorkbench, final IStructuredSelection inSelection) {
		selection = inSelection;
	}



	/**
	 * Holds the page values captured at finish time, so the job never reads the page's widgets.
	 * outcome is written by run on the job thread and read by feedback on the UI thread, after the
	 * loop has finished.
	 */
	private static class DoRelease  implements ICoreRunnable  {
		private final String pomPath;
		private final IFile pomFile;
		private final String releaseName;
		private final String releaseVersion;
		private final boolean deleteCoDir;
		private final WRReleaseWizardPage.GitType gitType;
		/**
		 * Stays -1 until the first workflow step returns. 0 means success, and any other value
		 * stops the loop. If the workflow has no steps, it stays -1 and the error dialog is shown.
		 */
		private int outcome = -1;
		private final String releaseSrvUrl;
		private final String releaseUsr;
		private final String releaseGroup;
		private final Shell shell;
		private final DeliverableHelper deliverableHelper;

		private DoRelease(final String inPomPath, final IFile inPomFile, final String inReleaseName, final String inReleaseVersion, final boolean inDeleteCoDir, final WRReleaseWizardPage.GitType inGitType, final String inReleaseSrvUrl, final String inReleaseUsr, final String inReleaseGroup, final Shell inShell, final DeliverableHelper inDelivHelper) {
			super();
			pomPath = inPomPath;
			pomFile = inPomFile;
			releaseName = inReleaseName;
			releaseVersion = inReleaseVersion;
			deleteCoDir = inDeleteCoDir;
			gitType = inGitType;
			releaseSrvUrl = inReleaseSrvUrl;
			releaseUsr = inReleaseUsr;
			releaseGroup = inReleaseGroup;
			shell = inShell;
			deliverableHelper = inDelivHelper;
		}

		@Override
		public void run(final IProgressMonitor inMonitor) throws CoreException {
			try {
				final AbstractWorkflow workflow = new ReleaseWorkflow(new Configuration(
						pomPath, pomFile, releaseVersion,
						releaseName, deleteCoDir, gitType,
						releaseSrvUrl, releaseUsr, releaseGroup
						));
				// One unit of work is reported before the loop and one after each step that runs,
				// against a total of workflow.getLength().
				inMonitor.beginTask(Messages.bind(Messages.WRReleaseWizard_monitor, releaseName), workflow.getLength());
				try {
					inMonitor.worked(1);
					while (workflow.hasNextStep()) {
						outcome = workflow.doNextStep();
						inMonitor.worked(1);
						// A nonzero result stops the remaining steps. The value stays in outcome
						// so that feedback can pick the error dialog.
						if (outcome != 0) {
							break;
						}
					}
					// Runs on the UI thread because the dialogs need the display; the job thread
					// must not touch SWT widgets. A WorkflowException ends the job with an error
					// status instead, which the workbench shows.
					Display.getDefault().asyncExec(() -> feedback(shell, deliverableHelper));
				} catch (WorkflowException exc) {
					LogHelper.error(exc);
					throw new CoreException(new Status(IStatus.ERROR, "ch.ethz.id.sws.rls", IStatus.ERROR, "Problem encountered while building the release!", exc));
				}
			} catch (StorageException exc) {
				// A StorageException from setting up or running the workflow is turned into a
				// job error status as well.
				throw new CoreException(new Status(IStatus.ERROR, "ch.ethz.id.sws.rls", IStatus.ERROR, "Problem encountered while building the release!", exc));
			}
		}



		/**
		 * Picks the dialog from outcome. 0 opens the FeedbackDialog with the release name and the
		 * deliverable helper. Any other value, including -1 when no step ran, is logged and
		 * answered with the generic error dialog.
		 */
		private void feedback(final Shell inShell, final DeliverableHelper inDeliverableHelper) {
			if (outcome == 0) {
				final FeedbackDialog feedback = new FeedbackDialog(inShell, null, releaseName, inDeliverableHelper);
				feedback.open();
			} else {
				LogHelper.log("Maven stoped with exit code: " + outcome);
				MessageDialog.openError(inShell, Messages.WRReleaseWizard_feedback_error_title, Messages.WRReleaseWizard_feedback_error_msg);
			}
		}
	}
}
