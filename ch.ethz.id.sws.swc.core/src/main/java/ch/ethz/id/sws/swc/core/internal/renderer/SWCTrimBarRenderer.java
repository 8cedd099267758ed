package ch.ethz.id.sws.swc.core.internal.renderer;

import ch.ethz.id.sws.swc.core.Constants;

import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.workbench.renderers.swt.TrimBarRenderer;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Renders the top trim bar into the holder that {@link SWCShellRenderer} creates below the menu bar.
 */
@SuppressWarnings("restriction")
public class SWCTrimBarRenderer extends TrimBarRenderer {

	@Override
	public Object createWidget(final MUIElement element, final Object parent) {
		// the holder comes without a layout; the bar fills its width
		if (parent instanceof Composite && ((Composite) parent).getLayout() == null) {
			((Composite) parent).setLayout(GridLayoutFactory.fillDefaults().create());
		}
		final Object bar = super.createWidget(element, parent);
		if (bar instanceof Control) {
			((Control) bar).setData(RWT.CUSTOM_VARIANT, Constants.SWC_TOOL_BAR);
		}
		return bar;
	}
}
