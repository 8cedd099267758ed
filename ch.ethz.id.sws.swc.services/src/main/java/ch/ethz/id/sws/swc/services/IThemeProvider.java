package ch.ethz.id.sws.swc.services;

public interface IThemeProvider {

	public String getStyleSheetLocation();
	
	/** load a file via RWT.getResourceManager().getLocation("favicon.png") */
	public String getFaviconLocation();
	
	/**
	 * Logo reference used together with the stylesheet and favicon.
	 */
	public String getLogo();
	
}
