/*
 * Rebuilds the main window's menu bar from the use case registry while keeping the help menu last.
 * It finds the main window by id, takes any help menu out of the bar, appends each menu the
 * registry's factories produce for the given user admin, then puts help back at the end.
 */
package ch.ethz.id.sws.swc.core.lifecycle;

import ch.ethz.id.sws.swc.core.internal.menu.MenuFactory;
import ch.ethz.id.sws.swc.core.internal.services.UseCaseRegistry;

import java.util.List;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuElement;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.osgi.service.useradmin.UserAdmin;

public class MenuRenderer {
	private final EModelService modelService;
	private final MApplication application;

	public MenuRenderer(EModelService modelService,
			MApplication application) {
		this.modelService = modelService;
		this.application = application;
	}

	public void render(UserAdmin userAdmin) {
		
		// retrieve the main menu
		List<MTrimmedWindow> list = modelService.findElements(
				application,
				"ch.ethz.id.sws.swc.core.window.main",
				MTrimmedWindow.class, null);
		// Expects at least one window with this id; an empty list throws here.
		MTrimmedWindow main = list.get(0);
		List<MMenuElement> mainMenu = main.getMainMenu().getChildren();		

		// remove the help menu temporarily
		MMenuElement helpMenu = null;
		for (MMenuElement menuElement : mainMenu) {
			if ("help".equals(menuElement.getElementId())) {
				helpMenu = menuElement;
				break;
			}
		}
		mainMenu.remove(helpMenu);
		
		// add the main menus from the use case registry
		for (MenuFactory menuFactory:UseCaseRegistry.INSTANCE.getMenus()){
			// A factory may return no menu, and then nothing is added for it.
			MMenu newMenu = menuFactory.createMenu(modelService, userAdmin).orElse(null);
			if (newMenu!=null){
				mainMenu.add(newMenu);
			}
		}
		
		// re-add the help menu
		if (helpMenu != null) {
			// Appending after the registry menus keeps help as the last entry.
			mainMenu.add(helpMenu);
		}
	}
}
