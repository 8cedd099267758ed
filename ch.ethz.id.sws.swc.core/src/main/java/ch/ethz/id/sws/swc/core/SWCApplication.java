/*
 * Configures a RAP web application that runs an e4 workbench. configure registers one entry point
 * built from the e4 model, a login lifecycle class and a presentation engine. It then sets the
 * page title, theme, favicon and header markup, and adds a resource service handler and a health
 * endpoint. Subclasses supply the title and may override the path. One theme provider created in
 * configure supplies the favicon, stylesheet and logo locations, and each of these is loaded
 * through that provider's class loader whenever RAP requests it.
 */
package ch.ethz.id.sws.swc.core;

import ch.ethz.id.sws.swc.core.internal.services.EndpointRegistry;
import ch.ethz.id.sws.swc.core.util.HealthEndPointHandler;
import ch.ethz.id.sws.swc.core.util.ResourceViewer;
import ch.ethz.id.sws.swc.design.SWCThemeProvider;
import ch.ethz.id.sws.swc.services.IThemeProvider;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.rap.e4.E4ApplicationConfig;
import org.eclipse.rap.e4.E4EntryPointFactory;
import org.eclipse.rap.rwt.application.Application;
import org.eclipse.rap.rwt.application.ApplicationConfiguration;
import org.eclipse.rap.rwt.client.WebClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SWCApplication implements ApplicationConfiguration {

  private static final Logger LOG = LoggerFactory.getLogger(SWCApplication.class);

  private static final String THEME_ID = "ethz.swc";

  private static final String APP_PATH = "/app";

  /**
   * The title is inserted at the single %s. The literal percent signs in the CSS are written as %%
   * so String.format does not read them as conversions; a bare % added here would make format
   * throw.
   */
  private static final String BODY_HTML =
      "<div style=\"position: absolute; background: rgb(60, 90, 15) none repeat scroll 0%% 0%%; overflow: hidden; outline: medium none; border-width: 0px; border-style: none; width: 2500px; height: 30px; min-height: 60px; max-height: 60px; left: 0px; top: 0px; margin: 0px; z-index: -1;\"><div style=\"position: absolute; -moz-user-select: none; white-space: nowrap; cursor: default; font-family: Arial,Helvetica,sans-serif; font-size: 25px; font-weight: bold; font-style: normal; color: rgb(255, 255, 255); outline: medium none; left: 250px; top: 22px; margin-right: 2px;\">%s</div><div style=\"position: absolute; left: 25px; top: 15px;\"><img src=\"rwt-resources/themes/images/eth_logo.png\" /></div></div>";

  /**
   * configure calls this for the log line, the page title and the header markup, so it should
   * return the same value on each call.
   */
  public abstract String getTitle();

  /**
   * The path the application is addressed with; subclasses may serve it under another path.
   */
  protected String getPath() {
    return APP_PATH;
  }

  @Override
  public void configure(final Application application) {
    LOG.info("Starting SWC application \"{}\".", getTitle());

    // load design provider
    final IThemeProvider themeProvider = new SWCThemeProvider();
    final Map<String, String> properties = new HashMap<>();
    properties.put(WebClient.PAGE_TITLE, getTitle());
    properties.put(WebClient.THEME_ID, THEME_ID);
    properties.put(WebClient.FAVICON, themeProvider.getFaviconLocation());

    // The title replaces the %s placeholder; for example, a title of "Demo" becomes the text of
    // the inner white bold div next to the logo image.
    properties.put(WebClient.BODY_HTML, String.format(BODY_HTML, getTitle()));

    // The entry point is served under getPath() with the properties built above.
    application.addEntryPoint(getPath(), new E4EntryPointFactory(createApplicationConfig()), properties);

    // In RAP, SWT compatibility mode lets UI code run blocking event loops, such as modal dialogs,
    // in the way plain SWT code expects.
    application.setOperationMode(Application.OperationMode.SWT_COMPATIBILITY);
    // RAP service handlers are reached through the servicehandler request parameter, so requests
    // with servicehandler=view are passed to ResourceViewer.
    application.addServiceHandler("view", new ResourceViewer());

    // HEALTHCHECK
    EndpointRegistry.INSTANCE.init(application, new HealthEndPointHandler());

    // The stylesheet is contributed to THEME_ID, which is the same id set as the page's theme
    // property, so it applies to this entry point.
    application.addStyleSheet(THEME_ID, themeProvider.getStyleSheetLocation(),
        name -> themeProvider.getClass().getClassLoader().getResourceAsStream(name));

    // getResourceAsStream returns null when the name is not found on the provider's class loader.
    application.addResource(themeProvider.getFaviconLocation(),
        name -> themeProvider.getClass().getClassLoader().getResourceAsStream(name));

    application.addResource(themeProvider.getLogo(),
        name -> themeProvider.getClass().getClassLoader().getResourceAsStream(name));

  }

  /**
   * The model, the lifecycle class and the presentation engine are referenced by platform and
   * bundleclass URIs, so the bundle name and class names written here must match the deployed
   * bundle.
   */
  private E4ApplicationConfig createApplicationConfig() {
    return new E4ApplicationConfig(
        "platform:/plugin/ch.ethz.id.sws.swc.core/SWCApplication.e4xmi",
        "bundleclass://ch.ethz.id.sws.swc.core/"
            + "ch.ethz.id.sws.swc.core.lifecycle.LoginLifecycle",
        "bundleclass://ch.ethz.id.sws.swc.core/"
            + "ch.ethz.id.sws.swc.core.internal.renderer.PresentationEngine",
        null,
        true, false, true);
  }
}
