/*
 * Logs the step, then copies the extensions.xml template unchanged into a .mvn folder at the
 * project root. It returns false when the template is missing, and the whole 100-unit monitor goes
 * to writing the file.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.LogHelper;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class MvnPomless extends AbstractWorkflowStep implements IWorkflowStep {

	private final static String FOLDER_NAME = ".mvn";
	private final static String FILE = "extensions.xml";
	private final IProject project;

	public MvnPomless(final IProject project) {
		this.project = project;
	}

	@Override
	public boolean execute(final IProgressMonitor progMonitor) throws CoreException, IOException {
		LogHelper.log("Create extension to enable pomless Tycho build.");
		final SubMonitor monitor = convert(progMonitor, "Create extension to enable pomless Tycho build.");
		final URL resource = getResource(FILE);
		if (resource != null) {
			final IFolder folder = this.project.getFolder(FOLDER_NAME);
			// Folder creation reports no progress, and force false makes it throw a CoreException
			// if .mvn already exists.
			folder.create(false, true, null);
			if (folder.exists()) {
				final IFile file = folder.getFile(FILE);
				file.create(resource.openStream(), false, monitor.split(PROG_SUB_TOTAL));
				return true;
			}
		}
		return false;
	}
}
