package ch.ethz.id.sws.swc.core.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Control;

/**
 * Derives bold and italic fonts from the font of a control; the font is disposed with the control.
 */
public final class FontUtil {

	private FontUtil() {
	}

	public static Font getBoldFont(final Control control) {
		return derive(control, SWT.BOLD);
	}

	public static Font getItalicFont(final Control control) {
		return derive(control, SWT.ITALIC);
	}

	private static Font derive(final Control control, final int style) {
		final FontData[] data = control.getFont().getFontData();
		for (FontData fontData : data) {
			fontData.setStyle(fontData.getStyle() | style);
		}
		final Font font = new Font(control.getDisplay(), data);
		control.addDisposeListener(e -> font.dispose());
		return font;
	}
}
