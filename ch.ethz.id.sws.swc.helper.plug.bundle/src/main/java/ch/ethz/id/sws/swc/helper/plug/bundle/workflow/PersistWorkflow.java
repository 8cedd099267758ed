package ch.ethz.id.sws.swc.helper.plug.bundle.workflow;

import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.BundleProjectStep;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.PersistCreateDAOStep;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.PersistCreateMetatypeStep;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.PersistCreateUnitStep;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.PersistSynchronizeStep;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.UcAddToBundlesStep;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps.UcAddToFeaturesStep;

import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Creates a persistence bundle (JDBC data handler, DB helper and its factory) in the bundles
 * folder of an SWC project and adds it to the project's build and feature.
 */
public class PersistWorkflow extends AbstractWorkflow {

	private final PersistConfiguration config;

	public PersistWorkflow(final PersistConfiguration config, final IProgressMonitor monitor) {
		super(monitor);
		this.config = config;
	}

	@Override
	public void execute() throws CoreException, IOException {
		final String driverJar = Path.of(config.getPathDBconnect()).getFileName().toString();
		// the metatype step writes the service package that the DAO step fills
		final IWorkflowStep first = new BundleProjectStep(config, "resources/createData", "MANIFEST.MF.tmpl", //$NON-NLS-1$ //$NON-NLS-2$
				"build.properties.tmpl", PersistCreateUnitStep.providerBundle(config.getJpaProvider()), driverJar); //$NON-NLS-1$
		first.setNext(new PersistCreateUnitStep(config))
				.setNext(new PersistCreateMetatypeStep(config))
				.setNext(new PersistCreateDAOStep(config))
				.setNext(new UcAddToBundlesStep(config))
				.setNext(new UcAddToFeaturesStep(config))
				.setNext(new PersistSynchronizeStep(config));
		run("Create persistence bundle", first); //$NON-NLS-1$
	}
}
