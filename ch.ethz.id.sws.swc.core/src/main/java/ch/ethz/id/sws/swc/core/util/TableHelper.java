/*
 * Builds a JFace TableViewer in a parent composite from a content provider, a label provider and
 * per-column widths, with full-width layout and selection and double-click listeners set fluently
 * before build. build creates the viewer, attaches the providers and any listeners, sizes the
 * table to its rows, asks the subclass to create the columns, and finally sets the helper itself
 * as input. The two private subclasses differ only in how column titles are set: fixed strings, or
 * message functions registered with a message registry. Instances come from the createTable
 * overloads, and the private constructor allows no other subclasses.
 */
package ch.ethz.id.sws.swc.core.util;

import ch.ethz.id.sws.swc.core.services.SWCMessageRegistry;

import org.eclipse.e4.core.services.nls.MessageFunction;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Table factory helper
 * 
 */
public abstract class TableHelper {
    
    private final Composite parent;
    private final IStructuredContentProvider contentProvider;
    private final ITableLabelProvider labelProvider;

    private final int[] columnWidths;
        
    private boolean isFullWidth;
    private ISelectionChangedListener selectionChangedListener;
    private IDoubleClickListener doubleClickListener;

    private TableHelper(Composite parent,
            IStructuredContentProvider contentProvider,
            ITableLabelProvider labelProvider,
            int[] columnWidths) {
        this.parent = parent;
        this.contentProvider = contentProvider;
        this.labelProvider = labelProvider;
        this.columnWidths = columnWidths;
    }
    
    public TableHelper setFullWidth(boolean isFullWidth) {
        this.isFullWidth = isFullWidth;
        return this;
    }
    
    protected boolean isFullWidth() {
        return isFullWidth;
    }
    
    public TableHelper setSelectionChangedListener(ISelectionChangedListener selectionChangedListener) {
        this.selectionChangedListener = selectionChangedListener;
        return this;
    }
    
    public TableHelper setDoubleClickListener(IDoubleClickListener doubleClickListener) {
        this.doubleClickListener = doubleClickListener;
        return this;
    }
    
    /**
     * Space left in the parent after the columns and the vertical scroll bar: a client width of
     * 600, columns totalling 300 and a 15-pixel bar give 285. The result is negative when the
     * columns are wider than the area.
     */
    protected int diffColumnWidth(Table table, int widthColumns) {
        return parent.getClientArea().width -
                widthColumns -
                table.getVerticalBar().getSize().x;
    }
    
    protected TableColumn createTableCol(Table table, int width) {
        TableColumn tableColumn = new TableColumn(table, SWT.NONE);
        tableColumn.setMoveable(true);
        tableColumn.setWidth(width);
        return tableColumn;
    }
    
    public TableViewer build() {
        final TableViewer viewer = new TableViewer(parent, 
                SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL |
                SWT.BORDER);
        
        viewer.setContentProvider(contentProvider);
        viewer.setLabelProvider(labelProvider);
        
        if (selectionChangedListener != null) {
            viewer.addSelectionChangedListener(selectionChangedListener);
        }
        if (doubleClickListener != null) {
            viewer.addDoubleClickListener(doubleClickListener);
        }
    
        Table table = viewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        Rectangle area = parent.getClientArea();
        // Full width makes the table grab extra space and hints the parent's width minus the
        // scroll bar; otherwise only the height is hinted.
        if (isFullWidth) {
            table.setLayoutData(GridDataFactory.fillDefaults()
                    .grab(true, true)
                    .hint(area.width - table.getVerticalBar().getSize().x, getHeightHint(table, area.height))
                    .create());
        } else {
            table.setLayoutData(GridDataFactory.fillDefaults()
                    .hint(SWT.DEFAULT, getHeightHint(table, area.height))
                    .create());
        }
        
        // Columns are created before setInput, so they exist when rows are first filled from the
        // label provider; the content provider then receives this helper as its input.
        initColumnProperties(viewer, columnWidths);
        
        // call content provider what to display 
        viewer.setInput(this);

        return viewer;
    }
    
    /**
     * Creates the table's columns from columnWidths and sets their titles; build calls it once,
     * after the layout data is set.
     */
    abstract void initColumnProperties(TableViewer tableViewer, int[] columnWidths);
    
