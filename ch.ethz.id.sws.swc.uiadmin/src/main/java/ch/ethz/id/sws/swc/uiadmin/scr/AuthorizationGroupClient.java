/*
 * Keeps the authorization groups published by every bound IAuthorizationGroups container and makes
 * sure the UserAdmin service holds a group role for each group's name. Either reference may bind
 * first: setUserAdmin creates roles for groups already collected, and setIAuthorizationGroups
 * creates them at once only when UserAdmin is present. Unbinding a container drops its groups from
 * the list but leaves their roles in UserAdmin. getGroups hands callers a fresh list with SU first
 * and the rest in position order.
 */
package ch.ethz.id.sws.swc.uiadmin.scr;

import ch.ethz.id.sws.swc.core.util.UserAdminHelper;
import ch.ethz.id.sws.swc.services.IAuthorizationGroup;
import ch.ethz.id.sws.swc.services.IAuthorizationGroups;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.useradmin.Role;
import org.osgi.service.useradmin.UserAdmin;

@Component(service = AuthorizationGroupClient.class)
public class AuthorizationGroupClient {
	
	private UserAdmin userAdmin;
	/**
	 * Copy-on-write because dynamic container binds and unbinds can run while getGroups iterates
	 * or sorts.
	 */
	private final List<IAuthorizationGroup> groups = new CopyOnWriteArrayList<>();
	
	
	@Reference(cardinality =ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	public void setUserAdmin(UserAdmin userAdmin) {
		this.userAdmin = userAdmin;
		// Creates the roles for groups that arrived before UserAdmin was bound.
		if (!groups.isEmpty()) {
			for (IAuthorizationGroup group : groups) {
				this.createChecked(group.getName(), userAdmin);
			}
		}
	}
	
	public void unsetUserAdmin(UserAdmin userAdmin) {
		this.userAdmin = null;
	}
	
	
	@Reference(cardinality =ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
	public void setIAuthorizationGroups(IAuthorizationGroups groupContainer) {
		for (IAuthorizationGroup group : groupContainer.getGroups()) {
			// Without UserAdmin the group is only stored, and setUserAdmin creates its role later.
			if (this.userAdmin != null) {
				this.createChecked(group.getName(), userAdmin);
			}
			this.groups.add(group);
		}
	}
	
	public void unsetIAuthorizationGroups(IAuthorizationGroups groupContainer) {
		for (IAuthorizationGroup group : groupContainer.getGroups()) {
			this.groups.remove(group);
		}
	}
	
	public List<IAuthorizationGroup> getGroups() {
		List<IAuthorizationGroup> out = new ArrayList<>(this.groups.size() + 1);
		out.add(UserAdminHelper.SU); // SU is always the first entry
		// Sorts the shared list in place by ascending position, e.g. positions 3 and 1 give SU,
		// group 1, group 3.
		Collections.sort(this.groups, new Comparator<IAuthorizationGroup>() {
			@Override
			public int compare(IAuthorizationGroup o1, IAuthorizationGroup o2) {
				return o1.getPosition() - o2.getPosition();
			}
		});
		for (IAuthorizationGroup group : groups) {
			out.add(group);
		}
		return out;
	}
	
	/**
	 * Creates a group role only when no role of that name exists, so repeated binds never
	 * duplicate roles.
	 */
	private void createChecked(String name, UserAdmin userAdmin) {
		Role group = userAdmin.getRole(name);
		if (group == null) {
			userAdmin.createRole(name, Role.GROUP);
		}
	}
	
}
