/*
 * After a login, looks up the user in the bound user manager, or in one built from UserStore when
 * none is bound, and mirrors that user's roles into OSGi UserAdmin groups. A multi-client manager
 * leads to client groups: the user joins each of its client groups, and the role groups take those
 * client groups as members. Any other manager puts the user directly into one role group. Each
 * mapping first removes the memberships it manages and then adds the current ones. execute returns
 * false only when no UserAdmin is bound or loading users fails.
 */
package ch.ethz.id.sws.swc.users.scr;

import ch.ethz.id.sws.swc.core.util.UserAdminHelper;
import ch.ethz.id.sws.swc.services.IAfterLoginAction;
import ch.ethz.id.sws.swc.services.user.IClient;
import ch.ethz.id.sws.swc.services.user.IMultiClientUser;
import ch.ethz.id.sws.swc.services.user.IMultiClientUserManager;
import ch.ethz.id.sws.swc.services.user.IRole;
import ch.ethz.id.sws.swc.services.user.IUser;
import ch.ethz.id.sws.swc.services.user.IUserManager;
import ch.ethz.id.sws.swc.users.msg.MessageRegistry;
import ch.ethz.id.sws.swc.users.util.UserStore;

import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.useradmin.Role;
import org.osgi.service.useradmin.UserAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = IAfterLoginAction.class)
public class AfterLoginAction implements IAfterLoginAction {

    private static final Logger LOG = LoggerFactory.getLogger(AfterLoginAction.class);

    /**
     * This is injected into a declarative services component. execute reads it with
     * Optional.ofNullable, so a null value reaches UserStore as an empty Optional.
     */
    @Inject
    private MessageRegistry messageRegistry;

    private UserAdmin userAdmin;

    private IUserManager userManager;


    @Override
    public boolean execute(String userName, Optional<String> persId, Optional<String> clientId) {
        // unsetUserAdmin can clear this reference. Without UserAdmin no group can be changed, so
        // execute returns false.
        if (userAdmin == null) {
            return false;
        }
        try {

            // When no manager service is bound, the store is built from the users.csv data without
            // a configuration. The field is read once, as it may be unbound meanwhile.
            final IUserManager boundManager = userManager;
            IUserManager usrManager = boundManager == null
                    ? UserStore.createUserManager(Optional.ofNullable(messageRegistry), Optional.empty())
                    : boundManager;

            Optional<IUser> user = usrManager.findUser(userName, persId, clientId);
            if (user.isPresent()) {
                // The manager's type picks the mapping. mapMultiUser still falls back to the
                // simple mapping for a user that is not an IMultiClientUser.
                if (usrManager instanceof IMultiClientUserManager) {
                    mapMultiUser(user.get(), userName, (IMultiClientUserManager) usrManager);
                    return true;
                }
                mapSimple(user.get(), userName, usrManager.getRoles());
                return true;
            }
            // After this warning, execution falls through to the info log below and still returns
            // true.
            LOG.warn("No user found for name '{}' using store '{}'!", userName, usrManager.getClass().getName());
        } catch (IOException exc) {
            LOG.error("Unable to load the users from the CSV file!", exc);
            return false;
        }
        LOG.info(String.format("Unable to retrieve authorizations for \"%s\"! May be SU?", userName));
        return true;
    }

    /**
     * Removes the user from the group of every role the manager knows, then adds it to the user's
     * own role group. With roles Admin and User and a user whose role is User, the user ends up
     * only in User. A null role leaves the user in no role group.
     */
    private void mapSimple(IUser user, String userName, List<IRole> roles) {
        // remove all previous mapping, and add the user specific group (if any)
        for (IRole role : roles) {
            UserAdminHelper.removeMemberFromGroup(userAdmin, role.getName(), userName);
        }
        IRole role = user.getRole();
        if (role != null) {
            UserAdminHelper.addMemberToGroup(userAdmin, role.getName(), userName);
        }
    }

    private void mapMultiUser(IUser user, String userName, IMultiClientUserManager usrManager) {
        if (user instanceof IMultiClientUser) {

            // add all clients
            List<IClient> allClients = usrManager.getClients();
            for (IClient client : allClients) {
                // UserAdmin createRole returns null and changes nothing when a role of that name
                // already exists, so this only creates client groups that are missing.
                userAdmin.createRole(client.getName(), Role.GROUP);
            }

            // get all roles
            List<IRole> allRoles = usrManager.getRoles();
            // first remove from all possible clients
            for (IClient client : allClients) {
                String clientName = client.getName();
                // remove the client
                UserAdminHelper.removeMemberFromGroup(userAdmin, clientName, userName);
                // remove all roles
                for (IRole role : allRoles) {
                    // Roles are held by the client group, not by the user. The role links of each
                    // client group are cleared here and rebuilt below from this user's clients.
                    UserAdminHelper.removeMemberFromGroup(userAdmin, role.getName(), clientName);
                }
            }

            // then add to current
            Set<IClient> clients = ((IMultiClientUser) user).getClients();
            // Only the user's own clients are added back, each with the roles of that client.
            for (IClient client : clients) {
                String clientName = client.getName();
                // add the client
                UserAdminHelper.addMemberToGroup(userAdmin, clientName, userName);
                // add all roles
                Set<IRole> roles = client.getRoles();
                for (IRole role : roles) {
                    // The client group becomes a member of the role group, so the user gets the
                    // role through its client membership.
                    UserAdminHelper.addMemberToGroup(userAdmin, role.getName(), clientName);
                }
            }

            return;
        }
        // else fall back to simple mapping
        mapSimple(user, userName, usrManager.getRoles());
    }

    @Override
    public String getDescription() {
        return "Makes authenticated user a SWC user.";
    }


    /**
     * This is a mandatory reference. unsetUserAdmin clears the field, and execute checks for that.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY)
    public void setUserAdmin(UserAdmin userAdmin) {
        this.userAdmin = userAdmin;
    }

    public void unsetUserAdmin(UserAdmin userAdmin) {
        this.userAdmin = null;
    }


    /**
     * The reference is optional and dynamic, so the manager may be bound, replaced or unbound
     * while the component stays active.
     */
    @Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC)
    public void setUserManager(IUserManager userManager) {
        this.userManager = userManager;
    }

    public void unsetUserManager(IUserManager userManager) {
        // A replacement is bound before the old manager is unbound, so only the old one is cleared.
        if (this.userManager == userManager) {
            this.userManager = null;
        }
    }

}
