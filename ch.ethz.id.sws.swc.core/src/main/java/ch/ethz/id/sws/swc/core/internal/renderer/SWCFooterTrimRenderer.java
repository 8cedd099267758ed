/*
 * Lets the stock trim bar renderer build the footer bar, then tags the resulting control with a
 * custom variant so the theme styles it as the footer.
 */
package ch.ethz.id.sws.swc.core.internal.renderer;

import ch.ethz.id.sws.swc.core.Constants;

import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.workbench.renderers.swt.TrimBarRenderer;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.widgets.Control;

/**
 * Renders the footer trim bar, styled by the theme as footer.
 */
@SuppressWarnings("restriction")
public class SWCFooterTrimRenderer extends TrimBarRenderer {

	@Override
	public Object createWidget(final MUIElement element, final Object parent) {
		final Object bar = super.createWidget(element, parent);
		// Only an SWT control can carry the variant; any other widget object is returned untagged.
		if (bar instanceof Control) {
			((Control) bar).setData(RWT.CUSTOM_VARIANT, Constants.SWC_FOOTER_TRIM);
		}
		return bar;
	}
}
