/*
 * Renders the top toolbar as a plain Composite filled from outside the model. It lays out every
 * IToolItem from the context's ToolItemConsumer, each followed by a "|" label, then adds a logout
 * item. It also builds a MessageRegistry by injection and stores it in the element's context.
 */
package ch.ethz.id.sws.swc.core.internal.renderer;

import ch.ethz.id.sws.swc.core.internal.msg.MessageRegistry;
import ch.ethz.id.sws.swc.core.internal.services.LoginBundleManager;
import ch.ethz.id.sws.swc.core.internal.services.SWCConfigHandler;
import ch.ethz.id.sws.swc.core.internal.toolbar.LogoutToolItem;
import ch.ethz.id.sws.swc.core.internal.toolbar.ToolItemConsumer;
import ch.ethz.id.sws.swc.services.IToolItem;

import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBar;
import org.eclipse.e4.ui.workbench.renderers.swt.ToolBarManagerRenderer;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Custom {@link ToolBarManagerRenderer} adding our {@link IToolItem tool-items} into the toolbar.
 */
public class SWCToolBarManagerRenderer extends ToolBarManagerRenderer {

	public static final String DFT_SEPARATOR = "|";

	/*
	 * (non-Javadoc)
	 * 
	 * @see org. eclipse.e4.ui.workbench.renderers.swt.ToolBarManagerRenderer#
	 * createWidget(org.eclipse.e4. ui.model.application.ui.MUIElement,
	 * java.lang.Object)
	 */
	@Override
	public Object createWidget(final MUIElement element, final Object parent) {
		if (element instanceof MToolBar && parent instanceof Composite) {
			final Composite toolBar = (Composite) parent;

			final IEclipseContext context = getContext(element);

			/*
			 * The tool items are retrieved directly from a helper collection.
			 */
			final ToolItemConsumer toolItemHelper = context.get(ToolItemConsumer.class);
			final List<IToolItem> toolItems = toolItemHelper.getToolItems();

			// The column count is the number of items times two plus one; e.g. 3 items give 7
			// columns. The bar is aligned right and top with a height hint of 25.
			toolBar.setLayout(GridLayoutFactory.fillDefaults().numColumns(toolItems.size() * 2 + 1).create());
			toolBar.setLayoutData(GridDataFactory.fillDefaults().align(SWT.END, SWT.BEGINNING).hint(SWT.DEFAULT, 25)
					.create());

			// A separator follows every item, the last one included, so one also stands before the
			// logout item.
			for (final IToolItem toolItem : toolItems) {
				toolItem.createItem(toolBar, context);

				// separator
				createLabel(toolBar, DFT_SEPARATOR);
			}

			final SWCConfigHandler configuration = context.get(SWCConfigHandler.class);
			// make builds a new injected instance each time the toolbar is rendered, and set then
			// makes that same instance available from this context and its children.
			final MessageRegistry messagesRegistry = ContextInjectionFactory.make(MessageRegistry.class, context);
			context.set(MessageRegistry.class, messagesRegistry);

			final LoginBundleManager loginBundleManager = context.get(LoginBundleManager.class);
			LogoutToolItem.createLogout(toolBar, configuration, messagesRegistry, loginBundleManager);

			return toolBar;

		}

		// Anything other than an MToolBar under a Composite gets no widget.
		return null;
	}

	private Label createLabel(final Composite parent, final String text) {
		final Label label = new Label(parent, SWT.NONE);
		// The 10-pixel left indent spaces the separator from the preceding item.
		label.setLayoutData(GridDataFactory.fillDefaults().indent(10, 0).create());
		label.setText(text);
		return label;
	}
}
