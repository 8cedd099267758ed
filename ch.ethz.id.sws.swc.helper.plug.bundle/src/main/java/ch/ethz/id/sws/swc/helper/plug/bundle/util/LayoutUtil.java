package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Button;

/**
 * Layout values for widgets.
 */
public final class LayoutUtil {

	private LayoutUtil() {
	}

	/**
	 * @return the width of a dialog button, or the button's own width if it is wider
	 */
	public static int getButtonWidthHint(final Button button) {
		final GC gc = new GC(button);
		gc.setFont(button.getFont());
		final FontMetrics metrics = gc.getFontMetrics();
		gc.dispose();
		final int widthHint = Dialog.convertHorizontalDLUsToPixels(metrics, IDialogConstants.BUTTON_WIDTH);
		return Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
	}
}
