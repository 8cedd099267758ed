package ch.ethz.id.sws.swc.services;

/**
 * Pairs a machine permission name with text readers can understand.
 */
public interface IPermissionEntry {

	/** machine permission string */
	public String getPermissionName();
	
	/** user readable permission description */
	public String getPermissionDescription();
	
}
