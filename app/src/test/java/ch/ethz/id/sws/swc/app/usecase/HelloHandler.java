package ch.ethz.id.sws.swc.app.usecase;

import ch.ethz.id.sws.swc.services.ISWCHandler;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/** The handler of the test use case's menu item (test bundle, see Activator). */
public class HelloHandler implements ISWCHandler {

	@Execute
	public void execute(@Named("activeShell") Shell shell) {
		MessageDialog.openInformation(shell, "Test case", "Hello");
	}
}
