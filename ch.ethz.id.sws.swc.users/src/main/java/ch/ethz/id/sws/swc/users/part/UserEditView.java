/*
 * A dialog for editing one user. It builds labelled fields for user name, real name, an optional
 * mail field and role, and binds each field to the user's properties. It saves the user through
 * the user manager when closed with OK. Each field marked mandatory gets a required-field marker,
 * and the OK button is enabled only while every mandatory text is non-empty and every mandatory
 * viewer has a selection. Because the dialog area is built before the button bar, the mandatory
 * lists are already filled when their listeners are attached. Selecting OK also posts an element
 * change for the user through the event broker.
 */
package ch.ethz.id.sws.swc.users.part;

import ch.ethz.id.sws.swc.core.edit.support.SelectionProvider;
import ch.ethz.id.sws.swc.users.model.Role;
import ch.ethz.id.sws.swc.users.model.User;
import ch.ethz.id.sws.swc.users.model.UserManager;
import ch.ethz.id.sws.swc.users.msg.MessageRegistry;
import ch.ethz.id.sws.swc.users.msg.Messages;
import ch.ethz.id.sws.swc.users.scr.ConfigHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewersObservables;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class UserEditView extends Dialog {

	private static final long serialVersionUID = 1L;
	private Text txtUserName;
	private Text txtRealName;
	private Text txtMail;
	private ComboViewer selRole;
	/**
	 * Feeds the configured roles to the combo and supplies the converters between combo selection
	 * and Role for the binding. Role labels are resolved through the messages set just above.
	 */
	private final SelectionProvider<Role> providerRole;

	private final User user;
	private final Messages messages;
	/**
	 * Text fields that must be non-empty before OK is enabled. They are collected by makeMandatory
	 * while createView runs.
	 */
	private final List<Text> mandatory = new ArrayList<>(9);
	/**
	 * Viewers that must have a selection before OK is enabled.
	 */
	private final List<Viewer> mandatoryJF = new ArrayList<>(9);
	private final UserManager userManager;
	private final IEventBroker broker;
	private final ConfigHandler configuration;

	public UserEditView(Shell parent, User user, UserManager userManager, MessageRegistry messageRegistry,
			IEventBroker broker, ConfigHandler configuration) {
		super(parent);
		this.user = user;
		this.userManager = userManager;
		this.broker = broker;
		this.configuration = configuration;
		this.messages = messageRegistry.getMessages();
		this.providerRole = new SelectionProvider<>(configuration.getRoles(), sel -> sel.getLabel(messages));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);
		createView(composite);
		// The bindings observe the widgets created by createView, so they must be set up after it.
		initDataBindings();
		// A null user name marks a new user. For an existing user the name field is disabled, so
		// the name cannot change.
		if (user.getUserName() == null) {
			txtUserName.setFocus();
		} else {
			txtUserName.setEnabled(false);
			txtRealName.setFocus();
		}

		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		Button btnSave = this.getButton(IDialogConstants.OK_ID);
		// The initial state reflects the values the bindings already pushed from the user into the
		// widgets. For example, an existing user with every field filled opens with OK enabled.
		btnSave.setEnabled(checkMandatory());
		btnSave.addSelectionListener(new SelectionListener() {

			private static final long serialVersionUID = 1L;

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Posts the user's change through the broker whenever the OK button is selected.
				UserTableView.sendElementChange(UserEditView.this.user, broker);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				UserTableView.sendElementChange(UserEditView.this.user, broker);
			}
		});
		// Each mandatory widget gets its own listener, which re-runs the mandatory check on every
		// edit or selection change.
		for (Text text : mandatory) {
			text.addModifyListener(new UserEditModifyListener());
		}
		for (Viewer viewer : mandatoryJF) {
			viewer.addSelectionChangedListener(new UserEditModifyListener());
		}
	}

	private void createView(Composite composite) {
		composite.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());

		Label lblUserName = new Label(composite, SWT.NONE);
		lblUserName.setLayoutData(
				GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).create());
		lblUserName.setText(messages.UserEditView_lblUserName);

		txtUserName = new Text(composite, SWT.BORDER);

		txtUserName.setLayoutData(
				GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		makeMandatory(txtUserName);

		Label lblRealName = new Label(composite, SWT.NONE);
		lblRealName.setLayoutData(
				GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).create());
		lblRealName.setText(messages.UserEditView_lblRealName);

		txtRealName = new Text(composite, SWT.BORDER);
		txtRealName
				.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		makeMandatory(txtRealName);

		// The mail row exists only when configured. Otherwise txtMail stays null, and
		// initDataBindings guards it with the same check.
		if (configuration.getMailFld()) {
			Label lblMail = new Label(composite, SWT.NONE);
			lblMail.setLayoutData(
					GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).create());
			lblMail.setText(messages.UserEditView_lblMail);

			txtMail = new Text(composite, SWT.BORDER);
			txtMail.setLayoutData(
					GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
			makeMandatory(txtMail);
		}

		Label lblRole = new Label(composite, SWT.NONE);
		lblRole.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).create());
		lblRole.setText(messages.UserEditView_lblRole);

		this.selRole = new ComboViewer(composite, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
		this.selRole.getControl()
				.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		this.selRole.setContentProvider(providerRole);
		// The combo's items are the provider's role elements.
		this.selRole.setInput(providerRole.getElements());
		makeMandatory(selRole);
	}

	/**
	 * Only Text controls join the emptiness check. Any other control gets just the marker.
	 */
	private void makeMandatory(Control control) {
		decorate(control);
		if (control instanceof Text) {
			mandatory.add((Text) control);
		}
	}

	/**
	 * Viewers are tracked apart from text fields because completeness is judged by selection, not
	 * by text.
	 */
	private void makeMandatory(Viewer viewer) {
		decorate(viewer.getControl());
		mandatoryJF.add(viewer);
	}

	private void decorate(Control control) {
		ControlDecoration txtDeco = new ControlDecoration(control, SWT.TOP | SWT.LEFT);
		txtDeco.setDescriptionText(messages.UserEditView_msgMandatory);
		FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED);
		Image imageDec = fieldDecoration.getImage();
		txtDeco.setImage(imageDec);
	}

	/**
	 * Returns false at the first empty text or empty viewer selection. With mail configured, all
	 * four widgets must be filled. Whitespace-only text counts as filled.
	 */
	private boolean checkMandatory() {
		for (Text text : this.mandatory) {
			if (text.getText().isEmpty()) {
				return false;
			}
		}

		for (Viewer viewer : this.mandatoryJF) {
			if (viewer.getSelection().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	private DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue widgetObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUserName);
		// Binds the text to the user's userName property by reflection. Each modify event writes
		// the typed text into the user object.
		IObservableValue valueObserveUserPojoObserveValue = PojoProperties.value("userName").observe(user);
		bindingContext.bindValue(widgetObserveTextObserveWidget, valueObserveUserPojoObserveValue, null, null);

		IObservableValue widgetObserveTextObserveWidget_1 = WidgetProperties.text(SWT.Modify).observe(txtRealName);
		IObservableValue valueObserveUserPojoObserveValue_1 = PojoProperties.value("realName").observe(user);
		bindingContext.bindValue(widgetObserveTextObserveWidget_1, valueObserveUserPojoObserveValue_1, null, null);

		if (configuration.getMailFld()) {
			IObservableValue widgetObserveTextObserveWidget_2 = WidgetProperties.text(SWT.Modify).observe(txtMail);
			IObservableValue valueObserveMailPojoObserveValue = PojoProperties.value("mail").observe(user);
			bindingContext.bindValue(widgetObserveTextObserveWidget_2, valueObserveMailPojoObserveValue, null, null);
		}

		IObservableValue comboViewerObserveObserveSingleSelection = ViewersObservables
				.observeSingleSelection(this.selRole);
		IObservableValue valueObserveRolePojoObserveValue = PojoProperties.value("role").observe(user);
		// The provider's converters translate the combo's selected element into the user's role
		// value and back.
		bindingContext.bindValue(comboViewerObserveObserveSingleSelection, valueObserveRolePojoObserveValue,
				this.providerRole.createTargetToModel(), this.providerRole.createModelToTarget());
		return bindingContext;
	}

	@Override
	public boolean close() {
		boolean out = super.close();
		// Saves only when closed with OK. On cancel the manager is untouched, although the user
		// object may already hold the edited values, since the bindings write through on each
		// change.
		if (this.getReturnCode() == IDialogConstants.OK_ID) {
			this.userManager.save(this.user);
		}
		return out;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(this.messages.UserEditView_shellTitle);
	}

	@Override
	protected Point getInitialSize() {
		// Opens at a fixed size of 600 by 300 pixels.
		return new Point(600, 300);
	}

	/**
	 * Serves both text and viewer widgets, so both kinds of change run the same OK-button check.
	 */
	private class UserEditModifyListener implements ModifyListener, ISelectionChangedListener {

		private static final long serialVersionUID = 1L;

		@Override
		public void modifyText(ModifyEvent e) {
			handle();
		}

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			handle();
		}

		private void handle() {
			// Reads the OK button on each event and enables it only when every mandatory field
			// passes.
			Button btnSave = getButton(IDialogConstants.OK_ID);
			btnSave.setEnabled(checkMandatory());
		}
	}
}
