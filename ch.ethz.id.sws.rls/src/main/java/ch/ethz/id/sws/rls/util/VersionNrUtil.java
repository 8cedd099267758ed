package ch.ethz.id.sws.rls.util;

import ch.ethz.id.sws.rls.Constants;
import ch.ethz.id.sws.rls.workflow.Configuration;

/**
 * Version numbers and tag names of a release.
 */
public final class VersionNrUtil {

  private VersionNrUtil() { }

  /**
   * Drops the snapshot suffix: "1.2.0-SNAPSHOT" gives "1.2.0", "x-1.2.0-SNAPSHOT" gives "x-1.2.0".
   * Text without it stays as it is.
   */
  public static String createReleasableVersion(String version) {
    return version.endsWith(Constants.SNAPSHOT)
        ? version.substring(0, version.length() - Constants.SNAPSHOT.length()) : version;
  }

  /**
   * The final version keeps the numbers before the first qualifier, so the release candidate
   * "1.2.0-A-rc2" gives "1.2.0".
   */
  public static String getFinalVersion(String version) {
    int qualifier = version.indexOf('-');
    return qualifier < 0 ? version : version.substring(0, qualifier);
  }

  /**
   * The tag of a final release: the first word of the release name (the artifactId), a hyphen and
   * the final version, as the Checkout step looks it up.
   */
  public static String getFinalTagName(Configuration configuration) {
    return String.format("%s-%s", configuration.releaseName.split(" ")[0],
        getFinalVersion(configuration.releaseVersion));
  }

}
