/*
 * Sets up the top level of a project: it turns a packaged root POM template into the project's
 * pom.xml and creates a .gitmodules file. execute runs the POM first, then .gitmodules, on one
 * SubMonitor that splits 50 ticks for parsing, 50 for writing the POM and 5 for .gitmodules. Names
 * written into the POM all derive from the configuration name.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.XMLHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.XPathHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.IWorkflowStep;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.SwcConfiguration;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class RootPom extends AbstractWorkflowStep implements IWorkflowStep {

	/**
	 * Loaded through the single-argument getResource of the base step, unlike the persistence
	 * steps, which pass an explicit resource folder.
	 */
	private static final String ROOT_POM = "root_pom.xml";

	private final IProject project;
	private final SwcConfiguration configuration;

	public RootPom(final IProject project, final SwcConfiguration configuration) {
		this.project = project;
		this.configuration = configuration;
	}

	@Override
	public boolean execute(final IProgressMonitor progMonitor)
			throws CoreException, IOException, InterruptedException {
		final SubMonitor monitor = this.convert(progMonitor,
				"Create root pom.");

		// Both files are placed directly in the project root.
		this.addRootPom(this.project.getFile("pom.xml"), monitor);
		this.addSubModules(this.project.getFile(".gitmodules"), monitor);

		return true;
	}

	private void addSubModules(final IFile file, final SubMonitor monitor)
			throws OperationCanceledException, CoreException {
		// Writes fixed UTF-8 content; with force false the call throws a CoreException if
		// .gitmodules already exists.
		file.create(new ByteArrayInputStream("".getBytes(StandardCharsets.UTF_8)),false,monitor.split(5));
	}

	private void addRootPom(final IFile file, final SubMonitor monitor)
			throws IOException, CoreException {
		final URL resource = this.getResource(RootPom.ROOT_POM);
		// When the template is missing, no pom.xml is written, but execute continues with
		// .gitmodules and returns true.
		if (resource != null) {
			try {
				final String name = this.configuration.getName();
				final Document doc = XMLHelper
						.createDocument(resource.openStream());

				// Charges half of the POM budget for the parse, before any element is changed.
				monitor.split(50);

				this.prepareGroupId(doc, name);
				final XPathHelper helper = new XPathHelper(doc);
				Node node = helper.getByPath("/project/artifactId");
				// With name demo the POM gets artifactId demo.root, parent artifactId
				// demo.configuration and parent relativePath ./releng/demo.configuration.
				node.setTextContent(String.format("%s.root", name));
				node = helper.getByPath("/project/parent/artifactId");
				node.setTextContent(String.format("%s.configuration", name));
				node = helper.getByPath("/project/parent/relativePath");
				node.setTextContent(
						String.format("./releng/%s.configuration", name));

				file.create(XMLHelper.serialize(doc), false,
						monitor.split(50));
			} catch (final ParserConfigurationException
					| SAXException | XPathExpressionException exc) {
				// Wraps XML and XPath failures so that the step only reports IOException or
				// CoreException.
				throw new IOException(exc);
			}
		}
	}

}
