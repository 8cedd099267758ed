/*
 * Registers the SWCUserAdmin subclass as the UserAdmin service and, whenever a PreferencesService
 * is bound, applies the roles from the permissions JSON through ConfigReader.
 */
package ch.ethz.id.sws.swc.core.internal.services;

import ch.ethz.id.sws.swc.useradmin.admin.SWCUserAdmin;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.prefs.PreferencesService;
import org.osgi.service.useradmin.UserAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class managing the UserAdmin Permissions.
 */

@Component(
		service = { UserAdmin.class })
public class UserAdminImpl extends SWCUserAdmin {

	private static final Logger LOG = LoggerFactory.getLogger(UserAdminImpl.class);

	/**
	 * Constructor of UserAdminImpl
	 */
	public UserAdminImpl() throws Exception {
		super();
	}

	/**
	 * Setter for the mandatory {@link PreferencesService}; afterwards the
	 * permissions from the configuration file are applied.
	 */
	@Reference(
			cardinality = ReferenceCardinality.MANDATORY,
			policy = ReferencePolicy.DYNAMIC)
	@Override
	public final void setPreferences(PreferencesService preferences) {
		// The superclass receives the preferences before any role is created through this
		// instance.
		super.setPreferences(preferences);
		// Retrieve permission and properties from configuration file and apply
		// them to the Prefs
		try {
			// The role setup runs inside doPrivileged, so it uses this code's own protection
			// domain when a security manager is active; checked exceptions from it come back
			// wrapped in a PrivilegedActionException. The boolean returned by configurePermissions
			// is not used.
			AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
				public Object run() throws Exception {
					ConfigReader.configurePermissions(UserAdminImpl.this);
					return null;
				}
			});
		} catch (PrivilegedActionException exc) {
			// Only checked failures land here, and they are logged without rethrowing, so binding
			// still completes; runtime exceptions from the setup are not caught.
			LOG.error("Error occurred while mapping the permissions configured in 'permissions.json'!", exc);
		}
	}

	@Override
	public void unsetPreferences(PreferencesService preferences) {
		super.unsetPreferences(preferences);
	}

}
