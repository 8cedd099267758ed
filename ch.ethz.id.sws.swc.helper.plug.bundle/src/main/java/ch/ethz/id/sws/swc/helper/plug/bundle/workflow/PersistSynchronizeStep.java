/*
 * Refreshes the persistence bundle project, found by the configuration's bundle id, to infinite
 * depth so the workspace sees every file earlier steps wrote to disk. The caller's monitor goes
 * straight to the refresh, and the step always reports success unless the refresh throws.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow;

import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Synchronize
 *
 *
 */
public class PersistSynchronizeStep extends AbstractWorkflowStep implements IWorkflowStep {
  private final PersistConfiguration configuration;

  public PersistSynchronizeStep(final PersistConfiguration configuration) {
    this.configuration = configuration;
  }

  @Override
  public boolean execute(final IProgressMonitor monitor) throws CoreException, IOException, InterruptedException {
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    String projectName = configuration.getBundleId();
    IProject project = root.getProject(projectName);
    project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
    return true;
  }

}
