package ch.ethz.id.sws.swc.core.lifecycle;

import ch.ethz.id.sws.swc.core.util.UISessionHelper;

import java.util.List;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.menu.MDirectToolItem;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBar;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBarElement;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBarSeparator;
import org.eclipse.e4.ui.workbench.modeling.EModelService;

/**
 * This class renders the tools - Currently the toolbar. First it is searched
 * for the toolbar with {@code elementid="ch.ethz.id.sws.swc.core.toolbar.top"}
 * and the logout toolbar item inside it is removed. Then a disabled item
 * labelled with the name of the currently logged in user and a separator are
 * added. Lastly the original logout toolbar item will be re-added.
 * 
 */
public class ToolRenderer
{
	private final EModelService modelService;
	private final MApplication application;

	public ToolRenderer(EModelService modelService, MApplication application)
	{
		this.modelService = modelService;
		this.application = application;
	}

	public void render()
	{
		// find the top toolbar and its logout item
		List<MToolBar> list = modelService
				.findElements(application,
						"ch.ethz.id.sws.swc.core.toolbar.top",
						MToolBar.class,
						null);

		// Assumes the toolbar exists in the model; an empty result throws here rather than
		// skipping rendering.
		MToolBar toolbar = list.get(0);
		List<MToolBarElement> items = toolbar.getChildren();
		MToolBarElement logout = null;
		// Only the first child with the logout id is taken; any later duplicates stay in place.
		for (MToolBarElement toolItem : items)
		{
			if ("ch.ethz.id.sws.swc.core.directtoolitem.logout".equals(toolItem
					.getElementId()))
			{
				logout = toolItem;
				break;
			}
		}
		// Removing first and re-adding last keeps logout at the end, after the user label and
		// separator. If no logout item exists this removes nothing.
		items.remove(logout);

		// username
		MDirectToolItem newItem = modelService
				.createModelElement(MDirectToolItem.class);
		newItem.setLabel(UISessionHelper.getUserName());
		// Disabled because the item only shows the user name and has no action.
		newItem.setEnabled(false);
		items.add(newItem);

		// add separator
		MToolBarElement separator = modelService
				.createModelElement(MToolBarSeparator.class);
		items.add(separator);

		if (logout != null)
		{
			items.add(logout);
		}
	}
}
