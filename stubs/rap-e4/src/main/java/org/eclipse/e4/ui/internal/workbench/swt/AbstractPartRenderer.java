/*
 * Stand-in for AbstractPartRenderer of RAP's port of org.eclipse.e4.ui.workbench.swt (not on Maven
 * Central): the base of the renderers that turn model elements into RAP widgets.
 */
package org.eclipse.e4.ui.internal.workbench.swt;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.ui.MContext;
import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.workbench.IPresentationEngine;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.widgets.Widget;

public abstract class AbstractPartRenderer {

	/** Key under which a widget keeps its model element. */
	public static final String OWNING_ME = "modelElement";

	protected IEclipseContext context;

	protected EModelService modelService;

	public void init(IEclipseContext context) {
		this.context = context;
		this.modelService = context.get(EModelService.class);
	}

	public abstract Object createWidget(MUIElement element, Object parent);

	/** Renders the children that are to be rendered into {@link #getUIContainer(MUIElement)}. */
	public void processContents(MElementContainer<MUIElement> container) {
		IPresentationEngine engine = context.get(IPresentationEngine.class);
		List<MUIElement> children = new ArrayList<>(container.getChildren());
		for (MUIElement child : children) {
			if (child.isToBeRendered()) {
				engine.createGui(child, getUIContainer(child), getContext(container));
			}
		}
	}

	public void postProcess(MUIElement element) {
	}

	public void bindWidget(MUIElement element, Object widget) {
		element.setWidget(widget);
		if (widget instanceof Widget) {
			((Widget) widget).setData(OWNING_ME, element);
		}
	}

	/** The widget the given child element is created in: by default its parent's widget. */
	public Object getUIContainer(MUIElement element) {
		MElementContainer<MUIElement> parent = element.getParent();
		return parent == null ? null : parent.getWidget();
	}

	/** The context of the element, or the nearest one above it. */
	public IEclipseContext getContext(MUIElement element) {
		if (element instanceof MContext && ((MContext) element).getContext() != null) {
			return ((MContext) element).getContext();
		}
		return getContextForParent(element);
	}

	public IEclipseContext getContextForParent(MUIElement element) {
		return modelService.getContainingContext(element);
	}

	public void disposeWidget(MUIElement element) {
		Object widget = element.getWidget();
		if (widget instanceof Widget && !((Widget) widget).isDisposed()) {
			((Widget) widget).dispose();
		}
		element.setWidget(null);
	}
}
