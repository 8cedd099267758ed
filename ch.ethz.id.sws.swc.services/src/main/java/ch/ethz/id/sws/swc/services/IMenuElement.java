package ch.ethz.id.sws.swc.services;

import java.util.List;

/**
 * Common label and permission data for menu entries and submenus.
 */
public interface IMenuElement {
	
	String getLabel();
	
	/**
	 * Checked together with hasSubMenu, which states whether nested items exist.
	 */
	List<IMenuItem> getSubMenu();
	
	boolean hasSubMenu();
	
	/** The permissions an user must have for that item to be added in to the menu. 
	 * Leave empty () if no restriction exists. */
	public String getPermission();

}
