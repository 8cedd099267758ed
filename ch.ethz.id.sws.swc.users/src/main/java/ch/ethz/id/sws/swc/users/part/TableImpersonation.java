/*
 * Splits the parent with a sash into a filterable, draggable user list on the left and a wrapped
 * explanatory label on the right. createTableSash puts a filter text field above the table; typing
 * stores the text in FilterByText and refreshes the viewer, and Enter, Escape or Down moves the
 * selection and focus into the table. createTable builds an ImpersonationModel from the current
 * login name and the user manager's users, shows each entry as a label with a drag icon, and hands
 * out a "username#name#mail" string when a row is dragged. refresh hides the whole sash for deputy
 * sessions and otherwise re-reads the rows of that one model.
 */
package ch.ethz.id.sws.swc.users.part;

import ch.ethz.id.sws.swc.core.util.UISessionHelper;
import ch.ethz.id.sws.swc.services.user.IUserManager;
import ch.ethz.id.sws.swc.users.model.ImpersonationModel;
import ch.ethz.id.sws.swc.users.msg.MessageRegistry;
import ch.ethz.id.sws.swc.users.scr.ConfigHandler;
import ch.ethz.id.sws.swc.users.util.Images;

import java.io.Serializable;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The class <code>TableImpersonation</code> displays a list of users, where individuals can be associated for impersonation,
 * i.e. to be able to log in in the name of another user.
 *
 */
public class TableImpersonation  {

    /**
     * This image is both the drag feedback image and the icon shown in every row.
     */
    final private static Image DRAG = Images.DRAG;
    
    /** The table viewer. */
    final private TableViewer viewer;

