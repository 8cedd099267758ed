/*
 * Defines the three permission entries of the user administration: create, manage and deputy. Each
 * is built once as a static constant through PermissionsHelper from a message key, a default text
 * and this class. The OSGi component publishes them through IPermissions, and UseCase refers to
 * the create and manage entries directly.
 */
package ch.ethz.id.sws.swc.users;

import ch.ethz.id.sws.swc.core.util.PermissionsHelper;
import ch.ethz.id.sws.swc.services.IPermissionEntry;
import ch.ethz.id.sws.swc.services.IPermissions;

import org.osgi.service.component.annotations.Component;

/**
 * Supported permissions.
 */
@Component
public class Permissions implements IPermissions
{
	/**
	 * Permission creating new users.
	 */
	public static final IPermissionEntry PERMISSION_CREATE = 
			PermissionsHelper.createPermission("SWCUserAdministration_msg_create", 
					"Create SWC user.", 
					Permissions.class);

	/**
	 * Permission managing existing users.
	 */
	public static final IPermissionEntry PERMISSION_MANAGE = 
			PermissionsHelper.createPermission("SWCUserAdministration_msg_manage",
					"Manage SWC users.",
					Permissions.class);

	/**
	 * Permission managing deputy information.
	 */
	public static final IPermissionEntry PERMISSION_DEPUTY = 
			PermissionsHelper.createPermission("SWCUserAdministration_msg_deputy",
					"Manage impersonisation.",
					Permissions.class);

	@Override
	public IPermissionEntry[] getPermissions()
	{
		// A new array is built on each call, so a caller that changes it does not alter what later
		// callers receive.
		return new IPermissionEntry[] { PERMISSION_CREATE, PERMISSION_MANAGE, PERMISSION_DEPUTY };
	}
}
