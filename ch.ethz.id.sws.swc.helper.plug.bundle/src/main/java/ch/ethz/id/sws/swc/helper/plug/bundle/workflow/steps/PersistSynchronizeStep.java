/*
 * Refreshes the whole workspace project named by the bundle id so that the resource tree matches
 * the file system after the earlier persistence steps.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps;

import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.IWorkflowStep;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.PersistConfiguration;

import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class PersistSynchronizeStep extends AbstractWorkflowStep
		implements IWorkflowStep {

	private final PersistConfiguration configuration;

	public PersistSynchronizeStep(final PersistConfiguration configuration) {
		this.configuration = configuration;
	}

	@Override
	public boolean execute(final IProgressMonitor monitor)
			throws CoreException, IOException, InterruptedException {
		final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		final String projectName = this.configuration.getBundleId();
		final IProject project = root.getProject(projectName);
		// DEPTH_INFINITE refreshes the project and all its descendants, so nested files such as
		// OSGI-INF descriptors and sources are included; the caller's monitor is passed straight
		// through.
		project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		return true;
	}

}
