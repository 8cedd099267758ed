package ch.ethz.id.sws.swc.core.menu;

import ch.ethz.id.sws.swc.services.IMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * MenuItem implementation for container in menus
 *
 */
public class MenuContainer extends MenuItem implements IMenuItem {

  /**
   * Returned directly by getSubMenu, so callers can change the children without add or remove.
   */
  private final List<IMenuItem> subMenu = new ArrayList<>();
  
  /**
   * Creates a new MenuContainer with the given label
   * @param label
   */
  public MenuContainer(String label) {
    super(label);
  }

  /**
   * Creates a new MenuContainer with the given label and position
   * @param label
   * @param position
   */
  public MenuContainer(String label, int position) {
    super(label, position);
  }

  /**
   * Adds a new subMenu entry
   * @param menuItem menu entry to add as child of this container.
   * @return this instance of MenuContainer to be able to chain calls
   */
  public MenuContainer add(IMenuItem menuItem) {
    this.subMenu.add(menuItem);
    return this;
  }

  /**
   * Removes a previous registered subMenu entry
   * @param menuItem
   * @return this instance of MenuContainer to be able to chain calls
   */
  public MenuContainer remove(IMenuItem menuItem) {
    // Removes only the first entry equal to the given item.
    this.subMenu.remove(menuItem);
    return this;
  }

  @Override
  public List<IMenuItem> getSubMenu() {
    return subMenu;
  }

  @Override
  public boolean hasSubMenu() {
    return !subMenu.isEmpty();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    // Children take part in hashCode and equals, so changing them while the container sits in a
    // hash set breaks lookup.
    result = prime * result + ((subMenu == null) ? 0 : subMenu.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    if (getClass() != obj.getClass())
      return false;
    MenuContainer other = (MenuContainer) obj;
    if (subMenu == null) {
      if (other.subMenu != null)
        return false;
    } else if (!subMenu.equals(other.subMenu))
      return false;
    return true;
  }
}
