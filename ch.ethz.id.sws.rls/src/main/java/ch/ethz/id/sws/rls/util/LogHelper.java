/*
 * Static helpers that write info, warning and error entries to the plug-in's log, each tagged with
 * the plug-in ID.
 */
package ch.ethz.id.sws.rls.util;

import ch.ethz.id.sws.rls.Activator;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public final class LogHelper {
  
  private LogHelper() { }

  /**
   * Resolved once, when the class loads, from the shared plug-in instance, which is set only while
   * the plug-in is started, so this class must not be used first before start.
   */
  private static ILog LOG = Activator.getDefault().getLog();
	
	public static void log(String msg) {
		LOG.log(createInfoStatus(msg));
	}
	
	public static void log(String msg, String... adds) {
		LOG.log(createInfoStatus(concatMsg(msg, adds)));
	}

	public static void error(Throwable exc) {
        LOG.log(createErrorStatus("Error encountered!", exc));
	}
   
	public static void error(String msg, Throwable exc) {
        LOG.log(createErrorStatus(msg, exc));
	}
	
    public static void warn(String msg) {
        LOG.log(createWarningStatus(msg));
    }

	private static IStatus createErrorStatus(String msg, Throwable exc) {
		return new Status(IStatus.ERROR, Activator.PLUGIN_ID, msg, exc);
	}

	private static IStatus createWarningStatus(String msg) {
		return createStatus(msg, IStatus.WARNING);
	}
	
	private static IStatus createInfoStatus(String msg) {
		return createStatus(msg, IStatus.INFO);
	}
	
	private static IStatus createStatus(String msg, int severity) {
		return new Status(severity, Activator.PLUGIN_ID, msg);
	}
	
	private static String concatMsg(String msg, String... adds) {
		// Appends the extra parts in brackets, separated by commas: "Saved" with "a" and "b" gives
		// "Saved [a, b]", and no extras gives "Saved []".
		return msg + String.format(" [%s]", Arrays.stream(adds).collect(Collectors.joining(", ")));
	}
   
}
