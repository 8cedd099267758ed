/*
 * Adds a UC bundle as a plugin entry to the feature.xml of an SWC. getFeaturesXML chooses a member
 * of the project's features folder. execute then parses that member's feature.xml, appends a
 * plugin element under /feature and writes the file back in place. A null from getFeaturesXML
 * makes execute return false without changing anything.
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

/**
 * Adds the UC bundle project to the features.xml file.
 */
public class UcAddToFeaturesStep extends AbstractWorkflowStep implements IWorkflowStep {

	private final BundleConfiguration configuration;

	/**
	 * The step.
	 * 
	 * @param config
	 *            the configuration.
	 */
	public UcAddToFeaturesStep(BundleConfiguration config) {
		this.configuration = config;
	}

	@Override
	public boolean execute(IProgressMonitor progMonitor) throws CoreException, IOException,
			InterruptedException {
		SubMonitor monitor = convert(progMonitor, "Modify features XML.");
		IFile feature = getFeaturesXML();
		if (feature == null) {
			return false;
		}
		try {
			Document doc = XMLHelper.createDocument(feature.getContents());
			monitor.split(50);
			XPathHelper helper = new XPathHelper(doc);
			Node node = helper.getByPath("/feature");

			Element plugin = doc.createElement("plugin");
			node.appendChild(plugin);
			// The plugin gets the bundle id plus fixed values: download and install size 0,
			// version "0.0.0" and unpack false.
			plugin.setAttribute("id", configuration.getBundleId());
			plugin.setAttribute("download-size", "0");
			plugin.setAttribute("install-size", "0");
			plugin.setAttribute("version", "0.0.0");
			plugin.setAttribute("unpack", "false");

			// As in the bundles pom step, the write uses force and keep-history, and progress is
			// split evenly between parsing and writing.
			feature.setContents(XMLHelper.serialize(doc), true, true, monitor.split(50));
			return true;
		} catch (ParserConfigurationException | SAXException | XPathExpressionException exc) {
			throw new IOException(exc);
		}
	}

	/**
	 * Selection rule: no members gives null, and a single member is used whatever its name. Among
	 * several members, the first whose name ends in ".feature" is used, or null if there is none.
	 * For example, members "x.feature" and "y" select x.feature/feature.xml.
	 */
	private IFile getFeaturesXML() throws CoreException {
		IProject swcProject = configuration.getSwcProject();
		IFolder container = swcProject.getFolder("features");
		IResource[] folders = container.members(IResource.FOLDER);
		if (folders.length == 0) {
			return null;
		} else if (folders.length == 1) {
			return ((IFolder) folders[0]).getFile("feature.xml");
		} else {
			for (IResource folder : folders) {
				if (folder.getName().endsWith(".feature")) {
					return ((IFolder) folder).getFile("feature.xml");
				}
			}
			return null;
		}
	}

}
