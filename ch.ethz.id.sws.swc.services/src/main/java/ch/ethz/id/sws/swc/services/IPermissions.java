/*
 * Exposes an array of permission entries, each a machine name with a readable description.
 */
package ch.ethz.id.sws.swc.services;

public interface IPermissions {

	public IPermissionEntry[] getPermissions();
	
}
