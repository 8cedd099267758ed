package ch.ethz.id.sws.swc.helper.plug.bundle.internal.generate;

import ch.ethz.id.sws.swc.helper.plug.bundle.util.FieldExtractor.FieldValues;

/**
 * This interface defines the minimal elements for generating code.
 * Implement this interface to provide "customized" code generation.
 */
public interface IWidgetGenerator {

	/**
	 * Returns the comparison code for this type.
	 *
	 * @param field The field for which we want to generate the code
	 */
	public String getComparatorCode(FieldValues field);

	/**
	 * Return the code to produce a string representation of this element.
	 *
	 * @param entry Name of the object/variable
	 * @param getterMethod Name of the getter method of this field
	 */
	public String getStringRep(String entry, String getterMethod);

	/**
	 * Returns the type of the widget to be constructed.
	 */
	public String getWidgetType();

	/**
	 * Returns the code that will initialize the widget of this type.
	 *
	 * @param parent The name of the parent element
	 */
	public String constructWidget(String parent);

	/**
	 * Returns the (start of) the code to set up the observable for data binding according to the data type.
	 */
	public String createDataBinding();

	/**
	 * Returns the code for building the editor.
	 *
	 * @param field Values of this field
	 */
	public String getEditorCode(FieldValues field);

	/**
	 * Returns the code for determining if this element has a checkbox next to it in the NatTable.
	 */
	public default String getShowCheckBox() {
		// Returns Java source text, not a boolean; the value is placed into the generated code as
		// written.
		return "false"; //$NON-NLS-1$
	}

	/**
	 * Creates a fitting {@link SelectionProviderGenerator}.
	 */
	public default SelectionProviderGenerator getSelectionProviderGenerator(FieldValues field) {
		// By default no provider code is generated; the returned generator reports isPresent() as
		// false.
		return SelectionProviderGenerator.createNoOpProvider();
	}

	/**
	 * Returns the type of the object to be observed.
	 */
	public default String getObservedType(FieldValues field) {
		// Text-based widgets observe a String unless an implementation overrides this.
		return "String";
	}
}
