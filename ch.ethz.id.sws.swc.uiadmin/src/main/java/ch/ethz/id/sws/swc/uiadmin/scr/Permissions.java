/*
 * Publishes the single permission of this bundle, which gates the permission-mapping part and gets
 * the SU group linked to it in SUConfigHandler.
 */
package ch.ethz.id.sws.swc.uiadmin.scr;

import ch.ethz.id.sws.swc.core.util.PermissionsHelper;
import ch.ethz.id.sws.swc.services.IPermissionEntry;
import ch.ethz.id.sws.swc.services.IPermissions;

import org.osgi.service.component.annotations.Component;

@Component(service = IPermissions.class)
public class Permissions implements IPermissions {

	/**
	 * Shared by UseCase and SUConfigHandler, so both refer to the same permission name.
	 */
	public static final IPermissionEntry PN_MAP_PERMISSIONS = PermissionsHelper.createPermission(
			"swc_map_permissions",
			"Manage mappings of user groups to permissions.", Permissions.class);


	@Override
	public IPermissionEntry[] getPermissions() {
		return new IPermissionEntry[] { PN_MAP_PERMISSIONS };
	}
}
