/*
 * Turns a list of elements into labels once in the constructor and keeps a map from label to
 * element, so a selection can be resolved by label or by its position in the labels array.
 * SelectionEditingSupport uses the index methods for its combo. The two strategy factories build
 * value-binding converters between label and element.
 */
package ch.ethz.id.sws.swc.core.edit.support;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class SelectionProvider<T> implements IStructuredContentProvider {

  private static final long serialVersionUID = 1L;

  private final List<T> elements;

  private final Map<String, T> map;

  private final String[] labels;

  private final Function<T, String> getter;

  public SelectionProvider(final List<T> elements, final Function<T, String> getter) {

    this.elements = elements;
    this.getter = getter;

    map = new HashMap<>(elements.size());

    labels = new String[elements.size()];

    int i = 0;
    for (final T element : elements) {

      final String label = getter.apply(element).toString();
      // When labels repeat, the map keeps the last element with that label.
      map.put(label, element);
      labels[i++] = label;
    }
  }

  @Override
  public Object[] getElements(final Object inputElement) {

    if (inputElement instanceof List) {
      return getLabels();
    } else if (inputElement instanceof Object[]) {
      return getLabels();
    }
    return new Object[0];
  }

  @Override
  public void dispose() {
    map.clear();
  }

  @Override
  public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {}

  public List<T> getElements() {
    return elements;
  }

  public String[] getLabels() {
    return labels;
  }

  public T getSelected(final int selection) {
    // An index outside the labels array, such as -1, throws ArrayIndexOutOfBoundsException.
    return map.get(labels[selection]);
  }

  public T getSelected(final String label) {
    return map.get(label);
  }

  @SuppressWarnings("unchecked")
  public Integer getIndex(final Object selected) {

    // Searches the labels linearly by the element's label.
    final String label = getter.apply((T) selected).toString();
    for (int i = 0; i < labels.length; i++) {
      if (labels[i].equals(label)) {
        return i;
      }
    }
    // An unknown label also returns 0, which cannot be told apart from the first item.
    return 0;
  }

  public UpdateValueStrategy<String, T> createTargetToModel() {

    return new UpdateValueStrategy()
        .setConverter(IConverter.create(String.class, null, (final String l) -> getSelected(l)));
  }

  public UpdateValueStrategy<T, String> createModelToTarget() {

    // A null model element shows as an empty string, so the getter is never called with null here.
    final Function<T, String> checked = (final T el) -> el == null ? "" : getter.apply(el);
    return new UpdateValueStrategy()
        .setConverter(IConverter.create(null, String.class, (final T d) -> checked.apply(d)));
  }
}
