/*
 * Immutable holder for one user's display name, npid, persid and user name, all set once in the
 * constructor and read back through getters for the IEthUserPrincipal contract.
 */
package ch.ethz.id.sws.swc.security;

import ch.ethz.id.sws.swc.services.util.IEthUserPrincipal;

/**
 * The principal container in the subject
 *
 */
public class EthUserPrincipal implements IEthUserPrincipal {

    private final String name;
    /**
     * The LDAP login module passes "-1" for npid and persid when the directory entry lacks them.
     */
    private final String npid;
    private final String persid;
    private final String userName;

    public EthUserPrincipal(String name, String npid, String persid, String userName) {
        this.name = name;
        this.npid = npid;
        this.persid = persid;
        this.userName = userName;
    }

    public String getName() {
        return name;
    }

    public String getNpid() {
        return npid;
    }

    public String getPersid() {
        return persid;
    }

    public String getUserName() {
        return userName;
    }
}
