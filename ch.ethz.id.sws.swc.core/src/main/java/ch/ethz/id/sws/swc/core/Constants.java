/*
 * Holds string keys, CSS class names, e4 model identifiers and one size shared across the core
 * bundle, plus a fixed lookup from short phase codes to display names. Only PHASES is computed: it
 * is built once when the class loads and wrapped so it cannot be changed, and any attempt to
 * modify it at runtime throws UnsupportedOperationException.
 */
package ch.ethz.id.sws.swc.core;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class Constants {

  /**
   * The private constructor keeps the class from being instantiated, so it only serves as a holder
   * for static values.
   */
  private Constants() {
  }

  public static final String SA_MENU_MAP = "swc.menu.map";

  public static final String SA_ACTIVE_MENU = "swc.active.menu";

  public static final String CSS_ACTIVE_MENU = "swc-menu-active";

  public static final String UI_SA_USER = "swc.user";

  public static final String PERMISSIONS_JSON = "permissions.json";

  public static final String PERMISSION_UI_ADMIN = "swc_map_permissions";

  public static final int TOOL_ITEM_HEIGHT = 22;

  public static final String SWC_ENV_VERSION = "swc.version";

  /**
   * Name of window identifier within the e4 xmi model
   */
  public static final String ID_WINDOW_MAIN = "ch.ethz.id.sws.swc.core.window.main";

  /**
   * Name of main menu identifier within the e4 xmi model
   */
  public static final String ID_MENU_MAIN = "ch.ethz.id.sws.swc.core.main.menu";

  /**
   * Name of trim bar hook
   */
  public static final String ID_TRIMBAR_MAIN = "ch.ethz.id.sws.swc.core.trimbar.top";

  /**
   * Name of footer bar hook
   */
  public static final String ID_TRIMBAR_FOOTER = "ch.ethz.id.sws.swc.core.trimbar.footer";

  /**
   * Name of toolbar under the menu
   */
  public static final String ID_TOOLBAR_MAIN = "ch.ethz.id.sws.swc.core.toolbar.top";

  /**
   * Name of the toolbar on the footer
   */
  public static final String ID_TOOLBAR_FOOTER = "ch.ethz.id.sws.swc.core.toolbar.footer";

  /**
   * Name of the main partstack
   */
  public static final String ID_SWC_PARTSTACK = "ch.ethz.id.sws.swc.core.partstack.hook";

  // CSS class names

  public static final String SHELL_TOP_LEVEL = "swc-topLevel";

  public static final String SWC_HEADER = "swc-header";

  public static final String SWC_HEADER_TITLE = "swc-header-title";

  public static final String SWC_HEADER_IMG = "swc-header-image";

  public static final String SWC_MENU_BAR_CONTAINER = "swc-menu-bar-container";

  public static final String SWC_MENU_BAR_SPACER = "swc-menu-bar-spacer";

  public static final String SWC_MENU_BAR = "swc-menu-bar";

  public static final String SWC_TOOL_BAR = "swc-tool-bar";

  public static final String SWC_CONTENT_AREA = "swc-content-area";

  /**
   * Carries the same string as SWC.MENU_LABEL, so the two have to be changed together.
   */
  public static final String SWC_MENU_LABEL = "swc-menu-label";

  public static final String SWC_FOOTER = "swc-footer";

  public static final String SWC_FOOTER_TRIM = "swc-footer-trim";

  public static final String SWC_FOOTER_ITEM = "swc-footer-item";

  public static final String SWC_FOOTER_RIGHT = "swc-footer-right";

  /**
   * A format pattern that joins two strings with a slash; for example,
   * String.format(CONTROLLER_PATTERN, "a", "b") gives "a/b".
   */
  public static final String CONTROLLER_PATTERN = "%s/%s";

  public static final String MSG_BUNDLE_ID = "MessagesBundle";

  /**
   * Also used as a key in PHASES, so renaming this value changes which code maps to "Development".
   */
  public static final String DFT_PHASE = "dev";

  public static final String PRODUCTION_PHASE = "prod";

  /**
   * Collectors.toMap throws IllegalStateException on duplicate keys, so the four codes must stay
   * distinct. Looking up a code that is not listed returns null, and the map's iteration order is
   * not defined.
   */
  public static final Map<String, String> PHASES =
      Collections
          .unmodifiableMap(Stream.of(
              new AbstractMap.SimpleEntry<>(DFT_PHASE, "Development"),
              new AbstractMap.SimpleEntry<>("int", "Integration"),
              new AbstractMap.SimpleEntry<>("qss", "QSS"),
              new AbstractMap.SimpleEntry<>(PRODUCTION_PHASE, "Production"))
              .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue())));
}
