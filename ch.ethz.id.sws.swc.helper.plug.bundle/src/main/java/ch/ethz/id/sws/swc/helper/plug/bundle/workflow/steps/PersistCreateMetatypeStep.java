/*
 * Prepares the JDBC data handler side of the bundle project named by the bundle id. execute first
 * copies a metatype XML into OSGI-INF/metatype, then generates the JDBC handler class in the
 * service package and creates an empty model package. Finally it writes a Declarative Services
 * descriptor for that handler. The handler's fully qualified name, bundleId.service.HandlerName,
 * is the same interface that the DAO step's component references. All stages split ticks from one
 * SubMonitor.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.PersistCreationHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.XMLHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.XPathHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.IWorkflowStep;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.PersistConfiguration;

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
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class PersistCreateMetatypeStep extends AbstractWorkflowStep
		implements IWorkflowStep {

	private final PersistConfiguration configuration;

	public PersistCreateMetatypeStep(final PersistConfiguration configuration) {
		this.configuration = configuration;
	}

	@Override
	public boolean execute(final IProgressMonitor progMonitor)
			throws CoreException, IOException, InterruptedException {
		final SubMonitor monitor = this.convert(progMonitor,
				"Create metatype.");
		final IWorkspace workspace = ResourcesPlugin.getWorkspace();
		final String projectName = this.configuration.getBundleId();
		final IProject project = workspace.getRoot().getProject(projectName);

		// The three stages share the monitor and run in this order; each one writes its own files
		// without depending on the result of the others.
		this.createMetatype(project, monitor);

		this.createJDBCDataHandler(project, monitor);

		this.createScrComponent(project, monitor);

		return true;
	}

	private void createScrComponent(final IProject project,
			final SubMonitor monitor)
					throws IOException, CoreException {
		// A missing template skips descriptor creation entirely, and execute still reports
		// success.
		final URL resource = this.getResource("scrJDBCDataHandler.xml",
				"resources/createData");
		if (resource != null) {
			try {
				// For example org.example.data.service.MyHandler, used as component name, provided
				// interface, implementation class and XML file name.
				final String className = this.fullQualifiedClassName();

				final Document doc = XMLHelper
						.createDocument(resource.openStream());

				// Consumes twenty ticks for the parse, and another twenty follow when the file is
				// written.
				monitor.split(20);

				final XPathHelper helper = new XPathHelper(doc);
				final Node node = helper.getByPath("/component");
				((Element) node).setAttribute("name", className);

				final Element provide = doc.createElement("provide");
				provide.setAttribute("interface", className);
				helper.getByPath("/component/service").appendChild(provide);

				final Element implementation = doc
						.createElement("implementation");
				implementation.setAttribute("class", className);
				// Attached to the root component element, next to the service element that
				// received the provide child.
				node.appendChild(implementation);

				final IFolder folder = project.getFolder("OSGI-INF");
				final IFile file = folder
						.getFile(String.format("%s.xml", className));

				// With force false, the create call fails with a CoreException if the descriptor
				// already exists in OSGI-INF.
				file.create(XMLHelper.serialize(doc), false, monitor.split(20));
			} catch (final ParserConfigurationException
					| SAXException | XPathExpressionException exc) {
				throw new IOException(exc);
			}
		}
	}

	/**
	 * The DAO step builds the reference interface with the same format and arguments, so the two
	 * names stay identical as long as both use bundle id and handler name.
	 */
	private String fullQualifiedClassName() {
		return String.format("%s%s.%s", this.configuration.getBundleId(),
				".service", this.configuration.getJdbcHandlerName());
	}

	private void createJDBCDataHandler(final IProject project,
			final SubMonitor monitor)
					throws JavaModelException, IOException {
		final IJavaProject javaProject = JavaCore.create(project);
		final String pkgName = this.configuration.getBundleId() + ".service";
		final IPackageFragmentRoot javaSrc = javaProject
				.getPackageFragmentRoot(project.getFolder("src"));
		// Creates the service package, for example org.example.data.service, which the DAO step
		// later uses when writing the DBHelper interface and factory.
		final IPackageFragment pack = javaSrc.createPackageFragment(pkgName, false,
				monitor.split(10));
		final String className = this.configuration.getJdbcHandlerName();
		// The five arguments fill JDBCDataHandler.class.tmpl in order: license, package, the
		// handler name twice and the persistence unit name.
		final String tmpl = String.format(
				PersistCreationHelper
						.retrieveTemplate(this.getResource("JDBCDataHandler.class.tmpl",
								"resources/createData")),
				PersistCreationHelper.retrieveLicense(),
				pkgName, className, className,
				this.configuration.getPersistUnitName());
		// With force false the unit is rejected if the handler source already exists.
		final ICompilationUnit javaClass = pack.createCompilationUnit(className + ".java", tmpl,
				false, monitor.split(10));
		// Creates bundleId.model alongside the service package; nothing is written into it here.
		javaSrc.createPackageFragment(this.configuration.getBundleId() + ".model",
				false, monitor.split(10));

		// The unit is saved only after the model package exists; the four ten-tick splits consume
		// 40 ticks.
		javaClass.save(monitor.split(10), false);
	}

	private void createMetatype(final IProject project,
			final SubMonitor monitor)
					throws CoreException, IOException {
		// The folder and copy helpers come from the base step; the copied file is always named
		// SwcDataMetatype.xml.
		final IFolder metatype = this.createFolderChkd(monitor, project,
				"OSGI-INF/metatype");
		this.copyFile(
				this.getResource("MetatypeXML.tmpl", "resources/createData"),
				metatype, "SwcDataMetatype.xml", monitor);
	}

}
