/*
 * Keeps an insertion-ordered set of permission entries and makes sure each one exists as a GROUP
 * role in the UserAdmin. Permissions added before a UserAdmin is set are only stored, and get
 * their roles when setUserAdmin replays every stored entry; later additions create their role at
 * once.
 */
package ch.ethz.id.sws.swc.core.internal.services;

import ch.ethz.id.sws.swc.services.IPermissionEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.osgi.service.useradmin.Role;
import org.osgi.service.useradmin.UserAdmin;

/**
 * Keeps the declared permissions; each one is a group role in the {@link UserAdmin}, into which the
 * authorization groups are mapped.
 */
public class PermissionHelper {

	/**
	 * A synchronized set, because removePermission does not lock the helper; the LinkedHashSet
	 * drops duplicate entries and keeps insertion order.
	 */
	private final Set<IPermissionEntry> permissions = Collections.synchronizedSet(new LinkedHashSet<>());

	private UserAdmin userAdmin;

	public synchronized void setUserAdmin(final UserAdmin userAdmin) {
		this.userAdmin = userAdmin;
		getPermissions().forEach(this::createRole);
	}

	public synchronized void addPermission(final IPermissionEntry permission) {
		permissions.add(permission);
		createRole(permission);
	}

	/**
	 * Only forgets the entry; the role created for it stays in the UserAdmin.
	 */
	public void removePermission(final IPermissionEntry permission) {
		permissions.remove(permission);
	}

	public Collection<IPermissionEntry> getPermissions() {
		synchronized (permissions) {
			return new ArrayList<>(permissions);
		}
	}

	private void createRole(final IPermissionEntry permission) {
		// A role that already has the name, of any type, is left as it is, so replaying or
		// re-adding an entry creates nothing twice.
		if (userAdmin != null && userAdmin.getRole(permission.getPermissionName()) == null) {
			userAdmin.createRole(permission.getPermissionName(), Role.GROUP);
		}
	}
}
