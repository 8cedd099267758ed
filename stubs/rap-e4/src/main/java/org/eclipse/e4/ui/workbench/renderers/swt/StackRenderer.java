/*
 * Stand-in for StackRenderer of RAP's port of org.eclipse.e4.ui.workbench.renderers.swt (not on
 * Maven Central): a part stack becomes a tab folder with one tab per visible part; choosing a tab
 * activates its part.
 */
package org.eclipse.e4.ui.workbench.renderers.swt;

import java.util.List;

import org.eclipse.e4.ui.internal.workbench.swt.AbstractPartRenderer;
import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.IPresentationEngine;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Shows a part stack as a tab folder whose tabs keep the order of the model's children and follow
 * their visibility, and activates a part when its tab is chosen. The tabs have no close button and
 * the stack has no menu here, unlike Eclipse's stack.
 */
@SuppressWarnings("restriction")
public class StackRenderer extends AbstractPartRenderer {

	@Override
	public Object createWidget(MUIElement element, Object parent) {
		if (!(parent instanceof Composite)) {
			return null;
		}
		CTabFolder folder = new CTabFolder((Composite) parent, SWT.BORDER);
		folder.addListener(SWT.Selection, event -> {
			MUIElement part = (MUIElement) event.item.getData(OWNING_ME);
			EPartService partService = getContext(part).get(EPartService.class);
			if (part instanceof MPart && partService != null) {
				partService.activate((MPart) part);
			}
		});
		return folder;
	}

	@Override
	public void processContents(MElementContainer<MUIElement> container) {
		for (MUIElement child : container.getChildren()) {
			if (child.isToBeRendered() && child.isVisible()) {
				showTab(container, child);
			}
		}
		showSelected(container);
	}

	/** Adds or removes the tab of a child whose visibility changed. */
	public void childVisibilityChanged(MElementContainer<MUIElement> container, MUIElement child) {
		CTabItem item = findItem(container, child);
		if (child.isVisible() && child.isToBeRendered() && item == null) {
			showTab(container, child);
		} else if (!child.isVisible() && item != null) {
			if (item.getControl() != null) {
				item.getControl().setVisible(false);
			}
			item.dispose();
		}
	}

	/** Selects the tab of the container's selected element. */
	public void showSelected(MUIElement element) {
		@SuppressWarnings("unchecked")
		MElementContainer<MUIElement> container = (MElementContainer<MUIElement>) element;
		if (!(container.getWidget() instanceof CTabFolder) || ((CTabFolder) container.getWidget()).isDisposed()) {
			return;
		}
		CTabFolder folder = (CTabFolder) container.getWidget();
		MUIElement selected = container.getSelectedElement();
		CTabItem item = selected == null ? null : findItem(container, selected);
		if (item == null && folder.getItemCount() > 0) {
			item = folder.getItem(0);
		}
		if (item != null) {
			folder.setSelection(item);
		}
	}

	private void showTab(MElementContainer<MUIElement> container, MUIElement child) {
		CTabFolder folder = (CTabFolder) container.getWidget();
		List<MUIElement> children = container.getChildren();
		int index = 0;
		for (CTabItem item : folder.getItems()) {
			if (children.indexOf(item.getData(OWNING_ME)) < children.indexOf(child)) {
				index++;
			}
		}
		CTabItem item = new CTabItem(folder, SWT.NONE, index);
		item.setData(OWNING_ME, child);
		if (child instanceof MPart) {
			item.setText(((MPart) child).getLocalizedLabel() == null ? "" : ((MPart) child).getLocalizedLabel());
		}
		// Each visible child gets its control as soon as its tab is added, whereas Eclipse's stack
		// renders a part only when its tab is first selected.
		Object control = context.get(IPresentationEngine.class).createGui(child, folder, getContext(container));
		if (control instanceof Control) {
			((Control) control).setVisible(true);
			item.setControl((Control) control);
		}
	}

	private CTabItem findItem(MElementContainer<MUIElement> container, MUIElement child) {
		for (CTabItem item : ((CTabFolder) container.getWidget()).getItems()) {
			if (item.getData(OWNING_ME) == child) {
				return item;
			}
		}
		return null;
	}
}
