package ch.ethz.id.sws.swc.security.auth.ui;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;

import org.eclipse.swt.widgets.Display;

/**
 * Callback handler that opens a dialog for the given callbacks.
 * <p> 
 * Encapsulates the actions of constructing a dialog with components based on
 * the specified callbacks. Used by {@link LdapLoginModule}.
 */
public class DialogCallbackHandler implements CallbackHandler {

	@Override
	public void handle(Callback[] callbacks) throws IOException {
		// Uses the default display, so this must run where that display's UI thread can open a
		// dialog.
		final Display display = Display.getDefault();
		final CallbackHandlerDialog dialog = new CallbackHandlerDialog(display.getActiveShell(), callbacks);
		// Blocking open makes handle return only after the user closes the dialog, so the
		// callbacks are filled when the caller reads them.
		dialog.setBlockOnOpen(true);
		dialog.open();
	}
}
