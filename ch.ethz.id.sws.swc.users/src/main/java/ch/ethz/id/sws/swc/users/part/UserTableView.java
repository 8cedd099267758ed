/*
 * Shows the users from a UserManager in a sortable, partly editable JFace table and keeps it in
 * step with edits and deletions. create builds the viewer once, with columns taken from the
 * COLUMN_DEFS factories, and wires a context menu, double-click and the Delete key to EditAction
 * and DeleteAction. After a change, each action posts a DATA_UPDATE event through
 * sendElementChange, and subscribeUpdate reacts with a refresh. Each refresh makes
 * ViewContentProvider reload the users from the manager. Header clicks swap the comparator and
 * direction held by the shared ElementComparator.
 */
package ch.ethz.id.sws.swc.users.part;

import ch.ethz.id.sws.swc.core.edit.support.SelectionEditingSupport;
import ch.ethz.id.sws.swc.core.edit.support.SelectionProvider;
import ch.ethz.id.sws.swc.core.edit.support.TextFieldEditingSupport;
import ch.ethz.id.sws.swc.users.model.Role;
import ch.ethz.id.sws.swc.users.model.User;
import ch.ethz.id.sws.swc.users.model.UserManager;
import ch.ethz.id.sws.swc.users.model.UserStore;
import ch.ethz.id.sws.swc.users.msg.MessageRegistry;
import ch.ethz.id.sws.swc.users.msg.Messages;
import ch.ethz.id.sws.swc.users.scr.ConfigHandler;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.core.services.nls.MessageFunction;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main table browser
 */
public class UserTableView {

	private static final Logger LOG = LoggerFactory.getLogger(UserTableView.class);

	public static final String PART_ID = "ch.ethz.id.sws.swc.users.part";
	public static final String DATA_UPDATE = "update/data";

	/**
	 * German collation sorts names by dictionary rules rather than by raw char codes, so case and
	 * umlauts do not push entries to the end.
	 */
	private static final Collator COLLATOR = Collator.getInstance(Locale.GERMAN);
	private static final int COLUMN_WIDTH = 300;

	@Inject
	private IEventBroker broker;

	@Inject
	private MessageRegistry messageRegistry;

	private TableViewer viewer;
	/**
	 * Holds four slots: user name (read-only because its editing factory is null), real name, mail
	 * and role. Slot 3 stays null here and is filled in createTable, because the role column needs
	 * the instance's messages and configuration.
	 */
	private static final TableViewerColumnFactory[] COLUMN_DEFS = new TableViewerColumnFactory[] {
			new TableViewerColumnFactory(msgs -> msgs.UserTableView_colUserName, COLUMN_WIDTH, false, m -> m.getUserName(),
					(m1, m2) -> COLLATOR.compare(m1.getUserName(), m2.getUserName()), null),
			new TableViewerColumnFactory(msgs -> msgs.UserTableView_colRealName, COLUMN_WIDTH, false,
					m -> m.getRealName(), (m1, m2) -> COLLATOR.compare(m1.getRealName(), m2.getRealName()),
					(v, um) -> new TextFieldEditingSupport(v, el -> um.save(el), el -> el.getRealName(),
							(el, val) -> el.setRealName(String.valueOf(val)))),
			new TableViewerColumnFactory(msgs -> msgs.UserTableView_colMail, COLUMN_WIDTH, false,
					m -> m.getMail(), (m1, m2) -> COLLATOR.compare(m1.getMail(), m2.getMail()),
					(v, um) -> new TextFieldEditingSupport(v, el -> um.save(el), el -> el.getMail(),
									(el, val) -> el.setMail(String.valueOf(val)))), null };

	@PostConstruct
	public void create(Composite parent, ConfigHandler configuration) {
		try {
			// If the user store cannot be read, the IOException is only logged and viewer stays
			// null, so the part shows no table.
			viewer = createTable(parent, UserStore.createUserManager(), configuration);
		} catch (IOException exc) {
			LOG.error("Unable to read the users from the CSV file!", exc);
		}
	}