    /**
     * Creates a new user table view.
     *
     * @param parent Parent control.
     * @param configuration Configuration handle.
     * @param broker Event broker handle.
     * @param messageRegistry Registry for localizable messages.
     * @param userManager User manager.
     */
    protected TableImpersonation(final Composite parent, final ConfigHandler configuration, final IEventBroker broker, 
        final MessageRegistry messageRegistry, final IUserManager userManager) {

        parent.setLayout(GridLayoutFactory.fillDefaults().create());
        parent.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        
        // The sash holds the left composite with filter and table, then the right composite with
        // the remark, in that order.
        final SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
        sash.setLayout(GridLayoutFactory.fillDefaults().create());
        sash.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

        final Composite left = new Composite(sash, SWT.NONE);
        // The viewer field is set here; the filter field listeners created inside refer to
        // this.viewer, but they run only on later events, after this assignment has finished.
        this.viewer = this.createTableSash(left, configuration, broker, messageRegistry, userManager);
        
        final Composite right = new Composite(sash, SWT.NONE);
        // Keeps a 10 pixel margin on every side of the remark.
        right.setLayout(GridLayoutFactory.fillDefaults().margins(10, 10).create());
        right.setLayoutData(GridDataFactory.fillDefaults().create());
        
        final Label remark = new Label(right, SWT.WRAP);
        // The 500 pixel width hint gives the wrapping label a width to break its lines against.
        remark.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).hint(500, SWT.DEFAULT).create());
        messageRegistry.register(remark::setText, msg -> msg.TableImpersonation_remark);

    }

    private TableViewer createTableSash(final Composite parent, final ConfigHandler configuration, final IEventBroker broker,
        final MessageRegistry messageRegistry, final IUserManager userManager) {
        parent.setLayout(GridLayoutFactory.fillDefaults().create());
        parent.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

        // Build the entry to filter the users
        final FilterByText filterByText = new FilterByText();
        final Composite filterLine = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(filterLine);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(filterLine);

        final Text txtFilter = new Text(filterLine, SWT.BORDER);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(txtFilter);
        // Every change stores the new text in the filter and refreshes, because the filter is only
        // applied again on a refresh.
        txtFilter.addModifyListener((ModifyListener & Serializable)event -> {
            filterByText.setText(((Text)event.widget).getText());
            this.viewer.refresh();
        });
        // Enter, Escape and Down all move into the table; only Down forces the selection back to
        // the first row, while the other keys keep an existing selection.
        txtFilter.addListener(SWT.KeyDown, (Listener & Serializable)event -> {
            if (event.keyCode == SWT.CR || event.keyCode == SWT.ESC || event.keyCode == SWT.ARROW_DOWN) {
                this.handleSelection(this.viewer, event.keyCode == SWT.ARROW_DOWN);
                this.viewer.getTable().forceFocus();
            }
        });
        // RAP only
        txtFilter.setData("org.eclipse.rap.rwt.activeKeys", new String[] { "ENTER", "ESCAPE", "ARROW_DOWN" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The filter field starts with keyboard focus, so the user can type a search right away.
        txtFilter.setFocus();

        // Create the table to filter the users
        return this.createTable(new Composite(parent, SWT.NONE), configuration, broker, messageRegistry, userManager, filterByText);

    }

    private TableViewer createTable(final Composite parent, final ConfigHandler configuration, final IEventBroker broker, 
        final MessageRegistry messageRegistry, final IUserManager userManager, final FilterByText filterByText) {

        // TableColumnLayout sizes the columns from their ColumnWeightData, and it requires that
        // this composite contain only the table.
        final TableColumnLayout layout = new TableColumnLayout();
        parent.setLayout(layout);
        parent.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        // Create the table view
        final TableViewer viewer = new TableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        
        // Build the model for the table based on user manager 
        final ImpersonationModel model = new ImpersonationModel(UISessionHelper.getLoginName(), userManager.getUsers());
        // getUsers is called only here; later refreshes re-read this same model's elements.
        viewer.setContentProvider(new ViewContentProvider(model));
        
        // Configure the table
        final Table table = viewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        // Attach the methods to handle the drag & drop
        viewer.addDragSupport(DND.DROP_MOVE | DND.DROP_LINK, new Transfer[] { TextTransfer.getInstance() }, new DragSourceAdapter() {

            private static final long serialVersionUID = 1L;

            @Override
            public void dragSetData(final DragSourceEvent event) {
                final Table table = (Table)((DragSource)event.widget).getControl();
                // Only the first selected item is used; this expects the drag to start with a row
                // selected.
                final TableItem selected = table.getSelection()[0];
                // If the item's data is not a Representable, event.data is left unset.
                if (selected.getData() instanceof ImpersonationModel.Representable) {
                    final ImpersonationModel.Representable represented = (ImpersonationModel.Representable)selected.getData();
                    // Fields are joined with '#': user name "u1", name "N" and mail "m" give
                    // "u1#N#m".
                    event.data = String.format("%s#%s#%s", represented.getUserName(), represented.getName(), represented.getMail());
                }
            }
            
            @Override
            public void dragStart(final DragSourceEvent event) {
                // Sets the image shown while dragging.
                event.image = DRAG;
            }
        });
        
        // Create the column for the entry 
        final TableViewerColumn column = this.createTableViewerColumn(viewer, layout, true);
        messageRegistry.register(column.getColumn()::setText, msg -> msg.TableImpersonation_colUser);

        column.setLabelProvider(new ColumnLabelProvider() {
            
            private static final long serialVersionUID = 1L;

            @Override
            public String getText(final Object element) {
                // Rows are expected to be ImpersonationModel.Representable objects.
                return ((ImpersonationModel.Representable)element).getLabel();
            }

            @Override
            public Image getImage(final Object element) {
                return DRAG;
            }
        });
        
        // Set the input and add the text filter 
        viewer.setInput(this);
        // The filter's text is null until the first keystroke, so at first every row passes.
        viewer.addFilter(filterByText);
        
        return viewer;

    }

    private TableViewerColumn createTableViewerColumn(final TableViewer table, final TableColumnLayout layout, final boolean moveable) {
        final TableViewerColumn column = new TableViewerColumn(table, SWT.NONE);
        final TableColumn tableColumn = column.getColumn();
        // The single column has weight 10, and since it is the only one it takes the whole table
        // width.
        layout.setColumnData(tableColumn, new ColumnWeightData(10));
        return column;
    }

    /**
     * Does nothing on an empty table. If reset is set or nothing is selected, row 0 is selected;
     * then the current selection index is selected again so the row is shown. For example, Enter
     * with row 3 selected keeps row 3, while Down moves to row 0.
     */
    private void handleSelection(final TableViewer viewer, final boolean reset) {
        final Table table = viewer.getTable();
        if (table.getItemCount() > 0) {
            if (reset || viewer.getSelection().isEmpty()) {
                table.select(0);
            }
            final int index = table.getSelectionIndex();
            table.setSelection(index);
        }
    }

    public void refresh() {
        if (this.viewer != null) {
            // Deputy sessions see none of this view: walking up three parents from the table
            // reaches the sash, and hiding it also hides the remark on the right.
            if (UISessionHelper.isDeputy()) {
                // Hide the impersonation content for deputy users
                this.viewer.getTable().getParent()        // table composite
                    .getParent()                          // left (composite)
                    .getParent()                          // sash form
                    .setVisible(false);       
            }
            else {
                // Re-reads the rows and applies the filter again.
                this.viewer.refresh();
            }
        }
    }
    
    private static class ViewContentProvider implements IStructuredContentProvider {

        private static final long serialVersionUID = 1L;

        /** Impersonation model to be used as input for the content provider */
        final private ImpersonationModel model;

        protected ViewContentProvider(final ImpersonationModel model) {
            this.model = model;
        }

        @Override
        public Object[] getElements(final Object inputElement) {
            // The input element is not used; the rows always come from the impersonation model.
            return this.model.getElements();
        }

        @Override
        public void dispose() {
            // Nothing to do
        }

        @Override
        public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
            // Nothing to do
        }

    }

    /**
     * The class <code>FilterByText</code> provides a filter on the name or mail of the users.
     *
     */
    final private static class FilterByText extends ViewerFilter {

        private static final long serialVersionUID = 1L;

        /**
         * Null until the first modify event; both null and empty text let every row through.
         */
        private String text;

        protected void setText(final String textInput) {
            this.text = textInput;
        }

        @Override
        public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
            boolean result = true;
            final ImpersonationModel.Representable user = ((ImpersonationModel.Representable)element);
            // Matching ignores case and searches for a substring, trying the name first and then
            // the mail. For example, the text "Ann" matches the name "Joanna" because "joanna"
            // contains "ann".
            if (this.text != null && this.text.length() > 0) {
                final String lowerCaseText = this.text.toLowerCase();
                result = check(user.getName(), lowerCaseText);
                if (!result) {
                    result = check(user.getMail(), lowerCaseText);
                }
            }
            return result;
        }

        private boolean check(final String value, final String compare) {
            // A missing name or mail never matches.
            if (value == null) {
                return false;
            }
            else {
                return value.toLowerCase().indexOf(compare) != -1;
            }
        }

        @Override
        public boolean isFilterProperty(final Object element, final String property) {
            // Any property change on an element makes the viewer filter it again.
            return true;
        }

    }

}
