/*
 * Labels are computed once in the constructor by applying getter and then toString to each
 * element. They are stored in list order and also kept in a map from label back to element.
 * Viewers receive only the labels, while the two strategy factories give set-binding converters
 * between labels and elements.
 */
package ch.ethz.id.sws.swc.core.edit.support;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.core.databinding.UpdateSetStrategy;
import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Manages a collection of table elements. Table elements are converted (by a getter function) to a
 * string label to be displayed.<br>
 * This class is also able to map between a label and the element it belongs to.
 * 
 * @param <T> element type
 */
public class MultiSelectionProvider<T> implements IStructuredContentProvider {

  private static final long serialVersionUID = 1L;

  private final List<T> elements;

  private final Function<T, String> getter;

  private final Map<String, T> map;

  private final String[] labels;

  public MultiSelectionProvider(final List<T> elements, final Function<T, String> getter) {

    this.elements = elements;
    this.getter = getter;

    map = new HashMap<>(elements.size());

    labels = new String[elements.size()];

    int i = 0;
    for (final T element : elements) {

      // If two elements share a label, the map keeps the later one while the label array lists
      // both. A getter that returns null causes a NullPointerException here.
      final String label = getter.apply(element).toString();
      map.put(label, element);
      labels[i++] = label;
    }
  }

  @Override
  public void dispose() {
    // After dispose, getSelected returns null for every label, while getLabels still returns the
    // full array.
    map.clear();
  }

  public String[] getLabels() {
    return labels;
  }

  @Override
  public Object[] getElements(final Object inputElement) {

    // Any List or array input yields all labels, whatever it contains; any other input yields an
    // empty array.
    if (inputElement instanceof List) {
      return getLabels();
    } else if (inputElement instanceof Object[]) {
      return getLabels();
    }
    return new Object[0];
  }

  @Override
  public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {}

  public List<T> getElements() {
    return elements;
  }

  public T getSelected(final String label) {
    return map.get(label);
  }

  public UpdateSetStrategy<String, T> createTargetToModel() {

    // Each label is converted to its element; a label that is not in the map converts to null.
    return new UpdateSetStrategy()
        .setConverter(IConverter.create(String.class, null, (final String l) -> getSelected(l)));
  }

  public UpdateSetStrategy<T, String> createModelToTarget() {

    // Unlike SelectionProvider, a null model element is passed straight to the getter.
    return new UpdateSetStrategy()
        .setConverter(
            IConverter.create(null, String.class, (final T m) -> getter.apply(m)));
  }
}
