package ch.ethz.id.sws.swc.users.util;

import ch.ethz.id.sws.swc.core.util.ImageHelper;

import org.eclipse.swt.graphics.Image;

/**
 * Contains constants for all image-textures used in our application.
 */
public final class Images {

    /**
     * Relative to the classpath of this class; each constant below resolves its file name against
     * this folder when the class is first loaded.
     */
    private static final String FOLDER = "icons/";

    /**
     * Holder of static image constants only, so no instances are created.
     */
    private Images() {
        /*
         * Default deliberately not used.
         */
    }

    /**
     * Icon of checkbox 'checked'.
     */
    public static final Image CHECKED = ImageHelper.registerImage("checked.png", FOLDER, Images.class);

    /**
     * Icon of checkbox 'unchecked'.
     */
    public static final Image UNCHECKED = ImageHelper.registerImage("unchecked.png", FOLDER, Images.class);

    /**
     * Icon which signals that the table item is - at this point of time - draggable.
     */
    public static final Image DRAG = ImageHelper.registerImage("drag.png", FOLDER, Images.class);

}
