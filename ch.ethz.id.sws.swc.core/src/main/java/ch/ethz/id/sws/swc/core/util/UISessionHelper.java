/*
 * Keeps the logged-in user's principal in the HTTP session of the current RAP UI session and reads
 * its details from there. setEthUserPrincipal must run first; until then each getter finds no
 * principal and returns its fallback: ??? for names, an empty Optional, or false. getUser turns
 * the login name into a UserAdmin role and creates a user role the first time a name is seen.
 */
package ch.ethz.id.sws.swc.core.util;

import ch.ethz.id.sws.swc.services.IMultiClientItem;
import ch.ethz.id.sws.swc.services.util.IEthUserPrincipal;

import java.security.Principal;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.rap.rwt.RWT;
import org.osgi.service.useradmin.Role;
import org.osgi.service.useradmin.UserAdmin;

/**
 * 
 * Helper class for UISession related tasks, like user DB access, getting some specific
 * info from user ({@link IEthUserPrincipal}) stored in the HTTP session ...etc...
 * 
 *
 */
public final class UISessionHelper {
    
    private final static String NO_NAME = "???";
    private final static String ATT_ETH_PRINCIPAL = "eth-user-principal";

    private UISessionHelper() {
    }
    
    /**
     * Sets the {@link IEthUserPrincipal} as session attribute
     * @param principals
     */
    public static void setEthUserPrincipal(Set<Principal> principals) {
        // Stores the first matching principal in the set's iteration order; if none matches, any
        // earlier attribute is left in place.
        for (Principal principal : principals) {
            if (principal instanceof IEthUserPrincipal) {
                RWT.getUISession().getHttpSession().setAttribute(ATT_ETH_PRINCIPAL, principal);
                return;
            }
        }
    }
    
    public static String getUserName() {
        return Optional.ofNullable(getValueChecked(Principal::getName, String.class)).orElse(NO_NAME);
    }
    
    public static String getLoginName() {
        return Optional.ofNullable(getValueChecked(IEthUserPrincipal::getUserName, String.class)).orElse(NO_NAME);
    }
    
    public static Optional<String> getPersid() {
        final String persid = getValueChecked(IEthUserPrincipal::getPersid, String.class);
        return (null != persid && !persid.isEmpty()) ? Optional.of(persid) : Optional.empty();
    }
    
    public static boolean isDeputy() {
        // A missing principal or a null flag counts as not deputy.
        return Boolean.TRUE.equals(getValueChecked(IEthUserPrincipal::isDeputy, Boolean.class));
    }
    
    public static Optional<String> getNpid() {
        final String npid = getValueChecked(IEthUserPrincipal::getNpid, String.class);
        return (null != npid && !npid.isEmpty()) ? Optional.of(npid) : Optional.empty();
    }
    
    public static Optional<IMultiClientItem> getClient() {
        final Optional<IMultiClientItem> client = getValueChecked(IEthUserPrincipal::getClient,
                Optional.class);
        // A missing principal and a null from the getter both yield an empty Optional.
        return (client == null) ? Optional.empty() : client;
    }
    
    /**
     * Returns null when the attribute is absent or is not the expected principal type; the type
     * argument only fixes T for the caller.
     */
    private static <T> T getValueChecked(Function<IEthUserPrincipal, T> getter, Class<T> type) {
        final Object principal = RWT.getUISession().getHttpSession().getAttribute(ATT_ETH_PRINCIPAL);
        if (principal instanceof IEthUserPrincipal) {
            return getter.apply((IEthUserPrincipal) principal);
        } 
        return null;
    }
        

    /**
     * Grab the authenticated (user) principal.
     */
    public static Optional<Role> getUser(UserAdmin userAdmin) {
        // grab logged-in user
        final String userName = getLoginName();
        // A login name that is literally ??? is treated the same as having no principal.
        if (NO_NAME.equals(userName)) {
            return Optional.empty(); // anonymous
        }
        Role user = userAdmin.getRole(userName);
        if (user == null) {
            // Unknown names get a new user role, so later lookups find it.
            user = userAdmin.createRole(userName, Role.USER);
        }
        return Optional.of(user);
    }
}
