/*
 * Edits a column through one text cell editor, created on the viewer's table at construction and
 * reused for every row. Values pass through the base class getter and setter, and TextCellEditor
 * expects a String value, so the getter should return one.
 */
package ch.ethz.id.sws.swc.core.edit.support;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class TextFieldEditingSupport<T> extends AbstractSWCEditingSupport<T> {

  private static final long serialVersionUID = 1L;

  private final TextCellEditor editor;

  public TextFieldEditingSupport(final TableViewer viewer,
      final Consumer<T> saver,
      final Function<T, Object> getter,
      final BiConsumer<T, Object> setter) {

    super(viewer, saver, getter, setter);
    editor = new TextCellEditor(viewer.getTable());
  }

  @Override
  protected CellEditor getCellEditor(final Object element) {
    return editor;
  }
}
