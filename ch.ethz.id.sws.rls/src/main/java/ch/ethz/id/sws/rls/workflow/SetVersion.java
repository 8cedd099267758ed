/*
 * Runs the Maven goal versions:set on the configured POM, using the profiles and Maven settings
 * from the configuration. It passes the version from getVersion as newVersion and turns off backup
 * POMs. Subclasses override only getVersion, so they all share this invocation. Maven invocation
 * failures are rethrown as WorkflowException.
 */
package ch.ethz.id.sws.rls.workflow;

import ch.ethz.id.sws.rls.util.MavenInvoker;

import org.apache.maven.shared.invoker.MavenInvocationException;

/**
 * Execute goal "versions:set" with the version returned by {@link #getVersion(Configuration)}
 *
 */
public class SetVersion extends AbstractStep implements IWorkflowStep {

	private final static String[] GOALS = {"versions:set"};
	
	public SetVersion() {
	}

	
	
	@Override
	public int execute(Configuration inConfiguration)
			throws WorkflowException {
		final MavenInvoker invoker = new MavenInvoker(inConfiguration.pomFile,
				inConfiguration.getMvnRuntime());
		invoker.setProfiles( inConfiguration.getProfiles());
		invoker.setSettings(inConfiguration.getMvnSettings());
		invoker.addProperty("newVersion", getVersion(inConfiguration));
		invoker.addProperty("generateBackupPoms", "false");
		try {
			// The int from the invoker is returned unchanged as the step's result.
			return invoker.execute(GOALS);
		} catch (final MavenInvocationException exc) {
			throw new WorkflowException(exc);
		}
	}


	/**
	 * Override this to change the version to set
	 */
	protected String getVersion(Configuration inConfiguration) {
		return inConfiguration.releaseVersion ;
	}

}
