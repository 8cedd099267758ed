package ch.ethz.id.sws.swc.core.internal.renderer;

import ch.ethz.id.sws.swc.core.SWCActivator;
import ch.ethz.id.sws.swc.core.internal.menu.MenuFactory;
import ch.ethz.id.sws.swc.core.internal.model.AboutHandler;
import ch.ethz.id.sws.swc.core.internal.services.SWCHelpMenu;
import ch.ethz.id.sws.swc.core.internal.services.UseCaseRegistry;
import ch.ethz.id.sws.swc.core.util.PermissionsHelper;
import ch.ethz.id.sws.swc.services.IHelpMenuItem;
import ch.ethz.id.sws.swc.services.IMenuElement;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.menu.MDirectMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuElement;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuSeparator;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.e4.ui.workbench.renderers.swt.DirectContributionItem;
import org.eclipse.e4.ui.workbench.renderers.swt.MenuManagerRenderer;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.osgi.service.useradmin.UserAdmin;

/**
 * Custom {@link MenuManagerRenderer} adding our sub-menus as jointly provided
 * by {@link MenuFactory menu-factories}.
 */
public class SWCMenuManagerRenderer extends MenuManagerRenderer {

	/**
	 * Label shown when a menu has no localized label; it is also used as the label of the
	 * top-level manager.
	 */
	private static final String NO_LABEL = "UnLabled";

	@Inject
	private IEventBroker eventBroker;

	@Inject
	private SWCHelpMenu helpMenu;

	/**
	 * These two maps are kept as mirrors of each other: labelUpdater looks up by model, adjust
	 * looks up by button.
	 */
	private final Map<MMenu, Button> modelToControl = new HashMap<>(7);
	private final Map<Button, MMenu> controlToModel = new HashMap<>(7);

	/**
	 * Copy-on-write allows locale callbacks to be added while a locale change is iterating the
	 * list.
	 */
	private final List<Consumer<Locale>> helpMnuRegistry = new CopyOnWriteArrayList<>();

	private Composite menuBar;

