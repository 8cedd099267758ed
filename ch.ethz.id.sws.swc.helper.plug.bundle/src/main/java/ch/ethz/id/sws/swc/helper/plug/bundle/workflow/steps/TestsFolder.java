/*
 * Creates a "tests" folder in the project and writes a pom.xml into it from a bundled template,
 * setting the module and parent artifactIds from the configuration name. execute makes the folder
 * first and then hands the same SubMonitor to addTestsPom, which parses the template, edits it and
 * writes the file. Parser, SAX and XPath failures reach callers as IOException.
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
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class TestsFolder extends AbstractWorkflowStep implements IWorkflowStep {
		
	private static final String BUNDLES_POM = "bundles_pom.xml";
	private final IProject project;
	private final SwcConfiguration configuration;

	public TestsFolder(IProject project, SwcConfiguration configuration) {
		this.project = project;
		this.configuration = configuration;
	}
	
	@Override
	public boolean execute(IProgressMonitor progMonitor)
			throws CoreException, IOException, InterruptedException {
		SubMonitor monitor = convert(progMonitor, "Create tests folder.");
		IFolder folder = project.getFolder("tests");
		// Throws a CoreException if tests already exists. Work is split 30 here, 30 after parsing
		// and 40 for writing the pom.
		folder.create(false, true, monitor.split(30));
		addTestsPom(folder, monitor);
		return true;
	}
	
	private void addTestsPom(IFolder folder, SubMonitor monitor)
			throws IOException, OperationCanceledException, CoreException {
		// Without the template the folder is still created, but no pom is written.
		URL resource = getResource(BUNDLES_POM);
		if (resource != null) {
			try {
				String name = configuration.getName();
				Document doc = XMLHelper.createDocument(
						resource.openStream());
				// split also throws OperationCanceledException if the user cancelled, between
				// parsing and editing.
				monitor.split(30);
				// prepareGroupId comes from the inherited step code and edits the document before
				// the artifactIds are set.
				prepareGroupId(doc, name);
				
				XPathHelper helper = new XPathHelper(doc);
				// The node is used without a null check, so the template must contain both
				// /project/artifactId and /project/parent/artifactId.
				Node node = helper.getByPath("/project/artifactId");
				// For "foo" the module is foo.tests with parent foo.root.
				node.setTextContent(String.format("%s.%s", name, "tests"));
				
				node = helper.getByPath("/project/parent/artifactId");
				node.setTextContent(String.format("%s.root", name));
				
				IFile file = folder.getFile("pom.xml");
				// With force false this fails with a CoreException if pom.xml already exists,
				// after the last 40 units are claimed.
				file.create(XMLHelper.serialize(doc), false, monitor.split(40));
			} catch (ParserConfigurationException | SAXException
					| XPathExpressionException exc) {
				// Wrapping keeps these checked XML exceptions within the IOException that execute
				// declares.
				throw new IOException(exc);
			}
		}		
	}
}
