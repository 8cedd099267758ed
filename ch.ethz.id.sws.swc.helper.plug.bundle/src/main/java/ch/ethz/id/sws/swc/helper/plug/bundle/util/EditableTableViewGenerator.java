/*
 * Builds a table view generator whose cells can be edited, reusing the parent's generation and
 * construction unchanged. It appends editing-support imports to the parent's list, adds each
 * field's editor code to its column definition, and reports itself editable.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import ch.ethz.id.sws.swc.helper.plug.bundle.internal.generate.IWidgetGenerator;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;

public class EditableTableViewGenerator extends TableViewGenerator {

	private static final String[] IMPORTS_ADD = { "java.util.Date", //$NON-NLS-1$
			"java.util.function.BiFunction", //$NON-NLS-1$
			"org.eclipse.jface.viewers.EditingSupport", //$NON-NLS-1$
			"ch.ethz.id.sws.swc.core.edit.support.CheckBoxEditingSupport", //$NON-NLS-1$
			"ch.ethz.id.sws.swc.core.edit.support.DateEditingSupport", //$NON-NLS-1$
			"ch.ethz.id.sws.swc.core.edit.support.SelectionEditingSupport", //$NON-NLS-1$
			"ch.ethz.id.sws.swc.core.edit.support.SelectionProvider", //$NON-NLS-1$
			"ch.ethz.id.sws.swc.core.edit.support.TextFieldEditingSupport" }; //$NON-NLS-1$

	public EditableTableViewGenerator(ICompilationUnit viewClass, IType modelClass, IType dbHelperClass,
			FieldExtractor.FieldValues[] modelFields, String editViewClassName) {
		super(viewClass, modelClass, dbHelperClass, modelFields, editViewClassName);
	}

	@Override
	protected String[] getImports() {
		// Parent imports come first, followed by IMPORTS_ADD in their declared order.
		final String[] imports = super.getImports();
		final String[] all = new String[imports.length + IMPORTS_ADD.length];
		System.arraycopy(imports, 0, all, 0, imports.length);
		System.arraycopy(IMPORTS_ADD, 0, all, imports.length, IMPORTS_ADD.length);
		return all;
	}

	@Override
	protected String additionalDefs(IWidgetGenerator generator, FieldExtractor.FieldValues field) {
		// The result begins with ", " followed by the generator's editor code for the field, so it
		// is written to be appended to existing column definition text.
		return String.format(", %s", generator.getEditorCode(field)); //$NON-NLS-1$
	}

	@Override
	protected boolean isEditable() {
		return true;
	}
}
