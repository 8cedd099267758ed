/*
 * Renders the top-level workbench shell for a RAP application and rebuilds its body as one column:
 * header with logo and title, optional main menu, the top trim bar, then a content area.
 * processContents builds this column inside the shell's first child composite and then renders the
 * window's children. getUIContainer hands every child the content area as its parent. Before a
 * child is rendered, its chain of selected elements is followed down to a leaf; if no attached
 * leaf is reached, the selection is cleared, a warning is shown and the user is logged out.
 * getUIContainer returns null until processContents has set content.
 */
package ch.ethz.id.sws.swc.core.internal.renderer;

import ch.ethz.id.sws.swc.core.Constants;
import ch.ethz.id.sws.swc.core.SWCApplication;
import ch.ethz.id.sws.swc.core.internal.msg.MessageRegistry;
import ch.ethz.id.sws.swc.core.internal.msg.Messages;
import ch.ethz.id.sws.swc.core.internal.services.LoginBundleManager;
import ch.ethz.id.sws.swc.core.internal.services.SWCConfigHandler;
import ch.ethz.id.sws.swc.core.internal.toolbar.LogoutToolItem;
import ch.ethz.id.sws.swc.services.IThemeProvider;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspectiveStack;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartSashContainerElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MStackElement;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimBar;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.IPresentationEngine;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.renderers.swt.WBWRenderer;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.application.ApplicationConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

@SuppressWarnings("restriction")
public class SWCShellRenderer extends WBWRenderer {

	@Inject
	private IEclipseContext context;
	@Inject
	private MApplication application;
	@Inject
	private EModelService modelService;
	@Inject
	private SWCConfigHandler configuration;
	@Inject
	private LoginBundleManager loginBundleManager;
	@Inject
	private MessageRegistry messageRegistry;

	/**
	 * Content area made by createMainArea; each processContents call replaces it, and
	 * getUIContainer returns it for every element.
	 */
	private Composite content;

	@Override
	public Object createWidget(MUIElement element, Object parent) {

		// The superclass builds the widget; only a Shell gets the "swc-topLevel" variant so the
		// theme can style it.
		Object widget = super.createWidget(element, parent);
		if (widget instanceof Shell) {
			modifyShell((Shell) widget);
		}
		return widget;

	}

	private void modifyShell(Shell shell) {
		shell.setData(RWT.CUSTOM_VARIANT, "swc-topLevel");
	}

