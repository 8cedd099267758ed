/*
 * Creates the bundles folder of the new project and writes its pom.xml from the bundles_pom.xml
 * template. Every groupId is set to the configured name, the artifactId to name.bundles and the
 * parent artifactId to name.root; for a name demo that gives demo.bundles under demo.root.
 * Progress uses the 100 units from convert as 30 for the folder, 30 after parsing and 40 for
 * writing.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.XMLHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.XPathHelper;

import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class BundlesFolder extends AbstractWorkflowStep implements IWorkflowStep {

	private static final String FOLDER_NAME = "bundles";
	private final static String BUNDLES_POM = "bundles_pom.xml";
	private final IProject project;
	private final SwcConfiguration configuration;

	public BundlesFolder(final IProject project, final SwcConfiguration configuration) {
		this.project = project;
		this.configuration = configuration;
	}

	@Override
	public boolean execute(final IProgressMonitor progMonitor) throws CoreException, IOException, InterruptedException {
		final SubMonitor monitor = convert(progMonitor, "Create bundles folder.");
		final IFolder folder = this.project.getFolder(FOLDER_NAME);
		// Force false means the bundles folder must not exist yet; otherwise create throws a
		// CoreException and the step stops.
		folder.create(false, true, monitor.split(30));

		addBundlesPom(folder, monitor);

		// The step reports success even when the POM template was not found and only the folder
		// was created.
		return true;
	}

	/**
	 * Adds the bundles pom file.
	 *
	 * @param folder
	 *            Target folder for the POM.
	 * @param monitor
	 *            Process monitor.
	 * @throws IOException
	 * @throws CoreException
	 */
	private void addBundlesPom(final IFolder folder, final SubMonitor monitor) throws IOException, CoreException {
		final URL resource = getResource(BUNDLES_POM);
		if (resource != null) {
			try {
				final String name = configuration.getName();
				final Document doc = XMLHelper.createDocument(resource.openStream());

				// This split only advances progress past parsing; the child monitor it returns is
				// not used.
				monitor.split(30);
				prepareGroupId(doc, name);

				final XPathHelper helper = new XPathHelper(doc);

				Node node = helper.getByPath("/project/artifactId");
				node.setTextContent(String.format("%s.bundles", name));
				node = helper.getByPath("/project/parent/artifactId");
				node.setTextContent(String.format("%s.root", name));

				final IFile file = folder.getFile(POM_NAME);
				file.create(XMLHelper.serialize(doc), false, monitor.split(40));

			} catch (ParserConfigurationException | SAXException | XPathExpressionException exc) {
				throw new IOException(exc);
			}
		}
	}
}
