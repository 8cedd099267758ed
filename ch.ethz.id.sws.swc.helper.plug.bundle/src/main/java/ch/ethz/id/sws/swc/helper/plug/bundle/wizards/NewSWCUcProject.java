/*
 * Reads the bundle settings from one wizard page, builds a UcConfiguration from them and the SWC
 * project taken from the selection, and runs UcWorkflow as a forked, cancelable operation in the
 * wizard container. On success it reveals the SWC project's .gitmodules and then the generated
 * entry class. A workflow error is logged and shown in a dialog. On cancel it deletes the target
 * location and removes the bundle from the workspace. addPages and performFinish both read the
 * swcProject that init sets.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.wizards;

import ch.ethz.id.sws.swc.helper.plug.bundle.Messages;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.DeleteHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.LogHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.ProjectHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.UcBundleCreationHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page.NewUseCaseWizardPage;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.UcConfiguration;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.UcWorkflow;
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

/**
 * Wizard that creates a use-case bundle for the selected SWC project, then reveals .gitmodules and
 * the generated entry class.
 */
public class NewSWCUcProject extends Wizard implements INewWizard {

  private NewUseCaseWizardPage mainPage;
  private IProject swcProject;
  private IWorkbench workbench;

  public NewSWCUcProject() {
    setWindowTitle(Messages.NewUcBundle_window_title);
    setNeedsProgressMonitor(true);
  }

  @Override
  public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
    this.workbench = workbench;
    setNeedsProgressMonitor(true);
    setWindowTitle(Messages.NewUcBundle_page_window);

    // swcProject is assigned only here and is later read by addPages, performFinish and
    // getGitModules.
    swcProject = UcBundleCreationHelper.getSWCProject(currentSelection);
  }

  @Override
  public void addPages() {
    mainPage = new NewUseCaseWizardPage("newUcBundlePage", swcProject);
    mainPage.setTitle(Messages.NewUcBundle_page_title);
    mainPage.setDescription(Messages.NewUcBundle_page_desc);
    addPage(mainPage);
  }

  @Override
  public boolean performFinish() {

    final String bundleName = mainPage.getProjectId();
    // Unlike the test wizard, the location here has no extra segment: only the SWC project's
    // location and the bundle id.
    final UcConfiguration config = new UcConfiguration(bundleName, mainPage.getProjectLabel(), swcProject, getShell(), getContainer(),
        UcBundleCreationHelper.createLocationURI(swcProject.getLocation(), bundleName), mainPage.hasI18nSupport(),
        mainPage.hasAppBundleSupport(), mainPage.getServletName());

    IRunnableWithProgress master = new IRunnableWithProgress() {
      @Override
      public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // Workflow errors are handed on, so performFinish logs and shows the error and returns
        // false without the reveals.
        try {
          new UcWorkflow(config, monitor).execute();
        } catch (CoreException | IOException exc) {
          throw new InvocationTargetException(exc);
        }
      }
    };

    try {
      // The first true forks the workflow off the UI thread and the second makes it cancelable.
      // The reveals below run only when this call returns without an exception.
      getContainer().run(true, true, master);
      // .gitmodules is revealed first, then the class file, so the class file is the last item
      // shown.
      ViewGenerateReveal.execute(getGitModules(), workbench);
      ViewGenerateReveal.execute(toReveal(config), workbench);
      return true;
    } catch (InvocationTargetException exc) {
      LogHelper.error(String.format("Unable to create the UseCase bundle '%s'!", bundleName), exc);
      MessageDialog.openError(getShell(), Messages.NewSWCProject_error_title, Messages.NewSWCProject_error_msg);
      return false;
    } catch (InterruptedException e) {
      // in case the workflow was terminated we remove the created files
      try {
        // Files at the location are deleted before the bundle id is removed from the workspace. A
        // failure in either step is only logged, and the method still returns false.
        DeleteHelper.delete(config.getLocationURI());
        DeleteHelper.removeFromWorkspace(config.getBundleId());
      } catch (IOException | CoreException exc) {
        LogHelper.error(String.format("Error occurred while deleting the UseCase bundle '%s'!", bundleName), exc);
      }
      return false;
    }

  }

  private IResource toReveal(UcConfiguration config) {
    // With i18n support the shown file is always UseCase.java. Without it, the name is
    // createAppName applied to the bundle id, plus ".java".
    String toShow = config.hasI18nSupport() ? "UseCase.java" : UcBundleCreationHelper.createAppName(config.getBundleId()) + ".java";
    // Dots in the bundle id become folder levels, so the id a.b.c resolves to src/a/b/c/ followed
    // by the chosen file name. This only builds a resource handle, so the file may not exist.
    return ProjectHelper.getProject(config).getFolder("src").getFolder(config.getBundleId().replace(".", "/")).getFile(toShow);
  }

  private IResource getGitModules() {
    // Handle for .gitmodules at the root of the SWC project, taken from the selection rather than
    // from the new bundle.
    return swcProject.getFile(".gitmodules");
  }

  @Override
  public boolean canFinish() {
    // Only delegates, so Finish is enabled exactly when the base Wizard allows it, which depends
    // on the page's completion state.
    return super.canFinish();
  }

}
