/*
 * Hands out a MailPoller chosen by whether the injected JDBC handler is initialized. When it is, a
 * dynamic proxy routes every interface call through TransactionalWrapper around a new
 * MailPollerImpl; otherwise NoOpDBHelper is returned, whose inherited default methods do nothing.
 */
package ch.ethz.id.sws.swc.mail.service;

import ch.ethz.id.sws.swc.jpa.util.TransactionalWrapper;
import ch.ethz.id.sws.swc.mail.internal.service.MailPollerImpl;
import ch.ethz.id.sws.swc.mail.internal.service.NoOpDBHelper;

import java.lang.reflect.Proxy;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Factory component to setup the Mail Poller.
 */
@Component(
        service = MailDBHelperFactory.class,
        immediate = true)
public class MailDBHelperFactory {
    
    private JDBCDataHandler jdbcHandler;
    
    @Reference
    public void setJDBCDataHandler(JDBCDataHandler jdbcHandler) {
        this.jdbcHandler = jdbcHandler;
    }
    
    public void unsetJDBCDataHandler(JDBCDataHandler jdbcHandler) {
        this.jdbcHandler = null;
    }
    
    // factories
    
    public MailPoller createDBHelper() {
        // Every call builds a new MailPollerImpl and therefore a new entity manager; the handler
        // must be bound, since after unset this dereferences null and throws NullPointerException.
        return this.jdbcHandler.isInitialized()
            ? (MailPoller) Proxy.newProxyInstance(
                    MailPoller.class.getClassLoader(),
                    new Class<?>[] {MailPoller.class},
                    new TransactionalWrapper(new MailPollerImpl(this.jdbcHandler)))
            : new NoOpDBHelper();
    }

}
