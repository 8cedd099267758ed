package ch.ethz.id.sws.swc.helper.plug.bundle.internal.generate;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.FieldExtractor.FieldValues;

/**
 * The default code handler. Used when we have a field for which we don't have a specific implementation in this package yet.
 */
public class DefaultWidgetGenerator implements IWidgetGenerator {
	@Override
	public String getComparatorCode(FieldValues field) {
		// Assumes that the field type implements Comparable and that its values are never null.
		return String.format("(m1, m2) -> m1.%1$s().compareTo(m2.%1$s())", field.getGetter()); //$NON-NLS-1$
	}

	@Override
	public String getStringRep(String entry, String getterMethod) {
		// Calls toString on the value, so a null value throws in the generated code.
		return String.format("%s.%s().toString()", entry, getterMethod); //$NON-NLS-1$
	}

	@Override
	public String getWidgetType() {
		return "Text"; //$NON-NLS-1$
	}

	@Override
	public String constructWidget(String parent) {
		return String.format("new Text(%s, SWT.BORDER);", parent); //$NON-NLS-1$
	}

	@Override
	public String createDataBinding() {
		// Binds to the text and updates on each modification, not only when the widget loses
		// focus.
		return "WidgetProperties.text(SWT.Modify).observe(this."; //$NON-NLS-1$
	}

	@Override
	public String getEditorCode(FieldValues field) {
		// The edited value is cast straight to the field type, so any conversion from the text
		// must already have happened.
		return String.format(
				"(v, db) -> new TextFieldEditingSupport<%1$s>(v, el -> db.createDBHelper().save(el), el -> el.%2$s(), (el, val) -> el.set%3$s((%4$s) val))", //$NON-NLS-1$
				field.getModelName(), field.getGetter(), field.getCapitalized(), field.getFieldType());
	}
}
