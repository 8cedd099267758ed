/*
 * Base class for JAAS login modules. initialize stores the subject, callback handler, shared state
 * and options for subclasses, login delegates to the subclass's doLogin and returns its result,
 * and commit adds userPrincipal to the subject's principals. abort and logout only log and return
 * true, so neither resets userPrincipal. initialize must run before commit, which dereferences
 * subject.
 */
package ch.ethz.id.sws.swc.security.auth;

import ch.ethz.id.sws.swc.security.EthUserPrincipal;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation for any login module.
 */
public abstract class AbstractLoginModule implements LoginModule {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractLoginModule.class);
    
    /**
     * Transient keeps these references out of serialized form; they are filled only by initialize.
     */
    protected transient Subject subject;
    protected transient CallbackHandler callbackHandler;
    protected transient Map<String, ?> sharedState;
    protected transient Map<String, ?> options;
    
    /**
     * Set by doLogin in subclasses only on a successful lookup; stays null after a failed login.
     */
    public EthUserPrincipal userPrincipal;

    @Override
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String, ?> options) {
        if (LOG.isDebugEnabled()) {
            // Built only when debug logging is on, so the concatenation costs nothing otherwise.
            LOG.debug(new StringBuilder("initialize() called: ").append(subject).append(" ").append(callbackHandler).append(" ").append(sharedState).append(" ").append(options).toString());
        }
        this.subject = subject;
        this.callbackHandler = callbackHandler;
        this.options = options;
        this.sharedState = sharedState;
    }

    @Override
    public boolean login() throws LoginException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("login() called ...");
        }
        final boolean success = doLogin();
        if (LOG.isDebugEnabled()) {
            LOG.debug(new StringBuilder("success: ").append(success).toString());
        }
        return success;
    }

    /**
     * Must set userPrincipal before returning true, because commit adds it to the subject
     * unconditionally.
     */
    protected abstract boolean doLogin() throws LoginException;

    @Override
    public boolean commit() throws LoginException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("commit() called ...");
        }
        // The principal is added without checking login's result, so commit must follow only a
        // successful login.
        subject.getPrincipals().add(userPrincipal);
        return true;
    }

    @Override
    public boolean abort() throws LoginException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("abort() called ...");
        }
        return true;
    }

    @Override
    public boolean logout() throws LoginException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("logout() called ...");
        }
        // The principal added by commit is left in the subject.
        return true;
    }

}
