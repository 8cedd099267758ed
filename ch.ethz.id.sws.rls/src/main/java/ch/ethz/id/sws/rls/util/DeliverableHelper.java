package ch.ethz.id.sws.rls.util;

import ch.ethz.id.sws.rls.Constants;

/**
 * Represents a single AEM deliverable
 */
public class DeliverableHelper {
  
  private final String groupId;
  private final String artifactId;
  private final String version;
  
  public DeliverableHelper(String groupId, String artifactId, String version) {
    this.groupId = groupId;
    this.artifactId = artifactId;
    this.version = version;
  }

  /**
   * The release wizard's form. The download path is rendered from the Nexus of the preferences,
   * as for the list of releases, so the url and path the page passes are not kept.
   */
  public DeliverableHelper(PomParser pom, String url, String path, String version) {
    this(pom.getGroupId(), pom.getArtifactId(), version);
  }
  
  // Rendering methods
  
  public String renderDownloadPath() {
    // Download URL of the "-package" zip. For example, group "a.b", artifact "x" and version "1.0"
    // give "<nexus>content/groups/public/a/b/x-package/1.0/x-package-1.0.zip".
    return String.format("%s%s/%s/%s-package/%s/%s-package-%s.zip", 
        PreferencesUtil.getNexusServer(), 
        Constants.NEXUS_REPO_PATH,
        groupId.replaceAll("\\.", "/"),
        artifactId,
        version,
        artifactId,
        version);
  }
  
  public String getProjectName() {
    return artifactId;
  }
  
  
  // Path renderer
  
  public String getInfoPath(String nexus) {
    // Uses the server passed in, not the preference, so a query stays on one base URL.
    return String.format(Constants.NEXUS_DESCRIBE_TMPL, 
        nexus,
        qualifiedToPath(groupId),
        artifactId,
        version);
  }

  private String qualifiedToPath(String qualified) {
    return qualified.replace('.', '/');
  }
  
}
