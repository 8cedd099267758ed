/*
 * Wraps the optional UserServiceConfiguration given at activation and answers every setting with a
 * fallback when it is absent. The fallbacks are false for flags, "initusers" for the initial path,
 * DFT_FILTER for the lookup filter and all role types for the roles.
 */
package ch.ethz.id.sws.swc.users.scr;

import ch.ethz.id.sws.swc.services.IAuthorizationGroup;
import ch.ethz.id.sws.swc.users.model.Role;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(service = ConfigHandler.class, immediate = true)
public class ConfigHandler {

    /**
     * getLookupFilters returns this only when no configuration is present. A configured but empty
     * filter list yields an empty string instead.
     */
    private static final String DFT_FILTER = "(mail=*@users.example)";

    private Optional<UserServiceConfiguration> configuration;

    @Activate
    public void activate(UserServiceConfiguration configuration) {
        // A null configuration is stored as an empty Optional, so the getters use their fallbacks.
        this.configuration = Optional.ofNullable(configuration);
    }

    public Optional<UserServiceConfiguration> getConfiguration() {
        return configuration;
    }

    public boolean getMailFld() {
        return configuration.map((c) -> c.getMailFld()).orElse(false);
    }

    public boolean getPeopleLookup() {
        return configuration.map((c) -> c.getPeopleLookup()).orElse(false);
    }

    public List<Role.Type> getRoles() {
        if (!configuration.isPresent()) {
            // all roles ...
            return Arrays.asList(Role.Type.values());
        }
        UserServiceConfiguration config = configuration.get();
        // With a configuration the list starts with User, adds each enabled optional type in order
        // and ends with Admin. With only user1 and user3 set this gives User, User1, User3, Admin.
        // Without a configuration, all values come in enum order.
        List<Role.Type> roles = new ArrayList<>(Role.Type.values().length);
        roles.add(Role.Type.User);
        addedChecked(roles, Role.Type.User1, config.getUser1());
        addedChecked(roles, Role.Type.User2, config.getUser2());
        addedChecked(roles, Role.Type.User3, config.getUser3());
        roles.add(Role.Type.Admin);
        return roles;
    }

    /**
     * Returns whether the system is configured to handle multi-client users
     */
    public boolean isMultiClient() {
        return configuration.map((c) -> c.isMultiClient()).orElse(false);
    }

    public boolean isDeputyEnabled() {
        return configuration.map((c) -> c.isDeputyEnabled()).orElse(false);
    }

    public String getInitialPath() {
        return configuration.map((c) -> c.initialPath()).orElse("initusers");
    }

    /**
     * Retrieves the filters configured for the people lookup
     */
    public String getLookupFilters() {
        return configuration.map((c) -> {
            String[] filters = c.getLookupFilters();

            if (filters.length == 0) {
                return "";
            }

            // One filter becomes a single mail clause, and several are joined in an LDAP-style OR.
            // For example, a and b give (|(mail=a)(mail=b)).
            if (filters.length == 1) {
                return String.format("(mail=%s)", filters[0]);
            }

            StringBuilder filterString = new StringBuilder("(|");
            for (String filter : filters) {
                filterString.append(String.format("(mail=%s)", filter));
            }
            return filterString.append(')').toString();
        }).orElse(DFT_FILTER);
    }

    /**
     * getRoles calls this with a flag already read from the configuration. addChecked below takes
     * a predicate instead and adds nothing when the configuration is absent.
     */
    private void addedChecked(List<Role.Type> roles, Role.Type role, boolean addUser) {
        if (addUser) {
            roles.add(role);
        }
    }

    protected void addChecked(List<IAuthorizationGroup> groups, IAuthorizationGroup group,
            Predicate<UserServiceConfiguration> add) {
        if (configuration.isPresent() && add.test(configuration.get())) {
            groups.add(group);
        }
    }

}
