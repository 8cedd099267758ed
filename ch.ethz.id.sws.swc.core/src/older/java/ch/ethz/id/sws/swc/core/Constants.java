/*
 * Holds the shared keys, CSS variant names, e4 model element ids and one size used across the core
 * bundle. Code that writes a session attribute, sets a style class or looks up a model element
 * uses the same field as the code that reads it, so each value is kept in one place. The class
 * only exposes static final fields and cannot be instantiated.
 */
package ch.ethz.id.sws.swc.core;

/**
 * String constants to handle all the application wide definitions
 */
@SuppressWarnings("nls")
public final class Constants {
  
  /**
   * Private so the class is never instantiated.
   */
  private Constants() {
    // private Constructor for utility classes
  }
  
  /** The key to store and use the menu map in the SA */
  public static final String SA_MENU_MAP = "swc.menu.map";
  
  /** The key to store and use the current active menu in the SA */
  public static final String SA_ACTIVE_MENU = "swc.active.menu";
  
  /** The css class used for the currently active menu entry */  
  public static final String CSS_ACTIVE_MENU = "swc-menu-active";
  
  /** The key for the loged-in user stored in the SA of RWT */
  public static final String UI_SA_USER = "swc.user";

  /** The name of the JSON file with the permissions */
  public static final String PERMISSIONS_JSON = "permissions.json";
  
  /** The UI Map admin permission */
  public static final String PERMISSION_UI_ADMIN = "swc_map_permissions";
 
  /** Height of each tool item */
  public static final int TOOL_ITEM_HEIGHT = 22;
  

  /* Ids of eclipse top level containers */
  /** Main window id */
  public static final String ID_WINDOW_MAIN = "ch.ethz.id.sws.swc.core.window.main";
  /** Main menu id */
  public static final String ID_MENU_MAIN = "ch.ethz.id.sws.swc.core.main.menu";
  /** The trim bar id. */
  public static final String ID_TRIMBAR_MAIN = "ch.ethz.id.sws.swc.core.trimbar.top";
  /** The trim bar id. */
  public static final String ID_TRIMBAR_FOOTER = "ch.ethz.id.sws.swc.core.trimbar.footer";
  /** The main toolbar id */
  public static final String ID_TOOLBAR_MAIN = "ch.ethz.id.sws.swc.core.toolbar.top";
  /** The footer toolbar id */
  public static final String ID_TOOLBAR_FOOTER = "ch.ethz.id.sws.swc.core.toolbar.footer";
  /** the swc part stack */
  public static final String ID_SWC_PARTSTACK = "ch.ethz.id.sws.swc.core.partstack.hook";

  /* User interface constants */
  public static final String SHELL_TOP_LEVEL = "swc-topLevel";

  /**
   * The names below are RAP custom variants set with WidgetUtil.CUSTOM_VARIANT, and theme style
   * sheet rules select widgets by them. The footer classes put SWC_FOOTER on the enclosing ToolBar
   * and SWC_FOOTER_ITEM or SWC_FOOTER_RIGHT on their own widgets, so a rename must be matched in
   * the style sheet.
   */
  public static final String SWC_HEADER = "swc-header";
  public static final String SWC_HEADER_TITLE = "swc-header-title";
  public static final String SWC_HEADER_IMG = "swc-header-image";
  public static final String SWC_MENU_BAR_CONTAINER = "swc-menu-bar-container";
  public static final String SWC_MENU_BAR_SPACER = "swc-menu-bar-spacer";
  public static final String SWC_MENU_BAR = "swc-menu-bar";
  public static final String SWC_TOOL_BAR = "swc-tool-bar";
  public static final String SWC_CONTENT_AREA = "swc-content-area";
  public static final String SWC_MENU_LABEL = "swc-menu-label";
  public static final String SWC_FOOTER = "swc-footer";
  public static final String SWC_FOOTER_TRIM = "swc-footer-trim";
  public static final String SWC_FOOTER_ITEM = "swc-footer-item";
  /**
   * Used twice in SWCFooterRight, on both the composite and the label inside it, so one rule can
   * style either.
   */
  public static final String SWC_FOOTER_RIGHT = "swc-footer-right";
  
  /* Controller util */
  public static final String CONTROLLER_PATTERN = "%s/%s";
}
