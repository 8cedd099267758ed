/*
 * Holds the preference keys and defaults for the release listing, plus the path pieces and
 * templates from which the Nexus search, describe and download URLs are built.
 */
package ch.ethz.id.sws.rls;

public final class Constants {
  
  private Constants() { }
  
  public static final String PREF_NODE = "ethz_aem_rls";
  
  public static final String PREF_NEXUS_PATH = "nexusPath";
  public static final String PREF_NEXUS_PATH_DFT = "https://repo.example/nexus/";
  public static final String PREF_AEM_PROJECTS = "aemProjects";
  public static final String PREF_DAYS_BACK = "nexusDaysBack";
  public static final String PREF_DAYS_BACK_DFT = "7";
  public static final String PREF_MVN_SETTINGS = "mvnSettings";
  public static final String PREF_MVN_HOME = "mvnHome";
  
  
  /**
   * Default project list, joined with the platform line separator to act as the stored default and
   * returned as it is when storage fails.
   */
  public static final String[] PREF_AEM_PROJECTS_DFT = new String[] {
    "ethz-cq-base",
    "ethz-cq-base-av",
    "ethz-cq-cacheinvalidator",
    "ethz-cq-calendar",
    "ethz-cq-common",
    "ethz-cq-components",
    "ethz-cq-courses",
    "ethz-cq-css",
    "ethz-cq-design",
    "ethz-cq-ews",
    "ethz-cq-foundation",
    "ethz-cq-helper",
    "ethz-cq-jobs",
    "ethz-cq-jsoup",
    "ethz-cq-keyvalues",
    "ethz-cq-mmsshop",
    "ethz-cq-news",
    "ethz-cq-oai", 
    "ethz-cq-people",
    "ethz-cq-pub",
    "ethz-cq-scripting",
    "ethz-cq-search",    
    "ethz-cq-special",
    "ethz-cq-vvz"
  };
  
  public static final String SNAPSHOT = "-SNAPSHOT";
  public static final String NEXUS_REPO_PATH = "content/groups/public";
  public static final String NEXUS_SEARCH_TMPL = "%sservice/local/lucene/search?a=%s&repositoryId=releases";
  /**
   * The arguments go by position: server, group path, artifact and version, and the last two
   * repeat in the file name, so group a/b, artifact x and version 1.0 give
   * .../content/a/b/x/1.0/x-1.0.pom.
   */
  public static final String NEXUS_DESCRIBE_TMPL = "%1$sservice/local/repositories/releases/content/%2$s/%3$s/%4$s/%3$s-%4$s.pom?describe=info&isLocal=true";

}
