/*
 * Creates the features folder with one feature project inside it, imports that project into the
 * workspace, and adds an aggregator pom.xml next to it. addFeature builds a subfolder named after
 * the configuration name plus .feature and fills it with feature.xml, a .project file and
 * build.properties, then imports and refreshes it. addFeaturePom then points the aggregator's
 * module entry at that subfolder. For a name demo, the feature project and module are
 * demo.feature, the aggregator artifact is demo.features and its parent is demo.root. Progress is
 * split 30, 30 and 40 out of the 100 units from convert.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.XMLHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.XPathHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class FeaturesFolder extends AbstractWorkflowStep implements IWorkflowStep {

	private static final String FOLDER_NAME = "features";
	private static final String FEATURE_XML = "feature.xml";
	private static final String BUILD_PROPS = "build.properties";
	private static final String BUILD_PROPS_CONTENT = "bin.includes = feature.xml";
	private static final String FEATURE_PROJECT_SOURCE = "feature_project.xml";
	private final static String FEATURE_POM = "feature_pom.xml";
	private final IProject project;
	private final SwcConfiguration configuration;

	public FeaturesFolder(final IProject project, final SwcConfiguration configuration) {
		this.project = project;
		this.configuration = configuration;
	}

	@Override
	public boolean execute(final IProgressMonitor progMonitor) throws CoreException, IOException, InterruptedException {
		final SubMonitor sub = convert(progMonitor, "Create features folder.");
		final IFolder folder = this.project.getFolder(FOLDER_NAME);
		// Force false requires that no features folder exists yet; otherwise create throws and
		// nothing else is written.
		folder.create(false, true, sub.split(30));

		addFeature(folder, sub.split(30));
		addFeaturePom(folder, sub.split(40));

		return true;
	}

	private void addFeature(final IFolder folder, final SubMonitor monitor)
			throws IOException, CoreException, InterruptedException {
		final String name = configuration.getName() + ".feature";

		final IFolder featureFolder = folder.getFolder(name);
		featureFolder.create(false, true, monitor.split(1));

		// The .project file has to be written before importProject, which reads the project name
		// and location from it. The project name equals the folder name, so for a name demo the
		// imported project appears as demo.feature.
		addFeatureXml(featureFolder, monitor.split(10), name);
		final IFile projectFile = addProjectXml(featureFolder, monitor.split(10), name, FEATURE_PROJECT_SOURCE);
		addBuildProperties(featureFolder, monitor.split(10));

		importProject(projectFile, monitor.split(10));
		featureFolder.refreshLocal(IResource.DEPTH_ONE, monitor.split(1));
	}

	private void addFeatureXml(final IFolder folder, final IProgressMonitor monitor, final String name)
			throws IOException, CoreException {
		final URL resource = getResource(FEATURE_XML);
		if (resource != null) {
			try {
				final Document doc = XMLHelper.createDocument(resource.openStream());
				final Element root = doc.getDocumentElement();
				// The feature id is the folder name with its .feature suffix, while the label uses
				// the project label instead, so a project label Demo gives Demo Feature.
				root.setAttribute("id", name);
				root.setAttribute("label", String.format("%s Feature", configuration.getProjectLabel()));

				final IFile file = folder.getFile(FEATURE_XML);
				file.create(XMLHelper.serialize(doc), false, monitor);

			} catch (ParserConfigurationException | SAXException exc) {
				throw new IOException(exc);
			}
		}
	}

	private void addBuildProperties(final IFolder folder, final IProgressMonitor monitor) throws CoreException {
		final IFile file = folder.getFile(BUILD_PROPS);
		// The content is plain ASCII, so the platform default charset used by getBytes yields the
		// same bytes everywhere.
		file.create(new ByteArrayInputStream(BUILD_PROPS_CONTENT.getBytes()), false, monitor);
	}

	/**
	 * Adds the feature pom file.
	 *
	 * @param folder
	 *            Target folder for the POM.
	 * @param monitor
	 *            Process monitor.
	 * @throws IOException
	 * @throws CoreException
	 */
	private void addFeaturePom(final IFolder folder, final SubMonitor monitor) throws IOException, CoreException {
		final URL resource = getResource(FEATURE_POM);
		if (resource != null) {
			try {
				final String name = configuration.getName();
				final Document doc = XMLHelper.createDocument(resource.openStream());

				// Advances progress past parsing; the returned child monitor is unused, and the
				// file creation below reports on the same monitor.
				monitor.split(30);
				prepareGroupId(doc, name);

				final XPathHelper helper = new XPathHelper(doc);

				Node node = helper.getByPath("/project/artifactId");
				node.setTextContent(String.format("%s.features", name));
				node = helper.getByPath("/project/parent/artifactId");
				node.setTextContent(String.format("%s.root", name));
				// Only the first matching module element is set. Its value must equal the
				// subfolder name created in addFeature so the aggregator finds the feature
				// project.
				node = helper.getByPath("/project/modules/module");
				node.setTextContent(String.format("%s.feature", name));

				final IFile file = folder.getFile(POM_NAME);
				file.create(XMLHelper.serialize(doc), false, monitor);

			} catch (ParserConfigurationException | SAXException | XPathExpressionException exc) {
				throw new IOException(exc);
			}
		}
	}
}
