/*
 * Creates an SCM tag through the Maven goal scm:tag, using the branch profiles and Maven settings
 * from the configuration. The tag name and message come from getTagName and getMessage, which
 * subclasses override. pushChanges is forced to false, so the plugin is asked not to push the tag.
 */
package ch.ethz.id.sws.rls.workflow;

import ch.ethz.id.sws.rls.util.MavenInvoker;

import org.apache.maven.shared.invoker.MavenInvocationException;

// Tag a branch with the release version

public class TagBranch extends AbstractStep implements IWorkflowStep {

	private final static String[] GOALS = { "scm:tag" };

	public TagBranch() {
	}

	@Override
	public int execute(final Configuration inConfiguration)
			throws WorkflowException {

		final MavenInvoker invoker = new MavenInvoker(inConfiguration.pomFile,
				inConfiguration.getMvnRuntime());

		invoker.setSettings(inConfiguration.getMvnSettings());
		String tagName = getTagName(inConfiguration);

		invoker.addProperty("message", getMessage(tagName));
		invoker.addProperty("tag", tagName);

		invoker.setProfiles(inConfiguration.getProfilesBranch());
		/**
		 * force pushChanges to false
		 */
		invoker.addProperty("pushChanges", Boolean.FALSE.toString());
		try {
			return invoker.execute(GOALS);
		} catch (final MavenInvocationException exc) {
			throw new WorkflowException(exc);
		}
	}

	protected String getTagName(Configuration inConfiguration) {
		// Only the text before the first space of releaseName is used, so a name "web app" with
		// version 1.2 gives the tag "web-1.2".
		String[] splitsName = inConfiguration.releaseName.split(" ");
		return String.format("%s-%s", splitsName[0], inConfiguration.releaseVersion );
	}


	protected String getMessage(String inTagName) {
		return String.format("%s copy for tag %s", "[ethz-cq-release]", inTagName);
	}

}
