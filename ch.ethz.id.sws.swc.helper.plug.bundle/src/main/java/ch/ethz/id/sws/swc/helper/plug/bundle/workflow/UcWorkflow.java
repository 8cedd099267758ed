/*
 * Builds a use-case bundle as a chain of six steps, and run receives only the first one: the
 * bundle project is laid out from the createUc templates, then the use-case and application class
 * are added, and the bundle is entered into the bundles and features builds and given a
 * Jenkinsfile.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow;

import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.BundleProjectStep;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.UcAddJenkinsfileStep;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.UcAddToBundlesStep;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.UcAddToFeaturesStep;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.UcCreateAppClass;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.UcCreateUseCaseStep;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Creates a use-case bundle in the bundles folder of an SWC project and adds it to the project's
 * build and feature.
 */
public class UcWorkflow extends AbstractWorkflow {

	private final UcConfiguration config;

	public UcWorkflow(final UcConfiguration config, final IProgressMonitor monitor) {
		super(monitor);
		this.config = config;
	}

	@Override
	public void execute() throws CoreException, IOException {
		// The last argument turns the bundle id into a path, e.g. "ch.demo.uc" becomes
		// "ch/demo/uc".
		final IWorkflowStep first = new BundleProjectStep(config, "resources/createUc", "MANIFEST.MF.tmpl", //$NON-NLS-1$ //$NON-NLS-2$
				"build.properties.tmpl", config.getBundleId().replace('.', '/')); //$NON-NLS-1$
		first.setNext(new UcCreateUseCaseStep(config))
				.setNext(new UcCreateAppClass(config))
				.setNext(new UcAddToBundlesStep(config))
				.setNext(new UcAddToFeaturesStep(config))
				.setNext(new UcAddJenkinsfileStep(config));
		run("Create use-case bundle", first); //$NON-NLS-1$
	}
}
