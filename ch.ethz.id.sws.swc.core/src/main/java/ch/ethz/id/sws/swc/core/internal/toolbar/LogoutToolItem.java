/*
 * Builds a logout push button for the tool bar and carries out the logout it triggers. A click
 * calls doLogout, which clears the exit confirmation message and ends the JAAS login context when
 * a login bundle is present. It then has the browser navigate to the logout URL through a short
 * JavaScript timeout. The target is the configured logout URL or, when none is set, a URL rebuilt
 * from the current request.
 */
package ch.ethz.id.sws.swc.core.internal.toolbar;

import ch.ethz.id.sws.swc.core.Constants;
import ch.ethz.id.sws.swc.core.internal.msg.MessageRegistry;
import ch.ethz.id.sws.swc.core.internal.services.LoginBundleManager;
import ch.ethz.id.sws.swc.core.internal.services.SWCConfigHandler;

import java.text.MessageFormat;

import javax.security.auth.login.LoginException;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.client.service.ExitConfirmation;
import org.eclipse.rap.rwt.client.service.JavaScriptExecutor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("restriction")
public class LogoutToolItem {

    private static final Logger LOG = LoggerFactory.getLogger(LogoutToolItem.class);

    /**
     * The %s receives the target URL, and the redirect of the parent window is deferred by one
     * millisecond.
     */
    private static final String LOGOUT_TMPL = "setTimeout('parent.window.location.href = \"%s\";',1)";

    public static Button createLogout(Composite toolBar, final SWCConfigHandler configuration, MessageRegistry messagesRegistry, @Optional LoginBundleManager loginBundleManager) {
        final Button logout = new Button(toolBar, SWT.PUSH);
        // The button text is supplied through the registry from the message field rather than set
        // directly.
        messagesRegistry.register(logout::setText, msg -> msg.LogoutToolItem_lblLogout);
        logout.setLayoutData(GridDataFactory.fillDefaults().hint(80, Constants.TOOL_ITEM_HEIGHT).create());
        logout.setData(RWT.CUSTOM_VARIANT, "swc_logout");
        logout.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                doLogout(configuration, loginBundleManager);
            }
        });
        return logout;
    }

    public static void doLogout(final SWCConfigHandler configuration, LoginBundleManager loginBundleManager) {
        ExitConfirmation ec = RWT.getClient().getService(ExitConfirmation.class);
        // A null message turns off the browser's leave-page prompt, which would otherwise
        // interrupt the redirect below.
        ec.setMessage(null);
        //
        // end the jaas context
        //
        if (loginBundleManager != null && loginBundleManager.getLoginBundle().isPresent()) {
            // A LoginException is only logged, so the browser is still redirected.
            try {
                loginBundleManager.getLoginBundle().get().createContext().logout();
            } catch (LoginException exc) {
                LOG.error("Unable to call logout()!", exc);
            }
        }
        //
        // redirect the browser to the logout URL
        //
        JavaScriptExecutor executor = RWT.getClient().getService(JavaScriptExecutor.class);
        executor.execute(String.format(LOGOUT_TMPL, getUrl(configuration)));
    }

    private static String getUrl(final SWCConfigHandler configuration) {
        String logoutUrl = configuration.getLogoutUrl();
        if (logoutUrl != null && !logoutUrl.isEmpty()) {
            return logoutUrl;
        } else {
            return MessageFormat.format("{0}://{1}:{2}{3}",
                    RWT.getRequest().getScheme(), RWT.getRequest().getLocalName(),
                    Integer.toString(RWT.getRequest().getLocalPort()), RWT.getRequest().getRequestURI());
        }
    }
}
