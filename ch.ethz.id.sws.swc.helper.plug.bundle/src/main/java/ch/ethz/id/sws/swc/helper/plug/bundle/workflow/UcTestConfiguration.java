/*
 * Holds the settings for a test fragment of a use-case bundle: the shared bundle settings plus a
 * host plug-in id and a version, which the test workflow passes on to its single bundle project
 * step.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow;

import java.net.URI;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.widgets.Shell;

/**
 * Configuration of a new test fragment for a use-case bundle.
 */
public class UcTestConfiguration extends BundleConfiguration {

	private final String hostPluginId;
	private final String version;

	public UcTestConfiguration(URI locationURI, Shell shell, IWizardContainer container, String bundleId,
			String bundleLabel, IProject swcProject, String hostPluginId, String version) {
		super(locationURI, shell, container, bundleId, bundleLabel, swcProject);
		this.hostPluginId = hostPluginId;
		this.version = version;
	}

	public String getHostPluginId() {
		return hostPluginId;
	}

	public String getVersion() {
		return version;
	}
}
