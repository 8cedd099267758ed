/*
 * Generates the DAO layer sources and a Declarative Services component descriptor inside the
 * workspace project whose name is the configuration's bundle id. execute resolves the project, its
 * src folder and the license text once. It then writes the factory class, the DBHelper interface,
 * and the DBHelperImpl and NoOpDBHelper classes, and finally the OSGI-INF component XML. Each Java
 * source is a classpath template filled by positional String.format arguments, so the argument
 * order must follow the placeholder order inside the template. Every stage draws ticks from the
 * single SubMonitor built in execute; the splits below add up to 150 ticks.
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
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class PersistCreateDAOStep extends AbstractWorkflowStep
		implements IWorkflowStep {

	/**
	 * Supplies the bundle id, factory name and JDBC handler name from which every package, class
	 * and file name in this step is derived.
	 */
	private final PersistConfiguration configuration;

	public PersistCreateDAOStep(final PersistConfiguration configuration) {
		this.configuration = configuration;
	}

	@Override
	public boolean execute(final IProgressMonitor progMonitor)
			throws CoreException, IOException, InterruptedException {
		final SubMonitor monitor = this.convert(progMonitor,
				"Create DAO classes.");
		final IWorkspace workspace = ResourcesPlugin.getWorkspace();
		final String projectName = this.configuration.getBundleId();
		final IProject project = workspace.getRoot().getProject(projectName);
		// Read once and passed to all three source generators as the first format argument, so
		// every generated file starts with the same license text.
		final String license = PersistCreationHelper.retrieveLicense();
		final IJavaProject javaProject = JavaCore.create(project);
		final IFolder pkgSrc = project.getFolder("src");

		// The three generators share one SubMonitor, so each split consumes part of the same
		// progress budget in this order.
		this.createFactoryClass(javaProject, pkgSrc, monitor, license);
		this.createDAOInterface(javaProject, pkgSrc, monitor, license);
		this.createDAOClasses(javaProject, pkgSrc, monitor, license);

		// Runs after the sources, and its descriptor names the factory class that
		// createFactoryClass has just written.
		this.createScrComponent(project, monitor);

		return true;
	}

	private void createScrComponent(final IProject project,
			final SubMonitor monitor)
					throws IOException, CoreException {
		// If the template is not found, the whole method does nothing and execute still returns
		// true.
		final URL resource = this.getResource("scrDBHelperFactory.xml",
				"resources/createData");
		if (resource != null) {
			try {
				// With bundle id org.example.data and factory name MyFactory this yields
				// org.example.data.service.MyFactory, used as component name, provided interface,
				// implementation class and file name.
				final String className = String.format("%s%s.%s",
						this.configuration.getBundleId(), ".service",
						this.configuration.getDbHelperFactoryName());
				final String classNameJDBC = this.configuration
						.getJdbcHandlerName();

				final Document doc = XMLHelper
						.createDocument(resource.openStream());

				// Charges ten ticks once the template has been parsed, before any editing.
				monitor.split(10);

				final XPathHelper helper = new XPathHelper(doc);
				Node node = helper.getByPath("/component");
				((Element) node).setAttribute("name", className);

				final Element provide = doc.createElement("provide");
				provide.setAttribute("interface", className);
				helper.getByPath("/component/service").appendChild(provide);

				final Element implementation = doc
						.createElement("implementation");
				implementation.setAttribute("class", className);
				// node still refers to /component here; it is reassigned only on the next
				// statement, so the implementation element must be appended before that.
				node.appendChild(implementation);

				// The reference points at the JDBC handler component that the metatype step
				// registers under bundleId.service.HandlerName; with handler MyHandler the bind
				// and unbind methods become setMyHandler and unsetMyHandler.
				node = helper.getByPath("/component/reference");
				((Element) node).setAttribute("name", classNameJDBC);
				((Element) node).setAttribute("interface", String.format(
						"%s%s.%s", this.configuration.getBundleId(), ".service",
						classNameJDBC));
				((Element) node).setAttribute("bind",
						"set" + classNameJDBC);
				((Element) node).setAttribute("unbind",
						"unset" + classNameJDBC);

				final IFolder folder = project.getFolder("OSGI-INF");
				final IFile file = folder
						.getFile(String.format("%s.xml", className));

				// The file lands in OSGI-INF as, for example,
				// org.example.data.service.MyFactory.xml; with force false the create call throws
				// a CoreException if that file already exists.
				file.create(XMLHelper.serialize(doc), false, monitor.split(10));

			} catch (final ParserConfigurationException
					| SAXException | XPathExpressionException exc) {
				// Parser, SAX and XPath failures are wrapped so that callers only have to handle
				// IOException and CoreException.
				throw new IOException(exc);
			}
		}
	}

	private void createDAOClasses(final IJavaProject javaProject,
			final IFolder pkgSrc, final SubMonitor monitor,
			final String license)
					throws JavaModelException, IOException {
		final String pkgName = this.getPkgName();
		final String pkgNameInternal = this.getInternalPkgName();
		final String handlerName = this.configuration.getJdbcHandlerName();
		// The ten arguments fill the DBHelper.class.tmpl placeholders in order, so reordering them
		// changes which name lands where in DBHelperImpl. With too few arguments String.format
		// throws; extra arguments are silently ignored.
		final String tmpl = String.format(
				PersistCreationHelper
						.retrieveTemplate(this.getResource("DBHelper.class.tmpl",
								"resources/createData")),
				license,pkgNameInternal,pkgName,
				"DBHelper", pkgName, handlerName, "DBHelperImpl",
				"DBHelper", "DBHelperImpl", handlerName);
		// Unlike the other two generators, this one creates the internal package, for example
		// org.example.data.internal.service, before adding units to it.
		final IPackageFragment pack = javaProject.getPackageFragmentRoot(pkgSrc)
				.createPackageFragment(pkgNameInternal, false, monitor.split(10));
		// With force false, JDT rejects the unit if DBHelperImpl.java already exists in the
		// package.
		final ICompilationUnit javaClass = pack.createCompilationUnit("DBHelperImpl.java", tmpl,
				false, monitor.split(10));
		javaClass.save(monitor.split(10), false);

		// Uses the same license and package arguments as DBHelperImpl, and the resulting
		// NoOpDBHelper is placed in the same internal package.
		final String tmplNoOp = String.format(
				PersistCreationHelper
						.retrieveTemplate(this.getResource("DBHelperNoOp.class.tmpl",
								"resources/createData")),
				license,pkgNameInternal,pkgName,
				"DBHelper", "NoOpDBHelper", "DBHelper");
		final ICompilationUnit javaClassNoOp = pack.createCompilationUnit("NoOpDBHelper.java", tmplNoOp,
				false, monitor.split(10));
		javaClassNoOp.save(monitor.split(10),false);
	}

	private void createDAOInterface(final IJavaProject javaProject,
			final IFolder pkgSrc, final SubMonitor monitor,
			final String license)
					throws JavaModelException, IOException {
		final String pkgName = this.getPkgName();
		final String tmpl = String.format(
				PersistCreationHelper
						.retrieveTemplate(this.getResource("DBHelper.int.tmpl",
								"resources/createData")),
				license, pkgName);
		// Only obtains a handle to the public service package here; it does not create it.
		final IPackageFragment pack = javaProject.getPackageFragmentRoot(pkgSrc)
				.getPackageFragment(pkgName);
		final ICompilationUnit javaClass = pack.createCompilationUnit("DBHelper.java", tmpl,
				false, monitor.split(20));
		javaClass.save(monitor.split(20), false);
	}

	private void createFactoryClass(final IJavaProject javaProject,
			final IFolder pkgSrc, final SubMonitor monitor,
			final String license)
					throws JavaModelException, IOException {
		final String pkgName = this.getPkgName();
		final String pkgNameInternal = this.getInternalPkgName();
		final String className = this.configuration.getDbHelperFactoryName();
		final String jdbcClassName = this.configuration.getJdbcHandlerName();
		// The twenty arguments must line up with the placeholders of DBHelperFactory.class.tmpl.
		// The handler name appears five times and DBHelper five times, so the template refers to
		// those names repeatedly.
		final String tmpl = String.format(
				PersistCreationHelper
						.retrieveTemplate(this.getResource("DBHelperFactory.class.tmpl",
								"resources/createData")),
				license,pkgName,
				pkgNameInternal,"DBHelperImpl",pkgNameInternal,
				"NoOpDBHelper",className,className,jdbcClassName,
				jdbcClassName,jdbcClassName,jdbcClassName,
				jdbcClassName,"DBHelper","DBHelper","DBHelper",
				"DBHelper","DBHelper","DBHelperImpl","NoOpDBHelper");
		final IPackageFragment pack = javaProject.getPackageFragmentRoot(pkgSrc)
				.getPackageFragment(pkgName);
		// The unit file name is the configured factory name plus .java, which is the same class
		// that the component XML names as its implementation.
		final ICompilationUnit javaClass = pack.createCompilationUnit(
				className + ".java", tmpl, false, monitor.split(20));
		javaClass.save(monitor.split(20), false);
	}

	private String getPkgName() {
		// For bundle id org.example.data this gives org.example.data.service, the package shared
		// with the JDBC handler and the component names.
		return this.configuration.getBundleId() + ".service";
	}

	private String getInternalPkgName() {
		// For bundle id org.example.data this gives org.example.data.internal.service: the word
		// internal goes before the .service suffix rather than after it.
		return String.format("%s.internal%s", this.configuration.getBundleId(), ".service");
	}

}
