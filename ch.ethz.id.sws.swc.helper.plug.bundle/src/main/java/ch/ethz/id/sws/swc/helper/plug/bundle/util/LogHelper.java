/*
 * Static facade that turns messages and exceptions into Status objects under a fixed plug-in id
 * and writes them to the plug-in's log. Info, warning and error levels each have a factory, and
 * the varargs overload appends extra strings in brackets.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import ch.ethz.id.sws.swc.helper.plug.bundle.Activator;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Log to the plugin log.
 */
public final class LogHelper {

    /**
     * Read once, when the class is first used, so the Activator must already have its default
     * instance. Every method writes through this one log.
     */
    private static ILog LOG = Activator.getDefault().getLog();

    /**
     * Constructor.
     */
    private LogHelper() {
    }

    /**
     * Log a message.
     * 
     * @param msg
     *            to log
     */
    public static void log(final String msg) {
	LOG.log(createInfoStatus(msg));
    }

    /**
     * Log a message.
     * 
     * @param msg
     *            to log
     * @param adds
     *            additional messages
     */
    public static void log(final String msg, final String... adds) {
	// Example: log("Saved", "a.txt", "b.txt") records "Saved [a.txt, b.txt]".
	LOG.log(createInfoStatus(concatMsg(msg, adds)));
    }

    /**
     * Log an exception (encountered error). Does not provide more information.
     * 
     * @param exc
     *            the exception to be log
     */
    public static void error(final Throwable exc) {
	LOG.log(createErrorStatus("Error encountered!", exc)); //$NON-NLS-1$
    }

    /**
     * Log an exception.
     * 
     * @param msg
     *            the message related to the exception
     * @param exc
     *            the exception to be log
     */
    public static void error(final String msg, final Throwable exc) {
	LOG.log(createErrorStatus(msg, exc));
    }

    /**
     * Log a warning.
     * 
     * @param msg
     *            the message related to the warning
     */
    public static void warn(final String msg) {
	LOG.log(createWarningStatus(msg));
    }

    /**
     * When a fatal problem occurs.
     */
    private static IStatus createErrorStatus(final String msg,
	    final Throwable exc) {
	// Error statuses carry the exception; warning and info statuses are built by createStatus
	// without one.
	return new Status(IStatus.ERROR, "ch.ethz.id.sws.swc.helper.plug.bundle", msg, exc); //$NON-NLS-1$
    }

    /**
     * When a warning occurs.
     */
    private static IStatus createWarningStatus(final String msg) {
	return createStatus(msg, IStatus.WARNING);
    }

    /**
     * For informative purposes.
     */
    private static IStatus createInfoStatus(final String msg) {
	return createStatus(msg, IStatus.INFO);
    }

    /**
     * @return a status with the given severity.
     */
    private static IStatus createStatus(final String msg, final int severity) {
	return new Status(severity, "ch.ethz.id.sws.swc.helper.plug.bundle", msg); //$NON-NLS-1$
    }

    /*
     * concat the message with all the additional strings
     */
    private static String concatMsg(String msg, String... inAdds) {
	final StringBuilder out = new StringBuilder(msg);
	// The bracket part is added only when there is at least one extra string; otherwise the
	// message is returned unchanged.
	if (inAdds.length > 0) {
	    out.append(" [") //$NON-NLS-1$
		    .append(Arrays.stream(inAdds).collect(Collectors.joining(", "))) //$NON-NLS-1$
		    .append("]"); //$NON-NLS-1$
	}
	return new String(out);
    }
}
