package ch.ethz.id.sws.swc.helper.plug.bundle.workflow;

import java.net.URI;

import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.widgets.Shell;

/**
 * What a wizard hands to its workflow: where the project goes and the wizard's shell and
 * container.
 */
public abstract class Configuration {

	private final boolean useDefaults;
	private final URI locationURI;
	private final Shell shell;
	private final IWizardContainer container;

	protected Configuration(boolean useDefaults, URI locationURI, Shell shell, IWizardContainer container) {
		this.useDefaults = useDefaults;
		this.locationURI = locationURI;
		this.shell = shell;
		this.container = container;
	}

	/**
	 * @return true if the project goes to the default location in the workspace
	 */
	public boolean useDefaults() {
		return useDefaults;
	}

	public URI getLocationURI() {
		return locationURI;
	}

	public Shell getShell() {
		return shell;
	}

	public IWizardContainer getContainer() {
		return container;
	}
}
