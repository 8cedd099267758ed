/*
 * Lays out the Tycho release engineering tree. It creates the releng folder with an aggregator
 * pom, then a nested "<project name>.configuration" folder holding the configuration pom. The
 * releng pom's parent is the root module, and it lists the update, product and target modules; the
 * configuration pom points its second build plugin at the target module's artifact. The product
 * and target steps return false unless this step has already made releng, and four splits of 25
 * track the two folders and two poms.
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

public class TychoReleng extends AbstractWorkflowStep implements IWorkflowStep {
  private static final String FOLDER_NAME = "releng";
  private static final String PROJECT_NAME_ADD = ".configuration";
  private static final String RELENG_POM = "releng_pom.xml";
  private static final String CONFIG_POM = "configuration_pom.xml";
  private final IProject project;
  private final SwcConfiguration configuration;

  public TychoReleng(final IProject project, final SwcConfiguration configuration) {
    this.project = project;
    this.configuration = configuration;
  }

  @Override
  public boolean execute(final IProgressMonitor progMonitor) throws CoreException, IOException, InterruptedException {
    SubMonitor monitor = convert(progMonitor, "Create releng folder.");
    // create the releng folder
    IFolder folder = project.getFolder(FOLDER_NAME);
    // Creating without force, with local set, fails if releng already exists, so this step cannot
    // run twice on one project.
    folder.create(false, true, monitor.split(25));

    // Add the releng pom to structure the project
    addRelengPom(folder, monitor.split(25));

    // Get the configuration folder
    String name = configuration.getProjectHandle().getName() + PROJECT_NAME_ADD;

    folder = folder.getFolder(name);
    folder.create(false, true, monitor.split(25));

    addConfigPom(folder, monitor.split(25));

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
  private void addConfigPom(final IFolder folder, final IProgressMonitor monitor) throws IOException, CoreException {
    URL resource = getResource(CONFIG_POM);

    if (resource != null) {
      try {
        String name = configuration.getName();
        Document doc = XMLHelper.createDocument(resource.openStream());

        XPathHelper helper = new XPathHelper(doc);
        // set group id
        Node node = helper.getByPath("/project/groupId");
        // The "%s" format leaves the name unchanged, so the group id is the bare configuration
        // name.
        node.setTextContent(String.format("%s", name));

        // set artifact id
        node = helper.getByPath("/project/artifactId");
        node.setTextContent(String.format("%s.configuration", name));

        // plugin[2] is the template's second plugin element, since XPath counts from 1; that
        // plugin must stay second for both paths to reach its target artifact.
        node = helper.getByPath("/project/build/plugins/plugin[2]/configuration/target/artifact/groupId");
        node.setTextContent(name);

        node = helper.getByPath("/project/build/plugins/plugin[2]/configuration/target/artifact/artifactId");
        // Example: name "demo" gives groupId "demo", artifactId "demo.configuration" and target
        // artifact "demo"/"demo.target", the coordinates the target pom declares.
        node.setTextContent(String.format("%s.target", name));

        IFile file = folder.getFile("pom.xml");

        file.create(XMLHelper.serialize(doc), false, monitor);
      } catch (ParserConfigurationException | SAXException | XPathExpressionException exc) {
        throw new IOException(exc);
      }
    }
  }

  /**
   * Add the maven pom file.
   *
   * @param folder the folder where the pom should be stored
   * @param monitor to report the progress
   * @throws IOException throws IO Exception errors when reading the stream.
   * @throws CoreException error when the file cannot be created.
   */
  private void addRelengPom(final IFolder folder, final IProgressMonitor monitor) throws IOException, CoreException {
    URL resource = getResource(RELENG_POM);

    // Without the template no releng pom is written, but the configuration folder and its pom are
    // still created.
    if (resource != null) {
      try {
        String name = configuration.getName();
        Document doc = XMLHelper.createDocument(resource.openStream());

        XPathHelper helper = new XPathHelper(doc);
        //prepare the group id
        prepareGroupId(doc, name);
        // set artifact id
        Node node = helper.getByPath("/project/artifactId");
        node.setTextContent(String.format("%s.releng", name));
        // configure the parent's value
        node = helper.getByPath("/project/parent/artifactId");
        // Example: name "demo" gives artifactId "demo.releng" with parent "demo.root", the root
        // pom's artifact id.
        node.setTextContent(String.format("%s.root", name));
        // add the submodule entries
        node = helper.getByPath("/project/modules");
        // Module entries follow any the template already lists, in the order update, product,
        // target; each is built by XMLHelper.createTextNode from the tag "module" and
        // "<name>.<suffix>".
        node.appendChild(XMLHelper.createTextNode(doc, "module", String.format("%s.update", name)));
        node.appendChild(XMLHelper.createTextNode(doc, "module", String.format("%s.product", name)));
        node.appendChild(XMLHelper.createTextNode(doc, "module", String.format("%s.target", name)));

        IFile file = folder.getFile("pom.xml");

        // create without force fails if releng already holds a pom.xml.
        file.create(XMLHelper.serialize(doc), false, monitor);
      } catch (ParserConfigurationException | SAXException | XPathExpressionException exc) {
        throw new IOException(exc);
      }
    }
  }
}