    /**
     * Height needed to show all rows, limited by the given height.
     */
    private int getHeightHint(Table table, int height) {
        // Rows are counted with getElements(null), so the content provider must return its
        // elements without an input. Example: header 20, item height 18, 5 rows and height 200
        // give min(180, 110) = 110.
        int rows = this.contentProvider.getElements(null).length;
        int headerHeight = table.getHeaderHeight();
        return Math.min(height - headerHeight,
                headerHeight + rows * table.getItemHeight());
    }
    
    /**
     * Titles are plain strings; the length of columnTitles sets the column count, so columnWidths
     * needs at least that many entries, and the titles also become the viewer's column properties.
     */
    private static class TableHelperSimple extends TableHelper {
        
        private final String[] columnTitles;
        
        protected TableHelperSimple(Composite parent,
                IStructuredContentProvider contentProvider,
                ITableLabelProvider labelProvider,
                String[] columnTitles,
                int[] columnWidths) {
            super(parent, contentProvider, labelProvider, columnWidths);
            this.columnTitles = columnTitles;
        }
        
        @Override
        void initColumnProperties(TableViewer tableViewer, int[] columnWidths) {
            Table table = tableViewer.getTable();
            int width = 0;
            // create the columns for the table
            for (int i = 0; i < columnTitles.length; i++) {
                TableColumn column = createTableCol(table, columnWidths[i]);
                column.setText(columnTitles[i]);
                width += columnWidths[i];
            }
            if (isFullWidth()) { // make last column wider
                TableColumn lastColumn = table.getColumn(columnTitles.length - 1);
                // The last column absorbs the remaining width, e.g. 200 + 285 = 485; a negative
                // remainder narrows it instead.
                lastColumn.setWidth(lastColumn.getWidth() + diffColumnWidth(table, width));
            }
            tableViewer.setColumnProperties(columnTitles);
        }
    }
    
    /**
     * Titles come from message functions registered with the registry; here the length of
     * columnWidths sets the column count, so titleFunctions needs at least as many entries. No
     * column properties are set.
     */
    private static class TableHelperWithRegistry<M> extends TableHelper {
        
        private final SWCMessageRegistry<M> messageRegistry;
        private final MessageFunction[] titleFunctions;
        
        protected TableHelperWithRegistry(Composite parent,
                IStructuredContentProvider contentProvider,
                ITableLabelProvider labelProvider,
                SWCMessageRegistry<M> messageRegistry,
                MessageFunction[] titleFunctions,
                int[] columnWidths) {
            super(parent, contentProvider, labelProvider, columnWidths);
            this.messageRegistry = messageRegistry;
            this.titleFunctions = titleFunctions;
        }
        
        @Override
        void initColumnProperties(TableViewer tableViewer, int[] columnWidths) {
            Table table = tableViewer.getTable();
            int width = 0;
            // create the columns for the table
            for (int i = 0; i < columnWidths.length; i++) {
                TableColumn column = createTableCol(table, columnWidths[i]);
                // registry of columns for I18n
                messageRegistry.register(column::setText, titleFunctions[i]);
                width += columnWidths[i];
            }
            if (isFullWidth()) { // make last column wider
                TableColumn lastColumn = table.getColumn(columnWidths.length - 1);
                lastColumn.setWidth(lastColumn.getWidth() + diffColumnWidth(table, width));
            }
        }
    }
    
    /**
     * Returns the registry-backed builder; columnTitles here are message functions, one per width.
     */
    public static <M> TableHelper createTable(Composite parent,
            IStructuredContentProvider contentProvider,
            ITableLabelProvider labelProvider,
            SWCMessageRegistry<M> messageRegistry,
            MessageFunction[] columnTitles,
            int[] columnWidths) {
        return new TableHelperWithRegistry<>(parent, contentProvider,
                labelProvider, messageRegistry, columnTitles, columnWidths);
    }

    /**
     * Returns the builder with fixed string titles.
     */
    public static TableHelper createTable(Composite parent,
            IStructuredContentProvider contentProvider,
            ITableLabelProvider labelProvider,
            String[] columnTitles,
            int[] columnWidths) {
        return new TableHelperSimple(parent, contentProvider,
                labelProvider, columnTitles, columnWidths);
    }
}
