/*
 * Builds Eclipse status objects tagged with this bundle's plug-in id.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public final class StatusHelper {

    private StatusHelper() {}

    public static IStatus createStatus(final int status, final String message) {
        return new Status( status, "ch.ethz.id.sws.swc.helper.plug.bundle", message );
    }

    public static IStatus createDftStatus() {
        // An OK status with no message.
        return StatusHelper.createStatus( IStatus.OK, null );
    }

}
