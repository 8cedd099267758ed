/*
 * Adds a product module under the project's releng folder. It creates releng/<name>.product,
 * writes the PDE product definition and the Eclipse project file into it, adds a Maven pom whose
 * parent is the releng module, then imports the folder as a workspace project. execute returns
 * false and creates nothing when releng is absent, so the step that makes releng must run first.
 * Five splits of 20 cover the stages in order, and the project file has to exist before the
 * import.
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
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class SWCProduct extends AbstractWorkflowStep implements IWorkflowStep {
  private static final String PRODUCT_XML = "product.xml";
  private static final String PRODUCT_PROJECT = "product_project.xml";
  private static final String PRODUCT_POM = "product_pom.xml";
  private final IProject project;
  private final SwcConfiguration configuration;

  public SWCProduct(final IProject project, final SwcConfiguration configuration) {
    this.project = project;
    this.configuration = configuration;
  }

  @Override
  public boolean execute(final IProgressMonitor progMonitor) throws CoreException, IOException, InterruptedException {
    IFolder releng = project.getFolder("releng");
    if (!releng.exists()) {
      return false;
    }
    SubMonitor sub = convert(progMonitor, "Create SWC product information.");

    // Create the folder
    String name = configuration.getName() + ".product";
    IFolder productFolder = releng.getFolder(name);
    // Creating without force, with local set, fails if the product folder already exists.
    productFolder.create(false, true, sub.split(20));

    // Add the product.xml
    addProductXml(productFolder, sub.split(20));

    // Add the project file
    IFile projectFile = addProjectXml(productFolder, sub.split(20), name, PRODUCT_PROJECT);

    // Add the pom
    addProductPom(productFolder, sub.split(20));

    // Import the project
    importProject(projectFile, sub.split(20));
    return true;
  }

  /**
   * Add the maven pom file.
   *
   * @param folder the folder where the pom should be stored
   * @param monitor to report the progress
   * @throws IOException throws IO Exception errors when reading the stream.
   * @throws CoreException error when the file cannot be created.
   */
  private void addProductPom(final IFolder folder, final SubMonitor monitor) throws IOException, CoreException {
    URL resource = getResource(PRODUCT_POM);

    if (resource != null) {
      try {
        String name = configuration.getName();
        Document doc = XMLHelper.createDocument(resource.openStream());
        // Thirty ticks are used once the template is parsed, and the same monitor is then handed
        // to the file creation.
        monitor.split(30);

        XPathHelper helper = new XPathHelper(doc);

        // set artifact id
        Node node = helper.getByPath("/project/artifactId");
        node.setTextContent(String.format("%s.product", name));
        // configure the parent's value
        node = helper.getByPath("/project/parent/groupId");
        node.setTextContent(name);
        node = helper.getByPath("/project/parent/artifactId");
        // Example: name "demo" gives artifactId "demo.product" with parent "demo"/"demo.releng",
        // matching the "demo.product" module the releng pom lists.
        node.setTextContent(String.format("%s.releng", name));

        IFile file = folder.getFile("pom.xml");

        file.create(XMLHelper.serialize(doc), false, monitor);
      } catch (ParserConfigurationException | SAXException | XPathExpressionException exc) {
        throw new IOException(exc);
      }
    }

  }

  /**
   * Add the pde product xml
   *
   * @param folder the product folder of the project.
   * @param monitor the monitor to report the progress
   * @throws CoreException
   * @throws IOException
   *
   */
  private void addProductXml(final IFolder folder, final IProgressMonitor monitor) throws IOException, CoreException {
    URL resource = getResource(PRODUCT_XML);
    String name = configuration.getName();
    // A missing template leaves the folder without a product definition; the later stages still
    // run.
    if (resource != null) {
      try {
        Document doc = XMLHelper.createDocument(resource.openStream());

        Element root = doc.getDocumentElement();
        root.setAttribute("name", String.format("%s Product", configuration.getProjectLabel()));
        root.setAttribute("uid", String.format("%s.product", name));
        // Example with name "demo": uid "demo.product", id "demo.app.product", and name made from
        // the project label followed by " Product".
        root.setAttribute("id", String.format("%s.app.product", name));

        XPathHelper helper = new XPathHelper(doc);

        // set the feature id
        Node node = helper.getByPath("/product/features/feature");
        Element elm = (Element) node;
        // The template's feature entry is set to "<name>.feature", e.g. "demo.feature".
        elm.setAttribute("id", String.format("%s.feature", name));

        // The definition is "<name>.product", e.g. "demo.product", inside the folder of the same
        // name.
        IFile file = folder.getFile(String.format("%s.product", name));
        file.create(XMLHelper.serialize(doc), false, monitor);
      } catch (ParserConfigurationException | SAXException | XPathExpressionException exc) {
        throw new IOException(exc);
      }
    }
  }
}
