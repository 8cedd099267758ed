package ch.ethz.id.sws.swc.security.auth.shibboleth;

import ch.ethz.id.sws.swc.security.Constants;
import ch.ethz.id.sws.swc.security.EthUserPrincipal;
import ch.ethz.id.sws.swc.security.auth.AbstractLoginModule;
import ch.ethz.id.sws.swc.security.internal.service.LdapConfigHelper;

import java.util.Hashtable;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchResult;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.rap.rwt.RWT;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Login module that takes the npid from the Shibboleth headers and loads the user from LDAP.
 */
public class ShibbolethLdapLoginModule extends AbstractLoginModule {

    /**
     * Headers are tried in this order and the first non-empty one wins.
     */
    private static final String[] SHIB_NPID_HEADERS = { "uniqueID", "Shib-SwissEP-UniqueID" };
    private static final Logger LOG = LoggerFactory.getLogger(ShibbolethLdapLoginModule.class);

    @Override
    protected boolean doLogin() throws LoginException {
        try {
            final HttpServletRequest req = RWT.getRequest();
            String npid = null;
            // If no header is set, npid ends up holding the last header's value, which is null or
            // empty, and login fails.
            for (String headerName : SHIB_NPID_HEADERS) {
                npid = req.getHeader(headerName);
                if (isNotEmpty(npid)) {
                    final String[] tokens = npid.split("@");
                    npid = tokens[0];
                    break;
                }
            }
            boolean success;
            if (isNotEmpty(npid)) {
                success = loadUser(npid);
            } else {
                success = false;
            }
            return success;
        } catch (final NamingException exc) {
            LOG.error(exc.getLocalizedMessage(), exc);
            final LoginException loginException = new LoginException();
            loginException.initCause(exc);
            throw loginException;
        }
    }

    /**
     * Whitespace-only strings count as not empty; only null and empty are rejected.
     */
    private boolean isNotEmpty(String str) {
        final boolean result;
        if (str == null || str.isEmpty()) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Searches by npid and, on the first match, stores a principal built from gecos, persid and
     * cn. A missing attribute fails the login as a directory error.
     */
    protected boolean loadUser(String npid) throws NamingException {
        final Hashtable<String, String> env = LdapConfigHelper.INSTANCE.getLdapConfig();

        // Create the initial context
        final DirContext dirContext = new InitialDirContext(env);

        // Now retrieve the user name
        // First build the needed filter
        final Attributes matchAttrs = new BasicAttributes(true);
        // Strips the leading zeros, e.g. "000123" becomes "123"; the principal still keeps the
        // unstripped npid.
        matchAttrs.put(new BasicAttribute("nPID", npid.replaceFirst("^0+", "")));

        NamingEnumeration<SearchResult> answer = null;
        boolean success = false;
        try {
            answer = dirContext.search(Constants.LDAP_BASE, matchAttrs);
            // Only the first match is used; any further results are ignored.
            if (answer.hasMoreElements()) {
                success = true;
                final SearchResult result = answer.nextElement();
                final Attributes attributes = result.getAttributes();
                if (attributes.get("gecos") == null || attributes.get("persid") == null || attributes.get("cn") == null) {
                    throw new NamingException("Unable to retrieve the values of 'gecos', 'persid' and 'cn' from ldap!");
                }
                final String name = attributes.get("gecos").get().toString();
                final String persid = attributes.get("persid").get().toString();
                final String userName = attributes.get("cn").get().toString();

                this.userPrincipal = new EthUserPrincipal(name, npid, persid, userName);
            }
        } finally {
            // Closes the search and the context on every path, so no connection is left open.
            if (answer != null) {
                answer.close();
            }
            dirContext.close();
        }
        return success;
    }

}
