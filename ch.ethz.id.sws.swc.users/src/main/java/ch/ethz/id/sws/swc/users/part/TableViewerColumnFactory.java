/*
 * Describes one user-table column (header message, width, label function, sort comparator and an
 * optional editing factory) and turns it into a JFace column on request. Clicking a header puts
 * that column's comparator into the viewer's shared ElementComparator. That comparator tracks
 * which column is sorted and flips the direction on repeated clicks.
 */
package ch.ethz.id.sws.swc.users.part;

import ch.ethz.id.sws.swc.services.user.IUser;
import ch.ethz.id.sws.swc.services.user.IUserManager;
import ch.ethz.id.sws.swc.users.msg.MessageRegistry;
import ch.ethz.id.sws.swc.users.msg.Messages;

import java.util.Comparator;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.eclipse.e4.core.services.nls.MessageFunction;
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

public class TableViewerColumnFactory {
	private final MessageFunction<Messages> msgFunction;
	private final int width;
	private final Function<IUser, Object> labelProvider;
	private final Comparator<IUser> colComparator;
	/**
	 * May be null, in which case the column is read-only.
	 */
	private final BiFunction<TableViewer, IUserManager, EditingSupport> editing;

	protected TableViewerColumnFactory(MessageFunction<Messages> msgFunction, int width, Function<IUser, Object> labelProvider, Comparator<IUser> comparator, BiFunction<TableViewer, IUserManager, EditingSupport> editing) {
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
				// The label function must return a String or null; any other type fails this cast.
				return (String) labelProvider.apply((IUser) element);
			}
			@Override
			public Image getImage(Object element) {
				return null;
			}
		};
	}
	protected TableViewerColumn createFor(TableViewer viewer, int columnIndex, MessageRegistry messageRegistry, IUserManager userManager) {
		final TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
		final TableColumn column = viewerColumn.getColumn();
		// The registry sets the header text through column::setText, using the message function.
		messageRegistry.register(column::setText, msgFunction);
		column.setWidth(width);
		column.setResizable(true);
		column.setMoveable(true);
		// Assumes the viewer's comparator is an ElementComparator set before any header is
		// clicked; otherwise the cast fails.
		column.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				final ElementComparator comparator = (ElementComparator) viewer.getComparator();
				// setColumn runs before isDesc so that the sort arrow shows the toggled direction.
				comparator.setColumn(columnIndex);
				comparator.setComparator(colComparator);
				viewer.getTable().setSortDirection(comparator.isDesc() ? SWT.DOWN : SWT.UP);
				viewer.getTable().setSortColumn(column);
				viewer.refresh();
			}
		});
		viewerColumn.setLabelProvider(getLabelProvider());
		// Columns without an editing factory get no editing support.
		if (editing != null) viewerColumn.setEditingSupport(editing.apply(viewer, userManager));
		return viewerColumn;
	}
	protected static final class ElementComparator extends ViewerComparator {
		/**
		 * This starts as true and columnIndex starts at 0. So the first click on column 0 flips
		 * the sort to ascending, while the first click on any other column sorts descending. For
		 * example, clicking column 1 twice gives descending and then ascending.
		 */
		private boolean isDescending = true;
		private int columnIndex;
		private Comparator<IUser> comparator;
		
		// selecting the same column again toggles the sort direction
		protected void setColumn(int column) {
			if (columnIndex == column) {
				isDescending = !isDescending;
			} else {
				this.columnIndex = column;
				isDescending = true;
			}
		}		
		protected void setComparator(Comparator<IUser> comparator) {
			this.comparator = comparator;
		}
		protected boolean isDesc() {
			return isDescending;
		}
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			// Until a header has been clicked, every pair of rows compares as equal, so the viewer
			// keeps the content provider's order.
			if (comparator == null) return 0;
			int outcome = comparator.compare((IUser) e1, (IUser) e2);
			// Multiplying by -1 reverses the column's order for descending sorts.
			return outcome * (isDescending ? -1 : 1);
		}
	}
}
