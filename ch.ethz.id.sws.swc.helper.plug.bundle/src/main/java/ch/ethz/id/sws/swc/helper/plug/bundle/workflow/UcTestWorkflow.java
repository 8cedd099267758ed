package ch.ethz.id.sws.swc.helper.plug.bundle.workflow;

import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.BundleProjectStep;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Creates a test fragment of a use-case bundle in the tests folder of an SWC project.
 */
public class UcTestWorkflow extends AbstractWorkflow {

	private final UcTestConfiguration config;

	public UcTestWorkflow(final UcTestConfiguration config, final IProgressMonitor monitor) {
		super(monitor);
		this.config = config;
	}

	@Override
	public void execute() throws CoreException, IOException {
		run("Create use-case test fragment", new BundleProjectStep(config, "resources/createUc", //$NON-NLS-1$ //$NON-NLS-2$
				"MANIFEST.test.tmpl", "build.properties.test.tmpl", config.getHostPluginId(), config.getVersion())); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
