package ch.ethz.id.sws.swc.helper.plug.bundle.internal.generate;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.FieldExtractor.FieldValues;

/**
 * Provides the code for primitive boolean's (won't have a null value).
 */
public class CheckBoxGeneratorPrim extends CheckBoxGenerator {
	@Override
	public String getComparatorCode(FieldValues field) {
		// Maps true to 1 and false to 0, so the difference is always -1, 0 or 1 and cannot
		// overflow; primitives need no null handling.
		return String.format("(m1, m2) -> (m1.%1$s() ? 1 : 0) - (m2.%1$s() ? 1 : 0)", field.getGetter()); //$NON-NLS-1$
	}
}
