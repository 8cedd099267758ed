/*
 * Generates a bundle's persistence pieces in the project named by the configuration's bundle id.
 * It creates a metatype XML from a template, a JDBC data handler class filled in from a text
 * template, and a declarative services descriptor for that class. execute finds the workspace
 * project and runs the three creators in order, all drawing progress from one SubMonitor. The
 * descriptor and the generated class must agree on one fully qualified name, built from the bundle
 * id, ".service" and the handler name. Files are created without force, so running again on a
 * project that already holds them fails.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.PersistCreationHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.XMLHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.XPathHelper;

import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class PersistCreateMetatypeStep extends AbstractWorkflowStep implements IWorkflowStep {
  private final PersistConfiguration configuration;

  public PersistCreateMetatypeStep(final PersistConfiguration configuration) {
    this.configuration = configuration;
  }

  @Override
  public boolean execute(final IProgressMonitor progMonitor) throws CoreException, IOException, InterruptedException {
    // convert wraps the caller's monitor under this task label, and each creator splits its own
    // ticks off it; a cancelled monitor makes the next split throw and stops the remaining
    // creators.
    SubMonitor monitor = convert(progMonitor, "Create metatype.");

    IWorkspace workspace = ResourcesPlugin.getWorkspace();
    String projectName = configuration.getBundleId();
    // getProject only returns a handle and does not check that the project exists, so a missing
    // project surfaces later as a creation error.
    IProject project = workspace.getRoot().getProject(projectName);

    // The metatype step runs first and prepares OSGI-INF/metatype, then the class is generated,
    // then the descriptor that names it is written into OSGI-INF.
    createMetatype(project, monitor);
    createJDBCDataHandler(project, monitor);
    createScrComponent(project, monitor);

    return true;
  }

  /**
   * Creates the scr component xml
   *
   * @param project the project
   * @param monitor the monitor
   * @throws IOException
   * @throws CoreException
   */
  private void createScrComponent(final IProject project, final SubMonitor monitor) throws IOException, CoreException {
    URL resource = getResource("scrJDBCDataHandler.xml", "resources/createData");
    // A missing template skips the descriptor silently, and execute still returns true.
    if (resource != null) {
      try {
        String className = fullQualifiedClassName();
        Document doc = XMLHelper.createDocument(resource.openStream());
        monitor.split(20);
        // set the component name
        XPathHelper helper = new XPathHelper(doc);
        Node node = helper.getByPath("/component");
        Element elm = (Element) node;
        // Example: bundle id "org.demo" and handler "DemoHandler" give
        // "org.demo.service.DemoHandler", used here as component name and below as both the
        // provided interface and the implementation class.
        elm.setAttribute("name", className);
        Element provide = doc.createElement("provide");
        provide.setAttribute("interface", className);
        // The provide element goes under the template's existing service element, while
        // implementation is appended directly to the component root.
        node = helper.getByPath("/component/service");
        node.appendChild(provide);
        Element implementation = doc.createElement("implementation");
        implementation.setAttribute("class", className);
        elm.appendChild(implementation);

        IFolder folder = project.getFolder("OSGI-INF");
        // The descriptor is named after the class, e.g. "org.demo.service.DemoHandler.xml"; create
        // without force fails if that file already exists.
        IFile file = folder.getFile(String.format("%s.xml", className));
        file.create(XMLHelper.serialize(doc), false, monitor.split(20));
      } catch (ParserConfigurationException | SAXException | XPathExpressionException exc) {
        // Parser and XPath failures are rethrown as IOException so the step keeps its declared
        // exceptions.
        throw new IOException(exc);
      }
    }
  }

  /**
   * @return the full qualified class name
   */
  private String fullQualifiedClassName() {
    // This must match the package built in createJDBCDataHandler, or the descriptor names a class
    // that is never generated.
    return String.format("%s%s.%s", configuration.getBundleId(), ".service", configuration.getJdbcHandlerName());
  }

  /**
   * Creates the JDBC data handler.
   *
   * @param project the project
   * @param monitor the progress monitor
   * @throws JavaModelException
   * @throws IOException
   */
  private void createJDBCDataHandler(final IProject project, final SubMonitor monitor) throws JavaModelException, IOException {
    IJavaProject javaProject = JavaCore.create(project);

    String pkgName = configuration.getBundleId() + ".service";
    IPackageFragment pack = javaProject.getPackageFragmentRoot(project.getFolder("src")).createPackageFragment(pkgName, false, monitor.split(10));

    String className = configuration.getJdbcHandlerName();
    // The template's placeholders are filled by position: package name, class name twice, then the
    // persistence unit name; reordering these arguments or the template's markers shifts every
    // value.
    String tmpl = String.format(PersistCreationHelper.retrieveTemplate(getResource("JDBCDataHandler.class.tmpl", "resources/createData")), pkgName, className,
        className, configuration.getPersistUnitName());

    // The unit is named "<handler>.java", e.g. "DemoHandler.java"; without force its creation
    // fails if such a unit already exists in the package.
    ICompilationUnit javaClass = pack.createCompilationUnit(className + ".java", tmpl, false, monitor.split(10));
    // Saving writes the new unit's buffer to its file in the src folder.
    javaClass.save(monitor.split(10), false);
  }

  /**
   * Creates the MetatypeXML.
   *
   * @param project the project.
   * @param monitor the progress monitor
   * @throws CoreException
   * @throws IOException
   */
  private void createMetatype(final IProject project, final SubMonitor monitor) throws CoreException, IOException {
    // createFolderChkd and copyFile come from the base step; the template lands as
    // "SwcDataMetatype.xml", and copyFile gets the whole monitor rather than a split.
    IFolder metatype = createFolderChkd(monitor, project, "OSGI-INF/metatype");
    copyFile(getResource("MetatypeXML.tmpl", "resources/createData"), metatype, "SwcDataMetatype.xml", monitor);
  }
}
