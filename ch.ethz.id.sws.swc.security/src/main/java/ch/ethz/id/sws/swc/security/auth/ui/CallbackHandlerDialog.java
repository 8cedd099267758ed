/*
 * SWT dialog that collects login input for a JAAS login module's callbacks. createDialogArea walks
 * the callbacks in order: text outputs become labels across both columns, and name and password
 * callbacks become a prompt label with a text field. The fields map records each field in the same
 * order, and okPressed copies the entries into their callbacks before the dialog closes. Cancel
 * leaves the callbacks untouched.
 */
package ch.ethz.id.sws.swc.security.auth.ui;

import ch.ethz.id.sws.swc.security.msg.MessagesHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Login dialog for the callbacks of a login module: shows the text of each TextOutputCallback (hint
 * or error) and a field for each NameCallback and PasswordCallback; OK fills the callbacks.
 */
public class CallbackHandlerDialog extends Dialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept so that createDialogArea can build the rows later; okPressed fills these same callback
	 * objects, which the caller then reads.
	 */
	private final Callback[] callbacks;
	/**
	 * LinkedHashMap keeps the callbacks' order, and holds only name and password callbacks.
	 */
	private final Map<Callback, Text> fields = new LinkedHashMap<>();

	public CallbackHandlerDialog(Shell parentShell, Callback[] callbacks) {
		super(parentShell);
		this.callbacks = callbacks;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(MessagesHelper.INSTANCE.getMessages().CallbackHandlerDialog_lblLogin);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);
		// Two columns: a prompt label and its field on each row, while messages span both columns.
		composite.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
		for (final Callback callback : callbacks) {
			if (callback instanceof TextOutputCallback) {
				final TextOutputCallback output = (TextOutputCallback) callback;
				final Label message = new Label(composite, SWT.WRAP);
				message.setText(output.getMessage());
				// Only ERROR messages turn red; INFORMATION and WARNING keep the default color.
				if (output.getMessageType() == TextOutputCallback.ERROR) {
					message.setForeground(message.getDisplay().getSystemColor(SWT.COLOR_RED));
				}
				message.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, false).create());
			} else if (callback instanceof NameCallback) {
				// Callback types other than these three get no row, and okPressed never touches
				// them.
				addField(composite, callback, ((NameCallback) callback).getPrompt(), SWT.BORDER);
			} else if (callback instanceof PasswordCallback) {
				addField(composite, callback, ((PasswordCallback) callback).getPrompt(), SWT.BORDER | SWT.PASSWORD);
			}
		}
		return composite;
	}

	private void addField(Composite composite, Callback callback, String prompt, int style) {
		final Label label = new Label(composite, SWT.NONE);
		label.setText(prompt);
		final Text text = new Text(composite, style);
		text.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(200, SWT.DEFAULT).create());
		// The map is still empty only for the first field, so focus goes to the first prompt.
		if (fields.isEmpty()) {
			text.setFocus();
		}
		fields.put(callback, text);
	}

	@Override
	protected void okPressed() {
		fields.forEach((callback, text) -> {
			// The map holds nothing but name and password callbacks, so every non-name entry is a
			// PasswordCallback.
			if (callback instanceof NameCallback) {
				((NameCallback) callback).setName(text.getText());
			} else {
				((PasswordCallback) callback).setPassword(text.getText().toCharArray());
			}
		});
		super.okPressed();
	}

}
