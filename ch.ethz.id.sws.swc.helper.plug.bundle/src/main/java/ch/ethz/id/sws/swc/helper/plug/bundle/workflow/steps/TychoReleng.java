/*
 * Lays out the releng folder of an SWC project. execute creates releng with a pom.xml, then a
 * "<project>.configuration" subfolder with its own pom.xml. Both poms are built from bundled
 * templates by parsing them, rewriting nodes found by XPath and serializing the result into new
 * files. The releng pom lists the update, product and target modules, and the configuration pom
 * points at the target artifact. SWCTarget, which needs this releng folder to exist, supplies that
 * "<name>.target" module.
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
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class TychoReleng extends AbstractWorkflowStep implements IWorkflowStep {
	
	/**
	 * SWCTarget looks up this same folder name and returns false when it is missing.
	 */
	private static final String FOLDER_NAME = "releng";
	private static final String PROJECT_NAME_ADD = ".configuration";


	private static final String RELENG_POM = "releng_pom.xml";
	private static final String CONFIG_POM = "configuration_pom.xml";
	private final IProject project;
	private final SwcConfiguration configuration;

	public TychoReleng(IProject project, SwcConfiguration configuration) {
		this.project = project;
		this.configuration = configuration;
	}
	
	@Override
	public boolean execute(IProgressMonitor progMonitor)
			throws CoreException, IOException, InterruptedException {
		SubMonitor monitor = convert(progMonitor, "Create releng folder.");
		IFolder folder = project.getFolder(FOLDER_NAME);
		// The four steps share the monitor in splits of 25. With force false, both folder creates
		// throw a CoreException when the folder already exists.
		folder.create(false, true, monitor.split(25));
		addRelengPom(folder, monitor.split(25));
		// The subfolder name comes from the project handle's name, while the pom contents below
		// use configuration.getName(); the two values can differ.
		String name = configuration.getProjectHandle().getName()
				+ PROJECT_NAME_ADD;
		folder = folder.getFolder(name);
		folder.create(false, true, monitor.split(25));
		addConfigPom(folder, monitor.split(25));
		return true;
	}
	
	
	private void addConfigPom(IFolder folder, IProgressMonitor monitor) throws IOException, CoreException {
		URL resource = getResource(CONFIG_POM);
		// Without the template no pom is written, yet execute still returns true.
		if (resource != null) {
			try {
				String name = configuration.getName();
				Document doc = XMLHelper.createDocument(
						resource.openStream());
				XPathHelper helper = new XPathHelper(doc);
				// groupId is set directly here, while the other poms go through prepareGroupId.
				Node node = helper.getByPath("/project/groupId");
				node.setTextContent(String.format("%s", name));
				node = helper.getByPath("/project/artifactId");
				node.setTextContent(String.format("%s.configuration", name));
				// plugin[2] is the second plugin element of the template, since XPath counts from
				// 1. For a name "foo" its target artifact gets groupId "foo" and artifactId
				// "foo.target", the artifactId that SWCTarget gives its pom.
				node = helper.getByPath(
						"/project/build/plugins/plugin[2]/configuration/target/artifact/groupId");
				node.setTextContent(name);
				node = helper.getByPath(
						"/project/build/plugins/plugin[2]/configuration/target/artifact/artifactId");
				node.setTextContent(String.format("%s.target", name));
				
				IFile file = folder.getFile("pom.xml");
				file.create(XMLHelper.serialize(doc), false, monitor);
			} catch (ParserConfigurationException | SAXException
					| XPathExpressionException exc) {
				throw new IOException(exc);
			}
		}
	}


	private void addRelengPom(IFolder folder, IProgressMonitor monitor) throws IOException, CoreException {
		URL resource = getResource(RELENG_POM);
		if (resource != null) {
			try {
				String name = configuration.getName();
				Document doc = XMLHelper.createDocument(
						resource.openStream());
				XPathHelper helper = new XPathHelper(doc);
				prepareGroupId(doc, name);
				Node node = helper.getByPath("/project/artifactId");
				// The artifactId "foo.releng" is what SWCTarget's pom names as its parent. This
				// pom's own parent becomes "foo.root".
				node.setTextContent(String.format("%s.releng", name));
				
				node = helper.getByPath("/project/parent/artifactId");
				node.setTextContent(String.format("%s.root", name));
				
				// For "foo", three module entries are appended after any modules already in the
				// template: foo.update, foo.product and foo.target.
				node = helper.getByPath("/project/modules");
				node.appendChild(XMLHelper.createTextNode(doc, "module", 
						String.format("%s.update", name)));
				node.appendChild(XMLHelper.createTextNode(doc, "module", 
						String.format("%s.product", name)));
				node.appendChild(XMLHelper.createTextNode(doc, "module", 
						String.format("%s.target", name)));
				
				IFile file = folder.getFile("pom.xml");
				file.create(XMLHelper.serialize(doc), false, monitor);
			} catch (ParserConfigurationException | SAXException
					| XPathExpressionException exc) {
				throw new IOException(exc);
			}
		}		
	}

}
