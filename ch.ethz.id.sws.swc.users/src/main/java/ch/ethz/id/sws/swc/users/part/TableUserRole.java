/*
 * Shows the users of a user manager in a sortable JFace table with columns for user name, real
 * name, optional mail and role, each built from a TableViewerColumnFactory definition. Rows are
 * reloaded from the user manager each time they are fetched. The role column is built per table
 * because its editor updates group membership in the OSGi UserAdmin: a role change moves the user
 * from the old role's group to the new one. A context menu, a double-click and the Delete key edit
 * or delete the first selected user.
 */
package ch.ethz.id.sws.swc.users.part;

import ch.ethz.id.sws.swc.core.edit.support.SelectionEditingSupport;
import ch.ethz.id.sws.swc.core.edit.support.SelectionProvider;
import ch.ethz.id.sws.swc.core.edit.support.TextFieldEditingSupport;
import ch.ethz.id.sws.swc.core.util.UserAdminHelper;
import ch.ethz.id.sws.swc.services.user.IRole;
import ch.ethz.id.sws.swc.services.user.IUser;
import ch.ethz.id.sws.swc.services.user.IUserManager;
import ch.ethz.id.sws.swc.users.model.User;
import ch.ethz.id.sws.swc.users.msg.MessageRegistry;
import ch.ethz.id.sws.swc.users.msg.Messages;
import ch.ethz.id.sws.swc.users.scr.ConfigHandler;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.osgi.service.useradmin.UserAdmin;

public class TableUserRole {
	/**
	 * Width in pixels of every column.
	 */
	private static final int COLUMN_WIDTH = 300;
	/**
	 * A German collator orders names and mail addresses by locale rules rather than by raw
	 * character code, so umlauts sort next to their base letters.
	 */
	private static final Collator COLLATOR = Collator.getInstance(Locale.GERMAN);
	private final TableViewer viewer;

	public TableUserRole(Composite parent, IUserManager userManager, ConfigHandler configuration, IEventBroker broker, MessageRegistry messageRegistry, UserAdmin userAdmin) {
		this.viewer = createTable(parent, userManager, configuration, broker, messageRegistry, userAdmin);
	}
	
