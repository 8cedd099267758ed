package ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page;

import ch.ethz.id.sws.swc.helper.plug.bundle.Messages;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.FieldExtractor;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.FieldExtractor.FieldValues;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A {@link WizardPage} which allows to setup the order of the collected fields of a model.
 */
public abstract class AbstractFieldOrderPage extends WizardPage {

  /** The separator used when dragging fields inside the fields table. */
  private static final String FIELD_SEP = "/";

  /** The selected data model for which we want to specify the view. */
  private IType modelForView;
  
  /** The table holding the fields of the current data model. */
  private TableViewer fieldsTable;

  
  /**
   * Creates a new {@link AbstractFieldOrderPage}.
   *
   * @param pageName The name of the page.
   */
  public AbstractFieldOrderPage(String pageName) {
    super(pageName);
  }

  @Override
  public void createControl(Composite parent) {
    // Create the container
    Composite container = new Composite(parent, SWT.NONE);
    container.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());

    // Create the fields list
    createFieldsListControls(container);

    // Set the control and finish
    setControl(container);
  }

  @Override
  public void setVisible(boolean visible) {
    super.setVisible(visible);

    /*
     * If the page is displayed, we need to collect all fields of the selected model to display them in the
     * builder.
     */
    if (visible) {

      // The page can be shown before a model is chosen; nothing is collected then, and a later
      // showing collects the fields once the model is set.
      if (modelForView == null) {
        // No model has been set yet.
        return;
      }

      else if (getOrderedField().length > 0) {
        // The fields have already been collected.
        return;
      }

      else {
        // Collect the fields of the model
        try {
          // The array itself becomes the viewer input, so getOrderedField returns exactly the
          // array held by the table, and later reorders replace it with a new array.
          FieldValues[] fields =
              new FieldExtractor(modelForView).extract().toArray(new FieldValues[0]);

          // Setup the table
          fieldsTable.setContentProvider(new FieldsTableContentProvider(fields));
          // This replaces the JavaElementLabelProvider set when the table was built, because the
          // input now holds FieldValues rather than Java elements.
          fieldsTable.setLabelProvider(new FieldsTableLabelProvider());
          fieldsTable.setInput(fields);
        }

        catch (JavaModelException exc) {
          // On failure the input stays unset, so getOrderedField keeps returning an empty array
          // and the next showing tries again.
          LogHelper.error("Unabled to extract the fields of the selected model.", exc);
        }

      }

      // Set the focus to the table.
      fieldsTable.getControl().setFocus();
    }
  }

  /**
   * Set the data model for which we want to define the accessor order.
   *
   * @param clazz The data model for which to show the fields in the table.
   */
  public void setModelForTable(IType clazz) {
    // Another model drops the fields collected for the last one, so the next showing collects anew.
    if (fieldsTable != null && fieldsTable.getInput() != null && !Objects.equals(clazz, modelForView)) {
      fieldsTable.setInput(null);
    }
    modelForView = clazz;
  }

  /**
   * Creates the table which will display the fields of the currently selected model.
   * <p>
   * The table will be set as {@link #fieldsTable}.
   *
   * @param container The container which will hold the table. The container is a child of the control
   *          composite of the page.
   * @return The created table.
   */
  protected abstract TableViewer createTable(Composite container);

  /**
   * Adds the controls for the ordering of the views to the given container.
   *
   * @param container The container to add the fields table and other elements to. Moreover, the fields table
   *          will be set as {@link #fieldsTable}.
   */
  protected void createFieldsListControls(Composite container) {
    // Create the label
    Label label = new Label(container, SWT.LEFT | SWT.WRAP);
    label.setFont(container.getFont());
    label.setText(Messages.AbstractFieldOrderPage_lblFields);
    label.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());

    // Create the fields list table
    fieldsTable = createTable(container);
    fieldsTable.getControl().setLayoutData(
        GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).grab(true, true).hint(300, 300)
            .create());
    // This provider only serves until the fields are extracted; setVisible swaps it for the
    // FieldValues label provider.
    fieldsTable.setLabelProvider(new JavaElementLabelProvider());
    fieldsTable.addFilter(new ViewerFilter() {
      @Override
      public boolean select(Viewer viewer, Object parentElement, Object element) {
        if (element instanceof IMethod) {
          IMethod method = (IMethod) element;
          // Static initializers are reported as methods named "<clinit>" and are hidden here.
          return !method.getElementName().equals("<clinit>");
        }
        return true;
      }
    });
    // Drag and drop both use text transfer with move only; the payload is the separator-joined
    // field names built by FieldDragListener.
    fieldsTable.addDropSupport(DND.DROP_MOVE, new Transfer[] {
      TextTransfer.getInstance()
    }, new FieldDropListener(fieldsTable));
    fieldsTable.addDragSupport(DND.DROP_MOVE, new Transfer[] {
      TextTransfer.getInstance()
    }, new FieldDragListener(fieldsTable));

    // Create the container for both selection buttons
    Composite buttonContainer = new Composite(container, SWT.NONE);
    buttonContainer.setLayoutData(GridDataFactory.swtDefaults()
        .align(SWT.BEGINNING, SWT.BEGINNING).create());
    buttonContainer.setLayout(GridLayoutFactory.swtDefaults().margins(0, 0).create());

    addSelectButtons(buttonContainer);
  }

  /**
   * Adds all buttons which will allow to select the fields which should be part of the view to the given
   * container.
   *
   * @param buttonContainer The container which will hold the buttons. The container itself is placed in the
   *          {@link #createFieldsListControls(Composite)}.
   */
  protected abstract void addSelectButtons(Composite buttonContainer);

  /**
   * Route to get the fields which should be part of the view of the selected model in the order they have
   * been defined by the user.
   *
   * @return The fields to add to the view in the already ordered manner, or an empty array if the
   *         {@link #fieldsTable} has no field input.
   */
  public FieldValues[] getOrderedField() {
    // The input is unset until the fields have been extracted, and then the array falls through to
    // the empty result.
    Object modelInput = fieldsTable.getInput();
    if (modelInput instanceof FieldValues[]) {
      return (FieldValues[]) modelInput;
    }
    return new FieldValues[0];
  }

  /**
   * A basic {@link IStructuredContentProvider} for the {@link AbstractFieldOrderPage#fieldsTable}.
   */
  private static class FieldsTableContentProvider implements IStructuredContentProvider {

    /**
     * The array of all fields of the currently selected model.
     */
    private FieldValues[] fields;

    /**
     * Creates a new {@link FieldsTableContentProvider}.
     *
     * @param fields The fields of the initially selected data model.
     */
    protected FieldsTableContentProvider(FieldValues[] fields) {
      this.fields = fields;
    }


    @Override
    public Object[] getElements(Object input) {
      return fields;
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
      // The first setInput call has a null old input and keeps the array passed to the
      // constructor, which is the same array. Each later setInput replaces it, so reordering shows
      // the new array.
      if (oldInput != null) {
        fields = (FieldValues[]) newInput;
      }
    }

  }

  /**
   * A basic {@link ILabelProvider} for the {@link AbstractFieldOrderPage#fieldsTable}.
   */
  private static class FieldsTableLabelProvider implements ILabelProvider {

    @Override
    public Image getImage(Object obj) {
      return null;
    }

    @Override
    public String getText(Object element) {
      // Anything other than FieldValues falls back to toString, which throws on a null element.
      return (element instanceof FieldValues) ? ((FieldValues) element).getFormatted() : element.toString();
    }

    @Override
    public void addListener(ILabelProviderListener listener) {
      /* nothing to do */
    }

    @Override
    public void dispose() {
      /* nothing to do */
    }

    @Override
    public boolean isLabelProperty(Object element, String property) {
      return false;
    }

    @Override
    public void removeListener(ILabelProviderListener listener) {
      /* nothing to do */
    }

  }

  /**
   * A default {@link DragSourceListener} to allow a drag-and-drop for the entries of the
   * {@link AbstractFieldOrderPage#fieldsTable}.
   */
  private static class FieldDragListener implements DragSourceListener {

    /** Reference to the fields table this listener is bound to. */
    private final TableViewer table;

    /**
     * Creates a new {@link FieldDragListener}.
     *
     * @param fieldsTable The fields table to which this listener is bound.
     */
    public FieldDragListener(TableViewer fieldsTable) {
      table = fieldsTable;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
      /* nothing to do */
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
      // Only text transfers are supported.
      if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
        // Only the type of the first selected element is checked; the stream cast assumes the
        // whole selection holds FieldValues.
        IStructuredSelection selection = table.getStructuredSelection();

        // A selection of fields is transferred as their names, joined by the field separator.
        if (selection.getFirstElement() instanceof FieldValues) {
          // Example: fields "a" and "c" selected gives "a/c". A name containing the separator
          // would be split apart on drop and then not be found.
          event.data =
              selection.toList().stream().map((e) -> ((FieldValues) e).getName())
                  .collect(Collectors.joining(FIELD_SEP));
        }
      }
    }

    @Override
    public void dragFinished(DragSourceEvent event) {
      /* nothing to do */
    }

  }

  /**
   * A {@link ViewerDropAdapter} which can be attached to {@link AbstractFieldOrderPage#fieldsTable} to allow
   * the ordering of the entries via drag-and-drop.
   */
  private static class FieldDropListener extends ViewerDropAdapter {

    /**
     * Creates a new {@link FieldDropListener}.
     *
     * @param viewer The viewer to which this field listener is bound.
     */
    protected FieldDropListener(TableViewer viewer) {
      super(viewer);
    }

    @Override
    public void drop(DropTargetEvent event) {
      // In case that this is not a text transfer, we don't want to perform any action.
      if (!TextTransfer.getInstance().isSupportedType(event.currentDataType)) {
        // Returning without calling super skips performDrop, so non-text drops leave the order
        // unchanged.
        return;
      }

      super.drop(event);
    }

    @Override
    public boolean performDrop(Object data) {
      /*
       * The dropped data holds the names of the moved fields. These are moved to the drop location and the
       * reordered fields are set as the new input of the viewer.
       */
      if (data instanceof String) {
        Viewer viewer = getViewer();
        Object input = viewer.getInput();

        if (input instanceof FieldValues[]) {
          // getCurrentTarget is null when dropping onto empty table space; the location is then
          // LOCATION_NONE and indexOf gives -1, which puts the fields at position 0.
          FieldValues[] reordered =
              itemReorder(((String) data).split(FIELD_SEP), getCurrentLocation(),
                  (FieldValues) getCurrentTarget(), (FieldValues[]) input);
          viewer.setInput(reordered);

          return true;
        }
      }

      return false;
    }

    /**
     * Method to update the order of the fields in respect of a dragging event.
     *
     * @param srcFieldNames The names of the fields which should be moved to another location.
     * @param targetLocation One out of {@link ViewerDropAdapter#LOCATION_ON},
     *          {@link ViewerDropAdapter#LOCATION_BEFORE}, {@link ViewerDropAdapter#LOCATION_AFTER} or
     *          {@link ViewerDropAdapter#LOCATION_NONE} describing the location where the moved fields
     *          should be added with respect to the {@code targetField} element.
     * @param targetField The field to which the moved entries should be added in respect of the
     *          {@code targetLocation}.
     * @param items The current fields of the model under input of the table viewer.
     * @return The updated order of the fields where the moved fields are added as specified in the parameters.
     */
    private FieldValues[] itemReorder(String[] srcFieldNames, int targetLocation,
        FieldValues targetField, FieldValues[] items) {
      // Step 1: Create the new order list.
      List<FieldValues> fields = new ArrayList<>(Arrays.asList(items));

      // Step 2: Determine the current positions of all fields to move.
      List<Integer> selectedPositions = getSelectedPositions(srcFieldNames, fields);
      // A drop onto one of the moved fields leaves the order as it is.
      if (targetField != null && Arrays.asList(srcFieldNames).contains(targetField.getName())) {
        return items;
      }

      // Collect all fields to move.
      List<FieldValues> fieldsToMove = new ArrayList<>(selectedPositions.size());

      /*
       * We can iterate over the selected positions in decreasing order, and don't need to worry about the
       * displacement of the list elements.
       */
      for (Integer position : selectedPositions) {
        // Removing by int index, not by the Integer object, matters here; remove(Object) would
        // search for an equal element instead.
        fieldsToMove.add(fields.remove(position.intValue()));
      }

      /*
       * Step 3: Place the selected entry before/after the currently dragged on entry of the table.
       */
      // Identify the target position to set the entries.
      int targetPos = fields.indexOf(targetField) + ((targetLocation == ViewerDropAdapter.LOCATION_BEFORE) ? 0 : 1);

      /*
       * Add all elements. Inserting each one at the same index keeps their original order, since they were
       * removed in decreasing order.
       */
      for (FieldValues fieldToMove : fieldsToMove) {
        // Example: a at 0 and c at 2 are removed as c then a. Inserting c then a at the same index
        // leaves a in front of c.
        fields.add(targetPos, fieldToMove);
      }

      // Step 4: Return the new ordered list.
      return fields.toArray(new FieldValues[0]);
    }

    /**
     * Searches through the given list of fields and identifies the current positions of the fields which
     * should be moved by drag-and-drop operation.
     *
     * @param wantedKeys The keys which should be searched in the list.
     * @param fields The fields to search through.
     * @return The positions of the searched elements within the given list, in decreasing order.
     */
    private List<Integer> getSelectedPositions(String[] wantedKeys, List<FieldValues> fields) {
      // Create the output list and add the positions of the keys
      List<Integer> out = new ArrayList<>(wantedKeys.length);
      for (String key : wantedKeys) {
        // Search the current list of fields and check if we found the field.
        for (int j = 0; j < fields.size(); j++) {
          // Only the first field with each name is found; names with no match are dropped
          // silently.
          if (key.equals(fields.get(j).getName())) {
            out.add(Integer.valueOf(j));
            break;
          }
        }
      }
      /*
       * Last, sort the selected fields in decreasing order. This allows us to remove each field separately
       * and do not need to worry about the displacement of the elements!
       */
      out.sort((left, right) -> right.intValue() - left.intValue());

      return out;
    }

    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType) {
      // We want to accept only text, which holds the keys to move.
      return TextTransfer.getInstance().isSupportedType(transferType);
    }

  }

}
