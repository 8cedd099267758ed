/*
 * Produces source snippets for a date field: a drop-down DateTime widget bound by its selection
 * property and observed as Date, a table string made with SimpleDateFormat, and DateEditingSupport
 * for editing in the table.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.internal.generate;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.FieldExtractor.FieldValues;

/**
 * The code for a date fields.
 */
public class DateWidgetGenerator implements IWidgetGenerator {

	@Override
	public String getComparatorCode(FieldValues field) {
		// The positional %1$s puts the same getter on both sides, so getter getStart yields (m1,
		// m2) -> m1.getStart().compareTo(m2.getStart()).
		return String.format("(m1, m2) -> m1.%1$s().compareTo(m2.%1$s())", field.getGetter()); //$NON-NLS-1$
	}

	@Override
	public String getStringRep(String entry, String getterMethod) {
		// Each generated call builds its own formatter; entry row and getter getStart give new
		// SimpleDateFormat("dd. MMM. yyyy").format(row.getStart()).
		return String.format("new SimpleDateFormat(\"dd. MMM. yyyy\").format(%s.%s())", entry, getterMethod); //$NON-NLS-1$
	}

	@Override
	public String getWidgetType() {
		return "DateTime"; //$NON-NLS-1$
	}

	@Override
	public String constructWidget(String parent) {
		return String.format("new DateTime(%s, SWT.DATE | SWT.MEDIUM | SWT.DROP_DOWN | SWT.BORDER);", parent); //$NON-NLS-1$
	}

	@Override
	public String createDataBinding() {
		return "WidgetProperties.selection().observe(this."; //$NON-NLS-1$
	}

	@Override
	public String getEditorCode(FieldValues field) {
		return String.format(
				"(v, db) -> DateEditingSupport.<%1$s>createDateEditing(v, el -> db.createDBHelper().save(el), el -> el.%2$s(), (el, val) -> el.set%3$s((%4$s) val))", //$NON-NLS-1$
				field.getModelName(), field.getGetter(), field.getCapitalized(), field.getFieldType());
	}
	@Override
	public String getObservedType(FieldValues field) {
		return "Date"; //$NON-NLS-1$
	}
}
