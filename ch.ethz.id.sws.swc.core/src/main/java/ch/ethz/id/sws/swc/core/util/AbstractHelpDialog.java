/*
 * Base for help command handlers. The final @Execute method receives the active shell and the
 * UserAdmin service from the Eclipse context and forwards both to the subclass's executeHelp,
 * which can use openUrl or openDialog.
 */
package ch.ethz.id.sws.swc.core.util;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.client.service.UrlLauncher;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.useradmin.UserAdmin;

/**
 * Extend this abstract class and implement executeHelp, e.g. to open a url or
 * an information dialog.
 * 
 *
 */
public abstract class AbstractHelpDialog {

    @Execute
    public final void execute(@Named("activeShell") Shell shell,
            UserAdmin userAdmin) {
        executeHelp(shell, userAdmin);
    }

    protected abstract void executeHelp(Shell shell, UserAdmin userAdmin);

    protected void openUrl(String url) {
        // The launcher is the browser client's service, so the URL opens in the user's browser,
        // not on the server.
        UrlLauncher launcher = RWT.getClient().getService(UrlLauncher.class);
        launcher.openURL(url);
    }

    protected void openDialog(Shell shell, String dialogTitle, String text){
        MessageDialog.openInformation(shell, dialogTitle, text);
    }
}
