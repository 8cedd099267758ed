/*
 * Edits a table column with a checkbox cell editor, while reading, writing and saving are handled
 * by the base class.
 */
package ch.ethz.id.sws.swc.core.edit.support;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

public class CheckBoxEditingSupport<T> extends AbstractSWCEditingSupport<T> {

  private static final long serialVersionUID = 1L;

  public CheckBoxEditingSupport(final TableViewer viewer,
      final Consumer<T> saver,
      final Function<T, Object> getter,
      final BiConsumer<T, Object> setter) {

    super(viewer, saver, getter, setter);
  }

  @Override
  protected CellEditor getCellEditor(final Object element) {

    // A new editor is created on every call instead of being reused.
    return new CheckboxCellEditor(null, SWT.CHECK);
  }
}
