package ch.ethz.id.sws.swc.useradmin.admin;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.service.prefs.PreferencesService;
import org.osgi.service.useradmin.Authorization;
import org.osgi.service.useradmin.Role;
import org.osgi.service.useradmin.User;
import org.osgi.service.useradmin.UserAdmin;

/**
 * The {@link UserAdmin} of the application: roles, members and credentials are kept in the OSGi
 * {@link PreferencesService}. The work is handed on to Equinox's user admin.
 */
@SuppressWarnings("restriction")
public class SWCUserAdmin implements UserAdmin {

	private Store store;

	public SWCUserAdmin() throws Exception {
		super();
	}

	/**
	 * Opens the role store in the given preferences.
	 */
	public void setPreferences(final PreferencesService preferences) {
		try {
			store = new Store(preferences, FrameworkUtil.getBundle(SWCUserAdmin.class).getBundleContext());
		} catch (Exception exc) {
			throw new IllegalStateException("Unable to read the roles from the preferences.", exc);
		}
	}

	public void unsetPreferences(final PreferencesService preferences) {
		if (store != null) {
			store.close();
			store = null;
		}
	}

	@Override
	public Role createRole(final String name, final int type) {
		return store.createRole(name, type);
	}

	@Override
	public boolean removeRole(final String name) {
		return store.removeRole(name);
	}

	@Override
	public Role getRole(final String name) {
		return store.getRole(name);
	}

	@Override
	public Role[] getRoles(final String filter) throws InvalidSyntaxException {
		return store.getRoles(filter);
	}

	@Override
	public User getUser(final String key, final String value) {
		return store.getUser(key, value);
	}

	@Override
	public Authorization getAuthorization(final User user) {
		return store.getAuthorization(user);
	}

	private static final class Store extends org.eclipse.equinox.internal.useradmin.UserAdmin {

		Store(final PreferencesService preferences, final BundleContext context) throws Exception {
			super(preferences, context);
		}

		void close() {
			destroy();
		}
	}
}
