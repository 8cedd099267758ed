/*
 * Reads the current user from the HTTP session behind the RAP UI session, where a "subject"
 * attribute holds a JAAS Subject or an EthUserPrincipal. The name getters fall back to a
 * placeholder constant when nothing usable is found. getUser maps the login name to a UserAdmin
 * role and creates that role on first use.
 */
package ch.ethz.id.sws.swc.core.util;

import ch.ethz.id.sws.swc.security.EthUserPrincipal;

import java.security.Principal;
import java.util.Set;

import javax.security.auth.Subject;
import javax.servlet.http.HttpSession;

import org.eclipse.rap.rwt.RWT;
import org.osgi.service.useradmin.Role;
import org.osgi.service.useradmin.UserAdmin;

public final class UISessionHelper
{
    /**
     * Returned whenever no name is found; getUser compares against it to detect that case.
     */
    private static final String NO_NAME = "???"; //$NON-NLS-1$

    private UISessionHelper()
    {
    }

    /**
     * Only a Subject attribute yields a name here: the first principal the iterator returns,
     * whatever its type.
     */
    public static String getUserName()
    {
        Object subjectObj = RWT.getUISession().getHttpSession().getAttribute("subject"); //$NON-NLS-1$
        if (subjectObj == null) return NO_NAME;

        if (subjectObj instanceof Subject)
        {
            Subject subject = (Subject) subjectObj;

            Set<Principal> principals = subject.getPrincipals();

            // TODO pick the right principal
            return principals.size() > 0 ? principals.iterator()
                    .next()
                    .getName() : NO_NAME;
        }
        else
        {
            return NO_NAME;
        }
    }

    /**
     * Unlike getUserName, this handles a missing session and only returns EthUserPrincipal user
     * names, taken either from a Subject's first principal or from the attribute itself.
     */
    public static String getLoginName()
    {
        HttpSession session = RWT.getUISession().getHttpSession();
        if (session == null) return NO_NAME;

        Object subject = session.getAttribute("subject"); //$NON-NLS-1$
        if (subject instanceof Subject)
        {
            Subject user = (Subject) subject;
            Set<Principal> principals = user.getPrincipals();
            if (principals.isEmpty()) return NO_NAME;

            // TODO pick the right principal
            Principal principal = principals.iterator().next();
            if (principal instanceof EthUserPrincipal)
            {
                return ((EthUserPrincipal) principal).getUserName();
            }
        }
        if (subject instanceof EthUserPrincipal)
        {
            return ((EthUserPrincipal) subject).getUserName();
        }

        return NO_NAME;
    }

    /**
     * Returns null when no login name is known; otherwise returns the USER role with that name,
     * creating it if absent.
     */
    public static Role getUser(UserAdmin userAdmin)
    {
        String userName = getLoginName();
        if (NO_NAME.equals(userName)) return null;

        Role user = userAdmin.getRole(userName);
        if (user == null) user = userAdmin.createRole(userName, Role.USER);
        return user;
    }

}
