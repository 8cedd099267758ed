/*
 * Registers a UC bundle as a module of the SWC's bundles pom. execute parses bundles/pom.xml,
 * appends a module entry naming the bundle id, and writes the document back over the same file.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.XMLHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.XPathHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.BundleConfiguration;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.IWorkflowStep;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Adds the UC bundle project to the bundles pom.xml file.
 */
public class UcAddToBundlesStep extends AbstractWorkflowStep implements IWorkflowStep {

	private final BundleConfiguration configuration;

	/**
	 * The step.
	 * 
	 * @param config
	 *            the configuration.
	 */
	public UcAddToBundlesStep(BundleConfiguration config) {
		this.configuration = config;
	}

	@Override
	public boolean execute(IProgressMonitor progMonitor) throws CoreException, IOException,
			InterruptedException {
		SubMonitor monitor = convert(progMonitor, "Modify bundles pom.");
		IProject swcProject = configuration.getSwcProject();
		IFile pom = swcProject.getFolder("bundles").getFile("pom.xml");
		try {
			Document doc = XMLHelper.createDocument(pom.getContents());
			// Half of the progress is reported after parsing; the write consumes the other half.
			monitor.split(50);
			XPathHelper helper = new XPathHelper(doc);
			Node modules = null;
			// A pom without a modules section gets a new one appended under /project, so the entry
			// is added either way.
			if (helper.checkNode("/project/modules")) {
				modules = helper.getByPath("/project/modules");
			} else {
				modules = doc.createElement("modules");
				helper.getByPath("/project").appendChild(modules);
			}
			Element module = doc.createElement("module");
			// For example, bundle id "a.b.uc" yields <module>a.b.uc</module>. Existing entries are
			// not checked, so running the step again adds the same module again.
			module.setTextContent(configuration.getBundleId());
			modules.appendChild(module);
			// With force true the file is written even when it is out of sync with the file
			// system, and keep-history true keeps the old contents in local history.
			pom.setContents(XMLHelper.serialize(doc), true, true, monitor.split(50));
			return true;
		} catch (ParserConfigurationException | SAXException | XPathExpressionException exc) {
			throw new IOException(exc);
		}
	}

}
