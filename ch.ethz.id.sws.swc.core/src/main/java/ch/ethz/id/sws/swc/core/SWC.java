/*
 * Holds four string constants. SHELL_TOP_LEVEL and MENU_LABEL repeat values from Constants, so
 * they must be kept in step.
 */
package ch.ethz.id.sws.swc.core;

public final class SWC {

  private SWC() {
    // Secure Constructor
  }

  public static final String SHELL_TOP_LEVEL = "swc-topLevel";

  public static final String MENU_LABEL = "swc-menu-label";

  public static final String LOGOUT = "swc_logout";

  public static final String USERNAME = "swc_username";

}
