/*
 * Emits Java source snippets for a check-box column: a Button made with SWT.CHECK, bound through
 * its selection property, edited with CheckBoxEditingSupport, and flagged to show a check box in
 * the table. Sorting calls the value's own compareTo, so the getter must return an object type.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.internal.generate;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.FieldExtractor.FieldValues;

/**
 * Provides the code for boolean's (or other fields that store 1 or 0).
 */
public class CheckBoxGenerator implements IWidgetGenerator {
	@Override
	public String getComparatorCode(FieldValues field) {
		return String.format("(m1, m2) -> m1.%1$s().compareTo(m2.%1$s())", field.getGetter()); //$NON-NLS-1$
	}

	@Override
	public String getStringRep(String entry, String getterMethod) {
		return String.format("%s.%s()", entry, getterMethod); //$NON-NLS-1$
	}

	@Override
	public String getWidgetType() {
		return "Button"; //$NON-NLS-1$
	}

	@Override
	public String constructWidget(String parent) {
		return String.format("new Button(%s, SWT.CHECK);", parent); //$NON-NLS-1$
	}

	@Override
	public String createDataBinding() {
		return "WidgetProperties.selection().observe(this."; //$NON-NLS-1$
	}

	@Override
	public String getEditorCode(FieldValues field) {
		// For model M, getter getFlag, capitalized name Flag and type Byte, this reads (v, db) ->
		// new CheckBoxEditingSupport<M>(v, el -> db.createDBHelper().save(el), el -> el.getFlag(),
		// (el, val) -> el.setFlag((Byte) val)).
		return String.format(
				"(v, db) -> new CheckBoxEditingSupport<%1$s>(v, el -> db.createDBHelper().save(el), el -> el.%2$s(), (el, val) -> el.set%3$s((%4$s) val))", //$NON-NLS-1$
				field.getModelName(), field.getGetter(), field.getCapitalized(), field.getFieldType());
	}

	@Override
	public String getShowCheckBox() {
		return "true"; //$NON-NLS-1$
	}
	
	@Override
	public String getObservedType(FieldValues field) {
		return "Byte"; //$NON-NLS-1$
	}
}