	private final EventHandler labelUpdater = new EventHandler() {

		@Override
		public void handleEvent(final Event event) {
			// Only label changes of menus that have a button are applied. Other attributes and
			// disposed buttons are ignored.
			if (!(event.getProperty(UIEvents.EventTags.ELEMENT) instanceof MMenu)) {
				return;
			}

			final String attName = (String) event.getProperty(UIEvents.EventTags.ATTNAME);
			final MMenu model = (MMenu) event.getProperty(UIEvents.EventTags.ELEMENT);

			final Button button = modelToControl.get(model);
			if (button == null || button.isDisposed()) {
				return;
			} else if (UIEvents.UILabel.LABEL.equals(attName) || UIEvents.UILabel.LOCALIZED_LABEL.equals(attName)) {
				button.setText(getText(model));
			}

			return;
		}

	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see org. eclipse.e4.ui.workbench.renderers.swt.MenuManagerRenderer#
	 * createWidget(org.eclipse.e4. ui.model.application.ui.MUIElement,
	 * java.lang.Object)
	 */
	@Override
	public Object createWidget(final MUIElement element, final Object parent) {
		if (!(element instanceof MMenu)) {
			return null;
		}

		/*
		 * The menu-bar is substituted with the parent Composite, which holds one
		 * button per menu.
		 */
		if (parent instanceof Composite) {
			this.menuBar = (Composite) parent;
			final MMenu menuModel = (MMenu) element;

			final List<MMenuElement> children = menuModel.getChildren();
			// The model's existing children are discarded, so the menu content comes only from the
			// menu factories plus the help menu.
			children.clear();

			processSWCMenus(children, getContext(element));

			// A manager must be linked to the top model so that processContents, which returns
			// early without one, fills the button menus.
			MenuManager menuManager = getManager(menuModel);
			if (menuManager == null) {
				menuManager = new MenuManager(NO_LABEL, menuModel.getElementId());
				linkModelToManager(menuModel, menuManager);
			}
			return this.menuBar;
		}

		return super.createWidget(element, parent);
	}

	/**
	 * Adds all menus, as joitnly contributed my menu-factories.
	 * 
	 * @param mainMenu the main menu to add to
	 * @param context  the context to use, in particular the
	 *                 {@link UserAdmin user-management}
	 */
	private void processSWCMenus(final List<MMenuElement> mainMenu, final IEclipseContext context) {
		final UserAdmin userAdmin = context.get(UserAdmin.class);

		for (final MenuFactory menuFactory : UseCaseRegistry.INSTANCE.getMenus()) {
			// A factory returning an empty Optional adds no menu, for example when the user lacks
			// the rights for it.
			menuFactory.createMenu(modelService, userAdmin).ifPresent(m -> mainMenu.add(m));
		}

		// Help is always appended last, after all factory menus.
		mainMenu.add(createHelpMenu());
	}

	/**
	 * Constructs the Help-Menu.
	 * 
	 * @return the contructed menu
	 */
	private MMenu createHelpMenu() {

		final String bundleName = SWCActivator.getBundle().getSymbolicName();
		final String contributorURI = String.format("platform:/plugin/%s", bundleName);

		final MMenu help = modelService.createModelElement(MMenu.class);
		// The leading percent sign marks a translation key, resolved through the contributor
		// bundle set below.
		help.setLabel("%mnuHelp");
		help.setContributorURI(contributorURI);

		helpMenu.getMenuEntries().forEach(m -> addHelpItem(m, help));

		final MDirectMenuItem entry = modelService.createModelElement(MDirectMenuItem.class);
		entry.setContributorURI(contributorURI);

		final String contributionUri = String.format("bundleclass://%s/%s", bundleName, AboutHandler.class.getName());
		entry.setContributionURI(contributionUri);
		entry.setLabel("%mnuAbout");

		help.getChildren().add(entry);

		return help;
	}

	/**
	 * Adds an entry for the given help item to the help menu and keeps its label
	 * in sync with locale changes.
	 * 
	 * @param menuItem the help item to add
	 * @param help     the help menu to add to
	 */
	private void addHelpItem(final IHelpMenuItem menuItem, final MMenu help) {

		final Bundle bundle = FrameworkUtil.getBundle(menuItem.getExecutor());
		final BundleContext bundleCtx = bundle.getBundleContext();

		final String bundleName = bundleCtx.getBundle().getSymbolicName();
		final String contributorURI = String.format("platform:/plugin/%s", bundleName);

		final MDirectMenuItem entry = modelService.createModelElement(MDirectMenuItem.class);
		entry.setContributorURI(contributorURI);

		final String contributionUri = String.format("bundleclass://%s/%s", bundleName,
				menuItem.getExecutor().getName());
		entry.setContributionURI(contributionUri);
		// The label starts out in English; the callback registered below replaces it on each
		// locale change.
		entry.setLabel(menuItem.getLabel(Locale.ENGLISH));

		helpMnuRegistry.add(l -> entry.setLabel(menuItem.getLabel(l)));

		help.getChildren().add(entry);
	}

	@Optional
	@Inject
	protected void getNotified(@UIEventTopic("id/sws/swc/core/NLS/LOCALE_CHANGE") final Locale locale) {
		for (final Consumer<Locale> consumer : helpMnuRegistry) {
			consumer.accept(locale);
		}
	}

	/**
	 * Processes the children of the given menu container.
	 * 
	 * @param container the {@link MMenu menu-entry} to fill with individual
	 *                  constituents, that is {@link MDirectMenuItem} elements
	 */
	@Override
	public void processContents(final MElementContainer<MUIElement> container) {

		if (container == null) {
			return;
		}

		// Non-menu containers and menus without a manager are skipped quietly.
		final MMenu menuModel = convertToMenu(container);
		if (menuModel == null) {
			return;
		}

		final MenuManager parentManager = getManager(menuModel);
		if (parentManager == null) {
			return;
		}

		final List<MUIElement> parts = container.getChildren();
		if (parts != null) {
			// Iterates over a copy, because processing may change the model's child list.
			final MUIElement[] plist = parts.toArray(new MUIElement[parts.size()]);

			for (int i = 0; i < plist.length; i++) {
				final MUIElement childME = plist[i];
				modelProcessSwitch((MMenuElement) childME, parentManager);
			}
		}
	}

	/**
	 * Convert it to a {@link MMenu Menu} very defensively.
	 * 
	 * @param element whatever have you
	 * @return the {@link MMenu} cast or <code>null</code>
	 */
	private MMenu convertToMenu(final Object element) {
		if (element instanceof MMenu) {
			return (MMenu) element;
		}
		return null;
	}

	/**
	 * We need to override the switch as well, as the switch is private.
	 * 
	 * @param childME     the item to contribute into the menu-structire
	 * @param menuManager the menu-mnager to contribute to
	 */
	private void modelProcessSwitch(final MMenuElement childME, final MenuManager menuManager) {
		// Elements not to be rendered are skipped together with their children.
		if (!childME.isToBeRendered()) {
			return;
		}

		if (childME instanceof MDirectMenuItem) {
			processDirectItem((MDirectMenuItem) childME, menuManager);
		} else if (childME instanceof MMenuSeparator) {
			processSeparator(menuManager, (MMenuSeparator) childME);
		} else if (childME instanceof MMenu) {
			processMenu((MMenu) childME, menuManager);
		}
	}

	/**
	 * We need to change the way sub-menus are integrated, such that they appear at
	 * the top menu-bar as Button's with sub-menus attached when pressed.
	 * 
	 * @param menuModel Menu to work with.
	 */
	private void processMenu(final MMenu menuModel, final MenuManager parentManager) {
		final String menuText = getText(menuModel);
		MenuManager menuManager = getManager(menuModel);
		if (menuManager == null) {
			// The manager is created and linked only once; the button, however, is created on
			// every call.
			menuModel.setRenderer(this);

			menuManager = new MenuManager(menuText, menuModel.getElementId());
			linkModelToManager(menuModel, menuManager);
			menuManager.setVisible(menuModel.isVisible());

			addToManager(parentManager, menuModel, menuManager);
		}

		// create main menu widget, for a top-level menu only: a nested one is a cascade in its parent
		if (parentManager.getParent() == null) {
			final Button button = createMainMenu(menuText, menuManager);

			modelToControl.put(menuModel, button);
			controlToModel.put(button, menuModel);
		}

		final List<MMenuElement> parts = menuModel.getChildren();
		if (parts != null) {
			final MMenuElement[] plist = parts.toArray(new MMenuElement[parts.size()]);

			for (int i = 0; i < plist.length; i++) {
				final MMenuElement childME = plist[i];
				modelProcessSwitch(childME, menuManager);
			}
		}
	}

	/**
	 * Create the {@link Button} for the label.
	 * 
	 * @param label       the label of the button
	 * @param menuManager the menu-manager to integrate
	 */
	private Button createMainMenu(final String label, final MenuManager menuManager) {
		// Each sub-menu becomes a flat button on the menu bar; the menu bar must have been set by
		// createWidget before this point.
		final Button btnMenu = new Button(menuBar, SWT.FLAT);
		final Menu menu = menuManager.createContextMenu(btnMenu);
		btnMenu.setText(label);
		btnMenu.setData(RWT.CUSTOM_VARIANT, "swc-menu-label");
		btnMenu.setMenu(menu);
		btnMenu.addSelectionListener(new SelectionAdapter() {
			private static final long serialVersionUID = 1L;

			@Override
			public void widgetSelected(final SelectionEvent event) {
				final Rectangle bounds = btnMenu.getBounds();
				// Opens the menu directly under the button, at its bottom-left corner in display
				// coordinates.
				final Point point = btnMenu.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
				menu.setLocation(point);
				menu.setVisible(true);
			}
		});

		return btnMenu;
	}

	/**
	 * The label to show on menu for the given {@link MMenu menu-model}.
	 * 
	 * @param menuModel the menu-model in question
	 * @return the label to use
	 */
	private String getText(final MMenu menuModel) {
		final String text = menuModel.getLocalizedLabel();
		if (text == null || text.length() == 0) {
			return NO_LABEL;
		}
		return text;
	}

	/**
	 * Process an individual item, something related to an individual action.
	 * 
	 * @param itemModel   the model of the item to add
	 * @param menuManager the menu-manager to use
	 */
	private void processDirectItem(final MDirectMenuItem itemModel, final MenuManager menuManager) {
		// check if already added
		final IContributionItem check = getContribution(itemModel);
		// An item that already has a contribution is not added again.
		if (check != null) {
			return;
		}

		// Create and initialize the contribution item
		itemModel.setRenderer(this);

		final IEclipseContext context = getContext(itemModel);
		final DirectContributionItem ci = ContextInjectionFactory.make(DirectContributionItem.class, context);

		ci.setModel(itemModel);
		ci.setVisible(itemModel.isVisible());

		addToManager(menuManager, itemModel, ci);
		linkModelToContribution(itemModel, ci);
	}

	/**
	 * Process a markupt-item.
	 * 
	 * @param menuManager the menu-manager to use
	 * @param itemModel   the model-representation
	 */
	private void processSeparator(final MenuManager menuManager, final MMenuSeparator itemModel) {

		final IContributionItem check = getContribution(itemModel);
		if (check != null) {
			return;
		}
		itemModel.setRenderer(this);

		// separator?
		Object o = null;
		// A visible separator without the group-marker tag becomes a Separator. Otherwise it
		// becomes a GroupMarker only if it has an id, and is dropped if it has none.
		if (!itemModel.getTags().contains("org.eclipse.jface.action.GroupMarker.GroupMarker(String)")
				&& itemModel.isVisible()) {
			o = new Separator();
			((Separator) o).setId(itemModel.getElementId());
		} else if (itemModel.getElementId() != null) {
			o = new GroupMarker(itemModel.getElementId());
		}
		if (o == null) {
			return;
		}
		addToManager(menuManager, itemModel, (IContributionItem) o);
		linkModelToContribution(itemModel, (IContributionItem) o);

		return;

	}

	private void addToManager(final MenuManager parentManager, final MMenuElement model,
			final IContributionItem menuManager) {
		final MElementContainer<MUIElement> parent = model.getParent();
		if (parent == null) {
			parentManager.add(menuManager);
		} else {

			// Keeps the model order where possible; when the index lies past the manager's size,
			// or the model is missing from its parent, the item is appended instead.
			final int index = parent.getChildren().indexOf(model);

			if (index <= parentManager.getSize() && index != -1) {
				parentManager.insert(index, menuManager);
			} else {
				parentManager.add(menuManager);
			}
		}
	}

	/**
	 * Register ourselves once instantiated.
	 * 
	 * @param context to access other components
	 */
	@PostConstruct
	public void initSWC(final IEclipseContext context) {
		// Must be matched by the unsubscribe in contextDisposedSWC, or the handler outlives the
		// renderer.
		eventBroker.subscribe(UIEvents.UILabel.TOPIC_ALL, labelUpdater);
		// made available in the context so that menu-adjustments based on
		// user-privileges can reach this renderer
		context.set(SWCMenuManagerRenderer.class, this);
	}

	@PreDestroy
	public void contextDisposedSWC() {
		eventBroker.unsubscribe(labelUpdater);
	}

	/**
	 * Arrange dynamically any security-related elements on the menu. To be invoked
	 * when listener is added or user changes.
	 * 
	 * @param userAdmin the {@link UserAdmin}
	 */
	public void adjust(final UserAdmin userAdmin) {
		// Buttons whose menu's permission fails are disposed for good; a later call cannot bring
		// them back. Menus without an IMenuElement stay visible.
		if (menuBar != null) {
			for (final Control menu : menuBar.getChildren()) {
				if (menu instanceof Button) {
					final MMenu model = controlToModel.get(menu);
					final IMenuElement menuElement = (IMenuElement) model.getTransientData()
							.get(IMenuElement.class.getName());
					if (menuElement == null) {
						// not security right attached
						continue;
					}

					// rights available?
					if (!PermissionsHelper.checkPermission(userAdmin, menuElement.getPermission())) {
						menu.dispose();
					}

				}
			}
			// Relayout closes the gaps left by disposed buttons.
			menuBar.layout();
		}
	}

}
