package ch.ethz.id.sws.swc.helper.plug.bundle.workflow;

import java.net.URI;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.widgets.Shell;

/**
 * Configuration of a new SWC project.
 */
public class SwcConfiguration extends Configuration {

	private final IProject projectHandle;
	private final String projectLabel;
	private final String projectId;

	public SwcConfiguration(IProject projectHandle, boolean useDefaults, URI locationURI, Shell shell,
			IWizardContainer container, String projectLabel, String projectId) {
		super(useDefaults, locationURI, shell, container);
		this.projectHandle = projectHandle;
		this.projectLabel = projectLabel;
		this.projectId = projectId;
	}

	/**
	 * @return the project name, which the generated poms use as group id and artifact prefix
	 */
	public String getName() {
		return projectHandle.getName();
	}

	public IProject getProjectHandle() {
		return projectHandle;
	}

	public String getProjectLabel() {
		return projectLabel;
	}

	public String getProjectId() {
		return projectId;
	}
}
