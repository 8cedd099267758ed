package ch.ethz.id.sws.swc.test.usecase;

import ch.ethz.id.sws.swc.core.exceptions.SWCExceptionHandler;
import ch.ethz.id.sws.swc.services.ISWCHandler;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

/** Menu handler of the test use case: shows the core's error dialog with its error id. */
public class ErrorHandler implements ISWCHandler {

	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
		new SWCExceptionHandler().setShell(shell).show();
	}
}