	protected TableViewer createTable(Composite parent, IUserManager userManager, ConfigHandler configuration, IEventBroker broker, MessageRegistry messageRegistry, UserAdmin userAdmin) {
		parent.setLayout(GridLayoutFactory.fillDefaults().create());
		parent.setLayoutData(GridDataFactory.fillDefaults().create());
		TableViewer viewer = new TableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		viewer.setContentProvider(new ViewContentProvider(userManager));
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		Messages messages = messageRegistry.getMessages();
		MenuManager menuManager = new MenuManager();
		// Items are removed and rebuilt each time the menu opens, so Edit and Delete refer to the
		// selection at that moment.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				IStructuredSelection selection = viewer.getStructuredSelection();
				if (!selection.isEmpty()) {
					Object selected = selection.getFirstElement();
					// Here the rows are IUser objects themselves, so the base EditAction is used
					// directly.
					if (selected instanceof IUser) {
						menuManager.add(new SimpleClientView.EditAction((IUser) selected, userManager, broker, messages, messageRegistry, configuration));
						menuManager.add(new SimpleClientView.DeleteAction((IUser) selected, broker, messages, userManager));
					}
				}
			}
		});
		table.setMenu(menuManager.createContextMenu(table));
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				Object selected = selection.getFirstElement();
				if (selected instanceof IUser) {
					final SimpleClientView.EditAction editAction = new SimpleClientView.EditAction((IUser) selected, userManager, broker, messages, messageRegistry, configuration);
					editAction.run();
				}
				
			}
		});
		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				// The Delete key removes the first selected user; the item data is the IUser
				// element that the viewer stored there.
				if (event.keyCode == SWT.DEL) {
					TableItem[] selection = ((Table) event.getSource()).getSelection();
					if (selection.length > 0  && selection[0].getData() instanceof IUser) {
						final SimpleClientView.DeleteAction deleteAction = new SimpleClientView.DeleteAction((IUser) selection[0].getData(), broker, messages, userManager);
						deleteAction.run();
					}
				}
			}
		});
		// the role column needs the UserAdmin, so it is set here
 		COLUMN_DEFS[COLUMN_DEFS.length-1] = new TableViewerColumnFactory(msg -> msg.UserTableView_colRole, COLUMN_WIDTH, 
 				m -> checked(m.getRole(), r -> r.getLabel()), 
 				(m1, m2) -> checked(m1.getRole(), r -> r.getName()).compareTo(checked(m2.getRole(), r -> r.getName())), 
 				(v, um) -> new SelectionEditingSupport<IUser>(v, 
 						o -> um.save(o), o -> o.getRole(), 
 						(o, value) -> roleSetter(o, (IRole) value, userAdmin), new SelectionProvider<IRole>(um.getRoles(), o -> o == null ? "" : o.getLabel())));
		int i = 0;
		// getMailFld decides whether the mail column is dropped. Indices come from the adjusted
		// list, so without mail the role column gets index 2 instead of 3.
		for (TableViewerColumnFactory columnDef : getAdjustedColumnDefs(configuration.getMailFld())) {
			columnDef.createFor(viewer, i++, messageRegistry, userManager);
		}
		// No column comparator is set at first, so rows keep their reload order until a header is
		// clicked; the header listeners cast the viewer's comparator to this type.
		viewer.setComparator(new TableViewerColumnFactory.ElementComparator());
		// getElements ignores this input and reloads the users.
		viewer.setInput(this);
		return viewer;
	}
	/**
	 * Gives an empty string for users without a role, so labels and sort keys never read from a
	 * null role.
	 */
	private String checked(IRole role, Function<IRole, String> getter) {
		return role == null ? "" : getter.apply(role);
	}
	/**
	 * Order matters: the old group is read from user.getRole() before setRole overwrites it. role
	 * must not be null, because its name is read for the new group. Nothing here saves the user;
	 * that is left to the save function passed to the editing support.
	 */
	private void roleSetter(IUser user, IRole role, UserAdmin userAdmin) {
		IRole userRole = user.getRole();
		if (userRole != null) UserAdminHelper.removeMemberFromGroup(userAdmin, userRole.getName(), user.getUserName());
		user.setRole(role);
		UserAdminHelper.addMemberToGroup(userAdmin, role.getName(), user.getUserName());
	}
	/**
	 * Works on a copy, so dropping mail never changes the static COLUMN_DEFS. For example, four
	 * definitions with mail off leave user name, real name and role. showMailFld is unboxed, so a
	 * null value throws.
	 */
	private List<TableViewerColumnFactory> getAdjustedColumnDefs(Boolean showMailFld) {
		List<TableViewerColumnFactory> columnDefs = new ArrayList<>(Arrays.asList(COLUMN_DEFS));
		if (!showMailFld) {
			// Index 2 is the mail column in COLUMN_DEFS, and remove(int) removes by position.
			columnDefs.remove(2);
		}
		return columnDefs;
	}
	
	public void refresh() {
		if (viewer != null) viewer.refresh();
	}
	/**
	 * Column definitions shared by all instances, in display order. User name has no editing
	 * factory and is read-only; real name and mail are edited as text, but their setters change
	 * only User instances. The last slot stays null until createTable fills it.
	 */
	private static final TableViewerColumnFactory[] COLUMN_DEFS = new TableViewerColumnFactory[] {
			new TableViewerColumnFactory(msg -> msg.UserTableView_colUserName, COLUMN_WIDTH, 
					m -> m.getUserName(), 
					(m1, m2) -> COLLATOR.compare(m1.getUserName(), m2.getUserName()), 
					null), 
			new TableViewerColumnFactory(msg -> msg.UserTableView_colRealName, COLUMN_WIDTH, 
					m -> m.getRealName(), 
					(m1, m2) -> COLLATOR.compare(m1.getRealName(), m2.getRealName()), 
					(v, um) -> new TextFieldEditingSupport<IUser>(v, 
							o -> um.save(o), o -> o.getRealName(), 
							(o, value) -> {if (o instanceof User) ((User) o).setRealName(String.valueOf(value));})), 
		new TableViewerColumnFactory(msg -> msg.UserTableView_colMail, COLUMN_WIDTH, 
				m -> m.getMail(),
				(m1, m2) -> COLLATOR.compare(m1.getMail(), m2.getMail()),
				(v, um) -> new TextFieldEditingSupport<IUser>(v, 
						o -> um.save(o), o -> o.getMail(), 
						(o, value) -> {if (o instanceof User) ((User) o).setMail(String.valueOf(value));})), 
		// role column, filled in by createTable
		null
	};
	/**
	 * Turns the user manager's reloaded user list into the viewer's rows.
	 */
	private static class ViewContentProvider implements IStructuredContentProvider {
		private static final long serialVersionUID = 1L;
		private final IUserManager userManager;

		protected ViewContentProvider(IUserManager userManager) {
			this.userManager = userManager;
		}
		@Override
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			// The input is set again only when moving between two non-null inputs.
			if (oldInput != null && newInput != null)
				v.setInput(newInput);
		}
		@Override
		public void dispose() { }
		@Override
		public Object[] getElements(Object inputElement) {
			// Reloads on every call, so each refresh re-reads the users from the manager.
			final List<IUser> entries = userManager.reload().getUsers();
			return entries.toArray(new Object[0]);
		}
	}
}
