/*
 * Non-instantiable holder of two checkbox images, registered once through ImageHelper from the
 * icons folder when the class initializes.
 */
package ch.ethz.id.sws.swc.core.util;

import org.eclipse.swt.graphics.Image;

public final class CheckBoxImages {

    private CheckBoxImages() {
    }

    private static final String FOLDER = "icons/";

    public static final Image CHECKED = ImageHelper.registerImage("checked.png", FOLDER, CheckBoxImages.class);
    public static final Image UNCHECKED = ImageHelper.registerImage("unchecked.png", FOLDER, CheckBoxImages.class);
}
