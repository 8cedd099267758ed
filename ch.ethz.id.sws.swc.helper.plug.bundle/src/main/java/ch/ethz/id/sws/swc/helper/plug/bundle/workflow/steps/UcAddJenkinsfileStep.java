/*
 * Copies the Jenkinsfile template from resources/createUc, unchanged, into the root of the
 * workspace project named by the configuration's bundle id.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps;

import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.IWorkflowStep;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.UcConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * {@link IWorkflowStep} implementation that will create the Jenkinsfile for
 * the UC project.
 */
public class UcAddJenkinsfileStep extends AbstractWorkflowStep implements IWorkflowStep {

	private static final String FILE_NAME = "Jenkinsfile";

	private final UcConfiguration configuration;

	/**
	 * Create the step.
	 * @param configuration the configuration.
	 */
	public UcAddJenkinsfileStep(UcConfiguration configuration) {
		this.configuration = configuration;
	}

	@Override
	public boolean execute(IProgressMonitor progMonitor) throws CoreException, IOException,
			InterruptedException {
		SubMonitor monitor = convert(progMonitor, "Create Jenkinsfile.");
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// getProject only returns a handle, so the project must already exist for the file create
		// below to succeed.
		IProject project = workspace.getRoot().getProject(configuration.getBundleId());

		URL resource = getResource("Jenkinsfile.tmpl", "resources/createUc");
		// When the template is not found, nothing is written and the step still reports success.
		if (resource != null) {
			IFile file = project.getFile(FILE_NAME);
			// try-with-resources closes the template stream after the copy. With force false,
			// create throws if a Jenkinsfile already exists.
			try (InputStream input = resource.openStream()) {
				file.create(input, false, monitor);
			}
		}
		return true;
	}

}
