/*
 * Extends the user edit dialog so that, when the user manager supplies column specs, the dialog
 * shows one labeled text field per spec instead of the base form. Each field is wired to its
 * spec's editing support through Binder listeners: clicking or focusing loads the value from the
 * user, and typing or leaving the field writes it back. A throwaway table viewer exists only so
 * the editing supports can be created, and it is disposed afterwards. Mandatory specs reuse the
 * base class's required marker and Save check, and the dialog height grows with the number of
 * specs.
 */
package ch.ethz.id.sws.swc.users.part;

import ch.ethz.id.sws.swc.core.edit.support.AbstractSWCEditingSupport;
import ch.ethz.id.sws.swc.services.user.IColumnFactory;
import ch.ethz.id.sws.swc.services.user.IMultiClientUserManager;
import ch.ethz.id.sws.swc.services.user.IUser;
import ch.ethz.id.sws.swc.users.msg.MessageRegistry;
import ch.ethz.id.sws.swc.users.scr.ConfigHandler;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class EditViewMultiClientUser extends EditViewUser {

	private static final long serialVersionUID = 1L;
	/**
	 * Read once at construction; an empty array makes createDialogArea fall back to the base form.
	 */
	private final IColumnFactory[] columnSpecs;
	private final IMultiClientUserManager userManager;

	public EditViewMultiClientUser(Shell parent, IUser user, IMultiClientUserManager userManager, 
			MessageRegistry messageRegistry, IEventBroker broker, ConfigHandler configuration) {
		super(parent, user, userManager, messageRegistry, broker, configuration);
		this.userManager = userManager;
		columnSpecs = userManager.getColumnSpecs();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		if(columnSpecs.length == 0) {
			return super.createDialogArea(parent);
		}
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
		// Each column spec's editing support expects a table viewer, so one throwaway viewer on the
		// dialog's shell is passed to obtain the bindings, and its table is disposed once they are
		// made: the bindings read and write the user without it.
		TableViewerMock viewer = new TableViewerMock(parent.getShell());
		for(IColumnFactory columnSpec: columnSpecs) {
			Label lbl = new Label(composite, SWT.NONE);
			lbl.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).create());
			lbl.setText(columnSpec.getLabel());
			// A column with no editing gets no binding.
			EditingSupport binding = columnSpec.getEditing() == null ? null
					: columnSpec.getEditing().apply(viewer, userManager);
			Text txt = new Text(composite, SWT.BORDER);
			txt.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
			// Binding before makeMandatory puts the initial value in the field, so checkMandatory
			// sees any existing value.
			bind(txt, binding);
			if (columnSpec.isMandatory()) makeMandatory(txt);
		}
		viewer.getTable().dispose();
		return composite;
	}
	
	/**
	 * Each event type gets its own Binder, and only the FocusOut one also fills the widget with
	 * the user's current value, right away during dialog construction. A null binding gives
	 * Binders that ignore every event, because instanceof is false for null.
	 */
	private void bind(Widget widget, EditingSupport binding) {
		widget.addListener(SWT.MouseDown, new Binder(binding, getUser()));
		widget.addListener(SWT.FocusIn, new Binder(binding, getUser()));
		widget.addListener(SWT.KeyDown, new Binder(binding, getUser()));
		widget.addListener(SWT.FocusOut, new Binder(binding, getUser()).initialize(widget));
	}

	@Override
	protected Point getInitialSize() {
		// Width stays 600, and height is 35 pixels per spec plus 120, so 4 specs give 4*35+120 =
		// 260.
		return new Point(600, columnSpecs.length*35+120);
	}

	/**
	 * Table viewer whose update does nothing, so any update request made through it by an editing
	 * support leaves no table to refresh.
	 */
	private static class TableViewerMock extends TableViewer{

		private static final long serialVersionUID = 1L;

		public TableViewerMock(Composite parent) {
			super(parent);
		}

		@Override
		public void update(Object[] elements, String[] properties) {
			// do nothing
		}
		
	}
	private static class Binder implements Listener {

		private static final long serialVersionUID = 1L;
		private final EditingSupport binding;
		private final IUser user;

		protected Binder(EditingSupport binding, IUser user){
			this.binding = binding;
			this.user = user;
		}

		@Override
		public void handleEvent(Event event) {
			// KeyDown and FocusOut copy the field text into the user through the editing support,
			// and FocusOut writes the text as it stands when the field is left.
			if((event.type == SWT.KeyDown || event.type == SWT.FocusOut) && binding instanceof AbstractSWCEditingSupport && event.widget instanceof Text) {
				((AbstractSWCEditingSupport) binding).set(user, ((Text) event.widget).getText());
			}
			// Clicking or focusing reloads the field from the user; a null value shows as empty
			// text, and any other value must be a String for the cast.
			if((event.type == SWT.MouseDown || event.type == SWT.FocusIn) && binding instanceof AbstractSWCEditingSupport && event.widget instanceof Text) {
				Object value = ((AbstractSWCEditingSupport) binding).getValue(user);
				((Text) event.widget).setText(value == null ? "" : (String)value);
			}
		}

		/**
		 * Sets the widget's starting value and returns this so it can be chained where the
		 * listener is added; a Combo gets the value as a selection index, and a null value leaves
		 * it unchanged.
		 */
		protected Binder initialize(Widget widget) {
			if(binding instanceof AbstractSWCEditingSupport) {
				Object value = ((AbstractSWCEditingSupport) binding).getValue(user);
				if(widget instanceof Text) {
					((Text) widget).setText(value == null ? "" : (String)value);
				} else if(widget instanceof Combo) {
					if(value != null) ((Combo) widget).select((Integer)value);
				}
			}
			return this;
		}
	}
}
