/*
 * Static helpers over the OSGi UserAdmin service add users to group roles, remove them, and link
 * groups into permission roles. Permissions are themselves Group roles whose members are groups.
 * getMemberChecker copies a permission's member names so later checks need no UserAdmin calls.
 * createAuthorizationGroup builds simple IAuthorizationGroup values, such as the SU constant.
 */
package ch.ethz.id.sws.swc.core.util;

import ch.ethz.id.sws.swc.services.IAuthorizationGroup;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

import org.osgi.service.useradmin.Group;
import org.osgi.service.useradmin.Role;
import org.osgi.service.useradmin.UserAdmin;

public final class UserAdminHelper
{
	
	public static final IAuthorizationGroup SU = createAuthorizationGroup("SU", -1);
    
    private UserAdminHelper()
    {
    }
    
    /**
     * The user role is created if missing, so it exists afterwards even when groupName is not a
     * Group. True is returned then too, with no membership added.
     */
    public static boolean addMemberToGroup(UserAdmin userAdmin, String groupName, String userName) {
    	Role user = getUser(userName, userAdmin);
    	if (user == null) return false;

    	Role member = userAdmin.getRole(groupName);
    	if (member instanceof Group) ((Group)member).addMember(user);
    	
    	return true;
    }
    
    /**
     * Looks up the role by name and creates a USER role when none exists.
     */
    private static Role getUser(String userName, UserAdmin userAdmin) {
    	Role user = userAdmin.getRole(userName);
    	if (user == null) user = userAdmin.createRole(userName, Role.USER);
    	return user;
    }
    
    /**
     * Also creates a missing user role, and returns true whether or not a member was removed.
     */
    public static boolean removeMemberFromGroup(UserAdmin userAdmin, String groupName, String userName) {
    	Role user = getUser(userName, userAdmin);
    	if (user == null) return false;

    	Role group = userAdmin.getRole(groupName);
    	if (group instanceof Group) ((Group)group).removeMember(user);
    	
    	return true;
    }
    
    /**
     * False when groupName is not a Group or getMembers returns null; otherwise every role in the
     * returned array is removed and true is returned.
     */
    public static boolean removeMembersFromGroup(UserAdmin userAdmin, String groupName) {

    	Role group = userAdmin.getRole(groupName);
    	if (!(group instanceof Group)) {
    		return false;
    	}

    	Role[] members = ((Group)group).getMembers();
    	if(members == null) {
    		return false;
    	}

    	for(Role member : members) {
    		((Group)group).removeMember(member);
    	}
    	
    	return true;
    }

    /**
     * toString returns the name, so string conversion shows the group's name.
     */
    public static IAuthorizationGroup createAuthorizationGroup(final String name, final int position) {
    	return new IAuthorizationGroup() {

			@Override
			public String getName() { return name; }

			public int getPosition() { return position; }

			@Override
			public String toString() { return getName(); }
    	};
    }
    
    /**
     * Returns Group.addMember's result, which is false if the group is already a member, or false
     * when permissionName is not a Group.
     */
    public static boolean mapGroupToPermission(UserAdmin userAdmin, String groupName, String permissionName) {
    	
    	Role permission = userAdmin.getRole(permissionName);
    	if(permission instanceof Group) {
    		return ((Group)permission).addMember(userAdmin.getRole(groupName));
    	}
    	
    	return false;
    }
    
    /**
     * Returns Group.removeMember's result, or false when permissionName is not a Group.
     */
    public static boolean removeGroupFromPermission(UserAdmin userAdmin, String groupName, String permissionName) {
    	
    	Role permission = userAdmin.getRole(permissionName);
    	if(permission instanceof Group) {
    		return ((Group)permission).removeMember(userAdmin.getRole(groupName));
    	}
    	
    	return false;
    }
    
    /**
     * Member names are copied now, so later changes to the permission are not seen; a missing
     * permission gives a checker that rejects every name.
     */
    public static MemberChecker getMemberChecker(UserAdmin userAdmin, String permissionName) {
    	
    	Role permission = userAdmin.getRole(permissionName);
    	if(permission instanceof Group) {
    		return new MemberChecker(((Group)permission).getMembers());
    	}
    	
    	return new MemberChecker(new Role[0]);
    }
    
    public static final class MemberChecker {
    	
    	private Collection<String> groupNames;
    	
    	/**
    	 * Group.getMembers returns null for a group without basic members, which becomes an empty
    	 * list here.
    	 */
    	private MemberChecker(Role[] members) {
    		if(members == null) 
    			groupNames = Collections.emptyList();
    		else
    			groupNames = Arrays.stream(members).map(r -> r.getName()).collect(Collectors.toList());
    	}
    	
    	/**
    	 * Exact, case-sensitive match against the copied member names.
    	 */
    	public boolean check(String groupName) {
    		return groupNames.contains(groupName);
    	}
    }

}
