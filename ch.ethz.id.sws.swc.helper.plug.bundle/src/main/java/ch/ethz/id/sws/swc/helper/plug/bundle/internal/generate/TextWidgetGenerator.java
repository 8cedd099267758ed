/*
 * Generates snippets for a plain string field shown in a bordered Text widget, bound on SWT.Modify
 * text events and edited through TextFieldEditingSupport; the observed type stays the interface
 * default, String.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.internal.generate;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.FieldExtractor.FieldValues;

/**
 * The text field code.
 */
public class TextWidgetGenerator implements IWidgetGenerator {

	@Override
	public String getComparatorCode(FieldValues field) {
		// The generated code needs a COLLATOR in scope wherever it is inserted.
		return String.format("(m1, m2) -> COLLATOR.compare(m1.%1$s(), m2.%1$s())", field.getGetter());
	}

	@Override
	public String getStringRep(String entry, String getterMethod) {
		return String.format("%s.%s()", entry, getterMethod);
	}

	@Override
	public String getWidgetType() {
		return "Text";
	}

	@Override
	public String constructWidget(String parent) {
		return String.format("new Text(%s, SWT.BORDER);", parent); //$NON-NLS-1$
	}

	@Override
	public String createDataBinding() {
		return "WidgetProperties.text(SWT.Modify).observe(this.";
	}

	@Override
	public String getEditorCode(FieldValues field) {
		// The setter gets String.valueOf(val) instead of a cast, so the field type is not
		// inserted.
		return String.format(
				"(v, db) -> new TextFieldEditingSupport<%1$s>(v, el -> db.createDBHelper().save(el), el -> el.%2$s(), (el, val) -> el.set%3$s(String.valueOf(val)))",
				field.getModelName(), field.getGetter(), field.getCapitalized());
	}
}
