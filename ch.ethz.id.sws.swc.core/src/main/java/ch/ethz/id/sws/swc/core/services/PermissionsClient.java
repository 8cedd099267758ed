/*
 * Collects permission entries from every registered IPermissions service into one
 * PermissionHelper, and passes the UserAdmin service to that same helper. Declarative Services
 * drives it. The mandatory UserAdmin reference must be bound before the component activates.
 * Permission containers can come and go at any time, and each bind or unbind adds or removes that
 * container's entries.
 */
package ch.ethz.id.sws.swc.core.services;

import ch.ethz.id.sws.swc.core.internal.services.PermissionHelper;
import ch.ethz.id.sws.swc.services.IPermissionEntry;
import ch.ethz.id.sws.swc.services.IPermissions;

import java.util.Collection;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.useradmin.UserAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Add permissions here
 * 
 *
 */
@Component(service = PermissionsClient.class)
public class PermissionsClient {

	private static final Logger LOG = LoggerFactory.getLogger(PermissionsClient.class);

	/**
	 * Created in the constructor and shared by every bind and unbind callback below.
	 */
	private final transient PermissionHelper permissionHelper;

	public PermissionsClient() {
		this.permissionHelper = new PermissionHelper();
	}

	@Reference(cardinality = ReferenceCardinality.MANDATORY)
	public void setUserAdmin(final UserAdmin userAdmin) {
		permissionHelper.setUserAdmin(userAdmin);
		LOG.debug("The OSGi user admin service is made available.");
	}

	public void unsetUserAdmin(final UserAdmin userAdmin) {
		// Clears the helper's reference rather than passing it the departing service.
		permissionHelper.setUserAdmin(null);
		LOG.debug("Removed the OSGi user admin service.");
	}

	@Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
	public void setPermissions(final IPermissions permissionContainer) {
		for (final IPermissionEntry permission : permissionContainer.getPermissions()) {
			permissionHelper.addPermission(permission);
		}
		LOG.debug("Added permission entries.");
	}

	/**
	 * Removes the added entries only if the container still returns them from getPermissions at
	 * unbind time.
	 */
	public void unsetPermissions(final IPermissions permissionContainer) {
		for (final IPermissionEntry permission : permissionContainer.getPermissions()) {
			permissionHelper.removePermission(permission);
		}
		LOG.debug("Removed permission entries.");
	}

	public Collection<IPermissionEntry> getPermissions() {
		return permissionHelper.getPermissions();
	}
}
