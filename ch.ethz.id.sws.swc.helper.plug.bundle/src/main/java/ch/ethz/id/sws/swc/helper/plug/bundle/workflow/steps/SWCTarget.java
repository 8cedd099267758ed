/*
 * Creates the target-platform project of an SWC inside its releng folder. execute checks that
 * releng exists and creates the "<name>.target" subfolder. It then fills that subfolder from
 * bundled templates with a .target definition, a project description and a pom, and finally
 * imports the new project into the workspace. Each template is parsed into a DOM, edited through
 * XPath lookups and serialized into a new workspace file. The names written here line up with the
 * module list and artifact ids that TychoReleng writes, and TychoReleng creates releng, so it has
 * to run first.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps;

import ch.ethz.id.sws.swc.helper.plug.bundle.Constants;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.TargetConfiguration;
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
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * {@link IWorkflowStep} implementation that creates the target project within
 * the SWC.
 */
public class SWCTarget extends AbstractWorkflowStep implements IWorkflowStep {
		
	/**
	 * For TARGET_XML and TARGET_POM, a template that getResource cannot find makes the matching
	 * method write nothing, without an error.
	 */
	private static final String TARGET_XML = "target.xml";
	private static final String TARGET_PROJECT = "target_project.xml";
	private static final String TARGET_POM = "target_pom.xml";
	private final IProject project;
	private final SwcConfiguration configuration;

	public SWCTarget(IProject project, SwcConfiguration configuration) {
		this.project = project;
		this.configuration = configuration;
	}
	
	@Override
	public boolean execute(IProgressMonitor progMonitor)
			throws CoreException, IOException, InterruptedException {
		IFolder releng = project.getFolder("releng");
		// Returns false before touching the workspace when releng is absent.
		if (!releng.exists()) {
			return false;
		}
		// The five steps below each take their own split of 20 ticks, so each step reports only
		// within its share.
		SubMonitor sub = convert(progMonitor, "Create target platform.");
		// For a configuration name "foo" this gives the folder releng/foo.target, which receives
		// foo.target.target and pom.xml.
		String name = configuration.getName() + ".target";
		IFolder targetFolder = releng.getFolder(name);
		// With force false, the create throws a CoreException if the folder already exists, so the
		// step cannot succeed twice for the same name.
		targetFolder.create(false, true, sub.split(20));
		addTargetXml(targetFolder, sub.split(20));
		IFile projectFile = addProjectXml(targetFolder, sub.split(20), name, TARGET_PROJECT);
		addTargetPom(targetFolder, sub.split(20));
		importProject(projectFile, sub.split(20));
		return true;
	}
	
	private void addTargetXml(IFolder folder, IProgressMonitor monitor) throws IOException, CoreException {
		URL resource = getResource(TARGET_XML);
		String name = configuration.getName();
		if (resource != null) {
			try {
				Document doc = XMLHelper.createDocument(
						resource.openStream());
				Element root = doc.getDocumentElement();
				root.setAttribute("name", String.format("%s.target", name));
				XPathHelper helper = new XPathHelper(doc);
				Node locations = helper.getByPath("/target/locations");
				// One location element per entry of Constants.TARGET_CONFIG is appended under
				// /target/locations, after any locations the template already holds.
				for (TargetConfiguration.LocationBuilder builder: Constants.TARGET_CONFIG) {
					locations.appendChild(builder.createLocation(doc));
				}
				IFile file = folder.getFile(String.format("%s.target.target", name));
				file.create(XMLHelper.serialize(doc), false, monitor);
			} catch (ParserConfigurationException | SAXException
					| XPathExpressionException | DOMException exc) {
				// Parser, XPath and DOM failures are rethrown as IOException, which execute
				// already declares.
				throw new IOException(exc);
			}
		}
	}
	
	private void addTargetPom(IFolder folder, IProgressMonitor monitor) throws IOException, CoreException {
		URL resource = getResource(TARGET_POM);
		if (resource != null) {
			try {
				String name = configuration.getName();
				Document doc = XMLHelper.createDocument(
						resource.openStream());
				prepareGroupId(doc, name);
				XPathHelper helper = new XPathHelper(doc);
				Node node = helper.getByPath("/project/artifactId");
				// For "foo" the artifactId becomes "foo.target" and the parent artifactId
				// "foo.releng", the artifactId that TychoReleng gives the releng pom.
				node.setTextContent(String.format("%s.target", name));
				
				node = helper.getByPath("/project/parent/artifactId");
				node.setTextContent(String.format("%s.releng", name));
				
				IFile file = folder.getFile("pom.xml");
				file.create(XMLHelper.serialize(doc), false, monitor);
			} catch (ParserConfigurationException | SAXException
					| XPathExpressionException exc) {
				throw new IOException(exc);
			}
		}		
	}

}
