/*
 * Edits a column with a read-only combo box whose items are the provider's labels. The combo works
 * with item indexes, so getValue and setValue translate between index and element through the
 * SelectionProvider.
 */
package ch.ethz.id.sws.swc.core.edit.support;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

public class SelectionEditingSupport<T> extends AbstractSWCEditingSupport<T> {

  private static final long serialVersionUID = 1L;

  private final ComboBoxCellEditor editor;

  private final SelectionProvider<?> itemProvider;

  public SelectionEditingSupport(final TableViewer viewer,
      final Consumer<T> saver,
      final Function<T, Object> getter,
      final BiConsumer<T, Object> setter,
      final SelectionProvider<?> itemProvider) {

    super(viewer, saver, getter, setter);

    this.itemProvider = itemProvider;

    // The combo items are taken once here, so later changes to the provider are not reflected.
    editor = new ComboBoxCellEditor(viewer.getTable(), itemProvider.getLabels(), SWT.DROP_DOWN | SWT.READ_ONLY);
  }

  @Override
  protected CellEditor getCellEditor(final Object element) {

    return editor;
  }

  @Override
  protected void setValue(final Object element, final Object value) {

    // The combo returns an Integer index. For example, index 2 resolves to the element for
    // labels[2], which the base class then sets, saves and refreshes.
    super.setValue(element, itemProvider.getSelected(((Integer) value).intValue()));
  }

  @Override
  public Object getValue(final Object element) {

    // An element whose label is not found maps to index 0, so the combo shows the first item.
    return itemProvider.getIndex(super.getValue(element));
  }

  public String[] getLabels() {
    return itemProvider.getLabels();
  }
}
