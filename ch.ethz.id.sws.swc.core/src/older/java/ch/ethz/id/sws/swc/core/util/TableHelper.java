/*
 * Builds a bordered, scrollable, full-row-select JFace TableViewer on a parent composite from a
 * content provider, a table label provider and per-column widths. Callers get an instance from one
 * of the static createTable factories, may chain setFullWidth and the listener setters, then call
 * build. build wires the providers and listeners, sizes the table from the parent's client area
 * and row count, and hands column creation to the subclass. One subclass sets fixed column titles;
 * the other passes each column's setText to an SWCMessageRegistry.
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

public abstract class TableHelper {
	
	
	private final Composite parent;

	private final IStructuredContentProvider contentProvider;
	private final ITableLabelProvider labelProvider;
	/**
	 * One width per column, indexed in step with the column titles in initColumnProperties.
	 */
	private final int[] columnWidths;
	/**
	 * When set, build lets the table grab space, and the last column is widened to fill the
	 * parent's client width.
	 */
	private boolean isFullWidth;
	private ISelectionChangedListener selectionChangedListener;
	private IDoubleClickListener doubleClickListener;
	
	/**
	 * Private, so only the nested subclasses can extend this class; instances come from the
	 * createTable factories.
	 */
	private TableHelper(Composite parent, 
						IStructuredContentProvider contentProvider,
						ITableLabelProvider labelProvider, 
						int[] columnWidths) {
		super();
		this.parent = parent;
		this.contentProvider = contentProvider;
		this.labelProvider = labelProvider;
		this.columnWidths = columnWidths;
	}
	
	public TableHelper setFullWidth(boolean fullWidth)
	{
		this.isFullWidth = fullWidth;
		return this;
	}
	
	protected boolean isFullWidth()
	{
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
	 * Pixels left in the parent's client width after the summed column widths and the vertical
	 * scroll bar; e.g. width 500, columns 250 and bar 15 gives 235, and the result is negative
	 * when the columns are already wider.
	 */
	protected int diffColumnWidth(Table table, int widthColumns) {
		return parent.getClientArea().width - widthColumns - table.getVerticalBar().getSize().x;
	}
	
	protected TableColumn createTableCol(Table table, int width) {
		TableColumn tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setMoveable(true);
		tableColumn.setWidth(width);
		return tableColumn;
	}
	
	/**
	 * Listeners and the full-width flag are read only here, so they must be set before this call;
	 * each call creates a new viewer on the same parent.
	 */
	public TableViewer build()
	{
		final TableViewer out = new TableViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
		out.setContentProvider(contentProvider);
		out.setLabelProvider(labelProvider);
		if(selectionChangedListener != null)
			out.addSelectionChangedListener(selectionChangedListener);
		if(doubleClickListener != null)
			out.addDoubleClickListener(doubleClickListener);
		final Table table = out.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// The hints below use the parent's size at this moment, so a parent not yet laid out gives
		// small or zero hints.
		final Rectangle area = parent.getClientArea();
		// Full width grabs space in both directions and hints the client width minus the scroll
		// bar; otherwise only the height is hinted.
		if(isFullWidth)
			table.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(area.width - table.getVerticalBar().getSize().x, getHeightHint(table, area.height)).create());
		else
			table.setLayoutData(GridDataFactory.fillDefaults().hint(SWT.DEFAULT, getHeightHint(table, area.height)).create());

		initColumnProperties(out, columnWidths);
		
		// The helper itself is passed as the viewer input, so that is what the content provider
		// receives.
		out.setInput(this);
		
		return out;
	}
	
	abstract void initColumnProperties(TableViewer tableViewer, int[] columnWidths);
	
	/**
	 * Fits a header plus every row, capped at the available height minus one header; e.g. height
	 * 300, header 20 and 5 rows of 18 give min(280, 110) = 110. Rows are counted by calling the
	 * content provider with a null input, so the provider must accept null.
	 */
	private int getHeightHint(Table table, int height) {
		int rows = contentProvider.getElements(null).length;
		int headerHeight = table.getHeaderHeight();
		return Math.min(height - headerHeight, headerHeight + (rows * table.getItemHeight()));
	}
	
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
			final Table table = tableViewer.getTable();

			int width = 0;
			// The titles drive the loop, so columnWidths needs at least as many entries.
			for(int i = 0; i < columnTitles.length; i++)
			{
				final TableColumn column = createTableCol(table, columnWidths[i]);
				column.setText(columnTitles[i]);
				width += columnWidths[i];
			}
			// The last column absorbs the leftover width, e.g. a 150 px last column with 235 px
			// left becomes 385 px.
			if(isFullWidth()) {
				final TableColumn lastColumn = table.getColumn(columnTitles.length - 1);
				lastColumn.setWidth(lastColumn.getWidth() + diffColumnWidth(table, width));
			}
				
			// The titles also serve as the viewer's column property names.
			tableViewer.setColumnProperties(columnTitles);
		}
	}
	
	private static class TableHelperWithRegistry<M> extends TableHelper {
		
		private final SWCMessageRegistry<M> messageRegistry;
		private final MessageFunction[] titleFunctions;
		
		protected TableHelperWithRegistry(Composite parent, 
										  IStructuredContentProvider contentProvider,
										  ITableLabelProvider labelProvider, 
										  SWCMessageRegistry<M> messageRegistry,
										  MessageFunction[] columnTitles,
										  int[] columnWidths) {
			
			super(parent, contentProvider, labelProvider, columnWidths);
			this.messageRegistry = messageRegistry;
			this.titleFunctions = columnTitles;
		}

		@Override
		void initColumnProperties(TableViewer tableViewer, int[] columnWidths) {
			final Table table = tableViewer.getTable();

			int width = 0;
			// Here the widths drive the loop, so titleFunctions needs at least as many entries.
			for(int i = 0; i < columnWidths.length; i++)
			{
				final TableColumn column = createTableCol(table, columnWidths[i]);
				// The header text is set only through the registry, which receives the column's
				// setText together with its title function.
				messageRegistry.register(column::setText, titleFunctions[i]);
				width += columnWidths[i];
			}
			if(isFullWidth()) {
				final TableColumn lastColumn = table.getColumn(columnWidths.length - 1);
				lastColumn.setWidth(lastColumn.getWidth() + diffColumnWidth(table, width));
			}
		}
	}

	/**
	 * Factory for columns whose titles come from message functions through the registry.
	 */
	public static <M> TableHelper createTable(Composite parent, 
											  IStructuredContentProvider contentProvider,
											  ITableLabelProvider labelProvider, 
											  SWCMessageRegistry<M> messageRegistry,
											  MessageFunction[] columnTitles,
											  int[] columnWidths) {
		return new TableHelperWithRegistry<>(
				parent, contentProvider, labelProvider, messageRegistry, columnTitles, columnWidths);
	}
	
	/**
	 * Factory for columns with fixed string titles.
	 */
	public static TableHelper createTable(Composite parent, 
			  								IStructuredContentProvider contentProvider,
			  								ITableLabelProvider labelProvider, 
			  								String[] columnTitles,
			  								int[] columnWidths) {
		
		return new TableHelperSimple(parent, contentProvider, labelProvider, columnTitles, columnWidths);
	}

}
