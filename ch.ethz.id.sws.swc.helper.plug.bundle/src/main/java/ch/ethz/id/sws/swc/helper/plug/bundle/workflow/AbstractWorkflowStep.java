/*
 * Shared base for the steps that build a new project layout. Each step holds a link to the next
 * one, so steps form a singly linked chain walked through setNext, hasNext and getNext. The
 * helpers find template files among the plug-in bundle's entries, patch them as DOM documents and
 * write them into workspace folders. addProjectXml must run before importProject, since the import
 * reads the .project file the first one wrote. Progress is shared by splitting one SubMonitor of
 * PROG_SUB_TOTAL units created in convert.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow;

import ch.ethz.id.sws.swc.helper.plug.bundle.Activator;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.XMLHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.XPathHelper;

import java.io.IOException;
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

@SuppressWarnings("unused")
public abstract class AbstractWorkflowStep {

	protected final static String POM_NAME = "pom.xml";
	private static final String FN_PROJECT = ".project";
	protected static final String FOLDER_RELENG = "releng";
	/**
	 * Work units given to each step's sub-monitor by convert; steps split it into parts that add
	 * up to this, for example 30 + 30 + 40 in BundlesFolder.
	 */
	protected static final int PROG_SUB_TOTAL = 100;

	/** Next step in the workflow or <code>null</code> */
	private IWorkflowStep nextStep;

	/**
	 * Sets the next step of this workflow step.
	 *
	 * @param nextStep
	 *            Next {@link IWorkflowStep} to set, must not be <code>null</code>.
	 *
	 * @return The next step, same as parameter <code>nextStep</code>.
	 */
	public IWorkflowStep setNext(final IWorkflowStep nextStep) {
		// Returning the argument lets a chain be built in one expression, as
		// first.setNext(second).setNext(third), each call linking onto the step just added.
		this.nextStep = nextStep;
		return this.nextStep;
	}

	/**
	 * Checks if a next step exists.
	 *
	 * @return <code>true</code> if there exists a next step.
	 */
	public boolean hasNext() {
		// A step has a successor only once setNext was given a non-null value; a subclass may
		// override this to end the chain regardless.
		if (this.nextStep != null) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the next step.
	 *
	 * @return Next step or <code>null</code> on missing.
	 */
	public IWorkflowStep getNext() {
		return this.nextStep;
	}

	/**
	 * Gets a resource form within the plug-in.
	 *
	 * @param name
	 *            Name of the resource, must notbe <code>null</code>.
	 * @param paths
	 *            Optional paths of the resource. The first element will be taken.
	 *
	 * @return The resource or <code>null</code>.
	 */
	protected URL getResource(final String name, final String... paths) {
		// Only the first optional path is used, and with none given the lookup goes to
		// resources/create. So getResource("pom.xml") searches resources/create, and
		// getResource("x", "a", "b") searches only a.
		final String path = paths.length == 0 ? "resources/create" : paths[0];
		// The false argument keeps the OSGi entry search to that one folder without descending
		// into subfolders; the name may be a file pattern, and only the first match is returned.
		final Enumeration<URL> resources = Activator.getDefault().getBundle().findEntries(path, name, false);
		if (resources != null && resources.hasMoreElements()) {
			return resources.nextElement();
		}
		return null;
	}

	/**
	 * Updates the document, so that it uses the given <code>groupId</code>.
	 *
	 * @param doc
	 *            Document to prepare.
	 * @param groupId
	 *            New group ID.
	 */
	protected void prepareGroupId(final Document doc, final String groupId) {
		// getElementsByTagName walks the whole document, so every groupId element is rewritten,
		// whether it belongs to the project, its parent or any other nested element; a document
		// with none is left unchanged.
		final NodeList groupIds = doc.getElementsByTagName("groupId");
		for (int i = 0; i < groupIds.getLength(); i++) {
			groupIds.item(i).setTextContent(groupId);
		}
	}

	/**
	 * Modifies the project file from the resources and creates it in the target
	 * folder.
	 *
	 * @param folder
	 *            Target folder.
	 * @param monitor
	 *            Progress monitor.
	 * @param projectName
	 *            New project name.
	 * @param projectTemplate
	 *            Name of the project template.
	 *
	 * @return The newly created project file or <code>null</code>.
	 *
	 * @throws IOException
	 * @throws CoreException
	 */
	protected IFile addProjectXml(final IFolder folder, final IProgressMonitor monitor, final String projectName,
			final String projectTemplate) throws IOException, CoreException {
		// Without a matching template the method writes nothing and returns null, so callers must
		// handle a null file.
		final URL resource = getResource(projectTemplate);
		if (resource != null) {
			try {
				final Document doc = XMLHelper.createDocument(resource.openStream());

				final XPathHelper helper = new XPathHelper(doc);
				final Node node = helper.getByPath("/projectDescription/name");
				// Only the project's own name element is replaced; the rest of the template, such
				// as natures and build commands, is written as it was read.
				node.setTextContent(projectName);

				final IFile file = folder.getFile(FN_PROJECT);
				// The file is always named .project whatever the template is called, and force
				// false makes create throw a CoreException if such a file already exists.
				file.create(XMLHelper.serialize(doc), false, monitor);
				return file;

			} catch (ParserConfigurationException | SAXException | XPathExpressionException exc) {
				// Parser, SAX and XPath errors are wrapped so callers only have to deal with
				// IOException and CoreException.
				throw new IOException(exc);
			}
		}
		return null;
	}

	/**
	 * Imports the given project.
	 *
	 * @param projectFile
	 *            Project file.
	 * @param monitor
	 *            Progress monitor.
	 *
	 * @throws InterruptedException
	 * @throws IOException
	 * @throws CoreException
	 */
	protected void importProject(final IFile projectFile, final IProgressMonitor monitor)
			throws InterruptedException, IOException, CoreException {

		// Two units: one for creating the project and one for opening it.
		final SubMonitor sub = SubMonitor.convert(monitor, 2);
		final IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// The project name comes from the name element inside the .project file, not from the
		// folder name, and the loaded description maps the project onto the folder that holds that
		// file.
		final IProjectDescription description = workspace.loadProjectDescription(projectFile.getLocation());
		final IProject projectToImport = workspace.getRoot().getProject(description.getName());
		// create must come before open, since a project that does not exist yet cannot be opened;
		// open makes its resources accessible in the workspace.
		projectToImport.create(description, sub.split(1));
		projectToImport.open(sub.split(1));
	}

	/**
	 * Builds a command.
	 *
	 * @param builderName
	 *            Name of the build process. No space is allowed.
	 * @param description
	 *            Description in which the command will be added.
	 *
	 * @return Created command.
	 */
	protected ICommand createBuilder(final String builderName, final IProjectDescription description) {
		// newCommand only creates a command for this description; it takes effect once the caller
		// adds it to the description's build spec and sets the description on the project.
		final ICommand out = description.newCommand();
		out.setBuilderName(builderName);
		return out;
	}

	/**
	 * Creates folder if it doesn't exist already.
	 *
	 * @param monitor  Sub-monitor, must not be <code>null</code>.
	 * @param project  New project, must not be <code>null</code>.
	 * @param folderName  Name of the folder that should be created if not exists already.
	 *
	 * @return The folder, never <code>null</code>.
	 *
	 * @throws CoreException
	 */
	protected IFolder createFolderChkd(final SubMonitor monitor, final IProject project, final String folderName)
			throws CoreException {

		final IFolder srcContainer = project.getFolder(folderName);
		// One tick of the monitor is used only when the folder is actually created. An existing
		// folder is returned untouched, so repeated calls with the same name succeed.
		if (!srcContainer.exists()) {
			srcContainer.create(false, true, monitor.split(1));
		}

		return srcContainer;
	}

	/**
	 * Creates a file from a template inside the target folder.
	 *
	 * @param resource
	 *            Template to create from.
	 * @param target
	 *            Target folder to put in the new file.
	 * @param name
	 *            New name of the file.
	 * @param monitor
	 *            Progress monitor.
	 *
	 * @throws IOException
	 * @throws CoreException
	 */
	protected void copyFile(final URL resource, final IFolder target, final String name, final SubMonitor monitor) throws IOException, CoreException {
		final IFile to = target.getFile(name);
		// The template bytes are copied unchanged, unlike in addProjectXml, and force false makes
		// create fail if the target file already exists.
		to.create(resource.openStream(), false, monitor.split(1));
	}

	/**
	 * Converts an existing progress monitor into a sub-monitor and inform about
	 * the execution.
	 *
	 * @param progMonitor
	 *            Parent progress monitor.
	 * @param subtask  Name if the sub-task for the progress bar.
	 *
	 * @return The newly created sub-monitor (never <code>null</code>).
	 */
	protected SubMonitor convert(final IProgressMonitor progMonitor, final String subtask) {
		// The sub-task label is set on the parent before converting, so the progress display shows
		// it while the returned monitor's PROG_SUB_TOTAL units are used up.
		progMonitor.subTask(subtask);
		return SubMonitor.convert(progMonitor, PROG_SUB_TOTAL);
	}
}
