/*
 * Writes the use case of a new use-case bundle: the UseCase component that the SWC core collects,
 * and, with i18n support, the bundle's message registry, its Messages class and the messages files
 * that the manifest names as the bundle localization.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.workflow.steps;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.PersistCreationHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.UcBundleCreationHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.IWorkflowStep;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.UcConfiguration;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class UcCreateUseCaseStep extends AbstractWorkflowStep implements IWorkflowStep {

	private static final String FOLDER = "resources/createUc"; //$NON-NLS-1$

	private final UcConfiguration configuration;

	public UcCreateUseCaseStep(final UcConfiguration configuration) {
		this.configuration = configuration;
	}

	@Override
	public boolean execute(final IProgressMonitor progMonitor) throws CoreException, IOException, InterruptedException {
		final SubMonitor monitor = convert(progMonitor, "Add use case class."); //$NON-NLS-1$
		final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(configuration.getBundleId());
		final IJavaProject javaProject = JavaCore.create(project);
		final IFolder srcFolder = createFolderChkd(monitor, project, "src"); //$NON-NLS-1$
		final String pkgName = configuration.getBundleId();

		createClass(javaProject, srcFolder, monitor, "UseCase"); //$NON-NLS-1$
		if (configuration.hasI18nSupport()) {
			createClass(javaProject, srcFolder, monitor, "MessageRegistry"); //$NON-NLS-1$
			createClass(javaProject, srcFolder, monitor, "Messages"); //$NON-NLS-1$
			final IFolder pkgFolder = srcFolder.getFolder(pkgName.replace('.', '/'));
			copyFile(getResource("messages.properties", FOLDER), pkgFolder, "messages.properties", monitor); //$NON-NLS-1$ //$NON-NLS-2$
			copyFile(getResource("messages.properties", FOLDER), pkgFolder, "messages_de.properties", monitor); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return true;
	}

	/**
	 * The template "name.tmpl" takes the license, the package and the bundle label.
	 */
	private void createClass(final IJavaProject javaProject, final IFolder srcFolder, final SubMonitor monitor,
			final String name) throws IOException, CoreException {
		final URL template = getResource(name + ".tmpl", FOLDER); //$NON-NLS-1$
		UcBundleCreationHelper.createClass(javaProject, srcFolder, monitor,
				String.format(PersistCreationHelper.retrieveTemplate(template), configuration.getLicense(),
						configuration.getBundleId(), configuration.getBundleLabel()),
				name + ".java", configuration.getBundleId()); //$NON-NLS-1$
	}
}
