/*
 * Runs a new-project wizard that creates a use-case test bundle inside the project found in the
 * current selection. init stores the workbench and that project. addPages passes the project to
 * the single input page. performFinish reads the page's values into a UcTestConfiguration, runs
 * UcTestWorkflow in the wizard container with progress and cancel, and on success reveals the new
 * project's src folder. A workflow failure is logged and shown while the wizard stays open; a
 * cancellation deletes what was created.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.wizards;

import ch.ethz.id.sws.swc.helper.plug.bundle.Messages;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.DeleteHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.LogHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.ProjectHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.UcBundleCreationHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page.NewUseCaseTestWizardPage;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.UcTestConfiguration;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.UcTestWorkflow;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.ViewGenerateReveal;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewSWCTestUcProject extends Wizard implements INewWizard {

  private IWorkbench workbench;
  private IProject swcProject;
  private NewUseCaseTestWizardPage mainPage;

  public NewSWCTestUcProject() {
    setWindowTitle(Messages.NewUcTestBundle_window_title);
    setNeedsProgressMonitor(true);
  }

  @Override
  public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
    this.workbench = workbench;
    setNeedsProgressMonitor(true);
    setWindowTitle(Messages.NewUcTestBundle_page_window);

    // The project found here is later used both by the page and as the parent location of the new
    // bundle, so the wizard depends on init running before addPages and performFinish.
    swcProject = UcBundleCreationHelper.getSWCProject(currentSelection);
  }

  @Override
  public void addPages() {
    mainPage = new NewUseCaseTestWizardPage("newUcBundlePage", swcProject);
    mainPage.setTitle(Messages.NewUcBundle_page_title);
    mainPage.setDescription(Messages.NewUcBundle_page_desc);
    addPage(mainPage);
  }

  @Override
  public boolean performFinish() {

    final String bundleName = mainPage.getProjectId();
    // The bundle location is built from the selected project's file-system location, the entered
    // bundle name and the "tests" segment, so the page values must be read here on the UI thread
    // before the workflow forks.
    final UcTestConfiguration config = new UcTestConfiguration(
        UcBundleCreationHelper.createLocationURI(swcProject.getLocation(), bundleName, "tests"), getShell(), getContainer(), bundleName,
        mainPage.getProjectLabel(), swcProject, mainPage.getHostPluginId(), mainPage.getVersion());

    IRunnableWithProgress master = new IRunnableWithProgress() {
      @Override
      public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // CoreException and IOException are handed on, so the wizard logs and shows the error
        // and stays open.
        try {
          new UcTestWorkflow(config, monitor).execute();
        } catch (CoreException | IOException exc) {
          throw new InvocationTargetException(exc);
        }
      }
    };

    try {
      // The first true runs the workflow outside the UI thread and the second allows cancel;
      // exceptions thrown by the workflow come back to the catch blocks below.
      getContainer().run(true, true, master);
      // Revealing happens only after the workflow returned normally, so the project it looks up
      // exists.
      ViewGenerateReveal.execute(toReveal(config), workbench);
      // Returning true closes the wizard.
      return true;
    } catch (InvocationTargetException exc) {
      LogHelper.error(String.format("Unable to create the test fragment '%s'!", bundleName), exc);
      MessageDialog.openError(getShell(), Messages.NewSWCProject_error_title, Messages.NewSWCProject_error_msg);
      // Returning false keeps the wizard open so the user can change the input and try again.
      return false;
    } catch (InterruptedException e) {
      // in case the workflow was terminated we remove the created files
      try {
        // Cleanup removes both the files at the bundle location and the workspace entry; a failure
        // here is only logged, and the wizard still returns false.
        DeleteHelper.delete(config.getLocationURI());
        DeleteHelper.removeFromWorkspace(config.getBundleId());
      } catch (IOException | CoreException exc) {
        LogHelper.error(String.format("Error occurred while deleting the test fragment '%s'!", bundleName), exc);
      }
      return false;
    }

  }

  /**
   * Looks up the created project from the configuration and returns its src folder, which is
   * selected after the bundle is created.
   */
  private IResource toReveal(UcTestConfiguration config) {
    return ProjectHelper.getProject(config).getFolder("src");
  }
}
