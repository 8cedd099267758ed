package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;

/**
 * Checks Java names against the source level of the project they go to.
 */
public final class JavaConventionsUtil {

	private JavaConventionsUtil() {
	}

	/**
	 * @return the status of the (qualified) type name in the project of the root
	 */
	public static IStatus validateJavaTypeName(final String name, final IPackageFragmentRoot root) {
		final IJavaProject project = root.getJavaProject();
		return JavaConventions.validateJavaTypeName(name, project.getOption(JavaCore.COMPILER_SOURCE, true),
				project.getOption(JavaCore.COMPILER_COMPLIANCE, true),
				project.getOption(JavaCore.COMPILER_PB_ENABLE_PREVIEW_FEATURES, true));
	}
}
