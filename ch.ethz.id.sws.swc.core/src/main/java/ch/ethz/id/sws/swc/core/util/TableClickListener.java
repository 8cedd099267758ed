/*
 * Dispatches left-button clicks on a table's cells to handlers registered per column index. The
 * constructor turns each handler's position into a column index and stores it in a map.
 * handleEvent finds the row and column under the click and, if the row's data is of the given
 * class, passes it to that column's handler. The handler runs its consumer only when its predicate
 * accepts the entity. The listener must be registered for the same event type that
 * setEventToHandle sets, which defaults to mouse down.
 */
package ch.ethz.id.sws.swc.core.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class TableClickListener<T> implements Listener {
    
    private static final long serialVersionUID = 1L;

    /**
     * Maps each column index to its handler; a second handler for the same column replaces the
     * first.
     */
    private final Map<Integer, ClickHandler<T>> registry = new HashMap<>(7);
    
    private final Table table;
    private final Class<T> clazz;
    
    private int handledEvent = SWT.MouseDown;

    @SafeVarargs
    public TableClickListener(Table table, Class<T> clazz, ClickHandler<T>... handlers) {
        this.table = table;
        this.clazz = clazz;
        for(ClickHandler<T> handler: handlers) {
            int position = handler.getPosition();
            if(position < 0) {
                // Negative positions count back from the end, using the column count read once
                // here: with 5 columns, -1 becomes 4, so the columns must exist before
                // construction.
                position = position + table.getColumnCount(); // 0 based index! (position can be negative!)
            }
            registry.put(position, handler);
        }
    }

    public TableClickListener<T> setEventToHandle(int eventToHandle) {
        this.handledEvent = eventToHandle;
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleEvent(Event event) {
        if (event.type == handledEvent && event.button == 1) {
            final Point coords = new Point(event.x, event.y);
            final TableItem cell = table.getItem(coords);
            if(Objects.isNull(cell)) {
                return;
            }
            //check clicked column
            for(int i = 0; i < table.getColumnCount(); i++) {
                if(cell.getBounds(i).contains(coords)) {
                    ClickHandler<T> handler = registry.get(i);
                    if(null != handler) {
                        Object entry = cell.getData();
                        // The data's class is checked before the unchecked cast, so rows holding
                        // other types are skipped.
                        if(clazz.isAssignableFrom(entry.getClass())) {
                            handler.handle((T)cell.getData());
                            // Stops at the first column whose bounds contain the click and whose
                            // row data was accepted.
                            break;
                        }
                    }
                }
            }        
        }
    }

    // STATIC typed methods
    
    public static <T> ClickHandler<T> createHandler(
        final int position, final Consumer<T> handler, final Predicate<T> canHandle) {
            return new ClickHandler<>(position, handler, canHandle);
    }
    
    public static class ClickHandler<T> {
        
        private final int position;
        private final Consumer<T> handler;
        private final Predicate<T> canHandle;
        
        private ClickHandler(final int position, 
                final Consumer<T> handler, 
                final Predicate<T> canHandle) {
            this.position = position;
            this.handler = handler;
            this.canHandle = canHandle;
        }

        private int getPosition() {
            return position;
        }

        private void handle(T entity) {
            if(canHandle.test(entity)) {
                handler.accept(entity);
            }
        }
    }
}
