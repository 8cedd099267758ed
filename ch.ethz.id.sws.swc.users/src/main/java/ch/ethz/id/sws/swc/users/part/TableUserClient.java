/*
 * Builds an editable table of users against clients on a JFace TableViewer. The first columns come
 * from the user manager's column specs, and after them comes one checkbox column for each header
 * of a user-to-clients mapping model. The content provider reloads that mapping model each time
 * rows are fetched and tells each row where the mapping columns start. A context menu, a
 * double-click and the Delete key each act on the user behind the first selected row: the first
 * two open a multi-client edit dialog, and the Delete key runs the delete action.
 */
package ch.ethz.id.sws.swc.users.part;

import ch.ethz.id.sws.swc.services.user.IClient;
import ch.ethz.id.sws.swc.services.user.IColumnFactory;
import ch.ethz.id.sws.swc.services.user.IMultiClientUserManager;
import ch.ethz.id.sws.swc.services.user.IRow;
import ch.ethz.id.sws.swc.services.user.IUser;
import ch.ethz.id.sws.swc.services.user.IUserManager;
import ch.ethz.id.sws.swc.users.model.IMappingModel;
import ch.ethz.id.sws.swc.users.model.MappingModel;
import ch.ethz.id.sws.swc.users.msg.MessageRegistry;
import ch.ethz.id.sws.swc.users.msg.Messages;
import ch.ethz.id.sws.swc.users.scr.ConfigHandler;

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
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class TableUserClient {
	private final TableViewer viewer;
	/**
	 * Width in pixels given to each mapping checkbox column.
	 */
	private static final int COL_SMALL = 100;

	/**
	 * All widgets and listeners are created here. The viewer's input is this object, which the
	 * content provider ignores when it fetches rows.
	 */
	protected TableUserClient(Composite parent, ConfigHandler configuration, IEventBroker broker, MessageRegistry messageRegistry, IMultiClientUserManager userManager) {
		this.viewer = createTable(parent, configuration, broker, messageRegistry, userManager);		
	}
	/**
	 * Columns and the comparator are set up before the final setInput call, which starts the first
	 * fetch of rows.
	 */
	private TableViewer createTable(Composite parent, ConfigHandler configuration, IEventBroker broker, MessageRegistry messageRegistry, IMultiClientUserManager userManager) {
		parent.setLayout(GridLayoutFactory.fillDefaults().create());
		parent.setLayoutData(GridDataFactory.fillDefaults().create());
		TableViewer viewer = new TableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		// The same mapping model feeds two places: the content provider reloads it to get rows,
		// and the column loop below reads its headers for the checkbox columns.
		IMappingModel<IUser, IClient> mappings = MappingModel.createMappingModel(userManager, MappingModel.Type.USER2CLIENTS);
		viewer.setContentProvider(new ViewContentProvider(userManager, mappings));
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		Messages messages = messageRegistry.getMessages();
		MenuManager menuManager = new MenuManager();
		// Because all items are cleared each time the menu opens, the listener can rebuild Edit
		// and Delete for the current selection instead of piling up entries.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			private static final long serialVersionUID = 1L;
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				IStructuredSelection selection = viewer.getStructuredSelection();
				if (!selection.isEmpty()) {
					// Only the first element counts. A row that is not an IRow gets no menu items,
					// so the menu stays empty.
					Object selected = selection.getFirstElement();
					if (selected instanceof IRow) {
						// Both actions are built for the row's user rather than the row itself, so
						// edit and delete work on the IUser behind the mapping row.
						menuManager.add(new UCEditAction(((IRow) selected).getUser(), userManager, broker, messages, messageRegistry, configuration));
						menuManager.add(new SimpleClientView.DeleteAction(((IRow) selected).getUser(), broker, messages, userManager));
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
				// A double-click runs the same edit action the context menu offers, straight away.
				if (selected instanceof IRow) {
					final UCEditAction editAction = new UCEditAction(((IRow) selected).getUser(), userManager, broker, messages, messageRegistry, configuration);
					editAction.run();
				}
				
			}
		});
		table.addKeyListener(new KeyAdapter() {
			private static final long serialVersionUID = 1L;
			@Override
			public void keyPressed(KeyEvent event) {
				// Only the Delete key is handled. The row comes from the SWT item's data, where
				// JFace stores the element object.
				if (event.keyCode == SWT.DEL) {
					TableItem[] selection = ((Table) event.getSource()).getSelection();
					if (selection.length > 0  && selection[0].getData() instanceof IRow) {
						final SimpleClientView.DeleteAction deleteAction = new SimpleClientView.DeleteAction(((IRow) selection[0].getData()).getUser(), broker, messages, userManager);
						deleteAction.run();
					}
				}
			}
		});
		// Column indices are positional: user columns take 0 to n-1, so with three column specs
		// this loop leaves i at 3.
		int i = 0;
		for (IColumnFactory columnDef : userManager.getColumnSpecs()) {
			columnDef.createFor(viewer, i++, userManager);
		}
		// mapping columns follow the user's own columns
		final int offset = i;
		// i is reset so it counts mapping headers. Each checkbox column gets index offset + i; for
		// example, three headers after three user columns get 3, 4 and 5, matching the offset the
		// content provider sets on each RowModel.
		i = 0;
		for (String header : mappings.getHeaders()) {
			TableViewerColumn column = createTableViewerColumnEdit(viewer, header, offset + i, COL_SMALL);
			// The label provider and MapCellEditing get the same absolute index, so showing and
			// editing a cell address the same mapping column.
			column.setLabelProvider(new TableHelper.CheckBoxLabelProvider(offset + i));
			i++;
		}
		// The comparator starts with no column comparator, so rows keep content order until a user
		// column header is clicked. It is the one the columns' header listeners set up.
		viewer.setComparator(new ch.ethz.id.sws.swc.core.util.TableViewerColumnFactory.ElementComparator());
		// getElements ignores this input and reloads from the mapping model, so each refresh
		// re-reads the data.
		viewer.setInput(this);
		return viewer;

	}
	/**
	 * Creates a bare column with only a width and a move flag; the caller sets the text, labels
	 * and editing.
	 */
	private TableViewerColumn createTableViewerColumn(TableViewer table, int width, boolean moveable) {
		final TableViewerColumn column = new TableViewerColumn(table, SWT.NONE);
		final TableColumn tableColumn = column.getColumn();
		tableColumn.setWidth(width);
		tableColumn.setMoveable(moveable);
		return column;
	}
	/**
	 * Mapping columns are created non-movable, titled with the header, and made editable through
	 * MapCellEditing at the given absolute index.
	 */
	private TableViewerColumn createTableViewerColumnEdit(TableViewer table, String colData, int index, int width) {
		TableViewerColumn column = createTableViewerColumn(table, width, false);
		column.getColumn().setText(colData); 
		column.setEditingSupport(new TableHelper.MapCellEditing(table, index));
		return column;
	}
	/**
	 * Causes getElements to run again, which reloads the mapping model.
	 */
	public void refresh() {
		if (viewer != null) viewer.refresh();
	}
	/**
	 * Turns the reloaded mapping model into viewer rows and tells each RowModel how many user
	 * columns come before the mapping columns.
	 */
	private static class ViewContentProvider implements IStructuredContentProvider {
		private static final long serialVersionUID = 1L;
		private final IMappingModel<IUser, IClient> mappings;
		private final int offset;

		protected ViewContentProvider(IMultiClientUserManager userManager, IMappingModel<IUser, IClient> mappings) {
			// createTable's first loop creates one column per spec, so this count equals the
			// offset of the checkbox columns as long as getColumnSpecs returns the same length
			// both times.
			this.offset = userManager.getColumnSpecs().length;
			this.mappings = mappings;
		}
		@Override
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			// The input is set again only when switching from one non-null input to another; the
			// first setInput, from null, does nothing here.
			if (oldInput != null && newInput != null)
				v.setInput(newInput);
		}
		@Override
		public void dispose() { }
		@Override
		public Object[] getElements(Object inputElement) {
			// The model is reloaded on every call; elements that are not RowModel instances are
			// returned without an offset.
			Object[] rows = mappings.reload().getElements();
			for (int i = 0; i < rows.length; i++) {
				if (rows[i] instanceof MappingModel.RowModel) {
					((MappingModel.RowModel) rows[i]).setOffset(offset);
				}
			}
			return rows;
		}
	}
	/**
	 * Edit action that opens the multi-client edit dialog in place of the base class's view.
	 */
	protected final static class UCEditAction extends SimpleClientView.EditAction {
		private static final long serialVersionUID = 1L;
		
		protected UCEditAction(IUser selected, IUserManager userManager, IEventBroker broker, Messages messages, MessageRegistry messageRegistry, ConfigHandler configuration) {
			super(selected, userManager, broker, messages, messageRegistry, configuration);
		}
		
		@Override
		protected EditViewUser createEditView(IUser selected, IUserManager userManager, MessageRegistry messageRegistry, IEventBroker broker, ConfigHandler configuration) {
			// The user manager is cast to IMultiClientUserManager, so this action needs one, and
			// this file always passes one. Display.getCurrent() is null off the UI thread, so this
			// must run there.
			return new EditViewMultiClientUser(Display.getCurrent().getActiveShell(), selected, (IMultiClientUserManager) userManager, messageRegistry, broker, configuration);
		}
		
	}
}
