package ch.ethz.id.sws.swc.helper.plug.bundle.internal.generate;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.FieldExtractor.FieldValues;

/**
 * The code for integer fields. Adjusted comparison and conversion methods for integers.
 */
public class TextWidgetGeneratorInt extends TextWidgetGenerator {

	@Override
	public String getComparatorCode(FieldValues field) {
		// Compared without subtraction, which overflows for values far apart; a null sorts first.
		return String.format("(m1, m2) -> Comparator.nullsFirst(Comparator.<Integer>naturalOrder()).compare(m1.%1$s(), m2.%1$s())", field.getGetter());
	}

	@Override
	public String getStringRep(String entry, String getterMethod) {
		// String.valueOf avoids calling toString on the value itself and renders a null reference
		// as "null".
		return String.format("String.valueOf(%s.%s())", entry, getterMethod);
	}

	@Override
	public String getEditorCode(FieldValues field) {
		return String.format(
				"(v, db) -> new TextFieldEditingSupport<%1$s>(v, el -> db.createDBHelper().save(el), el -> el.%2$s(), (el, val) -> el.set%3$s((Integer) val))",
				field.getModelName(), field.getGetter(), field.getCapitalized());
	}
	
	@Override
	public String getObservedType(FieldValues field) {
		return "Integer";
	}
}
