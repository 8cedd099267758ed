package ch.ethz.id.sws.swc.core.util;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Loads images that lie in the bundle of a given class.
 */
public final class ImageHelper {

	private ImageHelper() {
	}

	/**
	 * Creates the image {@code folder + file} found through the class loader of {@code clazz}, or
	 * returns null when there is no such resource.
	 */
	public static Image registerImage(final String file, final String folder, final Class<?> clazz) {
		try (InputStream in = clazz.getClassLoader().getResourceAsStream(folder + file)) {
			return in == null ? null : new Image(Display.getCurrent(), in);
		} catch (IOException exc) {
			return null;
		}
	}
}
