/*
 * Writes the Maven root pom.xml into the given project. It loads the root_pom.xml template, sets
 * the group id through the inherited prepareGroupId, and fills the artifact and parent coordinates
 * from the configuration name. The parent points at the configuration module inside releng, which
 * is how this pom links the project root to the releng tree.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.XMLHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.XPathHelper;

import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class RootPom extends AbstractWorkflowStep implements IWorkflowStep {
  private static final String ROOT_POM = "root_pom.xml";
  private final IProject project;
  private final SwcConfiguration configuration;

  public RootPom(final IProject project, final SwcConfiguration configuration) {
    this.project = project;
    this.configuration = configuration;
  }

  @Override
  public boolean execute(final IProgressMonitor monitor) throws CoreException, IOException, InterruptedException {
    IFile file = project.getFile("pom.xml");
    addRootPom(file, monitor);
    return true;
  }

  private void addRootPom(final IFile file, final IProgressMonitor progMonitor) throws IOException, CoreException {
    // Progress comes in two splits of 50: one after parsing the template, one for creating the
    // file.
    SubMonitor monitor = convert(progMonitor, "Create root pom.");
    URL resource = getResource(ROOT_POM);

    // Without the template no pom is written, no error is raised, and execute still returns true.
    if (resource != null) {
      try {
        String name = configuration.getName();
        Document doc = XMLHelper.createDocument(resource.openStream());
        monitor.split(50);

        //prepare the group id
        prepareGroupId(doc, name);

        // set the artifact id
        XPathHelper helper = new XPathHelper(doc);
        Node node = helper.getByPath("/project/artifactId");
        // Example: name "demo" gives artifactId "demo.root", parent artifactId
        // "demo.configuration" and relativePath "./releng/demo.configuration".
        node.setTextContent(String.format("%s.root", name));

        // set parent.artifact id
        node = helper.getByPath("/project/parent/artifactId");
        node.setTextContent(String.format("%s.configuration", name));

        // set parent.relativePath
        node = helper.getByPath("/project/parent/relativePath");
        node.setTextContent(String.format("./releng/%s.configuration", name));

        // create without force fails if pom.xml already exists at the project root.
        file.create(XMLHelper.serialize(doc), false, monitor.split(50));
      } catch (ParserConfigurationException | SAXException | XPathExpressionException exc) {
        throw new IOException(exc);
      }
    }
  }
}