	@Override
	public void processContents(MElementContainer<MUIElement> modelElement) {
		// The detour through MUIElement lets the instanceof check compile, since MWindow's
		// container type argument differs from MUIElement.
		if (!((MUIElement) modelElement instanceof MWindow)) {
			return;
		}

		MWindow wbwModel = (MWindow) (MUIElement) modelElement;
		Shell shell = (Shell) wbwModel.getWidget();
		// Without a first child that is a Composite, nothing below is laid out or rendered.
		Composite body = getBody(shell);
		if (body == null) {
			return;
		}
		// A zero-spacing single-column grid stacks widgets in creation order, so header, menu bar,
		// top trim bar and content area appear in exactly the order they are created below.
		body.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).create());
		createHeader(body, shell);

		IPresentationEngine renderer = context.get(IPresentationEngine.class);

		if (wbwModel.getMainMenu() != null) {
			Composite menuBar = createMenuBar(body);
			renderer.createGui(wbwModel.getMainMenu(), menuBar, null);
		}

		if (wbwModel instanceof MTrimmedWindow) {
			// Loops over a copy, so changes to the window's trim bar list during rendering do not
			// affect the iteration.
			List<MTrimBar> trimBars = new ArrayList<MTrimBar>(((MTrimmedWindow) wbwModel).getTrimBars());
			for (MTrimBar trimBar : trimBars) {
				// Only the bar with this id joins the body column; every other bar is parented
				// directly to the shell.
				if ("ch.ethz.id.sws.swc.core.trimbar.top".equals(trimBar.getElementId())) {
					renderer.createGui(trimBar, createTrimBar(body), wbwModel.getContext());
				} else {
					renderer.createGui(trimBar, shell, wbwModel.getContext());
				}
				// A bar already marked hidden is switched on and off again, which leaves the flag
				// false but fires two visibility changes after its widget exists.
				if (!trimBar.isVisible()) {
					trimBar.setVisible(true);
					trimBar.setVisible(false);
				}
			}
		}

		content = createMainArea(body);

		// content.getShell() is the window's shell; it is only used as the parent for the
		// not-authorized dialog.
		processChildren(modelElement, content.getShell());
	}

	private void processChildren(MElementContainer<MUIElement> container, Shell shell) {
		List<MUIElement> parts = container.getChildren();
		if (parts != null) {
			IPresentationEngine renderer = (IPresentationEngine) context.get(IPresentationEngine.class.getName());
			MUIElement[] plist = parts.toArray(new MUIElement[parts.size()]);
			for (int i = 0; i < plist.length; i++) {
				MUIElement childME = plist[i];
				// Each invalid child triggers its own deselect, warning and logout; valid children
				// are rendered into content and may get a part activated.
				if (valid(childME)) {
					renderer.createGui(childME);
					activatePart(childME);
				} else {
					deselect(childME);
					logout(shell);
				}
			}
		}
	}

	/**
	 * Shows a modal warning titled with the application title, then hands off to
	 * LogoutToolItem.doLogout with the injected configuration and login bundle manager.
	 */
	private void logout(Shell shell) {
		ApplicationConfiguration swcApp = context.get(ApplicationConfiguration.class);
		Messages messages = messageRegistry.getMessages();
		MessageDialog.openWarning(shell, ((SWCApplication) swcApp).getTitle(), messages.SWCShellRenderer_notAuthorized);
		LogoutToolItem.doLogout(configuration, loginBundleManager);
	}

	/**
	 * Only handles a perspective stack: takes its first perspective and that perspective's first
	 * child, so both lists must be non-empty or get(0) throws.
	 */
	private void activatePart(MUIElement stack) {
		if (stack instanceof MPerspectiveStack) {
			MPerspective perspective = ((MPerspectiveStack) stack).getChildren().get(0);
			MPartSashContainerElement partStack = perspective.getChildren().get(0);
			if (partStack instanceof MPartStack) {
				// The part service comes from the window with id
				// ch.ethz.id.sws.swc.core.window.main, looked up in the application, not from the
				// window being processed.
				MWindow window = (MWindow) this.modelService.find("ch.ethz.id.sws.swc.core.window.main", application);
				List<MStackElement> parts = ((MPartStack) partStack).getChildren();
				EPartService partService = window.getContext().get(EPartService.class);

				// Activates only the first visible part of the stack, in list order.
				for (MStackElement part : parts) {
					if (part.isVisible()) {
						partService.activate((MPart) part, true);
						break;
					}
				}
			}
		}
	}

	/**
	 * Follows the same selection chain as valid and clears the selection of the first part stack
	 * found; a chain that ends in a leaf or null changes nothing.
	 */
	private void deselect(MUIElement element) {
		if (element instanceof MElementContainer) { // I assume that
													// MPerspectiveStack ->
													// MPerspective ->
													// MPartSashContainer are
													// all MElementContainers
			MUIElement selected = element;

			while (selected instanceof MElementContainer) {
				if (selected instanceof MPartStack) {
					((MPartStack) selected).setSelectedElement(null);
					break;
				}
				// getSelected may return null, which ends the loop because null is never an
				// MElementContainer.
				selected = getSelected((MElementContainer<?>) selected);
			}
		}
		// else: nothing to do
	}

	/**
	 * Recursive: a perspective stack with selected perspective, then sash, then part stack, then a
	 * part whose parent is set, yields true; any container with no usable child yields false.
	 */
	private boolean valid(MUIElement element) {
		if (element == null) { // end of recursion (no element selected)
			return false;
		} else { // element != null
			if (element instanceof MElementContainer) { // e.g. MPartSashContainer
				MUIElement selected = getSelected((MElementContainer<?>) element);
				return valid(selected);
			} else { // end of recursion: got a leaf element
				return (element.getParent() != null);
			}
		}
	}

	/**
	 * A visible selected element is returned as is; otherwise the first child that is both to be
	 * rendered and visible is used. Example: selection hidden, children [A hidden, B visible and
	 * rendered] gives B; no match gives null.
	 */
	private MUIElement getSelected(MElementContainer<?> stack) {
		MUIElement selected = stack.getSelectedElement();
		if (selected == null || !selected.isVisible()) {
			List<? extends MUIElement> children = stack.getChildren();
			if (children.size() > 0) {
				for (MUIElement child : children) {
					if (child.isToBeRendered() && child.isVisible()) {
						return child;
					}
				}
			}
		} else { // selected != null
			return selected;
		}
		return null; // not found
	}

	private Composite createHeader(Composite parent, Shell shell) {
		Composite out = new Composite(parent, SWT.NONE);
		out.setData(RWT.CUSTOM_VARIANT, "swc-header");
		out.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		out.setLayout(RowLayoutFactory.fillDefaults().create());

		ApplicationConfiguration config = context.get(ApplicationConfiguration.class);
		// Falls back to null when the configuration is not an SWCApplication, so the title then
		// comes from the shell text.
		SWCApplication swcConfig = config instanceof SWCApplication ? (SWCApplication) config : null;
		IThemeProvider theme = context.get(IThemeProvider.class);
		// The logo is added only when a theme provider is in the context.
		if (theme != null) {
			setLogo(theme, out);
		}
		setTitle(swcConfig == null ? shell.getText() : swcConfig.getTitle(), out);

		return out;
	}

	private void setTitle(String titleText, Composite parent) {
		Composite holder = new Composite(parent, SWT.NONE);
		holder.setData(RWT.CUSTOM_VARIANT, "swc-header-title");
		holder.setLayout(GridLayoutFactory.fillDefaults().create());
		Label title = new Label(holder, SWT.NONE);
		title.setText(decorate(titleText));
		title.setData(RWT.CUSTOM_VARIANT, "swc-header-title");
	}

	/**
	 * Adds the phase label for non-production phases: with phase "test" the result is the title,
	 * three spaces, and the PHASES entry for "test" in brackets. Without a config handler or in
	 * "prod" the title is unchanged.
	 */
	private String decorate(String titleText) {
		if (!context.containsKey(SWCConfigHandler.class)) {
			return titleText;
		}
		String phase = context.get(SWCConfigHandler.class).getPhase();
		if ("prod".equals(phase)) {
			return titleText;
		}
		return String.format("%s   [%s]", titleText, Constants.PHASES.get(phase));
	}

	private void setLogo(IThemeProvider theme, Composite parent) {
		Bundle bundle = FrameworkUtil.getBundle(theme.getClass());
		// The logo path is resolved as an entry of the bundle that contains the theme provider's
		// class.
		Image logo = ImageDescriptor.createFromURL(bundle.getEntry(theme.getLogo())).createImage();
		if (logo != null) {
			Composite holder = new Composite(parent, SWT.NONE);
			holder.setData(RWT.CUSTOM_VARIANT, "swc-header-image");
			holder.setLayout(GridLayoutFactory.fillDefaults().create());
			Label image = new Label(holder, SWT.NONE);
			image.setImage(logo);
			// Ties the image's lifetime to the label, so the image is disposed with the header.
			image.addDisposeListener(event -> logo.dispose());
			image.setData(RWT.CUSTOM_VARIANT, "swc-header-image");
		}
	}

	private Composite createMenuBar(Composite parent) {

		Composite menuBarContainer = new Composite(parent, SWT.NONE);
		// Two columns: a spacer with width hint 0 and height hint 10, then the menu bar composite,
		// which takes the remaining width.
		menuBarContainer.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		menuBarContainer.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		menuBarContainer.setData(RWT.CUSTOM_VARIANT, "swc-menu-bar-container");

		Composite menuBarSpacer = new Composite(menuBarContainer, SWT.NONE);
		menuBarSpacer.setLayoutData(GridDataFactory.fillDefaults().hint(0, 10).create());
		menuBarSpacer.setData(RWT.CUSTOM_VARIANT, "swc-menu-bar-spacer");

		Composite out = new Composite(menuBarContainer, SWT.NONE);
		out.setData(RWT.CUSTOM_VARIANT, "swc-menu-bar");
		out.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// Six pixels of left and right margin around the menu items.
		out.setLayout(RowLayoutFactory.swtDefaults().extendedMargins(6, 6, 0, 0).create());
		return out;
	}

	private Composite createTrimBar(Composite parent) {
		Composite out = new Composite(parent, SWT.NONE);
		out.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		return out;
	}

	private Composite createMainArea(Composite parent) {
		Composite out = new Composite(parent, SWT.NONE);
		out.setData(RWT.CUSTOM_VARIANT, "swc-content-area");
		// Grabbing both directions makes the content area take all height left after header, menu
		// and top trim bar; FillLayout stretches its children over it.
		out.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		out.setLayout(new FillLayout());
		return out;
	}

	private Composite getBody(Shell shell) {
		Control[] children = shell.getChildren();
		if (children.length == 0) {
			return null;
		}
		Control out = children[0];
		return out instanceof Composite ? (Composite) out : null;
	}

	/**
	 * The element is ignored: every child is placed in the same content area.
	 */
	@Override
	public Object getUIContainer(MUIElement element) {
		return content;
	}
}
