/*
 * Registers the checked and unchecked icons from the icons folder once, when the class is first
 * loaded.
 */
package ch.ethz.id.sws.swc.uiadmin.util;

import ch.ethz.id.sws.swc.core.util.ImageHelper;

import org.eclipse.swt.graphics.Image;

public final class Images {
	
	private Images() {}

	private static final String FOLDER = "icons/";

	public static final Image CHECKED = ImageHelper.registerImage("checked.png", FOLDER, Images.class);
	public static final Image UNCHECKED = ImageHelper.registerImage("unchecked.png", FOLDER, Images.class);
}
