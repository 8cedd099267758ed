/*
 * Rebuilds the first part stack with the hook id so that its parts follow the order of
 * UseCaseRegistry's part configurations, each shown only when the user holds its permission. In
 * deputy mode the user mapping part is hidden as well, and the first visible part is activated.
 */
package ch.ethz.id.sws.swc.core.lifecycle;

import ch.ethz.id.sws.swc.core.internal.services.UseCaseRegistry;
import ch.ethz.id.sws.swc.core.util.PermissionsHelper;
import ch.ethz.id.sws.swc.services.IPartConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MStackElement;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.osgi.service.useradmin.UserAdmin;

public class PartRenderer {

  private static final String USER_MAPPING_PART_ID = "ch.ethz.id.sws.swc.users.part";
  private final EModelService modelService;
  private final MApplication application;

  /**
   * Constructor
   * @param modelService
   * @param application
   */
  public PartRenderer(EModelService modelService, MApplication application) {
    super();
    this.modelService = modelService;
    this.application = application;
  }

  
  public void render(UserAdmin userAdmin, EPartService partService, boolean isDeputy) {
    final List<MPartStack> partStacks = modelService.findElements(application, "ch.ethz.id.sws.swc.core.partstack.hook", MPartStack.class, null);
    
    if (partStacks != null && partStacks.size() != 0) {
      //TODO check if multiple entries?
      final List<MStackElement> parts = partStacks.get(0).getChildren();
      // Maps element ids to parts before the children list is changed, so configured parts can
      // still be found after clearing; a repeated id keeps the last part.
      final Map<String, MStackElement> registry = new HashMap<>(parts.size());

      for (MStackElement pl : parts) 
        registry.put(pl.getElementId(), pl);

      if (isDeputy) {
        for (MStackElement pl : parts) 
          pl.setVisible(false);
      } else {
        // Without deputy mode, parts that no configuration names are dropped from the stack; in
        // deputy mode they stay but are hidden.
        parts.clear();
      }
      
      for (IPartConfiguration config : UseCaseRegistry.INSTANCE.getPartConfigurations()) {
        // Configurations whose part id is not in the stack are skipped.
        final MStackElement pl = registry.get(config.getPartId());
        if (pl != null) {
          parts.add(pl);
          pl.setVisible(
              PermissionsHelper.checkPermission(userAdmin, config.getPermission())
              && (!isDeputy || !USER_MAPPING_PART_ID.equals(pl.getElementId()))
              );
        }
      }
      
      // Activates the first visible part in stack order; the cast needs that element to be an
      // MPart.
      if (isDeputy) {
        for (MStackElement pl : parts) 
          if (pl.isVisible()) {
            partService.activate((MPart) pl, true);
            break;
          }
      }
        
    }
    
  }
}
