/*
 * Shared base for workflow steps that build parts of a generated workspace project. It keeps a
 * singly linked chain of steps through nextStep. It finds template resources in the running
 * plug-in bundle or, when no plug-in instance exists, on the file system beside the working
 * directory. It also offers helpers that fill XML templates, write files into workspace folders
 * and import generated projects. Subclasses usually call convert first to get a SubMonitor of
 * PROG_SUB_TOTAL units, then hand slices of it to the helpers; the helpers that take a SubMonitor
 * each split off their own unit.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps;

import ch.ethz.id.sws.swc.helper.plug.bundle.Activator;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.XMLHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.XPathHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.IWorkflowStep;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class AbstractWorkflowStep {

    protected static final String POM_NAME = "pom.xml";
    private static final String FN_PROJECT = ".project";
    protected static final String FOLDER_RELENG = "releng";

    /**
     * Total work units of each step's SubMonitor; subclasses choose splits such as 30, 30 and 40
     * that add up to it.
     */
    protected static final int PROG_SUB_TOTAL = 100;

    /**
     * Successor in the step chain; null marks the last step.
     */
    private IWorkflowStep nextStep;

    /**
     * Returns the step just set, so a sequence can be built in order as a.setNext(b).setNext(c).
     */
    public IWorkflowStep setNext(final IWorkflowStep nextStep) {
        this.nextStep = nextStep;
        return this.nextStep;
    }

    public boolean hasNext() {
        if (nextStep != null) {
            return true;
        }
        return false;
    }

    public IWorkflowStep getNext() {
        return nextStep;
    }

    /**
     * Looks up a template by file name in the folder named by the first path argument, or
     * resources/create when none is given; further path arguments are ignored. Returns the first
     * match, or null when nothing is found.
     */
    public static URL getResource(final String name, final String... paths) {
        final Activator plugin = Activator.getDefault();
        // A null default instance means the plug-in is not running, as in plain unit tests, so the
        // file system lookup is used instead.
        if (plugin == null) {
            return getTestResource(name, paths);
        } else {
            // The last argument false turns off recursion, so the file must sit directly in that
            // folder.
            final Enumeration<URL> resources = Activator.getDefault().getBundle()
                    .findEntries(paths.length == 0 ? "resources/create" : paths[0], name, false);
            if (resources != null && resources.hasMoreElements()) {
                return resources.nextElement();
            }
        }
        return null;
    }

    private static URL getTestResource(final String name, final String... paths) {
        // Treats the parent of the working directory as the folder that holds the bundle project.
        // For name x.xml and no paths the result is
        // <parent>/ch.ethz.id.sws.swc.helper.plug.bundle/resources/create/x.xml, and the URL is
        // returned whether or not that file exists.
        final File bundle = new File(new File("").getAbsolutePath()).getParentFile();
        final File resDir = new File(bundle, "ch.ethz.id.sws.swc.helper.plug.bundle");
        try {
            return new File(resDir, String.format("%s/%s", paths.length == 0 ? "resources/create" : paths[0], name))
                    .toURI().toURL();
        } catch (MalformedURLException e) {
        }
        // Reached only when the URL could not be built.
        return null;

    }

    /**
     * Sets the text of every groupId element anywhere in the document to the same value, including
     * one nested in a parent element.
     */
    protected void prepareGroupId(final Document doc, final String groupId) {
        final NodeList groupIds = doc.getElementsByTagName("groupId");
        for (int i = 0; i < groupIds.getLength(); i++) {
            groupIds.item(i).setTextContent(groupId);
        }
    }

    /**
     * Reads the named .project template from the default folder, sets /projectDescription/name to
     * projectName and creates the folder's .project file. Returns that file, or null when the
     * template is not found. Parser, SAX and XPath errors are rethrown as IOException.
     */
    protected IFile addProjectXml(final IFolder folder, final IProgressMonitor monitor, final String projectName,
            final String projectTemplate) throws IOException, CoreException {
        final URL resource = getResource(projectTemplate);
        if (resource != null) {
            try {
                final Document doc = XMLHelper.createDocument(resource.openStream());
                final XPathHelper helper = new XPathHelper(doc);
                final Node node = helper.getByPath("/projectDescription/name");
                node.setTextContent(projectName);
                final IFile file = folder.getFile(FN_PROJECT);
                // Creation is not forced, so a CoreException follows if .project already exists.
                file.create(XMLHelper.serialize(doc), false, monitor);
                return file;
            } catch (final ParserConfigurationException | SAXException | XPathExpressionException exc) {
                throw new IOException(exc);
            }
        }
        return null;
    }

    /**
     * Registers the project described by an existing .project file under the name that file
     * declares, then opens it; creating and opening each take half of the converted monitor.
     */
    protected void importProject(final IFile projectFile, final IProgressMonitor monitor)
            throws InterruptedException, IOException, CoreException {
        final SubMonitor sub = SubMonitor.convert(monitor, 2);
        final IWorkspace workspace = ResourcesPlugin.getWorkspace();
        // The description is loaded from the file's disk location, so the file must already be
        // written, as addProjectXml does.
        final IProjectDescription description = workspace.loadProjectDescription(projectFile.getLocation());
        final IProject projectToImport = workspace.getRoot().getProject(description.getName());
        projectToImport.create(description, sub.split(1));
        projectToImport.open(sub.split(1));
    }

    /**
     * The returned command is not yet part of the description's build spec; callers must add it
     * themselves.
     */
    protected ICommand createBuilder(final String builderName, final IProjectDescription description) {
        final ICommand out = description.newCommand();
        out.setBuilderName(builderName);
        return out;
    }

    /**
     * Creates the folder only when it is absent, so an existing folder is reused; one unit of
     * progress is split off only in that case.
     */
    protected IFolder createFolderChkd(final SubMonitor monitor, final IProject project, final String folderName)
            throws CoreException {
        final IFolder srcContainer = project.getFolder(folderName);
        if (!srcContainer.exists()) {
            srcContainer.create(false, true, monitor.split(1));
        }

        return srcContainer;
    }

    /**
     * Copies the resource bytes unchanged into a new file; this fails if the file already exists.
     */
    protected void copyFile(final URL resource, final IFolder target, final String name, final SubMonitor monitor)
            throws IOException, CoreException {
        final IFile to = target.getFile(name);
        to.create(resource.openStream(), false, monitor.split(1));
    }

    /**
     * Shows the subtask label on the parent monitor and wraps the monitor in a SubMonitor of
     * PROG_SUB_TOTAL units.
     */
    protected SubMonitor convert(final IProgressMonitor progMonitor, final String subtask) {
        progMonitor.subTask(subtask);
        return SubMonitor.convert(progMonitor, PROG_SUB_TOTAL);
    }

    /**
     * Keeps the text after the last dot, so a.b.Foo gives Foo; a name without dots is returned
     * whole.
     */
    protected String removePath(final String fqName) {
        final String[] parts = fqName.split("\\.");
        return parts[parts.length - 1];
    }

}
