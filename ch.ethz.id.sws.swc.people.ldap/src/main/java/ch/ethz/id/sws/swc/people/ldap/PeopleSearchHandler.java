/*
 * Command handler that opens the people lookup dialog on the active shell; the dialog's return
 * code and selected person are not read here.
 */
package ch.ethz.id.sws.swc.people.ldap;

import ch.ethz.id.sws.swc.people.ldap.dialog.PeopleLookup;
import ch.ethz.id.sws.swc.services.ISWCHandler;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the people lookup dialog.
 * 
 */
public class PeopleSearchHandler implements ISWCHandler {

	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell, MessageRegistry messageRegistry) {
		// Uses the constructor without filters, so no extra LDAP filters are added to the search.
		final Dialog dialog = new PeopleLookup(shell, messageRegistry);
		dialog.open();
	}

	@CanExecute
	public boolean canExecute() {
		return true;
	}
}
