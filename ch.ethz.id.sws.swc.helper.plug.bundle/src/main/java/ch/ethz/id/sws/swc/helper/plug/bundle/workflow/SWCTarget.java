/*
 * Adds a target platform module under releng. It creates releng/<name>.target, writes a PDE target
 * definition, the Eclipse project file and a Maven pom into it, then imports the folder as a
 * workspace project. The template's first location gets its RAP repository from preferences, and
 * one installable unit location is appended per configured update site. Each of those is derived
 * from the site URL and a default parameter set. Preference reads can throw StorageException,
 * which is wrapped into IOException with the XML errors, and, as in the product step, false is
 * returned when releng is missing.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.PreferencesUtil;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.UpdateSiteHelper;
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
import org.eclipse.equinox.security.storage.StorageException;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class SWCTarget extends AbstractWorkflowStep implements IWorkflowStep {
  private static final String TARGET_XML = "target.xml";
  private static final String TARGET_PROJECT = "target_project.xml";
  private static final String TARGET_POM = "target_pom.xml";
  private final IProject project;
  private final SwcConfiguration configuration;

  public SWCTarget(final IProject project, final SwcConfiguration configuration) {
    this.project = project;
    this.configuration = configuration;
  }

  @Override
  public boolean execute(final IProgressMonitor progMonitor) throws CoreException, IOException, InterruptedException {
    IFolder releng = project.getFolder("releng");
    if (!releng.exists()) {
      return false;
    }
    SubMonitor sub = convert(progMonitor, "Create target platform.");

    // Create the folder
    String name = configuration.getName() + ".target";
    IFolder targetFolder = releng.getFolder(name);
    // Creating without force, with local set, fails if the target folder already exists.
    targetFolder.create(false, true, sub.split(20));

    // Add the target.xml
    addTargetXml(targetFolder, sub.split(20));

    // Add the project file
    IFile projectFile = addProjectXml(targetFolder, sub.split(20), name, TARGET_PROJECT);

    // Add the pom
    addTargetPom(targetFolder, sub.split(20));

    // Import the project
    importProject(projectFile, sub.split(20));
    return true;
  }

  /**
   * Add the pde target xml
   *
   * @param folder the target folder of the project.
   * @param monitor the monitor to report the progress
   * @throws CoreException
   * @throws IOException
   *
   */
  private void addTargetXml(final IFolder folder, final IProgressMonitor monitor) throws IOException, CoreException {
    URL resource = getResource(TARGET_XML);
    String name = configuration.getName();
    if (resource != null) {
      try {
        Document doc = XMLHelper.createDocument(resource.openStream());

        Element root = doc.getDocumentElement();
        root.setAttribute("name", String.format("%s.target", name));

        XPathHelper helper = new XPathHelper(doc);

        // set the RAP update site
        Node node = helper.getByPath("/target/locations/location[1]/repository");
        Element elm = (Element) node;
        // The "targetRAP" preference overrides the built-in default repository.
        elm.setAttribute("location", PreferencesUtil.getValue("targetRAP", "http://download.eclipse.org/rt/rap/3.1"));

        node = helper.getByPath("/target/locations");
        // New locations follow the template's own, in the order getUpdateSites returns the sites.
        for (Param param : getUpdateSites()) {
          addUpdateSiteValues(param.siteUrl, doc, node, param.dft);
        }

        // The file is the folder name plus the ".target" extension, e.g. "demo.target.target".
        IFile file = folder.getFile(String.format("%s.target.target", name));
        file.create(XMLHelper.serialize(doc), false, monitor);
      } catch (ParserConfigurationException | SAXException | XPathExpressionException | DOMException | StorageException exc) {
        throw new IOException(exc);
      }
    }
  }

  /**
   * Add the update site configuration to the document
   */
  private void addUpdateSiteValues(final String updateSite, final Document doc, final Node locationsNode, UpdateSiteHelper.Parameters dft) throws XPathExpressionException, IOException, ParserConfigurationException, SAXException {
    // UpdateSiteHelper derives the unit id, version and repository location from the site URL,
    // with dft passed as the default parameter set; its IO and parse errors propagate to
    // addTargetXml, which wraps them.
    final UpdateSiteHelper.Parameters parameters = UpdateSiteHelper.extractFromUpdateSite(updateSite, dft);

    // add the locations
    Element location = doc.createElement("location");
    locationsNode.appendChild(location);
    // Every site gets the same fixed settings: not all platforms, configure phase and sources
    // included, planner mode, type InstallableUnit.
    location.setAttribute("includeAllPlatforms", "false");
    location.setAttribute("includeConfigurePhase", "true");
    location.setAttribute("includeMode", "planner");
    location.setAttribute("includeSource", "true");
    location.setAttribute("type", "InstallableUnit");

    // add the unit
    Element unit = doc.createElement("unit");
    // Each location holds exactly one unit and one repository, both taken from the derived
    // parameters.
    location.appendChild(unit);
    unit.setAttribute("id", parameters.getUnitId());
    unit.setAttribute("version", parameters.getUnitVersion());

    // add the repository
    Element repository = doc.createElement("repository");
    location.appendChild(repository);
    repository.setAttribute("location", parameters.getRepositoryLocation());
  }

  private Param[] getUpdateSites() throws StorageException {
    // Three sites in a fixed order, each read from its own preference key with a built-in fallback
    // and paired with the matching default set from UpdateSiteHelper.
    return new Param[] { new Param(PreferencesUtil.getValue("targetRAPe4", "https://updates.example/updates/rap.e4.target/"), UpdateSiteHelper.DFT_RAP_R4),
        new Param(PreferencesUtil.getValue("targetSWC", "https://updates.example/updates/core_update/"), UpdateSiteHelper.DFT_SWC),
        new Param(PreferencesUtil.getValue("targetSWCHelper", "https://updates.example/updates/helper_update/"), UpdateSiteHelper.DFT_SWC_HELPER) };
  }

  /**
   * Add the maven pom file.
   *
   * @param folder the folder where the pom should be stored
   * @param monitor to report the progress
   * @throws IOException throws IO Exception errors when reading the stream.
   * @throws CoreException error when the file cannot be created.
   */
  private void addTargetPom(final IFolder folder, final IProgressMonitor monitor) throws IOException, CoreException {
    URL resource = getResource(TARGET_POM);

    if (resource != null) {
      try {
        String name = configuration.getName();
        Document doc = XMLHelper.createDocument(resource.openStream());

        //prepare the group id
        prepareGroupId(doc, name);

        XPathHelper helper = new XPathHelper(doc);

        // set artifact id
        Node node = helper.getByPath("/project/artifactId");
        // Example: name "demo" gives artifactId "demo.target" with parent "demo.releng"; the
        // configuration pom's target artifact names the same "demo.target".
        node.setTextContent(String.format("%s.target", name));
        // configure the parent's value
        node = helper.getByPath("/project/parent/artifactId");
        node.setTextContent(String.format("%s.releng", name));

        IFile file = folder.getFile("pom.xml");
        file.create(XMLHelper.serialize(doc), false, monitor);
      } catch (ParserConfigurationException | SAXException | XPathExpressionException exc) {
        throw new IOException(exc);
      }
    }

  }

  /**
   * Immutable pair of an update site URL and the default parameters used when reading that site.
   */
  private static class Param {
    private final String siteUrl;
    private final UpdateSiteHelper.Parameters dft;

    private Param(String siteUrl, final UpdateSiteHelper.Parameters dft) {
      this.siteUrl = siteUrl;
      this.dft = dft;
    }
  }

}
