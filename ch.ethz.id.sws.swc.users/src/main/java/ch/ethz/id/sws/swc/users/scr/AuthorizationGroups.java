/*
 * Publishes the authorization groups: ADMIN and USER always, and USER1 to USER3 only when the
 * configuration enables them. The groups are static constants named after the Role.Type values,
 * and the referenced ConfigHandler decides which optional ones are listed.
 */
package ch.ethz.id.sws.swc.users.scr;

import ch.ethz.id.sws.swc.core.util.UserAdminHelper;
import ch.ethz.id.sws.swc.services.IAuthorizationGroup;
import ch.ethz.id.sws.swc.services.IAuthorizationGroups;
import ch.ethz.id.sws.swc.users.model.Role;

import java.util.ArrayList;
import java.util.List;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;

@Component(service = IAuthorizationGroups.class)
public class AuthorizationGroups implements IAuthorizationGroups {

    public static final IAuthorizationGroup ADMIN = UserAdminHelper.createAuthorizationGroup(Role.Type.Admin.name(), 1);
    public static final IAuthorizationGroup USER = UserAdminHelper.createAuthorizationGroup(Role.Type.User.name(), 2);
    public static final IAuthorizationGroup USER1 = UserAdminHelper.createAuthorizationGroup(Role.Type.User1.name(), 3);
    public static final IAuthorizationGroup USER2 = UserAdminHelper.createAuthorizationGroup(Role.Type.User2.name(), 4);
    public static final IAuthorizationGroup USER3 = UserAdminHelper.createAuthorizationGroup(Role.Type.User3.name(), 5);

    /**
     * The reference is mandatory, so it is set before getGroups can be called on the active
     * component.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY)
    private ConfigHandler configuration;


    @Override
    public List<IAuthorizationGroup> getGroups() {
        // Each call builds a fresh list in fixed order. Without a configuration addChecked adds
        // nothing, so the result is just ADMIN and USER. With only user2 enabled it is ADMIN,
        // USER, USER2.
        List<IAuthorizationGroup> groups = new ArrayList<>();
        groups.add(ADMIN);
        groups.add(USER);
        // add optional user roles
        configuration.addChecked(groups, USER1, (c) -> c.getUser1());
        configuration.addChecked(groups, USER2, (c) -> c.getUser2());
        configuration.addChecked(groups, USER3, (c) -> c.getUser3());
        return groups;
    }

}
