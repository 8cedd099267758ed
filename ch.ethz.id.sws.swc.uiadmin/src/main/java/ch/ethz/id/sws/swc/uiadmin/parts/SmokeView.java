/*
 * Modal dialog that lists Java and operating-system system properties in a two-column grid, one
 * label and one read-only text field per row. Its labels and title come from the Messages object
 * passed in, and its button bar holds only a cancel button. PermissionsPart opens it from its
 * environment button.
 */
package ch.ethz.id.sws.swc.uiadmin.parts;

import ch.ethz.id.sws.swc.uiadmin.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SmokeView extends Dialog {

	private static final long serialVersionUID = 3426281004749287666L;

	private final Messages messages;
	
	/**
	 * The messages field must be set here because createDialogArea and configureShell read it when
	 * the dialog is opened.
	 */
	protected SmokeView(Shell parentShell, Messages messages) {
		super(parentShell);
		this.messages = messages;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite composite = (Composite)super.createDialogArea(parent);
		// Two columns, so each createLblInfo call fills exactly one row: label on the left, value
		// on the right.
		composite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).margins(7, 5).create());
		
		// Java Info
		createLblInfo(composite, messages.SmokeView_vendor, System.getProperty("java.vendor"));
		createLblInfo(composite, messages.SmokeView_version_java, System.getProperty("java.version"));
		createLblInfo(composite, messages.SmokeView_version_vm, System.getProperty("java.vm.version"));
		createLblInfo(composite, messages.SmokeView_version_runtime, System.getProperty("java.runtime.version"));
		createLblInfo(composite, messages.SmokeView_home_java, System.getProperty("java.home"));
		createLblInfo(composite, messages.SmokeView_path_class, System.getProperty("java.class.path"));
		createLblInfo(composite, messages.SmokeView_path_library, System.getProperty("java.library.path"));
		
		// System Info
		createLblInfo(composite, messages.SmokeView_os, System.getProperty("os.name"));
		// This is the directory against which PermissionsPart resolves the exported
		// permissions.json.
		createLblInfo(composite, messages.SmokeView_dir_working, System.getProperty("user.dir"));
		// This property is missing on newer Java versions; the field then stays empty.
		createLblInfo(composite, messages.SmokeView_dir_endorsed, System.getProperty("java.endorsed.dirs"));
		
		return composite;
	}
	
	/**
	 * Adds a right-aligned label and a read-only text field that grabs horizontal space, so long
	 * paths get the remaining width.
	 */
	private void createLblInfo(Composite composite, String label, String info) {
		Label lbl = new Label(composite, SWT.NONE);
		lbl.setLayoutData(GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).create());
		lbl.setText(label);

		Text txt = new Text(composite, SWT.BORDER);
		txt.setEditable(false);
		txt.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		// A property that is not set comes back as null. It is shown as an empty field, since SWT
		// rejects a null text.
		txt.setText(info == null ? "" : info);
	}

	@Override
	protected Point getInitialSize() {
		// Fixed initial size in pixels, 650 wide and 500 high, instead of one computed from the
		// content.
		return new Point(650, 500);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The window title comes from the same Messages object as the labels.
		newShell.setText(messages.SmokeView_title);
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// only a cancel button
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.get().CANCEL_LABEL, false);
	}
}