	protected TableViewer createTable(Composite parent, final UserManager userManager, ConfigHandler configuration) {
		parent.setLayout(GridLayoutFactory.fillDefaults().create());
		parent.setLayoutData(GridDataFactory.fillDefaults().create());
		final TableViewer viewer = new TableViewer(parent, //
				SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

		viewer.setContentProvider(new ViewContentProvider(userManager));

		// Configure and layout the table
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		final Messages messages = messageRegistry.getMessages();
		MenuManager menuManager = new MenuManager();
		// The menu is emptied before every showing, so the listener rebuilds the actions for
		// whatever row is selected at that moment.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {

			@Override
			public void menuAboutToShow(IMenuManager manager) {
				IStructuredSelection selection = viewer.getStructuredSelection();

				// Create edit/delete menus and actions
				if (!selection.isEmpty()) {
					Object selected = selection.getFirstElement();
					if (selected instanceof User) {
						menuManager.add(new EditAction((User) selected, userManager, broker, messages, messageRegistry, configuration));
						menuManager.add(new DeleteAction((User) selected, broker, messages, userManager));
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

				// Open edit dialog
				if (selected instanceof User) {
					EditAction editAction = new EditAction((User) selected, userManager, broker, messages, messageRegistry, configuration);
					editAction.run();
				}
			}
		});

		// Only the first selected row is deleted, even if several are selected.
		table.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == SWT.DEL) {
					TableItem[] selection = ((Table) event.getSource()).getSelection();
					if (selection.length > 0 && selection[0].getData() instanceof User) {
						DeleteAction deleteAction = new DeleteAction((User) selection[0].getData(), broker, messages, userManager);
						deleteAction.run();
					}
				}
			}
		});

		// Dynamic Columns
		COLUMN_DEFS[3] = new TableViewerColumnFactory(msgs -> msgs.UserTableView_colRole, COLUMN_WIDTH, false, m -> m.getRole().getLabel(messages),
						(m1, m2) -> m1.getRole().compareTo(m2.getRole()),
						(v, um) -> new SelectionEditingSupport(v, el -> um.save(el), el -> el.getRole(), (el, val) -> el.setRole((Role) val),
								new SelectionProvider(configuration.getRoles(), sel -> sel.getLabel(messages))));

		// The index passed is the column's position in the adjusted list, and ElementComparator
		// uses it only to tell whether the same header was clicked again.
		int i = 0;
		for (TableViewerColumnFactory columnDef : getAdjustedColumnDefs(configuration.getMailFld())) {
			columnDef.createFor(viewer, i++, messageRegistry, userManager);
		}

		// The comparator starts with no column comparator, so rows keep the manager's order until
		// a header is clicked.
		viewer.setComparator(new ElementComparator());
		// The input object is just a token; the content provider ignores it and reads the users
		// from the manager.
		viewer.setInput(this);

		return viewer;
	}

	private List<TableViewerColumnFactory> getAdjustedColumnDefs(Boolean showMailFld) {
		// Copying into a new ArrayList leaves the shared static array untouched when the mail
		// entry is removed.
		List<TableViewerColumnFactory> columnDefs = new ArrayList<>(Arrays.asList(COLUMN_DEFS));
		if (!showMailFld) {
			// Index 2 is the mail column. After removal the role column moves to position 2, so
			// only three columns are built.
			columnDefs.remove(2);
		}
		return columnDefs;
	}

	@Inject
	@Optional
	private void subscribeUpdate(@UIEventTopic(DATA_UPDATE) Map<String, ?> data) {
		// Guards against events that arrive when create failed or has not run, since viewer is
		// then still null.
		if(viewer != null) {
			viewer.refresh();
		}
	}

	/**
	 * Posts a data update event for the changed user.
	 */
	public static void sendElementChange(User selected, IEventBroker broker) {
		Map<String, User> data = new HashMap<>();
		data.put("changed", selected);
		broker.post(DATA_UPDATE, data);
	}

	private static final class DeleteAction extends Action {
		private static final long serialVersionUID = 1L;

		private final User selected;
		private final IEventBroker broker;
		private final Messages messages;
		private final UserManager userManager;

		protected DeleteAction(User selected, IEventBroker broker, final Messages messages, UserManager userManager) {
			// The key hint is inserted into the localized menu label through its format
			// placeholder.
			super(String.format(messages.UserTableView_mnuDel, "(Delete)"));
			this.selected = selected;
			this.broker = broker;
			this.messages = messages;
			this.userManager = userManager;
		}

		public void run() {
			if (MessageDialog.openConfirm(Display.getCurrent().getActiveShell(),
					messages.UserTableView_delTitle,
					String.format(messages.UserTableView_delMsg, selected.getUserName()))) {

				// The delete runs only after the user confirms the dialog that names the user.
				try {
					userManager.delete(selected);
				} catch (IOException exc) {
					LOG.error("Error encountered while deleting a user!", exc);
				}
				// The update event is posted after the delete attempt even when the delete threw,
				// so the table reloads the manager's current state either way.
				sendElementChange(selected, broker);
			}
		}
	}

	private static final class EditAction extends Action {
		private static final long serialVersionUID = 1L;

		private final User selected;
		private final IEventBroker broker;
		private final MessageRegistry messageRegistry;
		private final UserManager userManager;
		private final ConfigHandler configuration;

		protected EditAction(User selected, UserManager userManager, IEventBroker broker, final Messages messages, MessageRegistry messageRegistry, ConfigHandler configuration) {
			super(String.format(messages.UserTableView_mnuEdit, "(Enter)"));
			this.selected = selected;
			this.userManager = userManager;
			this.broker = broker;
			this.messageRegistry = messageRegistry;
			this.configuration = configuration;
		}

		public void run() {
			UserEditView editDlg = new UserEditView(Display.getCurrent().getActiveShell(), selected, userManager, messageRegistry, broker, configuration);
			// Only an OK result triggers a refresh; cancelling the dialog posts nothing.
			if (editDlg.open() == Dialog.OK) {
				sendElementChange(selected, broker);
			}
		}
	}

	/**
	 * Comparator for the elements in the view.
	 */
	static final class ElementComparator extends ViewerComparator {
		private ElementComparator() {
		}
		/**
		 * Starts at true, and setColumn flips or resets it. Example: the first click on column 0
		 * matches the default index 0 and toggles to ascending, while a first click on column 1
		 * sets index 1 and stays descending.
		 */
		private boolean isDescending = true;
		private int columnIndex;
		private Comparator<User> comparator;


		protected void setColumn(int column) {
			// A second click on the same header reverses the direction; a click on another header
			// starts that column in descending order.
			if (this.columnIndex == column) {
				this.isDescending = !this.isDescending;
			} else {
				this.columnIndex = column;
				this.isDescending = true;
			}
		}

		protected void setComparator(Comparator<User> comparator) {
			this.comparator = comparator;
		}


		protected boolean isDesc() {
			return this.isDescending;
		}

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			// With no column chosen yet, every pair compares equal, which leaves the content
			// provider's order in place.
			if(comparator == null) {
				return 0;
			}
			  int outcome = comparator.compare((User) e1, (User) e2);
			  // The result is negated for descending order. For example, an outcome of -4 for two
			  // names becomes 4, which swaps the pair.
			  return outcome * (isDescending ? -1 : 1);
		}
	}

	/**
	 * Describes one table column: its localized header, width, cell text, sort order and optional
	 * editor. createFor turns it into a live TableViewerColumn.
	 */
	static class TableViewerColumnFactory {
		private final MessageFunction<Messages> msgFunction;
		private final int width;
		final Function<User, Object> labelProvider;
		final Comparator<User> colComparator;
		private final BiFunction<TableViewer, UserManager, EditingSupport> editing;

		protected TableViewerColumnFactory(final MessageFunction<Messages> msgFunction, final int width,
				final boolean showCheckBox, final Function<User, Object> labelProvider, final Comparator<User> comparator,
				final BiFunction<TableViewer, UserManager, EditingSupport> editing) {
			this.msgFunction = msgFunction;
			this.width = width;
			this.labelProvider = labelProvider;
			this.colComparator = comparator;
			this.editing = editing;
		}

		private ColumnLabelProvider getLabelProvider() {
			return new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					// The label function must return a String, or this cast throws when the cell
					// is painted.
					return (String) labelProvider.apply((User) element);
				}

				@Override
				public Image getImage(Object element) {
					return null;
				}
			};

		}

		protected TableViewerColumn createFor(TableViewer viewer, final int columnIndex,
				final MessageRegistry messageRegistry, final UserManager userManager) {
			TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
			TableColumn column = viewerColumn.getColumn();
			// The header text is registered with the message registry instead of being set once,
			// so it follows later changes to the messages.
			messageRegistry.register(column::setText, msgFunction);
			column.setWidth(width);
			column.setResizable(true);
			column.setMoveable(true);
			column.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent event) {
					// Relies on createTable having installed an ElementComparator before any
					// header can be clicked.
					ElementComparator comparator = (ElementComparator) viewer.getComparator();
					comparator.setColumn(columnIndex);
					// The column's comparator is replaced on every click, so sorting always uses
					// the last clicked column.
					comparator.setComparator(colComparator);

					// The header arrow is derived from the comparator's state after setColumn has
					// toggled or reset the direction, so it always matches the order applied by
					// the following refresh.
					int dir = comparator.isDesc() ? SWT.DOWN : SWT.UP;

					// Setting the sort column and direction draws the arrow in the header; the
					// rows themselves are reordered only by the refresh that follows.
					viewer.getTable().setSortDirection(dir);
					viewer.getTable().setSortColumn(column);
					viewer.refresh();
				}
			});
			viewerColumn.setLabelProvider(getLabelProvider());
			if(editing != null) {
				// The editing factory is applied per viewer, so the editor saves through the same
				// UserManager that feeds the table.
				viewerColumn.setEditingSupport(editing.apply(viewer, userManager));
			}
			return viewerColumn;
		}
	}

	private static class ViewContentProvider implements IStructuredContentProvider {
		private static final long serialVersionUID = 1L;

		private final UserManager userManager;

		protected ViewContentProvider(UserManager userManager) {
			this.userManager = userManager;
		}

		public Object[] getElements(Object inputElement) {
			// Each call reloads from the manager, so every refresh (for example after a
			// DATA_UPDATE event) shows what is stored rather than a cached list.
			List<User> entries = userManager.reload().getUsers();
			return entries.toArray(new Object[0]);
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if (oldInput != null && newInput != null) {
				viewer.setInput(newInput);
			}
		}

		public void dispose() {
		}
	}
}
