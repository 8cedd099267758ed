/*
 * Adds an Eclipse product module under the project's releng folder. execute creates
 * releng/name.product, fills it with a .product definition, a project description and a pom.xml
 * from packaged templates, and then imports the new project. Each of the five stages receives its
 * own 20-tick split of one SubMonitor. The step refuses to run, returning false, when releng is
 * absent.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.XMLHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.XPathHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.IWorkflowStep;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.SwcConfiguration;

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
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class SWCProduct extends AbstractWorkflowStep implements IWorkflowStep {

	private static final String PRODUCT_XML = "product.xml";
	private static final String PRODUCT_PROJECT = "product_project.xml";
	private static final String PRODUCT_POM = "product_pom.xml";

	private final IProject project;
	private final SwcConfiguration configuration;

	public SWCProduct(final IProject project,
			final SwcConfiguration configuration) {
		this.project = project;
		this.configuration = configuration;
	}

	@Override
	public boolean execute(final IProgressMonitor progMonitor)
			throws CoreException, IOException, InterruptedException {
		// Returning false is the only outcome of this step that does not also create files.
		final IFolder releng = this.project.getFolder("releng");
		if (!releng.exists()) {
			return false;
		}
		final SubMonitor sub = this.convert(progMonitor,
				"Create SWC product information.");
		// This name already carries the .product suffix, unlike the local name variables in the
		// helper methods, which hold the bare configuration name.
		final String name = this.configuration.getName() + ".product";
		final IFolder productFolder = releng.getFolder(name);
		// The folder is created with force false and local true; it fails if the folder already
		// exists, which stops the step before any template is written.
		productFolder.create(false, true, sub.split(20));

		this.addProductXml(productFolder, sub.split(20));
		// The project description goes into the product folder under the name built above, and the
		// returned file is what gets imported afterwards.
		final IFile projectFile = this.addProjectXml(productFolder, sub.split(20),
				name, SWCProduct.PRODUCT_PROJECT);
		this.addProductPom(productFolder, sub.split(20));

		// Runs last, so the import sees the .product file, the project description and the pom
		// already in the folder.
		this.importProject(projectFile, sub.split(20));

		return true;
	}

	private void addProductPom(final IFolder folder,
			final SubMonitor monitor)
					throws IOException, CoreException {

		final URL resource = this.getResource(SWCProduct.PRODUCT_POM);
		if (resource != null) {
			try {
				final String name = this.configuration.getName();
				final Document doc = XMLHelper
						.createDocument(resource.openStream());

				// Takes 30 of the 20 ticks given to this stage, and file.create then reports
				// against whatever remains.
				monitor.split(30);

				final XPathHelper helper = new XPathHelper(doc);
				Node node = helper.getByPath("/project/artifactId");
				// With name demo this sets artifactId demo.product, parent groupId demo and parent
				// artifactId demo.releng.
				node.setTextContent(String.format("%s.product", name));
				node = helper.getByPath("/project/parent/groupId");
				node.setTextContent(name);
				node = helper.getByPath("/project/parent/artifactId");
				node.setTextContent(String.format("%s.releng", name));

				final IFile file = folder.getFile("pom.xml");

				file.create(XMLHelper.serialize(doc), false, monitor);

			} catch (final ParserConfigurationException
					| SAXException | XPathExpressionException exc) {
				// Wraps parser and XPath failures so that execute only has to propagate
				// IOException and CoreException.
				throw new IOException(exc);
			}
		}
	}

	private void addProductXml(final IFolder folder,
			final IProgressMonitor monitor)
					throws IOException, CoreException {
		final URL resource = this.getResource(SWCProduct.PRODUCT_XML);
		// Bare configuration name, so the suffixes below are appended exactly once.
		final String name = this.configuration.getName();
		if (resource != null) {
			try {
				final Document doc = XMLHelper
						.createDocument(resource.openStream());
				final Element root = doc.getDocumentElement();
				// With name demo and label Demo, the root element gets name Demo Product, uid
				// demo.product and id demo.app.product.
				root.setAttribute("name",
						String.format("%s Product",
								this.configuration.getProjectLabel()));
				root.setAttribute("uid", String.format("%s.product", name));
				root.setAttribute("id",
						String.format("%s.app.product", name));

				final XPathHelper helper = new XPathHelper(doc);
				// Only the first feature entry selected by this path is changed; its id becomes,
				// for example, demo.feature.
				final Node node = helper
						.getByPath("/product/features/feature");
				((Element) node).setAttribute("id",
						String.format("%s.feature", name));

				// The file name matches the product uid attribute, for example demo.product
				// inside releng/demo.product.
				final IFile file = folder
						.getFile(String.format("%s.product", name));
				file.create(XMLHelper.serialize(doc), false, monitor);

			} catch (final ParserConfigurationException
					| SAXException | XPathExpressionException exc) {
				throw new IOException(exc);
			}
		}
	}

}
