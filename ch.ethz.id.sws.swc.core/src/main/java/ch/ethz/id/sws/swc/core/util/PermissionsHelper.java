package ch.ethz.id.sws.swc.core.util;

import ch.ethz.id.sws.swc.services.IPermissionEntry;
import ch.ethz.id.sws.swc.services.IPermissions;

import java.util.Optional;

import org.osgi.framework.FrameworkUtil;
import org.osgi.service.useradmin.Authorization;
import org.osgi.service.useradmin.Role;
import org.osgi.service.useradmin.User;
import org.osgi.service.useradmin.UserAdmin;

/**
 * Helper class for qualifying a permission name and for checking (static) permission.
 * 
 */
public final class PermissionsHelper {
    
    private PermissionsHelper() {
    }
    
    /**
     * Use the qualified permission name for {@link UserAdmin}.
     * 
     * @param permissionProvider
     *        must not be <code>null</code>.
     * @param permissionName
     *        must not be <code>null</code>.
     * @return given permission name qualified with bundle name.
     */
    public static String getQualifiedPermissions(Class<? extends IPermissions> permissionProvider,
            String permissionName) {
                return String.format("%s/%s",
                        FrameworkUtil.getBundle(permissionProvider).getSymbolicName(),
                        permissionName);
    }
    
    /**
     * 
     * @param permissionProvider
     *        must not be <code>null</code>.
     * @param permissionId
     *        must not be <code>null</code>.
     * @param description
     *        must not be <code>null</code>.
     * @return {@link IPermissionEntry} with given parameters.
     */
    public static IPermissionEntry createPermission(final String permissionId,
            final String description, final Class<? extends IPermissions> permissionProvider) {
        return new IPermissionEntry() {
            
            @Override
            public String getPermissionName() {
                return PermissionsHelper.getQualifiedPermissions(permissionProvider, permissionId);
            }
            
            @Override
            public String getPermissionDescription() {
                return description;
            }

            @Override
            public int hashCode() {
                final int prime = 31;
                int result = 1;
                result = prime * result
                        + ((getPermissionDescription() == null) ? 0 : getPermissionDescription().hashCode());
                result = prime * result + ((getPermissionName() == null) ? 0 : getPermissionName().hashCode());
                return result;
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (obj == null) {
                    return false;
                }
                if (getClass() != obj.getClass()) {
                    return false;
                }
                IPermissionEntry other = (IPermissionEntry) obj;
                if (getPermissionDescription() == null) {
                    if (other.getPermissionDescription() != null) {
                        return false;
                    }
                } else if (!getPermissionDescription().equals(other.getPermissionDescription())) {
                    return false;
                }
                if (getPermissionName() == null) {
                    if (other.getPermissionName() != null) {
                        return false;
                    }
                } else if (!getPermissionName().equals(other.getPermissionName())) {
                    return false;
                }
                return true;
            }            
        };
    }
    
    /**
     * 
     * @param userAdmin
     *        must not be <code>null</code>.
     * @param permission
     *        must not be <code>null</code>.
     * @return <code>true</code>, if logged-in user has given permission, <code>false</code> otherwise.
     */
    public static boolean checkPermission(UserAdmin userAdmin, String permission) {
        final Optional<Role> user = UISessionHelper.getUser(userAdmin);
        if (!user.isPresent()) {
            return false;
        }
        Authorization authorization = userAdmin.getAuthorization((User) user.get());
        return checkPermission(permission, authorization);
    }
    
    /**
     * Checks whether the given {@link Authorization} has the given permission.
     * 
     * @param permission
     *        must not be <code>null</code>.
     * @param authorization
     *        may be <code>null</code>.
     * @return <code>true</code> if permission should be granted.
     */
    private static boolean checkPermission(String permission, Authorization authorization) {
        if (permission.isEmpty()) {
            return true;
        } else if (authorization == null) {
            return false;
        }
        return authorization.hasRole(permission);
    }
    
}
