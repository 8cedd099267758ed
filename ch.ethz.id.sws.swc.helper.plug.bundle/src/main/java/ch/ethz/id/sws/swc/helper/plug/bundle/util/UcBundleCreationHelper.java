package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import java.net.URI;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Helpers for the bundles added to an SWC project.
 */
public final class UcBundleCreationHelper {

	/** The folder of an SWC project that holds its bundles */
	private static final String BUNDLES = "bundles"; //$NON-NLS-1$

	private UcBundleCreationHelper() {
	}

	/**
	 * The SWC project of the first selected resource: its own project if that holds the bundles
	 * folder, else the project whose location holds the selected project (a bundle of it).
	 *
	 * @return the SWC project or null
	 */
	public static IProject getSWCProject(final IStructuredSelection selection) {
		final IResource resource = selection == null ? null : Adapters.adapt(selection.getFirstElement(), IResource.class);
		if (resource == null || resource.getProject() == null) {
			return null;
		}
		final IProject project = resource.getProject();
		if (isSWCProject(project)) {
			return project;
		}
		for (final IProject candidate : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (isSWCProject(candidate) && project.getLocation() != null
					&& candidate.getLocation().isPrefixOf(project.getLocation())) {
				return candidate;
			}
		}
		return null;
	}

	private static boolean isSWCProject(final IProject project) {
		return project.isOpen() && project.getFolder(BUNDLES).exists();
	}

	/**
	 * @return the location of a bundle in the bundles folder of the SWC project
	 */
	public static URI createLocationURI(final IPath swcLocation, final String bundleId) {
		return createLocationURI(swcLocation, bundleId, BUNDLES);
	}

	/**
	 * @return the location of a bundle in the given folder of the SWC project
	 */
	public static URI createLocationURI(final IPath swcLocation, final String bundleId, final String folder) {
		return swcLocation.append(folder).append(bundleId).toFile().toURI();
	}

	/**
	 * Example: "ch.example.demo" gives "DemoApplication".
	 *
	 * @return the name of the application class of a bundle
	 */
	public static String createAppName(final String bundleId) {
		final String last = bundleId.substring(bundleId.lastIndexOf('.') + 1).replaceAll("[^A-Za-z0-9_]", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return last.isEmpty() ? "Application" //$NON-NLS-1$
				: Character.toUpperCase(last.charAt(0)) + last.substring(1) + "Application"; //$NON-NLS-1$
	}

	/**
	 * Writes a compilation unit into the package of the source folder; the package is created if
	 * missing.
	 */
	public static void createClass(final IJavaProject javaProject, final IFolder srcFolder, final SubMonitor monitor,
			final String content, final String fileName, final String pkgName) throws JavaModelException {
		final IPackageFragment pkg = javaProject.getPackageFragmentRoot(srcFolder).createPackageFragment(pkgName, true,
				monitor.split(1));
		pkg.createCompilationUnit(fileName, content, false, monitor.split(1));
	}
}
