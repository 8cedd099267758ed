/*
 * Stand-in for DirectContributionItem of RAP's port of org.eclipse.e4.ui.workbench.renderers.swt
 * (not on Maven Central): a menu entry for a direct menu item; choosing it runs the @Execute method
 * of the item's contribution class in the item's context.
 */
package org.eclipse.e4.ui.workbench.renderers.swt;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.contributions.IContributionFactory;
import org.eclipse.e4.ui.model.application.ui.menu.MDirectMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MItem;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

@SuppressWarnings("restriction")
public class DirectContributionItem extends ContributionItem {

	private static final long serialVersionUID = 1L;

	@Inject
	private EModelService modelService;

	@Inject
	private IContributionFactory contributionFactory;

	private MDirectMenuItem model;

	public void setModel(MItem item) {
		this.model = (MDirectMenuItem) item;
		setId(item.getElementId());
	}

	@Override
	public void fill(Menu menu, int index) {
		// This stub always makes a push item, unlike the e4 DirectContributionItem, which also
		// makes check and radio items according to the model item's type.
		MenuItem item = index >= 0 ? new MenuItem(menu, SWT.PUSH, index) : new MenuItem(menu, SWT.PUSH);
		item.setText(getLabel());
		item.setEnabled(model.isEnabled());
		item.addListener(SWT.Selection, event -> execute());
		// the label follows the model (e.g. after a change of language) each time the menu opens
		Listener relabel = event -> {
			if (!item.isDisposed()) {
				item.setText(getLabel());
			}
		};
		menu.addListener(SWT.Show, relabel);
		item.addListener(SWT.Dispose, event -> {
			if (!menu.isDisposed()) {
				menu.removeListener(SWT.Show, relabel);
			}
		});
	}

	private String getLabel() {
		String label = model.getLocalizedLabel();
		return label == null ? "" : label;
	}

	private void execute() {
		IEclipseContext context = modelService.getContainingContext(model);
		Object handler = model.getObject();
		if (handler == null) {
			handler = contributionFactory.create(model.getContributionURI(), context);
			model.setObject(handler);
		}
		IEclipseContext staticContext = EclipseContextFactory.create("DirectContributionItem");
		staticContext.set(MItem.class, model);
		staticContext.set(MDirectMenuItem.class, model);
		try {
			if (Boolean.TRUE.equals(ContextInjectionFactory.invoke(handler, CanExecute.class, context, staticContext, Boolean.TRUE))) {
				ContextInjectionFactory.invoke(handler, Execute.class, context, staticContext, null);
			}
		} finally {
			staticContext.dispose();
		}
	}
}
