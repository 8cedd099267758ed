/*
 * Principal with a fixed name and a role list that starts empty; getRoles hands out the live list,
 * so callers add roles to it directly.
 */
package ch.ethz.id.sws.swc.security;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

/**
 * The principal container in the subject
 *
 */
public class UserPrincipal implements Principal {

    private final String name;
    private transient List<String> roles;

    public UserPrincipal(String name) {
        this.name = name;
        this.roles = new ArrayList<String>();
    }

    @Override
    public String getName() {
        return name;
    }

    public List<String> getRoles() {
        return roles;
    }
}
