/*
 * Provides shared label and editing support for check-box columns whose rows are
 * MappingModel.RowModel objects, each column bound to one mapping index. CheckBoxLabelProvider
 * draws a checked or unchecked image instead of text, and MapCellEditing flips the row's mapping
 * when an edit completes and redraws that row.
 */
package ch.ethz.id.sws.swc.users.part;

import ch.ethz.id.sws.swc.users.model.MappingModel;
import ch.ethz.id.sws.swc.users.util.Images;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

/**
 * The class <code>TableHelper</code> provides editing and label support for check box columns of mapping tables.
 * 
 * 
 */
public class TableHelper {

    /**
     * The images are shared by all columns and tables that use this helper.
     */
    final private static Image CHECKED = Images.CHECKED;
    final private static Image UNCHECKED = Images.UNCHECKED;

    /**
     * The class <code>MapCellEditing</code> is the editing support based on check boxes.
     * 
     * 
     */
    static class MapCellEditing extends EditingSupport {

        private static final long serialVersionUID = 1L;

        final private ColumnViewer viewer;
        final private int index;

        protected MapCellEditing(final ColumnViewer viewer, final int index) {
            super(viewer);
            this.viewer = viewer;
            this.index = index;
        }

        @Override
        protected CellEditor getCellEditor(final Object element) {
            // A new editor is created on each call, with no parent composite.
            return new CheckboxCellEditor(null, SWT.CHECK);
        }

        @Override
        protected boolean canEdit(final Object element) {
            // Every cell can be edited, including cells where the row is not in the mapping and no
            // image is drawn.
            return true;
        }

        @Override
        protected Object getValue(final Object element) {
            // Gives the editor the row's current boolean mapping at this column's index.
            return ((MappingModel.RowModel)element).getMapping(this.index);
        }

        /**
         * The value coming from the editor is ignored; the mapping at the index is toggled
         * instead, so each completed edit flips the state exactly once.
         */
        @Override
        protected void setValue(final Object element, final Object value) {
            ((MappingModel.RowModel)element).toggleMapping(this.index);
            // Passing null properties redraws all labels of the element, so the check image shows
            // the new state.
            this.viewer.update(element, null);
        }

    } // MapCellEditing

    /**
     * The class <code>CheckBoxLabelProvider</code> is the label provider for the check box view.
     * 
     * 
     */
    static class CheckBoxLabelProvider extends ColumnLabelProvider {

        private static final long serialVersionUID = 1L;
        final private int index;

        protected CheckBoxLabelProvider(final int index) {
            this.index = index;
        }

        @Override
        public String getText(final Object element) {
            // No text is drawn, so the cell shows only the image.
            return null;
        }

        @Override
        public Image getImage(final Object element) {
            // Cells whose index is outside the row's mapping stay blank; otherwise the image
            // follows getMapping.
            if (((MappingModel.RowModel)element).isInMapping(this.index)) {
                return ((MappingModel.RowModel)element).getMapping(this.index) ? TableHelper.CHECKED : TableHelper.UNCHECKED;
            }
            return null;
        }

    } // CheckBoxLabelProvider


}
