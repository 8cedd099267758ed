/*
 * Prompts for user name and password, then checks them against LDAP. doLogin sends a label, a name
 * field and a password field to the inherited callback handler, then passes the entered values to
 * checkUserWithLdap. That method finds the entry by cn, reads gecos, nPID and persid, and verifies
 * the password by binding as the entry's DN. On success it stores an EthUserPrincipal and runs
 * every after-login action. The errLabel field carries an error message from one attempt to the
 * next prompt.
 */
package ch.ethz.id.sws.swc.security.auth.ui;

import ch.ethz.id.sws.swc.security.Constants;
import ch.ethz.id.sws.swc.security.EthUserPrincipal;
import ch.ethz.id.sws.swc.security.auth.AbstractLoginModule;
import ch.ethz.id.sws.swc.security.internal.service.AfterLoginHelper;
import ch.ethz.id.sws.swc.security.internal.service.LdapConfigHelper;
import ch.ethz.id.sws.swc.security.msg.MessagesHelper;
import ch.ethz.id.sws.swc.services.IAfterLoginAction;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Optional;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchResult;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Login module that asks for user name and password and checks them against LDAP.
 */
public class LdapLoginModule extends AbstractLoginModule {

    private static final Logger LOG = LoggerFactory.getLogger(LdapLoginModule.class);

    /**
     * Null means the next prompt shows the hint; otherwise it holds the invalid-login or problem
     * message from the last attempt.
     */
    private TextOutputCallback errLabel;

    @Override
    protected boolean doLogin() throws LoginException {
        try {
            // The label goes first so the handler can show the previous error, or the hint, above
            // the fields.
            final Callback label = createLabel();
            final NameCallback nameCallback = new NameCallback(MessagesHelper.INSTANCE.getMessages().LdapLoginModule_lblUser);
            final PasswordCallback passwordCallback = new PasswordCallback(MessagesHelper.INSTANCE.getMessages().LdapLoginModule_lblPassword, false);
            this.callbackHandler.handle(new Callback[] { label, nameCallback, passwordCallback });

            final String username = nameCallback.getName();
            // A null password becomes "", which checkUserWithLdap then rejects as empty.
            String password = "";
            if (passwordCallback.getPassword() != null) {
                password = String.valueOf(passwordCallback.getPassword());
            }

            return checkUserWithLdap(username, password);
        } catch (IOException | UnsupportedCallbackException | NamingException exc) {
            LOG.error(exc.getLocalizedMessage(), exc);
            final LoginException loginException = new LoginException();
            loginException.initCause(exc);
            // Set after wrapping so the next prompt shows the generic problem message instead of
            // the invalid-login one.
            this.errLabel = new TextOutputCallback(TextOutputCallback.ERROR, MessagesHelper.INSTANCE.getMessages().LdapLoginModule_msgProblem);
            throw loginException;
        }
    }

    protected boolean checkUserWithLdap(String username, String password) throws NamingException {

        boolean success = false;
        // Clears any old error so a successful login leaves the hint for the next prompt.
        this.errLabel = null;

        final Hashtable<String, String> env = LdapConfigHelper.INSTANCE.getLdapConfig();

        final DirContext dirContext = new InitialDirContext(env);
        try {
            // Now retrieve the user name
            // First build the needed filter
            final Attributes matchAttrs = new BasicAttributes(true);
            // The attributes are case-insensitive, and the search matches entries whose cn equals
            // the entered name.
            matchAttrs.put(new BasicAttribute("cn", username));

            final NamingEnumeration<SearchResult> answer = dirContext.search(Constants.LDAP_BASE, matchAttrs);
            // Only the first match is used; with no match success stays false and the
            // invalid-login message is set below.
            if (answer.hasMoreElements()) {
                final SearchResult result = answer.nextElement();

                final Attributes attributes = result.getAttributes();
                final Attribute gecos = attributes.get("gecos");
                if (gecos == null) {
                    // This is thrown outside the inner try, so it reaches doLogin and becomes a
                    // LoginException with the problem message rather than the invalid-login one.
                    throw new NamingException("Unable to retrieve the value of 'gecos' from ldap!");
                }
                final String name = gecos.get().toString();
                // A missing nPID or persid is only logged, and "-1" is used so the login can
                // continue.
                final String npid = getChecked(attributes, "nPID", "-1");
                final String persid = getChecked(attributes, "persid", "-1");

                final String dn = result.getNameInNamespace();
                // user exists, now check that the password is valid
                try {
                    // an empty password would lead to an unauthenticated bind
                    if (password == null || password.isEmpty()) {
                        // Thrown inside the inner try, so it is caught below and counts as a wrong
                        // password, not a directory error.
                        throw new NamingException("Empty password");
                    }
                    // The shared configuration is copied so adding credentials leaves it
                    // unchanged. Creating the context binds as the DN, and a wrong password fails
                    // there with a NamingException. The context is closed at once because only the
                    // bind result matters.
                    final Hashtable<String, String> env2 = new Hashtable<>(env);
                    env2.put(Context.SECURITY_PRINCIPAL, dn);
                    env2.put(Context.SECURITY_CREDENTIALS, password);
                    final DirContext ctx = new InitialDirContext(env2);
                    ctx.close();

                    // The principal keeps the name the user typed, not a value read back from the
                    // entry.
                    this.userPrincipal = new EthUserPrincipal(name, npid, persid, username);

                    // execute all the actions
                    for (final IAfterLoginAction action : AfterLoginHelper.INSTANCE.getActions()) {
                        // A false result is only logged and does not fail the login.
                        if (!action.execute(username, Optional.empty(), Optional.empty())) {
                            LOG.error("Unable to execute the action '{}' after login!", action.getDescription());
                        }
                    }

                    success = true;
                } catch (javax.naming.NamingException exc) {
                    // Nothing to do
                }
            }
        } finally {
            dirContext.close();
        }
        // Covers no match, an empty password and a failed bind; exceptions thrown above skip this
        // line.
        if (!success) {
            this.errLabel = new TextOutputCallback(TextOutputCallback.ERROR, MessagesHelper.INSTANCE.getMessages().LdapLoginModule_msgInvalid);
        }
        return success;
    }

    /**
     * Returns the attribute's first value as a string, or dftValue when the attribute is absent.
     */
    private String getChecked(Attributes attributes, String name, String dftValue) throws NamingException {
        final String answer;

        final Attribute value = attributes.get(name);
        if (value == null) {
            LOG.error("Unable to retrieve the value of '{}' from ldap!", name);
            answer = dftValue;
        } else {
            answer = value.get().toString();
        }
        return answer;
    }

    private Callback createLabel() {
        // Shows the stored error when there is one, otherwise the informational hint.
        return this.errLabel == null ? new TextOutputCallback(TextOutputCallback.INFORMATION, MessagesHelper.INSTANCE.getMessages().LdapLoginModule_msgHint) : this.errLabel;
    }

}
