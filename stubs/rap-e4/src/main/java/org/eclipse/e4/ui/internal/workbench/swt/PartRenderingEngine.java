/*
 * Stand-in for PartRenderingEngine of RAP's port of org.eclipse.e4.ui.workbench.swt (not on Maven
 * Central): the presentation engine that renders the model of one session through the renderers of
 * a renderer factory and runs the session's event loop.
 */
package org.eclipse.e4.ui.internal.workbench.swt;

import java.util.ArrayList;

import javax.inject.Inject;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.contributions.IContributionFactory;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.internal.workbench.E4Workbench;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.MApplicationElement;
import org.eclipse.e4.ui.model.application.ui.MContext;
import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.IPresentationEngine;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.renderers.swt.StackRenderer;
import org.eclipse.e4.ui.workbench.renderers.swt.WorkbenchRendererFactory;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.event.EventHandler;

/**
 * Renders one session's model: for each element the renderer factory supplies a renderer, which
 * creates and binds the widget and then renders the children; the display is then spun until no
 * shell is left. Only changes of visibility and of the selected element are followed here, whereas
 * Eclipse's engine also reacts when an element's to-be-rendered flag or a container's children
 * change.
 */
@SuppressWarnings("restriction")
public class PartRenderingEngine implements IPresentationEngine {

	private final String factoryUrl;

	@Inject
	private IEclipseContext appContext;

	private WorkbenchRendererFactory factory;

	private final EventHandler visibilityHandler = event -> {
		Object element = event.getProperty(UIEvents.EventTags.ELEMENT);
		if (element instanceof MUIElement && isOwn((MUIElement) element)) {
			visibilityChanged((MUIElement) element);
		}
	};

	private final EventHandler selectionHandler = event -> {
		Object element = event.getProperty(UIEvents.EventTags.ELEMENT);
		if (element instanceof MUIElement && ((MUIElement) element).getRenderer() instanceof StackRenderer
				&& isOwn((MUIElement) element)) {
			((StackRenderer) ((MUIElement) element).getRenderer()).showSelected((MUIElement) element);
		}
	};

	public PartRenderingEngine(String factoryUrl) {
		this.factoryUrl = factoryUrl;
	}

	private WorkbenchRendererFactory getFactory() {
		if (factory == null) {
			IContributionFactory contributions = appContext.get(IContributionFactory.class);
			factory = (WorkbenchRendererFactory) contributions.create(factoryUrl, appContext);
			factory.init(appContext);
		}
		return factory;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object createGui(MUIElement element, Object parentWidget, IEclipseContext parentContext) {
		if (!element.isToBeRendered()) {
			return null;
		}
		if (element.getWidget() != null) {
			return element.getWidget();
		}
		if (element instanceof MContext && ((MContext) element).getContext() == null) {
			IEclipseContext context = E4Workbench.initializeContext(parentContext == null ? appContext : parentContext,
					(MContext) element);
			if (element instanceof MWindow) {
				context.activate();
			}
		}
		AbstractPartRenderer renderer = getFactory().getRenderer(element, parentWidget);
		if (renderer == null) {
			return null;
		}
		element.setRenderer(renderer);
		Object widget = renderer.createWidget(element, parentWidget);
		if (widget == null) {
			return null;
		}
		renderer.bindWidget(element, widget);
		if (element instanceof MElementContainer) {
			renderer.processContents((MElementContainer<MUIElement>) element);
		}
		renderer.postProcess(element);
		return widget;
	}

	@Override
	public Object createGui(MUIElement element) {
		MElementContainer<MUIElement> parent = element.getParent();
		Object parentWidget = null;
		if (parent != null && parent.getRenderer() instanceof AbstractPartRenderer) {
			parentWidget = ((AbstractPartRenderer) parent.getRenderer()).getUIContainer(element);
		}
		return createGui(element, parentWidget, appContext.get(EModelService.class).getContainingContext(element));
	}

	@Override
	@SuppressWarnings("unchecked")
	public void removeGui(MUIElement element) {
		if (element instanceof MElementContainer) {
			for (MUIElement child : new ArrayList<>(((MElementContainer<MUIElement>) element).getChildren())) {
				removeGui(child);
			}
		}
		if (element.getRenderer() instanceof AbstractPartRenderer) {
			((AbstractPartRenderer) element.getRenderer()).disposeWidget(element);
		}
		element.setRenderer(null);
	}

	@Override
	public void focusGui(MUIElement element) {
		Object widget = element.getWidget();
		if (widget instanceof Control && !((Control) widget).isDisposed()) {
			((Control) widget).setFocus();
		}
		if (element instanceof MPart && ((MPart) element).getObject() != null) {
			ContextInjectionFactory.invoke(((MPart) element).getObject(), Focus.class, ((MPart) element).getContext(), null);
		}
	}

	@Override
	public Object run(MApplicationElement uiRoot, IEclipseContext runContext) {
		IEventBroker broker = runContext.get(IEventBroker.class);
		broker.subscribe(UIEvents.UIElement.TOPIC_VISIBLE, visibilityHandler);
		broker.subscribe(UIEvents.ElementContainer.TOPIC_SELECTEDELEMENT, selectionHandler);
		Display display = runContext.get(Display.class);
		// data binding of the session's widgets runs in the realm of its display, as in the workbench
		try {
			Realm.runWithDefault(DisplayRealm.getRealm(display), () -> {
				if (uiRoot instanceof MApplication) {
					for (MWindow window : ((MApplication) uiRoot).getChildren()) {
						createGui(window);
					}
				} else {
					createGui((MUIElement) uiRoot);
				}
				// An exception thrown while an event is dispatched leaves this loop and ends run,
				// where Eclipse's engine catches it and keeps spinning.
				while (!display.isDisposed() && display.getShells().length > 0) {
					if (!display.readAndDispatch()) {
						display.sleep();
					}
				}
			});
		} finally {
			// also when the session ends and its UI thread is stopped
			broker.unsubscribe(visibilityHandler);
			broker.unsubscribe(selectionHandler);
		}
		return Integer.valueOf(0);
	}

	@Override
	public void stop() {
		Display display = appContext.get(Display.class);
		if (display != null && !display.isDisposed()) {
			for (Shell shell : display.getShells()) {
				shell.dispose();
			}
		}
	}

	/**
	 * Whether the element is of this session's model: the model events of all sessions reach the
	 * handlers of every session's engine.
	 */
	private boolean isOwn(MUIElement element) {
		IEclipseContext context = appContext.get(EModelService.class).getContainingContext(element);
		return context != null && context.get(Display.class) == appContext.get(Display.class);
	}

	/** Shows or hides the widget of an element whose visibility changed in the model. */
	private void visibilityChanged(MUIElement element) {
		MElementContainer<MUIElement> parent = element.getParent();
		if (parent != null && parent.getRenderer() instanceof StackRenderer) {
			((StackRenderer) parent.getRenderer()).childVisibilityChanged(parent, element);
		} else if (element.getWidget() instanceof Control && !((Control) element.getWidget()).isDisposed()) {
			Control control = (Control) element.getWidget();
			control.setVisible(element.isVisible());
			control.getParent().layout(true, true);
		}
	}

	protected IEclipseContext getContext() {
		return appContext;
	}
}
