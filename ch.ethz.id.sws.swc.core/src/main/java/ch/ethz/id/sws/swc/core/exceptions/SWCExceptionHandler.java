/*
 * Shows a modal error dialog whose title and message come from chained setters or, when unset,
 * from a locale-dependent resource bundle. Each handler draws a random UUID at construction, which
 * the dialog shows in a read-only text field so the user can copy it. Call the setters first and
 * show() last, because show() reads the fields at that moment.
 */
package ch.ethz.id.sws.swc.core.exceptions;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.UUID;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Class for creating an exception dialog, that can either be shown exiting logic or in event listeners.
 * A handler is created as following:
 * 
 * <pre>new SWCExceptionHandler().{@link #setErrTitle(String)}.{@link #show()};</pre>
 * 
 * This handler gives an UUID, that can be associated with the very same Exception that is thrown.
 * The UUID identifies this handler, which identifies the Dialog.
 */
public class SWCExceptionHandler {
	private Shell shell;
	private String title;
	private String errMessage;
	private final String uniqueErrorId;
	/**
	 * Initialised when the object is built, so a handler can only be created while an RWT UI
	 * session is available.
	 */
	private final ResourceBundle messages = getMessages();

	private ResourceBundle getMessages() {
		// The locale comes from a UI session attribute and falls back to English when that
		// attribute is unset.
		Locale locale = (Locale) RWT.getUISession().getAttribute("id.sws.swc.core.locale");
		if (locale == null)
			locale = Locale.ENGLISH;

		return ResourceBundle.getBundle("MessagesBundle", locale);
	}

	public SWCExceptionHandler() {
		// A new random id is drawn for every handler, so two handlers never share the id they
		// display.
		uniqueErrorId = UUID.randomUUID().toString();
	}

	public String getErrUUID() {
		return uniqueErrorId;
	}

	/**
	 * Each setter returns this so that calls can be chained before show().
	 */
	public SWCExceptionHandler setShell(Shell shell) {
		this.shell = shell;
		return this;
	}

	public SWCExceptionHandler setErrTitle(String title) {
		this.title = title;
		return this;
	}

	public SWCExceptionHandler setErrMsg(String errMessage) {
		this.errMessage = errMessage;
		return this;
	}

	public SWCExceptionHandler show() {
		// Every null field is replaced by a default: the display's active shell, or the bundle's
		// title or message; the id line is built with the bundle's pattern.
		final ErrorDlg dialog = new ErrorDlg(
			shell == null ? Display.getCurrent().getActiveShell() : shell,
			title == null ? messages.getString("ExceptionHandler_title") : title,
			errMessage == null ? messages.getString("ExceptionHandler_message") : errMessage,
			String.format(messages.getString("ExceptionHandler_uuid"), getErrUUID()));

		// The dialog opens on the shell chosen above.
		dialog.open();
		return this;
	}

	/**
	 * Reuses InputDialog so that the id appears in a text field the user can select and copy but
	 * not edit.
	 */
	private static class ErrorDlg extends InputDialog {
		private static final long serialVersionUID = 1L;
		private final String readOnly;

		protected ErrorDlg(Shell parentShell, String dialogTitle, String dialogMessage, String readOnly) {
			super(parentShell, dialogTitle, dialogMessage, readOnly, null);
			this.readOnly = readOnly;
		}

		@Override
		protected int getInputTextStyle() {
			return SWT.READ_ONLY;
		}

		/**
		 * Creates only an OK button and then puts the formatted id line into the text field.
		 */
		@Override
		protected void createButtonsForButtonBar(final Composite parent) {
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.get().OK_LABEL, true);
			getText().setText(readOnly);
		}
	}
}
