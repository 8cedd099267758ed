package ch.ethz.id.sws.rls.tests;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Drives SWT from the test thread: everything that touches widgets runs on the UI thread.
 */
final class Ui {

	private Ui() { }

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

	static void close(Shell shell) throws Exception {
		sync(() -> {
			shell.close();
			return null;
		});
	}

	/** The first open shell whose title the test accepts, waited for up to the given seconds. */
	static Shell waitForShell(Predicate<String> title, int seconds) throws Exception {
		for (int i = 0; i < seconds * 5; i++) {
			Shell shell = sync(() -> {
				for (Shell candidate : Display.getDefault().getShells()) {
					if (!candidate.isDisposed() && candidate.isVisible() && title.test(candidate.getText())) {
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
		throw new AssertionError("no dialog came up");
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

	/** Clicks a button the way SWT reports a click: a check box flips, then the listeners hear it. */
	static void press(Button button) {
		if ((button.getStyle() & SWT.CHECK) != 0) {
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** The texts a dialog shows, one per line. */
	static String texts(Shell shell) throws Exception {
		return sync(() -> find(shell, Control.class).stream()
			.map(c -> c instanceof Label ? ((Label) c).getText() : c instanceof Text ? ((Text) c).getText() : null)
			.filter(t -> t != null && !t.isEmpty()).collect(Collectors.joining("\n")));
	}
}
