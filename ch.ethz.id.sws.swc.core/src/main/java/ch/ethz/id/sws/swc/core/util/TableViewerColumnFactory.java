/*
 * Describes one user-table column by label, width, mandatory flag, text function, sort comparator
 * and optional editing support, and builds it into a TableViewer on demand. createFor adds the
 * column and wires its header click to the viewer's comparator, which must be an
 * ElementComparator. That comparator keeps the last clicked column and the sort direction, and
 * sorts rows with the clicked column's comparator. Rows may be IRow wrappers or plain
 * IMultiClientUser objects, and both the label and the sort unwrap an IRow to its user.
 */
package ch.ethz.id.sws.swc.core.util;

import ch.ethz.id.sws.swc.services.user.IColumnFactory;
import ch.ethz.id.sws.swc.services.user.IMultiClientUser;
import ch.ethz.id.sws.swc.services.user.IRow;
import ch.ethz.id.sws.swc.services.user.IUserManager;

import java.util.Comparator;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TableColumn;

public class TableViewerColumnFactory implements IColumnFactory {
    
    private final String label;
    private final int width;
    private final Function<IMultiClientUser, Object> labelProvider;
	private final Comparator<IMultiClientUser> colComparator;
    private final BiFunction<TableViewer, IUserManager, EditingSupport> editing; //nullable
    private final boolean mandatory;

    /**
     * 
     * @param label
     *        of column.
     * @param width
     *        of column.
     * @param mandatory
     * 		  whether the column is mandatory.
     * @param labelProvider
     *        for column's content.
     * @param comparator
     *        to sort columns.
     * @param editing
     *        - optional editing support for user editing
     */
	public TableViewerColumnFactory(final String label,
                                    final int width,
                                    final boolean mandatory,
									final Function<IMultiClientUser, Object> labelProvider,
                                    final Comparator<IMultiClientUser> comparator,
                                    BiFunction<TableViewer, IUserManager, EditingSupport> editing) {
		this.label = label;
		this.width = width;
		this.mandatory = mandatory;
		this.labelProvider = labelProvider;
		this.colComparator = comparator;
		this.editing = editing;
	}
	
	private ColumnLabelProvider getLabelProvider() {
		return new ColumnLabelProvider() {
			
			@Override
			public String getText(Object element) {
				if (element instanceof IRow) {
					// The function's result is cast to String, so any other result type throws
					// ClassCastException when the cell is drawn.
					return (String) labelProvider.apply(((IRow) element).getUser());
				} else {
					return (String) labelProvider.apply(((IMultiClientUser) element));
				}
			}

			@Override
			public Image getImage(Object element) {
				return null;
			}
		};
	}

	@Override
	public TableViewerColumn createFor(TableViewer viewer, int columnIndex, IUserManager userManager) {
		final TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(label);
		column.setWidth(width);
		column.setResizable(true);
		column.setMoveable(true);
		column.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The cast fails unless the viewer's comparator was set to an ElementComparator;
				// with no comparator set, setColumn throws NullPointerException.
				ElementComparator comp = (ElementComparator) viewer
						.getComparator();
				// Must run before isDesc is read, because clicking the same column again flips the
				// direction.
				comp.setColumn(columnIndex);
				comp.setComparator(colComparator);
				viewer.getTable().setSortDirection(comp.isDesc() ? SWT.DOWN : SWT.UP);
				viewer.getTable().setSortColumn(column);
				viewer.refresh();
			}
		});
		
		viewerColumn.setLabelProvider(getLabelProvider());
		
		// Without editing support the column stays read-only.
		if(editing != null) {
		    viewerColumn.setEditingSupport(editing.apply(viewer, userManager));
		}

		return viewerColumn;
	}

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public boolean isMandatory() {
        return mandatory;
    }

    public BiFunction<TableViewer, IUserManager, EditingSupport> getEditing() {
        return editing;
    }

	/**
	 * Compare the content of two columns. Used for sorting.
	 *
	 */
	public static final class ElementComparator extends ViewerComparator {
		private boolean isDescending = true;
		private int columnIndex;
		private Comparator<IMultiClientUser> comparator;

		protected void setColumn(int column) {
			// columnIndex starts at 0, so a first click on column 0 toggles to ascending, while a
			// first click on any other column gives descending; clicks on columns 2, 2 and 0 give
			// descending, ascending and descending.
			if (this.columnIndex == column) {
				isDescending = !isDescending;
			} else {
				this.columnIndex = column;
				this.isDescending = true;
			}
		}

		protected void setComparator(Comparator<IMultiClientUser> comparator) {
			this.comparator = comparator;
			
		}

		protected boolean isDesc() {
			return isDescending;
		}

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			// Before any header click, or when the column was built with a null comparator, all
			// rows compare equal and keep their input order.
			if(comparator == null) {
				return 0;
			}
			int outcome = comparator.compare(userOf(e1), userOf(e2));
			// Descending negates the result, so a comparator result of 1 becomes -1 and that row
			// sorts before the other.
			return outcome * (this.isDescending ? -1 : 1);
		}

		private static IMultiClientUser userOf(Object element) {
			return element instanceof IRow ? ((IRow) element).getUser() : (IMultiClientUser) element;
		}
		
	}
    



}
