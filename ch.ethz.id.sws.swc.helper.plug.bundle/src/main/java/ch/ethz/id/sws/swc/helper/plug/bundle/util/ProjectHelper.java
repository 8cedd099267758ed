/*
 * Returns the workspace project handle named after the bundle id in the configuration. The handle
 * is returned whether or not the project exists, so callers must check existence before using its
 * contents.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.BundleConfiguration;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Helper to access workspace projects.
 */
@SuppressWarnings("nls")
public final class ProjectHelper {

    /**
     * Default constructor.
     */
    private ProjectHelper() {
    }

    /**
     * Retrieve the project named after the bundle id.
     * 
     * @param configuration the configuration object which contains the bundle id
     * @return the project handle, which may not exist yet
     */
    public static IProject getProject(BundleConfiguration configuration) {
	final IWorkspace workspace = ResourcesPlugin.getWorkspace();
	return workspace.getRoot().getProject(configuration.getBundleId());
    }

}
