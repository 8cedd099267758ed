package ch.ethz.id.sws.rls.workflow;

/**
 * Bumps the current released version to a snapshot version.
 * This increments the last number of the version by one.
 */
public class SetVersionSnapshot extends SetVersion {

	final protected static String EXT_SNAPSHOT = "-SNAPSHOT";

	@Override
	protected String getVersion(Configuration inConfiguration) {
		// Raises the last numeric run of the release version, so "1.2.9" becomes "1.2.10", then
		// gets the suffix.
		final VersionNumberHelper helper = new VersionNumberHelper(inConfiguration.releaseVersion);
		return helper.getVersion() + EXT_SNAPSHOT;
	}

}
