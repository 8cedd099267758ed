package ch.ethz.id.sws.swc.security;

import java.util.Locale;

/**
 * The constants
 *
 */
public final class Constants {

    /**
     * The LDAP base for the authentication.
     */
    public static final String LDAP_BASE = "ou=users,ou=nethz,ou=id,ou=auth,o=ethz,c=ch";

    /**
     * Default locale, fixed to English rather than taken from the platform default.
     */
    public static final Locale DFT_LANGUAGE = Locale.ENGLISH;

    /**
     * Private constructor for utility class.
     */
    private Constants() {
    }

}
