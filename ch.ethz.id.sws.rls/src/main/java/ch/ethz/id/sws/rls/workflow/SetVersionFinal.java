package ch.ethz.id.sws.rls.workflow;

import ch.ethz.id.sws.rls.util.VersionNrUtil;

// Execute goal "versions:set" with the final version number

public class SetVersionFinal extends SetVersion {

	
	
	@Override
	protected String getVersion(Configuration inConfiguration) {
		// Same goal as the base step, but with the final form of the release version.
		return VersionNrUtil.getFinalVersion( inConfiguration.releaseVersion );
	}

}
