/*
 * Manages OSGi UserAdmin group membership by name. It puts users into groups, links groups to
 * permission groups, and answers whether a group belongs to a permission. Names are resolved with
 * getRole on every call. A user name that does not resolve is created as a USER role first, so add
 * and remove return false only when the group name is not a Group. A permission is a Group whose
 * basic members are other groups. getMemberChecker copies those member names once, so later checks
 * do not query UserAdmin again.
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

/**
 * Helper class for UserAdmin helper functions.
 * <p>
 * If a user does not exist yet when it is added to or removed from a group,
 * it is created beforehand.
 */
public final class UserAdminHelper {
    /**
     * Built through createAuthorizationGroup, so it prints as "SU" and reports position -1.
     */
    public static final IAuthorizationGroup SU = createAuthorizationGroup("SU", -1);
    
    private UserAdminHelper() {
        // prevent instantiation of utility class
    }

    public static boolean addMemberToGroup(UserAdmin userAdmin, String groupName, String userName) {
        Role user = getUser(userName, userAdmin);
        if(user == null)
            return false;
        Role memberGroup = userAdmin.getRole(groupName);
        if(memberGroup instanceof Group) {
            ((Group)memberGroup).addMember(user);
            return true;
        }
        return false;
    }

    /**
     * Returns whatever role already has that name, even if it is a Group, and creates a USER role
     * only when getRole returns null. A null result from createRole is passed on, and both callers
     * then return false.
     */
    private static Role getUser(String userName, UserAdmin userAdmin) {
        Role user = userAdmin.getRole(userName);
        if(user == null) {
            user = userAdmin.createRole(userName, Role.USER);  // creates user
        }
        return user;
    }

    /**
     * Creates the user role when it is missing, even though the call only removes a membership.
     */
    public static boolean removeMemberFromGroup(UserAdmin userAdmin, String groupName, String userName) {
        Role user = getUser(userName, userAdmin);
        if(user == null)
            return false;
        Role memberGroup = userAdmin.getRole(groupName);
        if(memberGroup instanceof Group) {
            ((Group)memberGroup).removeMember(user);
            return true;
        }
        return false;
    }

    /**
     * Returns false both when the name is not a Group and when getMembers returns null, which OSGi
     * does for a group with no basic members. An empty group therefore reports false, not true.
     */
    public static boolean removeMembersFromGroup(UserAdmin userAdmin, String groupName) {
        Role memberGroup = userAdmin.getRole(groupName);
        if(!(memberGroup instanceof Group))
            return false;
        // Only basic members are removed; required members of the group stay in place.
        Role[] members = ((Group)memberGroup).getMembers();
        if(members == null)
            return false;
        for(Role member : members) {
            ((Group)memberGroup).removeMember(member);
        }
        return true;
    }

    /**
     * The anonymous instance captures name and position unchanged; toString gives the name, so
     * logging an authorization group shows only its name.
     */
    public static IAuthorizationGroup createAuthorizationGroup(String name, int position) {
        return new IAuthorizationGroup() {

            @Override
            public String getName() {
                return name;
            }

            @Override
            public int getPosition() {
                return position;
            }

            @Override
            public String toString() {
                return getName();
            }

        };
    }

    /**
     * Adds the group as a basic member of the permission group and returns Group.addMember's
     * result, so adding an existing member yields false.
     */
    public static boolean mapGroupToPermission(UserAdmin userAdmin, String groupName, String permissionName) {
        Role actionGroup = userAdmin.getRole(permissionName);
        if(actionGroup instanceof Group) {
            return ((Group)actionGroup).addMember(userAdmin.getRole(groupName));
        }
        return false;
    }

    public static boolean removeGroupFromPermission(UserAdmin userAdmin, String groupName, String permissionName) {
        Role actionGroup = userAdmin.getRole(permissionName);
        if(actionGroup instanceof Group) {
            return ((Group)actionGroup).removeMember(userAdmin.getRole(groupName));
        }
        return false;
    }

    /**
     * A permission name that is not a Group yields a checker over an empty array, for which check
     * always returns false.
     */
    public static MemberChecker getMemberChecker(UserAdmin userAdmin, String permissionName) {
        Role actionGroup = userAdmin.getRole(permissionName);
        if(actionGroup instanceof Group) {
            return new MemberChecker(((Group)actionGroup).getMembers());
        }
        return new MemberChecker(new Role[0]);
    }

    public static final class MemberChecker {

        private Collection<String> groupNames;

        /**
         * A null array, as getMembers returns for a group without basic members, becomes an empty
         * list.
         */
        private MemberChecker(Role[] members) {
            if (members == null)
                groupNames = Collections.emptyList();
            else
                groupNames = Arrays
                        .stream(members)
                        .map(role -> role.getName())
                        .collect(Collectors.toList());
        }

        /**
         * Exact, case-sensitive match against the names captured at construction; later changes to
         * the permission group are not seen.
         */
        public boolean check(String groupName) {
            return groupNames.contains(groupName);
        }

    }

}
