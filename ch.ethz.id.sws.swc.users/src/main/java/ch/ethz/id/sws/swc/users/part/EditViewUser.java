/*
 * Modal JFace dialog for creating or editing a user. createDialogArea builds labeled fields for
 * user name, real name, an optional mail field and a role combo, then binds each one to the user's
 * properties so edits go straight into the IUser. The base form marks every field mandatory, and
 * Save is enabled only while every mandatory text is non-empty and every mandatory viewer has a
 * selection; this is checked again on each change. On close the user is saved if the dialog ended
 * with OK, and an element-change event is sent either way.
 */
package ch.ethz.id.sws.swc.users.part;

import ch.ethz.id.sws.swc.core.edit.support.SelectionProvider;
import ch.ethz.id.sws.swc.services.user.IRole;
import ch.ethz.id.sws.swc.services.user.IUser;
import ch.ethz.id.sws.swc.services.user.IUserManager;
import ch.ethz.id.sws.swc.users.msg.MessageRegistry;
import ch.ethz.id.sws.swc.users.msg.Messages;
import ch.ethz.id.sws.swc.users.scr.ConfigHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.typed.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewersObservables;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EditViewUser extends Dialog {

	private static final long serialVersionUID = 1L;
	private Text txtUserName;
	private Text txtRealName;
	private Text txtMail;
	private ComboViewer selMapping;
	private final SelectionProvider<IRole> providerRole;
	private final IUser user;
	private final Messages messages;
	/**
	 * Texts that must be non-empty for Save. They are collected while the form is built and get
	 * their listeners in createButtonsForButtonBar, so fields must be made mandatory before the
	 * button bar is created.
	 */
	private final List<Text> mandatory = new ArrayList<>(9);
	/**
	 * Viewers that need a non-empty selection for Save.
	 */
	private final List<Viewer> mandatoryJF = new ArrayList<>(9);
	private final IUserManager userManager;
	private final IEventBroker broker;
	private final ConfigHandler configuration;

	public EditViewUser(Shell parent, IUser user, IUserManager userManager, 
							 MessageRegistry messageRegistry, IEventBroker broker, ConfigHandler configuration) {
		super(parent);
		this.user = user;
		this.userManager = userManager;
		this.broker = broker;
		this.configuration = configuration;
		this.messages = messageRegistry.getMessages();
		// Lists the manager's roles by label for the combo and supplies the update strategies that
		// bindMapping uses.
		this.providerRole = new SelectionProvider<IRole>(userManager.getRoles(), sel->sel.getLabel());
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		createView(composite);
		// Bindings come after createView because they observe the widgets it creates; binding
		// copies the user's current values into those widgets.
		initDataBindings();
		// A null user name means a new user, so the name field is editable and focused; otherwise
		// the name is locked and focus starts on the real name.
		if(user.getUserName() == null) {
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
		Button btnSave = getButton(IDialogConstants.OK_ID);
		// The form already holds the bound values, so an existing complete user starts with Save
		// enabled and a new user with it disabled.
		btnSave.setEnabled(checkMandatory());
		// Pressing Save also sends an element change, in addition to the one that close sends.
		btnSave.addSelectionListener(new SelectionListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void widgetSelected(SelectionEvent event) {
				UserMappingPart.sendElementChange(user, broker);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				UserMappingPart.sendElementChange(user, broker);
			}
		});
		// Listeners are attached here and not in makeMandatory because their check calls
		// getButton, and the OK button exists only once the button bar is built.
		for(Text text: mandatory) {
			text.addModifyListener(new UserEditModifyListener());
		}
		for(Viewer viewer: mandatoryJF) {
			viewer.addSelectionChangedListener(new UserEditModifyListener());
		}
	}

	private void createView(Composite composite) {
		composite.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
		Label lblUserName = new Label(composite, SWT.NONE);
		lblUserName.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).create());
		lblUserName.setText(messages.UserEditView_lblUserName);
		txtUserName = new Text(composite, SWT.BORDER);
		txtUserName.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		makeMandatory(txtUserName);
		Label lblRealName = new Label(composite, SWT.NONE);
		lblRealName.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).create());
		lblRealName.setText(messages.UserEditView_lblRealName);
		txtRealName = new Text(composite, SWT.BORDER);
		txtRealName.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		makeMandatory(txtRealName);
		// The mail row exists only when configured; txtMail stays null otherwise, and
		// initDataBindings checks the same flag before binding it.
		if(configuration.getMailFld()) {
			Label lblMail = new Label(composite, SWT.NONE);
			lblMail.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).create());
			lblMail.setText(messages.UserEditView_lblMail);
			txtMail = new Text(composite, SWT.BORDER);
			txtMail.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
			makeMandatory(txtMail);
		}
		selMapping = createMapping(composite);
		makeMandatory(selMapping);
	}

	/**
	 * Overridable role selector; its content provider lists the roles the user manager returned at
	 * construction.
	 */
	protected ComboViewer createMapping(Composite parent) {
		Label lblMapping = new Label(parent, SWT.NONE);
		lblMapping.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).create());
		lblMapping.setText(messages.UserEditView_lblRole);
		ComboViewer selMapping = new ComboViewer(parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		selMapping.getControl().setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		selMapping.setContentProvider(providerRole);
		selMapping.setInput(providerRole.getElements());
		return selMapping;
	}

	/**
	 * Only Text controls join the Save check; any other control just gets the required marker.
	 */
	protected void makeMandatory(Control control) {
		decorate(control);
		if(control instanceof Text) mandatory.add((Text)control);
	}
	private void makeMandatory(Viewer viewer) {
		decorate(viewer.getControl());
		mandatoryJF.add(viewer);
	}
	private void decorate(Control control) {
		ControlDecoration txtDeco = new ControlDecoration(control, SWT.LEFT | SWT.TOP);
		txtDeco.setDescriptionText(messages.UserEditView_msgMandatory);
		txtDeco.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
	}

	/**
	 * Returns false at the first empty text or empty selection, and returns true when nothing
	 * mandatory is registered.
	 */
	private boolean checkMandatory() {
		for(Text text: mandatory) {
			if(text.getText().isEmpty()) return false;
		}
		for(Viewer viewer: mandatoryJF) {
			if(viewer.getSelection().isEmpty()) return false;
		}
		return true;
	}
	private DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// With SWT.Modify each keystroke updates the user's property at once, so the IUser changes
		// while typing and Cancel only skips userManager.save.
		IObservableValue<String> widgetObserved1 = WidgetProperties.text(SWT.Modify).observe(txtUserName);
		IObservableValue<String> valueObserved1 = PojoProperties.<IUser, String>value("userName").observe(user);
		bindingContext.bindValue(widgetObserved1, valueObserved1, null, null);
		IObservableValue<String> widgetObserved2 = WidgetProperties.text(SWT.Modify).observe(txtRealName);
		IObservableValue<String> valueObserved2 = PojoProperties.<IUser, String>value("realName").observe(user);
		bindingContext.bindValue(widgetObserved2, valueObserved2, null, null);
		if(configuration.getMailFld()) {
			IObservableValue<String> widgetObserved3 = WidgetProperties.text(SWT.Modify).observe(txtMail);
			IObservableValue<String> valueObserved3 = PojoProperties.<IUser, String>value("mail").observe(user);
			bindingContext.bindValue(widgetObserved3, valueObserved3, null, null);
		}
		// The raw cast lets the combo's single-selection observable be passed as bindMapping's
		// String-typed parameter; the role provider's strategies convert between that selection
		// and the user's role.
		bindMapping(bindingContext, user, (IObservableValue) ViewersObservables.observeSingleSelection(selMapping));
		return bindingContext ;
	}

	/**
	 * Overridable hook; the base version binds the selection to the user's role property.
	 */
	protected void bindMapping(DataBindingContext bindingContext, IUser user, IObservableValue<String> widgetObserved) {
		IObservableValue<IRole> valueObserved = PojoProperties.value(IUser.class, "role", IRole.class).observe(user);
		bindingContext.bindValue(widgetObserved, valueObserved, providerRole.createTargetToModel(), providerRole.createModelToTarget());
	}

	@Override
	public boolean close() {
		// super.close runs first, but the return code set by the OK or Cancel button is still
		// readable, so only OK saves, while the change event goes out in both cases.
		boolean out = super.close();
		if(getReturnCode() == OK) {
			userManager.save(user);
		}
		UserMappingPart.sendElementChange(user, broker);
		return out;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(messages.UserEditView_shellTitle);
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed size for the base form; the multi-client subclass computes its height from its
		// column count.
		return new Point(600, 300);
	}
	
	/**
	 * Gives subclasses the edited user for their own bindings.
	 */
	protected IUser getUser() {
		return user;
	}
	/**
	 * One listener type for text modifications and viewer selection changes; each change reruns
	 * checkMandatory to enable or disable Save.
	 */
	private class UserEditModifyListener implements ModifyListener, ISelectionChangedListener {
		private static final long serialVersionUID = 1L;

		@Override
		public void modifyText(ModifyEvent event) {
			handle();
		}

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			handle();
		}
		
		private void handle() {
			Button btnSave = getButton(IDialogConstants.OK_ID);
			btnSave.setEnabled(checkMandatory());
		}
	}
}
