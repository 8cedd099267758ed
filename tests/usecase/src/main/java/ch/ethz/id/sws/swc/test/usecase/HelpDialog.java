package ch.ethz.id.sws.swc.test.usecase;

import ch.ethz.id.sws.swc.core.util.AbstractHelpDialog;

import org.eclipse.swt.widgets.Shell;
import org.osgi.service.useradmin.UserAdmin;

/** What the Help item of the test use case runs: an information dialog. */
public class HelpDialog extends AbstractHelpDialog {

	@Override
	protected void executeHelp(Shell shell, UserAdmin userAdmin) {
		openDialog(shell, "Core calls", "Help of the test use case.");
	}
}
