/*
 * Workflow step that copies extensions.xml unchanged from the templates into a .mvn folder at the
 * project root, which enables a pomless Tycho build. It returns true only when the template was
 * found and the file written; without the template nothing is created and it returns false.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.LogHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.IWorkflowStep;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class MvnPomless extends AbstractWorkflowStep implements IWorkflowStep {

    private static final String FOLDER_NAME = ".mvn";
    private static final String FILE = "extensions.xml";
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
            final IFolder folder = project.getFolder(FOLDER_NAME);
            // Creation is not forced, so this throws CoreException if .mvn already exists.
            folder.create(false, true, null);
            if (folder.exists()) {
                final IFile file = folder.getFile(FILE);
                // All 100 units are reported at once with this write.
                file.create(resource.openStream(), false, monitor.split(PROG_SUB_TOTAL));
                return true;
            }
        }
        return false;
    }
}
