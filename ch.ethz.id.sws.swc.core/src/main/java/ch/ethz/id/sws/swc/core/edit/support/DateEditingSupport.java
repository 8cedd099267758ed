/*
 * Edits date or time columns with an RWT DateTime widget inside a cell editor. The public
 * constructor and createDateEditing both build a date editor with a drop-down; createTimeEditing
 * uses a subclass whose widget is created with the time style. Values pass between model and
 * widget as java.util.Date. They are converted through the system default zone when written to the
 * widget and through Calendar's default zone when read back. One editor instance is made per
 * column and reused for every cell.
 */
package ch.ethz.id.sws.swc.core.edit.support;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;

public class DateEditingSupport<T> extends AbstractSWCEditingSupport<T> {

    private static final long serialVersionUID = 1L;

    private final CellEditor editor;

    public DateEditingSupport(final TableViewer viewer, final Consumer<T> saver, final Function<T, Object> getter,
            final BiConsumer<T, Object> setter) {

        // This produces the same result as createDateEditing.
        this(viewer, saver, getter, setter, new DateCellEditor(viewer));
    }

    private DateEditingSupport(final TableViewer viewer, final Consumer<T> saver, final Function<T, Object> getter,
            final BiConsumer<T, Object> setter, final CellEditor cellEdit) {

        super(viewer, saver, getter, setter);
        editor = cellEdit;
    }

    @Override
    protected CellEditor getCellEditor(final Object element) {
        return editor;
    }

    private static class DateCellEditor extends CellEditor {

        private static final long serialVersionUID = 1L;

        private DateTime dateWidget;

        protected DateCellEditor(final TableViewer viewer) {
            super(viewer.getTable(), SWT.DROP_DOWN);
        }

        @Override
        protected Control createControl(final Composite parent) {

            // doGetValue and doSetValue read and write this field, so they depend on createControl
            // having run first.
            dateWidget = createWidget(parent);

            dateWidget.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(final KeyEvent e) {
                    // CellEditor.keyReleaseOccured applies the value on Enter and cancels the edit
                    // on Escape, so key presses are forwarded to it.
                    keyReleaseOccured(e);
                }
            });
            // Suppresses the browser's default handling of Escape and Enter on this widget.
            dateWidget.setData(RWT.CANCEL_KEYS, new String[] { "ESC", "ENTER" });

            return dateWidget;
        }

        protected DateTime createWidget(final Composite parent) {

            return new DateTime(parent, SWT.DATE | SWT.DROP_DOWN | SWT.MEDIUM | SWT.BORDER);
        }

        @Override
        protected Object doGetValue() {

            // Calendar.getInstance starts from the current time; the widget's fields overwrite
            // everything else and the milliseconds are cleared. Its month is zero-based, matching
            // the Calendar field.
            final Calendar calendar = Calendar.getInstance();
            // The widget's month is zero-based, like the Calendar month field, so no shift is
            // needed here; for example, widget month 0 is January in both.
            calendar.set(dateWidget.getYear(), dateWidget.getMonth(), dateWidget.getDay(),
                    dateWidget.getHours(), dateWidget.getMinutes(), dateWidget.getSeconds());
            // Milliseconds are cleared so that two reads of the same widget state give equal
            // Dates.
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTime();
        }

        @Override
        protected void doSetFocus() {
            // Focus may be requested before the control exists.
            if (dateWidget != null) {
                dateWidget.setFocus();
            }
        }

        @Override
        protected void doSetValue(final Object value) {

            // A value that is not a Date, including null, leaves the widget unchanged, so it still
            // shows whatever it held before.
            if (value instanceof Date) {

                final Date date = (Date) value;
                final LocalDateTime localDate = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();

                // getMonthValue is 1-based and the widget is 0-based; for example, March gives 3
                // and the widget receives 2.
                dateWidget.setDate(localDate.getYear(), localDate.getMonthValue() - 1, localDate.getDayOfMonth());
                // Only whole seconds reach the widget, so any fractional seconds are dropped.
                dateWidget.setTime(localDate.getHour(), localDate.getMinute(), localDate.getSecond());
            }
        }
    }

    public static <T> DateEditingSupport<T> createDateEditing(final TableViewer viewer, final Consumer<T> saver,
            final Function<T, Object> getter, final BiConsumer<T, Object> setter) {

        return new DateEditingSupport<>(viewer, saver, getter, setter, new DateCellEditor(viewer));
    }

    public static <T> DateEditingSupport<T> createTimeEditing(final TableViewer viewer, final Consumer<T> saver,
            final Function<T, Object> getter, final BiConsumer<T, Object> setter) {

        // The time editor differs only in the widget it creates.
        return new DateEditingSupport<>(viewer, saver, getter, setter, new TimeCellEditor(viewer));
    }

    private static class TimeCellEditor extends DateCellEditor {

        private static final long serialVersionUID = 1L;

        protected TimeCellEditor(final TableViewer viewer) {
            super(viewer);
        }

        @Override
        protected DateTime createWidget(final Composite parent) {
            // The time widget is created without the border and drop-down styles; everything else
            // is inherited from DateCellEditor.
            return new DateTime(parent, SWT.TIME);
        }
    }
}
