/*
 * Builds a single-row toolbar once dependency injection has supplied its arguments: a composite
 * placed at the right of the parent whose grid gets one column for each tool item, one for each
 * separator label and one more for the logout item added last. Each item creates its own widgets
 * in the toolbar and is followed by a separator, so with three items the grid has seven columns.
 */
package ch.ethz.id.sws.swc.core.internal.toolbar;

import ch.ethz.id.sws.swc.core.internal.msg.MessageRegistry;
import ch.ethz.id.sws.swc.core.internal.services.LoginBundleManager;
import ch.ethz.id.sws.swc.core.internal.services.SWCConfigHandler;
import ch.ethz.id.sws.swc.services.IToolItem;

import java.util.List;

import javax.annotation.PostConstruct;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SWCToolBar {

	
	/**
	 * Text of the label placed after every tool item.
	 */
	public static final String DFT_SEPARATOR = "|";
	public static final int ITEM_HEIGHT = 22;
	
	@PostConstruct
	void createToolBar(Composite parent,
			SWCConfigHandler configuration,
			ToolItemConsumer toolItemHelper,
			IEclipseContext context,
			MessageRegistry messagesRegistry,
			@Optional LoginBundleManager loginBundleManager ) {
		parent.setLayout(GridLayoutFactory.fillDefaults().create());

		List<IToolItem> toolItems = toolItemHelper.getToolItems();
		
		// Tool items are added to this inner composite rather than to the parent, which only holds
		// it in a one-column grid.
		Composite toolBar = new Composite(parent, SWT.NONE);
		toolBar.setLayout(GridLayoutFactory.fillDefaults()
				.numColumns(toolItems.size()*2 + 1)
				.create());
		toolBar.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, false)
				.align(SWT.END, SWT.BEGINNING)
				.hint(SWT.DEFAULT, 25)
				.create());
		// Under RAP this key selects a themed variant, so the toolbar can be styled through the
		// theme.
		toolBar.setData("org.eclipse.rap.rwt.customVariant", "swc_toolbar");

		/*
		 * Adds the tool items
		 */
		for(IToolItem toolItem: toolItems) {
			toolItem.createItem(toolBar, context);
			createLabel(toolBar,DFT_SEPARATOR );
		}
		
		// The login bundle manager is optional for injection and may arrive here as null.
		LogoutToolItem.createLogout(toolBar, configuration, messagesRegistry, loginBundleManager );
	}

	private Label createLabel( Composite parent, String text ) {
		Label label = new Label(parent, SWT.NONE);
		// The 10-pixel left indent sets the gap between an item and its separator.
		label.setLayoutData(GridDataFactory.fillDefaults()
				.indent(10, 0)
				.create());
		label.setText(text);
		return label;
	}

}
