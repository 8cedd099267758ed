/*
 * Tags the final version, taking the tag name from VersionNrUtil.getFinalTagName and marking the
 * message as final. The Maven invocation is inherited.
 */
package ch.ethz.id.sws.rls.workflow;

import ch.ethz.id.sws.rls.util.VersionNrUtil;

// Tag final version

public class TagFinal extends TagBranch implements IWorkflowStep {

	@Override
	protected String getTagName(final Configuration inConfiguration ) {
		return VersionNrUtil.getFinalTagName(inConfiguration);
	}

	@Override
	protected String getMessage(String inTagName) {
		return String.format("%s final version %s", "[ethz-cq-release]", inTagName);
	}

}
