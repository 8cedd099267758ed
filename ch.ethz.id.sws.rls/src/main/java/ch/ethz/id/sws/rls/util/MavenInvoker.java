/*
 * Runs Maven goals against one pom file through the Maven Invoker library and logs what went
 * wrong. A single request object is reused across calls, so settings, profiles and properties set
 * through the setters stay in effect for every later execute call. Each run sends Maven's output
 * through a handler that passes every line on to standard output and also keeps the lines starting
 * with [ERROR]. After the run those lines and any launch exception are logged, and the exit code
 * is returned to the caller.
 */
package ch.ethz.id.sws.rls.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.maven.shared.invoker.DefaultInvocationRequest;
import org.apache.maven.shared.invoker.DefaultInvoker;
import org.apache.maven.shared.invoker.InvocationRequest;
import org.apache.maven.shared.invoker.InvocationResult;
import org.apache.maven.shared.invoker.Invoker;
import org.apache.maven.shared.invoker.MavenInvocationException;
import org.apache.maven.shared.invoker.SystemOutHandler;
import org.codehaus.plexus.util.cli.CommandLineException;

public class MavenInvoker {

	private final InvocationRequest request;

	private final Invoker invoker;

	private final Properties properties;

	private List<String> profiles;

	private final ReleaseErrorHandler errorHandler = new ReleaseErrorHandler();

	public MavenInvoker(String inPathPom) {
		// No Maven home is given here, so the invoker falls back to its own lookup of the Maven
		// installation.
		this(new File(inPathPom), null);
	}

	public MavenInvoker(File inPom, File inMvn) {
		request = new DefaultInvocationRequest();
		request.setPomFile(inPom);

		invoker = new DefaultInvoker();
		if (inMvn != null) {
			invoker.setMavenHome(inMvn);
		}

		properties = new Properties();
	}

	/**
	 * Returns Maven's exit code rather than throwing on a failed build, so callers must check for
	 * a non-zero value; the exception signals that Maven could not be invoked at all.
	 */
	public int execute(String... inGoals) throws MavenInvocationException {
		LogHelper.log("About to execute maven.", inGoals);
		List<String> goals = new ArrayList<String>(inGoals.length);
		Collections.addAll(goals, inGoals);
		request.setGoals(Collections.unmodifiableList(goals));
		// profiles stays null until setProfiles is called.
		request.setProfiles(profiles);
		request.setProperties(properties);
		// The same handler is reused on every run, so its error text of an earlier run is cleared.
		errorHandler.errorMsg.setLength(0);
		request.setOutputHandler(errorHandler);

		final InvocationResult result = invoker.execute(request);

		logErrors(result);

		return result.getExitCode();
	}

	private void logErrors(InvocationResult inResult) {
		final CommandLineException exception = inResult
				.getExecutionException();

		if (exception != null) {
			LogHelper.error(exception);
		}

		if (errorHandler.hasErrorMsg()) {
			LogHelper.error(errorHandler.getError());
		}
	}

	public void addProperty(String inKey, String inValue) {
		properties.put(inKey, inValue);
	}

	public void setProfiles(List<String> inProfiles) {
		profiles = inProfiles;
	}

	public void setSettings(File inSettings) {
		request.setUserSettingsFile(inSettings);
	}

	private static class ReleaseErrorHandler extends SystemOutHandler {

		private static final String ERROR_INDICATOR = "[ERROR]";
		private static final String NL = System.getProperty("line.separator");

		private final StringBuilder errorMsg = new StringBuilder();

		@Override
		public void consumeLine(String inLine) {
			// Only lines beginning exactly with [ERROR] are kept; every line is still echoed by
			// the parent handler.
			if (inLine.startsWith(ERROR_INDICATOR)) {
				errorMsg.append(inLine).append(NL);
			}

			super.consumeLine(inLine);
		}

		protected boolean hasErrorMsg() {
			if (errorMsg.length() > 0) {
				return true;
			}
			return false;
		}

		protected Throwable getError() {
			return new ReleaseError(new StringBuilder(NL).append(
					errorMsg).toString());
		}
	}

	@SuppressWarnings("serial")
	private static class ReleaseError extends Throwable {

		protected ReleaseError(String inMsg) {
			super(inMsg);
		}

		/**
		 * Override the error base-class because we don't want the stack trace
		 * here.
		 */
		@Override
		public StackTraceElement[] getStackTrace() {
			return new StackTraceElement[0];
		}

	}

}
