/*
 * Sets the final release version with its last number raised by one and -SNAPSHOT appended, so a
 * final 1.2.9 becomes 1.2.10-SNAPSHOT.
 */
package ch.ethz.id.sws.rls.workflow;

import ch.ethz.id.sws.rls.util.VersionNrUtil;

public class SetVersionFinalSnapshot extends SetVersionFinal {


	
	@Override
	protected String getVersion(Configuration inConfiguration) {
		String version =  VersionNrUtil.getFinalVersion( inConfiguration.releaseVersion );
		VersionNumberHelper helper = new VersionNumberHelper( version );
		
		return helper.getVersion() + "-SNAPSHOT";
	}

}
