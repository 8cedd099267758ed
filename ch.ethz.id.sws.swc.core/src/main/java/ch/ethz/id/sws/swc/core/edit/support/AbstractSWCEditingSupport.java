/*
 * Adapts editing of a JFace table column to three functions: getter reads the cell value, setter
 * writes it back, and saver persists the changed element. Rows wrapped in IRow are unwrapped to
 * their getUser() result before any of these functions sees them. Subclasses only supply the cell
 * editor.
 */
package ch.ethz.id.sws.swc.core.edit.support;

import ch.ethz.id.sws.swc.services.user.IRow;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;

public abstract class AbstractSWCEditingSupport<T> extends EditingSupport {

    private static final long serialVersionUID = 1L;

    private final TableViewer viewer;

    private final Consumer<T> saver;

    private final Function<T, Object> getter;

    private final BiConsumer<T, Object> setter;

    public AbstractSWCEditingSupport(final TableViewer viewer, final Consumer<T> saver,
            final Function<T, Object> getter, final BiConsumer<T, Object> setter) {

        super(viewer);
        this.viewer = viewer;
        this.saver = saver;
        this.getter = getter;
        this.setter = setter;
    }

    @Override
    protected boolean canEdit(final Object element) {

        // Every cell of every row is editable.
        return true;
    }

    @Override
    public Object getValue(final Object element) {
        return getter.apply(convertChecked(element));
    }

    @Override
    protected void setValue(final Object element, final Object value) {

        // Order matters: the setter changes the element, saver persists it, and then the viewer
        // refreshes the original element (which may be the IRow wrapper), because that is the
        // object the table displays.
        final T u = convertChecked(element);
        setter.accept(u, value);

        saver.accept(u);
        viewer.update(element, null);
    }

    /**
     * Writes through the setter only; nothing is saved and the viewer is not refreshed.
     */
    public void set(final Object element, final Object value) {
        setter.accept(convertChecked(element), value);
    }

    /**
     * The cast is unchecked, so an element of the wrong type fails with ClassCastException only
     * where the getter or setter uses it.
     */
    @SuppressWarnings("unchecked")
    private T convertChecked(final Object element) {

        if (element instanceof IRow) {
            return (T) ((IRow) element).getUser();
        }
        return (T) element;
    }
}
