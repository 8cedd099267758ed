/*
 * Creates the mapping-permission group and the SU group once UserAdmin is bound, and links the SU
 * group to the permission group. On activation and on each configuration change, the configured
 * names replace the SU group's members. LazyHandler holds whichever of UserAdmin and the names
 * comes first and applies the names once both are present.
 */
package ch.ethz.id.sws.swc.uiadmin.scr;

import ch.ethz.id.sws.swc.core.util.UserAdminHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.useradmin.Role;
import org.osgi.service.useradmin.UserAdmin;

/**
 * Injects users from the configuration in to the SU group.
 * 
 * Initially the authorization group of SUs is seeded with the
 * names specified in config file.
 *
 */
@Component(
		immediate = true,
		service = SUConfigHandler.class,
		configurationPid = SUConfigHandler.CONFIG_PID)
public class SUConfigHandler {
	
	protected static final String CONFIG_PID = "ethz.swc.authorization.su";
	
	/**
	 * Key whose value lists the SU names, either as a string array or as a single value.
	 */
	private static final String KEY_SU = CONFIG_PID + ".names";

	private UserAdmin userAdmin;
	private final LazyHandler lazyHandler = new LazyHandler();
	
	@Activate
	@Modified
	private void updated(Map<String, String> values) {
		// A null map leaves the current SU members untouched.
		if (values != null) {
			this.lazyHandler.setSuNames(this.getNamesSU(values), UserAdminHelper.SU.getName());
		}
	}
	
	private Collection<String> getNamesSU(Map<String, String> values) {
		Collection<String> out = new ArrayList<>(15);
		// A string array gives one entry per element; any other value, including the default for a
		// missing key, becomes a single entry via toString.
		Object value = values.getOrDefault(KEY_SU, "");
		if (value instanceof String[]) {
			for (String suName : (String[]) value) {
				out.add(suName);
			}
			return out;
		}
		out.add(value.toString());
		return out;
	}
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY)
	public void setUserAdmin(UserAdmin userAdmin) {
		this.userAdmin = userAdmin;
		// Both groups are created before the link, so addMemberToGroup finds existing roles.
		String actionGroupName = this.createChecked(Permissions.PN_MAP_PERMISSIONS.getPermissionName(), this.userAdmin);
		String groupName = this.createChecked(UserAdminHelper.SU.getName(), this.userAdmin);
		UserAdminHelper.addMemberToGroup(this.userAdmin, actionGroupName, groupName);
		// Handed over last so that a filled SU group is applied only after it has been created
		// above.
		this.lazyHandler.setUserAdmin(userAdmin);
	}
	
	public void unsetUserAdmin(UserAdmin userAdmin) {
		this.userAdmin = null;
	}
	
	private String createChecked(String name, UserAdmin userAdmin) {
		Role group = userAdmin.getRole(name);
		if (group == null) {
			userAdmin.createRole(name, Role.GROUP);
		}
		return name;
	}
	
	
	
	/*
	 * Fills the SU group with the configured users, depending
	 * on the availability of admin service and names of users.
	 * Need this because we cannot rely on the order
	 * of configuring both SU names and user admin service.
	 */
	private static class LazyHandler {

		private UserAdmin userAdmin;
		private Collection<String> suNames;
		/**
		 * Starts empty so that initialized stays false until setSuNames has supplied a group name.
		 */
		private String suGroupName = "";

		protected void setUserAdmin(UserAdmin userAdmin) {
			this.userAdmin = userAdmin;
			if (this.initialized()) {
				this.executeChecked();
			}
		}

		protected void setSuNames(Collection<String> suNames, String suGroupName) {
			this.suNames = suNames;
			this.suGroupName = suGroupName;
			if (this.initialized()) {
				this.executeChecked();
			}
		}

		private boolean initialized() {
			// Ready only when UserAdmin is set and a non-empty SU group name has been supplied.
			if (this.userAdmin != null && !this.suGroupName.isEmpty()) {
				return true;
			}
			return false;
		}

		private void executeChecked() {
			// Clears the group first, so a changed configuration replaces the members rather than
			// adding to them.
			UserAdminHelper.removeMembersFromGroup(this.userAdmin, this.suGroupName);
			for (String userName : this.suNames) {
				UserAdminHelper.addMemberToGroup(this.userAdmin, this.suGroupName, userName);
			}
		}
	}
}
