package ch.ethz.id.sws.swc.helper.plug.bundle.internal.generate;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.FieldExtractor.FieldValues;

/**
 * The code for a selection of a different (related) type.
 * Slightly hacky and, as of now, depends on the naming; in particular the list/selection of elements from the DB has to be named 'get__()',
 * and each DB object needs an accessible method 'get__()' that returns a string representation of the object, such that
 * a) the name of this method can be properly placed in 'get__' above for the getting/listing of the list of possibilities,
 * and b) the name of this method is accessible from wherever the selection happens (via the param sel) to provide a string to display.
 * See the 'SelectionProviderGenerator' class for what is generated automatically.
 */
public class SelectionWidgetGenerator implements IWidgetGenerator {
	
	@Override
	public String getComparatorCode(FieldValues field) {
		return String.format("(m1, m2) -> m1.%1$s().compareTo(m2.%1$s())", field.getGetter());
	}

	@Override
	public String getStringRep(String entry, String getterMethod) {
		// Relies on the related type having a get__() method that returns its label.
		return String.format("%s.%s().get__()", entry, getterMethod);
	}

	@Override
	public String getWidgetType() {
		return "ComboViewer";
	}

	@Override
	public String constructWidget(String parent) {
		return String.format("new ComboViewer(%s, SWT.DROP_DOWN | SWT.BORDER | SWT.READ_ONLY);", parent); //$NON-NLS-1$
	}

	@Override
	public String createDataBinding() {
		// Returns only the opening part of the call; the caller appends the widget field name.
		return "ViewersObservables.observeSingleSelection(this.";
	}

	@Override
	public String getEditorCode(FieldValues field) {
		// The editor loads its choices through get__() on a new DB helper, following the same
		// naming convention described in the class comment.
		return String.format("(v, db) -> new SelectionEditingSupport<%1$s>(v, el -> db.createDBHelper().save(el), el -> el.%2$s(), (el, val) -> el.set%3$s((%4$s) val), new SelectionProvider<>(db.createDBHelper().get__(), sel -> sel.get__()))",
				field.getModelName(), field.getGetter(), field.getCapitalized(), field.getFieldType());
	}
	
	@Override
	public SelectionProviderGenerator getSelectionProviderGenerator(FieldValues field) {
		return new SelectionProviderGenerator(field);
	}
	
	@Override
	public String getObservedType(FieldValues field) {
		// The observed type is the related model class, which is named after the capitalized field
		// name.
		return field.getCapitalized();
	}
}
