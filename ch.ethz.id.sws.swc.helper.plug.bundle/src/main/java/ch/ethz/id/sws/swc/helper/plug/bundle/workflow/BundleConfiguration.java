package ch.ethz.id.sws.swc.helper.plug.bundle.workflow;

import java.net.URI;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.widgets.Shell;

/**
 * Configuration of a bundle that is added to an SWC project; the bundle's project is named after
 * its id.
 */
public abstract class BundleConfiguration extends Configuration {

	private final String bundleId;
	private final String bundleLabel;
	private final IProject swcProject;

	protected BundleConfiguration(URI locationURI, Shell shell, IWizardContainer container, String bundleId,
			String bundleLabel, IProject swcProject) {
		super(false, locationURI, shell, container);
		this.bundleId = bundleId;
		this.bundleLabel = bundleLabel;
		this.swcProject = swcProject;
	}

	public String getBundleId() {
		return bundleId;
	}

	public String getBundleLabel() {
		return bundleLabel;
	}

	public IProject getSwcProject() {
		return swcProject;
	}
}
