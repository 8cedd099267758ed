/*
 * Registers one RAP entry point that starts an e4 application model, along with the browser page
 * title, theme id, favicon and a static HTML banner placed in the page body. configure builds the
 * page properties first and then adds the entry point. After that it switches to SWT compatibility
 * mode and registers the style sheet and image resources, all read through the theme provider's
 * class loader. Subclasses choose only the title and the URL path, through getTitle and getPath.
 */
package ch.ethz.id.sws.swc.core;

import ch.ethz.id.sws.swc.design.SWCThemeProvider;
import ch.ethz.id.sws.swc.services.IThemeProvider;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.rap.e4.E4ApplicationConfig;
import org.eclipse.rap.e4.E4EntryPointFactory;
import org.eclipse.rap.rwt.application.Application;
import org.eclipse.rap.rwt.application.ApplicationConfiguration;
import org.eclipse.rap.rwt.client.WebClient;

/**
 * The {@link ApplicationConfiguration} is going to asked for the different or 
 * customized {@link E4ApplicationConfig} 
 */
public abstract class SWCApplication implements ApplicationConfiguration {

	/**
	 * Serves both as the entry point's WebClient.THEME_ID and as the key the style sheet is added
	 * under, so the two stay linked through this one value.
	 */
	private static final String THEME_ID = "ethz.swc";

	/**
	 * Format template with a single %s for the title. Every literal percent sign is doubled, so
	 * "0%% 0%%" becomes "0% 0%" after String.format; a single % here would make the format call
	 * throw.
	 */
	private static final String BODY_HTML = "<div style=\"position: absolute; "
			+ "background: rgb(60, 90, 15) none repeat scroll 0%% 0%%; "
			+ "overflow: hidden; outline: medium none; "
			+ "border-width: 0px; border-style: none; "
			+ "width: 2500px; height: 30px; "
			+ "min-height: 60px; max-height: 60px; "
			+ "left: 0px; top: 0px; margin: 0px;\">"
			+ "<div style=\"position: absolute; "
			+ "-moz-user-select: none; white-space: nowrap; cursor: default; "
			+ "font-family: Arial,Helvetica,sans-serif; "
			+ "font-size: 25px; font-weight: bold; font-style: normal; "
			+ "color: rgb(255, 255, 255); outline: medium none; left: 250px; "
			+ "top: 22px; margin-right: 2px;\">%s</div>"
			+ "<div style=\"position: absolute; left: 25px; top: 15px;\"><img "
			+ "src=\"rwt-resources/themes/images/eth_logo.png\" /></div></div>";

	@Override
	public void configure(final Application application) {
		// One provider instance supplies the favicon, style sheet and logo paths, and its class
		// loader reads the bytes behind those paths.
		IThemeProvider themeProvider = new SWCThemeProvider();

		Map<String, String> properties = new HashMap<>();
		properties.put(WebClient.PAGE_TITLE, getTitle());
		properties.put(WebClient.THEME_ID, THEME_ID);
		properties.put(WebClient.FAVICON, themeProvider.getFaviconLocation());
		// getTitle is called a second time here, so the page title and the banner show the same
		// text only if the subclass returns the same value both times.
		properties.put(WebClient.BODY_HTML, String.format(BODY_HTML, getTitle()));

		// The factory gets a freshly built e4 configuration, and the subclass's getPath decides
		// the URL the entry point answers on.
		application.addEntryPoint(getPath(), 
		    new E4EntryPointFactory(createApplicationConfig()), properties);

		// Compatibility mode lets UI code run blocking event loops, which a modal JFace dialog
		// such as AboutDialog needs when it is opened.
		application.setOperationMode(Application.OperationMode.SWT_COMPATIBILITY);

		// The path is resolved by the provider's class loader, so the style sheet must be on the
		// class path of the bundle that loaded SWCThemeProvider.
		application.addStyleSheet(THEME_ID, themeProvider.getStyleSheetLocation(), 
		    r -> themeProvider.getClass().getClassLoader().getResourceAsStream(r));

    // Favicon and logo are registered under the same paths the provider reports, so requests for
    // those paths are served from the provider's class path.
    application.addResource(themeProvider.getFaviconLocation(), 
        r -> themeProvider.getClass().getClassLoader().getResourceAsStream(r));
    application.addResource(themeProvider.getLogo(), 
        r -> themeProvider.getClass().getClassLoader().getResourceAsStream(r));
	}


	/**
	 * Builds the e4 configuration from fixed URIs inside this bundle: the application model file,
	 * a lifecycle class and a presentation engine class. The three trailing booleans are passed as
	 * they stand.
	 */
	private E4ApplicationConfig createApplicationConfig() {
	  // pass to E4ApplicationConfig the following variables
    return new E4ApplicationConfig(
        // uri to the application model
        "platform:/plugin/ch.ethz.id.sws.swc.core/SWCApplication.e4xmi",
        // the default lifecycle for the application
        "bundleclass://ch.ethz.id.sws.swc.core/ch.ethz.id.sws.swc.core.lifecycle.LoginLifecycle",
        // the presentation engine used for this application
        "bundleclass://ch.ethz.id.sws.swc.core/ch.ethz.id.sws.swc.core.internal.renderer.PresentationEngine",
        true,
        false,
        true);
  }


  /**
   * The main label for the application / title
   * 
   * @return the title of the application
   */
  public abstract String getTitle();

  /**
   * The path to the context of the application
   * 
   * @return the path the application is addressed with
   */
  protected abstract String getPath();

}
