package ch.ethz.id.sws.swc.helper.plug.bundle.tests;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Drives SWT from the test thread: everything that touches widgets runs on the UI thread.
 */
final class Ui {

	private Ui() {
	}

	static <T> T sync(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Throwable> failure = new AtomicReference<>();
		Display.getDefault().syncExec(() -> {
			try {
				result.set(call.call());
			} catch (Exception | AssertionError exc) {
				failure.set(exc);
			}
		});
		// an assertion that fails on the UI thread fails the test too
		if (failure.get() instanceof AssertionError) {
			throw (AssertionError) failure.get();
		}
		if (failure.get() != null) {
			throw (Exception) failure.get();
		}
		return result.get();
	}

	/** Opens the new wizard the plug-in registers under the id, on the selection, as File > New does. */
	static WizardDialog openWizard(String id, IStructuredSelection selection) throws Exception {
		return sync(() -> {
			IWorkbench workbench = PlatformUI.getWorkbench();
			INewWizard wizard = (INewWizard) workbench.getNewWizardRegistry().findWizard(id).createWizard();
			wizard.init(workbench, selection);
			WizardDialog dialog = new WizardDialog(workbench.getWorkbenchWindows()[0].getShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			return dialog;
		});
	}

	static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> out = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				out.add(type.cast(child));
			}
			if (child instanceof Composite) {
				out.addAll(find((Composite) child, type));
			}
		}
		return out;
	}

	/** The dialog button of the given id (JFace keeps the id in the button's data). */
	static Button button(Shell shell, int id) {
		return find(shell, Button.class).stream().filter(b -> Integer.valueOf(id).equals(b.getData())).findFirst()
				.orElseThrow(() -> new AssertionError("no button " + id));
	}

	/** The check box or button with the text. */
	static Button button(Shell shell, String text) {
		return find(shell, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst()
				.orElseThrow(() -> new AssertionError("no button " + text));
	}

	/** Clicks a button the way SWT reports a click: a check box flips, then the listeners hear it. */
	static void press(Button button) {
		if ((button.getStyle() & SWT.CHECK) != 0) {
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Presses Finish; the wizard's work runs before this returns. */
	static void finish(WizardDialog dialog) throws Exception {
		sync(() -> {
			Button finish = button(dialog.getShell(), IDialogConstants.FINISH_ID);
			if (!finish.isEnabled()) {
				throw new AssertionError("Finish is disabled: " + dialog.getErrorMessage());
			}
			press(finish);
			return null;
		});
	}

	/** The first open shell of the title, waited for up to the given seconds. */
	static Shell waitForShell(String title, int seconds) throws Exception {
		for (int i = 0; i < seconds * 5; i++) {
			Shell shell = sync(() -> {
				for (Shell candidate : Display.getDefault().getShells()) {
					if (!candidate.isDisposed() && candidate.isVisible() && title.equals(candidate.getText())) {
						return candidate;
					}
				}
				return null;
			});
			if (shell != null) {
				return shell;
			}
			Thread.sleep(200);
		}
		throw new AssertionError("no dialog " + title + " came up");
	}

	static void close(Shell shell) throws Exception {
		sync(() -> {
			shell.close();
			return null;
		});
	}

	static boolean canFinish(WizardDialog dialog) throws Exception {
		return sync(() -> button(dialog.getShell(), IDialogConstants.FINISH_ID).isEnabled());
	}
}
