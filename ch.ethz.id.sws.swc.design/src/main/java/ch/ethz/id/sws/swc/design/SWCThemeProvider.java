/*
 * Supplies fixed theme resource paths, the stylesheet, favicon and logo, all under themes/.
 */
package ch.ethz.id.sws.swc.design;

import ch.ethz.id.sws.swc.services.IThemeProvider;

import org.osgi.service.component.annotations.Component;

/**
 * Declarative Services registers this only under the IThemeProvider interface, not under its own
 * class.
 */
@Component(service = IThemeProvider.class)
public class SWCThemeProvider implements IThemeProvider {

  @Override
  public String getStyleSheetLocation() {
    return "themes/eth.css";
  }

  @Override
  public String getFaviconLocation() {
    return "themes/swc.ico";
  }

  @Override
  public String getLogo() {
    return "themes/images/eth_logo.png";
  }

}
