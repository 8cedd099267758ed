/*
 * Builds a table of client-to-role mappings with one label column followed by one check-box column
 * per header that the mapping model reports. The constructor hands all setup to createTable, which
 * lays out the parent, creates the model from the user manager, attaches the content provider and
 * columns, and finally sets the input. Each check-box column gets a position index that both its
 * label provider and its editing support use to read and toggle the same mapping in every row.
 * refresh makes the viewer re-read the rows of the model created at construction.
 */
package ch.ethz.id.sws.swc.users.part;

import ch.ethz.id.sws.swc.services.user.IClient;
import ch.ethz.id.sws.swc.services.user.IMultiClientUserManager;
import ch.ethz.id.sws.swc.services.user.IRole;
import ch.ethz.id.sws.swc.users.model.IMappingModel;
import ch.ethz.id.sws.swc.users.model.MappingModel;
import ch.ethz.id.sws.swc.users.msg.MessageRegistry;
import ch.ethz.id.sws.swc.users.scr.ConfigHandler;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The class <code>TableClientRole</code> is a view for the relation client - role.
 * 
 * 
 */
public class TableClientRole {

    /**
     * Width in pixels of each check-box column.
     */
    private static final int COL_SMALL = 100;
    /**
     * Width in pixels of the first column, which holds the row label.
     */
    private static final int COL_LARGE = 250;

    final private TableViewer viewer;

    protected TableClientRole(final Composite parent, final ConfigHandler configuration, final IEventBroker broker,
        final MessageRegistry messageRegistry, final IMultiClientUserManager userManager) {
        this.viewer = this.createTable(parent, configuration, broker, messageRegistry, userManager);
    }

    private TableViewer createTable(final Composite parent, final ConfigHandler configuration, final IEventBroker broker,
        final MessageRegistry messageRegistry, final IMultiClientUserManager userManager) {

        parent.setLayout(GridLayoutFactory.fillDefaults().create());
        parent.setLayoutData(GridDataFactory.fillDefaults().create());

        // Create the table view
        final TableViewer viewer = new TableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        // The model is created once here, and the content provider keeps it, so later refreshes
        // show this model's current state rather than a new one.
        final IMappingModel<IClient, IRole> mappings = MappingModel.createMappingModel(userManager, MappingModel.Type.CLIENTS2ROLES);
        viewer.setContentProvider(new ViewContentProvider(mappings));

        final Table table = viewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

        // Only this label column can be moved; the check-box columns are created non-movable in
        // createTableViewerColumnEdit.
        TableViewerColumn column = this.createTableViewerColumn(viewer, COL_LARGE, true);
        final TableColumn tableCol = column.getColumn();
        messageRegistry.register(tableCol::setText, msg -> msg.UserClientTable_colClient);

        column.setLabelProvider(new ColumnLabelProvider() {
            private static final long serialVersionUID = 1L;

            @Override
            public String getText(final Object element) {
                // The cast requires every element returned by the model's getElements to be a
                // MappingModel.RowModel.
                final MappingModel.RowModel m = (MappingModel.RowModel)element;
                return m.getLabel();
            }
        });
        // Add the columns to handle the mapping
        int i = 0;
        // Header positions start at 0. With headers A and B, column A gets index 0 and B gets 1,
        // and each row's mapping at that index decides what the cell shows and what an edit
        // toggles.
        for (final String header : mappings.getHeaders()) {
            column = this.createTableViewerColumnEdit(viewer, header, i, COL_SMALL);
            column.setLabelProvider(new TableHelper.CheckBoxLabelProvider(i));
            i++;
        }

        // The content provider ignores the input object and returns the model's elements; setting
        // the input is what triggers the first fetch of the rows.
        viewer.setInput(this);

        return viewer;

    }

    private TableViewerColumn createTableViewerColumn(final TableViewer table, final int width, final boolean moveable) {
        final TableViewerColumn column = new TableViewerColumn(table, SWT.NONE);
        final TableColumn tableColumn = column.getColumn();
        tableColumn.setWidth(width);
        tableColumn.setMoveable(moveable);
        return column;
    }

    private TableViewerColumn createTableViewerColumnEdit(final TableViewer table, final String colData, final int index, final int width) {
        final TableViewerColumn column = this.createTableViewerColumn(table, width, false);
        // Header text is the model's header string as given, not a message registered with the
        // registry.
        column.getColumn().setText(colData);
        column.setEditingSupport(new TableHelper.MapCellEditing(table, index));
        return column;
    }

    /**
     * Re-reads the elements from the same model and redraws all labels, so changes made to the
     * model's rows become visible.
     */
    public void refresh() {
        if (this.viewer != null) {
            this.viewer.refresh();
        }
    }

    private static class ViewContentProvider implements IStructuredContentProvider {

        private static final long serialVersionUID = 1L;

        final private IMappingModel<IClient, IRole> mappings;

        protected ViewContentProvider(final IMappingModel<IClient, IRole> mappings) {
            this.mappings = mappings;
        }

        @Override
        public Object[] getElements(final Object inputElement) {
            // The input element is not used; the rows always come from the mapping model.
            return this.mappings.getElements();
        }

        @Override
        public void dispose() {
            // Nothing to do
        }

        @Override
        public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
            // Nothing to do
        }

    }

}
