/*
 * Creates the project of a bundle at the location of its configuration: a Java plug-in project
 * with src, META-INF and OSGI-INF folders, its manifest and build.properties. Both files come from
 * templates formatted with the bundle id, the bundle label and the given further values, in this
 * order.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.PersistCreationHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.BundleConfiguration;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.IWorkflowStep;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;

/**
 * Progress draws at most 63 of the 100 units: 10 to create the project, 10 to open it, 1 for each
 * of the three folders only when it is absent, 10 for each of the two template files and 10 for
 * the class path.
 */
public class BundleProjectStep extends AbstractWorkflowStep implements IWorkflowStep {

	private static final String PDE_NATURE = "org.eclipse.pde.PluginNature"; //$NON-NLS-1$
	private static final String[] PDE_BUILDERS = { "org.eclipse.pde.ManifestBuilder", "org.eclipse.pde.SchemaBuilder" }; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Pins the JRE container to the JavaSE-17 execution environment rather than to a particular
	 * installed VM.
	 */
	private static final String JRE_CONTAINER = "org.eclipse.jdt.launching.JRE_CONTAINER/org.eclipse.jdt.internal.debug.ui.launcher.StandardVMType/JavaSE-17"; //$NON-NLS-1$
	private static final String PDE_CONTAINER = "org.eclipse.pde.core.requiredPlugins"; //$NON-NLS-1$

	private final BundleConfiguration configuration;
	private final String folder;
	private final String manifestTemplate;
	private final String buildTemplate;
	/**
	 * Holds the format arguments in a fixed order: bundle id first, bundle label second, then the
	 * constructor's further values.
	 */
	private final Object[] values;

	public BundleProjectStep(final BundleConfiguration configuration, final String folder, final String manifestTemplate,
			final String buildTemplate, final String... values) {
		this.configuration = configuration;
		this.folder = folder;
		this.manifestTemplate = manifestTemplate;
		this.buildTemplate = buildTemplate;
		// For further values a and b the array has four slots, so a template refers to them as
		// %3$s and %4$s after %1$s for the id and %2$s for the label.
		this.values = new Object[values.length + 2];
		this.values[0] = configuration.getBundleId();
		this.values[1] = configuration.getBundleLabel();
		System.arraycopy(values, 0, this.values, 2, values.length);
	}

	@Override
	public boolean execute(final IProgressMonitor progMonitor) throws CoreException, IOException, InterruptedException {
		final SubMonitor monitor = convert(progMonitor, "Create bundle project."); //$NON-NLS-1$
		final IWorkspace workspace = ResourcesPlugin.getWorkspace();
		final IProject project = workspace.getRoot().getProject(configuration.getBundleId());

		final IProjectDescription description = workspace.newProjectDescription(project.getName());
		// The location comes from the configuration, so the project's contents need not lie under
		// the workspace root.
		description.setLocationURI(configuration.getLocationURI());
		description.setNatureIds(new String[] { JavaCore.NATURE_ID, PDE_NATURE });
		// The Java builder is listed first, ahead of the manifest and schema builders, because the
		// build spec order is the order in which builders run.
		description.setBuildSpec(new org.eclipse.core.resources.ICommand[] { createBuilder(JavaCore.BUILDER_ID, description),
				createBuilder(PDE_BUILDERS[0], description), createBuilder(PDE_BUILDERS[1], description) });
		// The project must be created and opened before any folder or file can be made inside it.
		project.create(description, monitor.split(10));
		project.open(monitor.split(10));

		createFolderChkd(monitor, project, "src"); //$NON-NLS-1$
		createFolderChkd(monitor, project, "META-INF"); //$NON-NLS-1$
		createFolderChkd(monitor, project, "OSGI-INF"); //$NON-NLS-1$
		// META-INF is created just above, so the manifest can only be written after that call.
		addFile(project.getFolder("META-INF").getFile("MANIFEST.MF"), manifestTemplate, monitor); //$NON-NLS-1$ //$NON-NLS-2$
		addFile(project.getFile("build.properties"), buildTemplate, monitor); //$NON-NLS-1$

		// Replaces the whole raw class path with the src folder, the JRE container and the
		// required plug-ins container, and sends compiled output to bin.
		JavaCore.create(project).setRawClasspath(new IClasspathEntry[] {
				JavaCore.newSourceEntry(project.getFullPath().append("src")), //$NON-NLS-1$
				JavaCore.newContainerEntry(new Path(JRE_CONTAINER)),
				JavaCore.newContainerEntry(new Path(PDE_CONTAINER)) },
				project.getFullPath().append("bin"), monitor.split(10)); //$NON-NLS-1$
		return true;
	}

	private void addFile(final IFile file, final String template, final SubMonitor monitor) throws IOException, CoreException {
		// Looks in the folder passed to the constructor, not in the default resources/create
		// folder.
		final URL resource = getResource(template, folder);
		if (resource == null) {
			throw new IOException(String.format("Template '%s/%s' not found!", folder, template)); //$NON-NLS-1$
		}
		// Each placeholder must name an existing argument, or String.format throws; arguments that
		// no placeholder uses are ignored.
		final String content = String.format(PersistCreationHelper.retrieveTemplate(resource), values);
		// Creation is not forced, so this throws a CoreException when the file already exists.
		file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), false, monitor.split(10));
	}
}
