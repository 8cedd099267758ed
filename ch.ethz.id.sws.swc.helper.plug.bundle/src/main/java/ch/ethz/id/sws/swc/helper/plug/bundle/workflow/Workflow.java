/*
 * Creates the SWC project first and then hands a chain of eleven steps to run, starting at the
 * root pom. A failed creation stops everything: a status that is not OK becomes a CoreException
 * and an interruption becomes an OperationCanceledException, so no step is built for a project
 * that was not made. Nine of the steps get the same project handle, and most of those also get the
 * configuration.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.ProjectCreationHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.BundlesFolder;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.DsAnnotationsStep;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.FeaturesFolder;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.JenkinsFileStep;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.MvnPomless;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.NoOpStep;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.RootPom;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.SWCProduct;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.SWCTarget;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.TestsFolder;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.TychoReleng;

import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Creates a new SWC project: the project itself, then its Tycho build (root pom, releng with
 * target and product, bundles, features and tests folders) and its CI files.
 */
public class Workflow extends AbstractWorkflow {

	private final SwcConfiguration config;

	public Workflow(final SwcConfiguration config, final IProgressMonitor monitor) {
		super(monitor);
		this.config = config;
	}

	@Override
	public void execute() throws CoreException, IOException {
		final IProject project = config.getProjectHandle();
		try {
			// The project is created under the handle's own name, and only an OK status lets the
			// build steps follow.
			final IStatus status = ProjectCreationHelper.createProject(project.getName(), config);
			if (!status.isOK()) {
				throw new CoreException(status);
			}
		} catch (InterruptedException exc) {
			// The interruption becomes an unchecked cancellation because execute declares only
			// CoreException and IOException.
			throw new OperationCanceledException();
		}

		// TychoReleng must run before SWCTarget and SWCProduct, which need the releng folder
		final IWorkflowStep first = new RootPom(project, config);
		first.setNext(new MvnPomless(project))
				.setNext(new TychoReleng(project, config))
				.setNext(new SWCTarget(project, config))
				.setNext(new SWCProduct(project, config))
				.setNext(new BundlesFolder(project, config))
				.setNext(new FeaturesFolder(project, config))
				.setNext(new TestsFolder(project, config))
				.setNext(new JenkinsFileStep(project, config))
				.setNext(new DsAnnotationsStep())
				.setNext(new NoOpStep());
		run("Create SWC project", first); //$NON-NLS-1$
	}
}
