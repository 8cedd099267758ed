package ch.ethz.id.sws.swc.useradmin.admin;

import java.util.Arrays;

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
		return store.createRole(key(name), type);
	}

	@Override
	public boolean removeRole(final String name) {
		return store.removeRole(key(name));
	}

	@Override
	public Role getRole(final String name) {
		return store.getRole(key(name));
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
		final Authorization authorization = store.getAuthorization(user);
		return new Authorization() {

			@Override
			public String getName() {
				return authorization.getName();
			}

			@Override
			public boolean hasRole(final String name) {
				return authorization.hasRole(key(name));
			}

			@Override
			public String[] getRoles() {
				final String[] roles = authorization.getRoles();
				return roles == null ? null : Arrays.stream(roles).map(SWCUserAdmin::name).toArray(String[]::new);
			}
		};
	}

	/**
	 * The name under which the store keeps a role: it keeps each role in a preferences node of that
	 * name, where a "/" (as in the permissions "&lt;bundle&gt;/&lt;name&gt;") would start a child node.
	 */
	private static String key(final String name) {
		return name == null ? null : name.replace("%", "%25").replace("/", "%2F");
	}

	private static String name(final String key) {
		return key.replace("%2F", "/").replace("%25", "%");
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
