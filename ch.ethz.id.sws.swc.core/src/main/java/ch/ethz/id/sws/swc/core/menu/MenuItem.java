package ch.ethz.id.sws.swc.core.menu;

import ch.ethz.id.sws.swc.services.IMenuItem;
import ch.ethz.id.sws.swc.services.IPermissionEntry;
import ch.ethz.id.sws.swc.services.ISWCHandler;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.osgi.framework.FrameworkUtil;

/**
 * IMenuItem (read only) adapter implementation 
 *
 */
public class MenuItem implements IMenuItem {

  private final String label;
  private final int position;

  /**
   * Empty until setHandler finds a bundle for the handler class.
   */
  private Optional<String> bundleName = Optional.empty();
  private String handlerName = "";
  
  private IPermissionEntry permission;

  /**
   * Creates a new MenuItem with the given label and position 0
   * @param label to display in the UI
   */
  public MenuItem(String label) {
    this(label, 0);
  }

  /**
   * Creates a new MenuItem with the given label.
   * @param label to display in the UI
   * @param position in the menu for this entry.
   */
  public MenuItem(String label, int position) {
    super();
    this.label = label;
    this.position = position;
  }
  
  @Override
  public String getLabel() {
    return label;
  }

  @Override
  public List<IMenuItem> getSubMenu() {
    return Collections.emptyList();
  }

  @Override
  public boolean hasSubMenu() {
    return false;
  }

  @Override
  public String getPermission() {
    // No permission set is reported as an empty permission name.
    return permission == null ? "" : permission.getPermissionName();
  }
  
  /**
   * Sets a @{@link IPermissionEntry}
   * @param permission PermissionEntry to use
   * @return this instance to be able to chain calls
   */
  public MenuItem setPermission(IPermissionEntry permission) {
    this.permission = permission;
    return this;
  }

  @Override
  public int getPosition() {
    return position;
  }
  
  /**
   * This implementation always returns empty.
   */
  public Optional<String> getTag() {
    return Optional.empty();
  }

  /**
   * Sets the handler and bundle name for this MenuItem.
   * Where the handler is a class implementing the @{@link ISWCHandler} interface.
   * 
   * @param handlerClass Class to extract the the information about where to call the handler
   * @return this instance of menu item belonging to the handler.
   */
  public MenuItem setHandler(Class<? extends ISWCHandler> handlerClass) {
    // A class not loaded from an OSGi bundle leaves the bundle name unchanged, while the handler
    // name is always set.
    Optional.ofNullable(FrameworkUtil.getBundle(handlerClass))
      .ifPresent(c -> this.bundleName = Optional.of(c.getSymbolicName()));
    this.handlerName = handlerClass.getName();
    return this;
  }
  
  @Override
  public Optional<String> getBundleName() {
    // Without a bundle of its own, an item with children takes the first child's bundle and caches
    // it, so later child changes do not update it.
    if (!bundleName.isPresent() && hasSubMenu()) {
      bundleName = getSubMenu().get(0).getBundleName();
    }
    
    return bundleName;
  }

  @Override
  public String getHandlerName() {
    return handlerName;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // The bundle name, possibly filled lazily by getBundleName, changes the hash, so set handlers
    // before storing items in hash collections.
    result = prime * result + ((!bundleName.isPresent()) ? 0 : bundleName.get().hashCode());
    result = prime * result + ((handlerName == null) ? 0 : handlerName.hashCode());
    result = prime * result + ((label == null) ? 0 : label.hashCode());
    result = prime * result + ((permission == null) ? 0 : permission.hashCode());
    result = prime * result + position;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    MenuItem other = (MenuItem) obj;
    if (!bundleName.isPresent()) {
      if (other.bundleName.isPresent())
        return false;
    } else if (!bundleName.equals(other.bundleName))
      return false;
    if (handlerName == null) {
      if (other.handlerName != null)
        return false;
    } else if (!handlerName.equals(other.handlerName))
      return false;
    if (label == null) {
      if (other.label != null)
        return false;
    } else if (!label.equals(other.label))
      return false;
    if (permission == null) {
      if (other.permission != null)
        return false;
    } else if (!permission.equals(other.permission))
      return false;
    if (position != other.position)
      return false;
    return true;
  }

  

}
