/*
 * Turns the getter methods of a model type into FieldValues records that describe which UI widget
 * to generate for each backing field. extract walks every method of the type, maps each get or is
 * prefix to a field name, drops fields annotated Id, and classifies the field's type against the
 * Type enum. A type that matches nothing is checked against the compilation units of the model's
 * own package and, when one matches, is turned into a Selection. Each FieldValues derives its
 * widget, label and naming strings once, in its constructor, from the field name and the chosen
 * Type.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import ch.ethz.id.sws.swc.helper.plug.bundle.internal.generate.CheckBoxGenerator;
import ch.ethz.id.sws.swc.helper.plug.bundle.internal.generate.CheckBoxGeneratorPrim;
import ch.ethz.id.sws.swc.helper.plug.bundle.internal.generate.DateWidgetGenerator;
import ch.ethz.id.sws.swc.helper.plug.bundle.internal.generate.DefaultWidgetGenerator;
import ch.ethz.id.sws.swc.helper.plug.bundle.internal.generate.IWidgetGenerator;
import ch.ethz.id.sws.swc.helper.plug.bundle.internal.generate.SelectionWidgetGenerator;
import ch.ethz.id.sws.swc.helper.plug.bundle.internal.generate.TextWidgetGenerator;
import ch.ethz.id.sws.swc.helper.plug.bundle.internal.generate.TextWidgetGeneratorInt;

import java.beans.Introspector;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

/**
 * Extracts all the fields available in the model object and add them
 * as {@link FieldValues} objects.
 */
public final class FieldExtractor {

    /**
     * The getters to use.
     */
    private static enum GetterType {
	/**
	 * Only the lower-cased constant names are used, as method name prefixes. No name starts with
	 * both "get" and "is", so the order of the constants does not change the result.
	 */
	GET, IS;
    }

    /**
     * The type of the field.
     */
    public static enum Type {
	/**
	 * Constants are matched in declaration order, and the first whose names contain the simple
	 * type name wins. Each constant carries a widget generator, the prefix for the generated
	 * widget field name, and the simple type names it accepts.
	 */
	String(new TextWidgetGenerator(), "txt", "String"), //
	Date(new DateWidgetGenerator(), "dt", "Date", "LocalDate"), //
	BooleanPrim(new CheckBoxGeneratorPrim(), "btn", "boolean"), //
	Boolean(new CheckBoxGenerator(), "btn", "Boolean"), //
	Byte(new CheckBoxGenerator(), "btn", "Byte", "byte"), //
	/**
	 * Selection's only name is the empty string, so it matches only an empty simple name. It is
	 * otherwise reached through changeType, which keeps the domain class name in the record.
	 */
	Selection(new SelectionWidgetGenerator(), "sel", ""), //
	Integer(new TextWidgetGeneratorInt(), "int", "Integer", "int"), //
	/**
	 * Unknown lists no names, so check always returns false for it and getType falls back to it
	 * explicitly.
	 */
	Unknown(new DefaultWidgetGenerator(), "txt");

	private final String[] signatureName;
	private final IWidgetGenerator generator;
	private final String prefix;

	private Type(IWidgetGenerator generator, String prefix,
		String... signatureSimpleName) {

	    this.generator = generator;
	    this.prefix = prefix;
	    this.signatureName = signatureSimpleName;
	}

	/**
	 * Check if this type is the type corresponding to the given
	 * String.
	 * 
	 * @param testSignature
	 *            the signatureName to test on
	 * @return {@code true} iff this type correspond to the signatureName
	 */
	public boolean check(String testSignature) {
	    // The comparison is exact and case-sensitive: "Integer" and "int" both match Integer, but
	    // "Long" matches nothing and ends as Unknown.
	    for (String signature : this.signatureName) {
		if (signature.equals(testSignature)) {
		    return true;
		}
	    }
	    return false;
	}

	/**
	 * @return the prefix of the widget field name
	 */
	public String getPrefix() {
	    return this.prefix;
	}

	/**
	 * @return the associated generator
	 */
	public IWidgetGenerator getGenerator() {
	    return this.generator;
	}

	/**
	 * @return the single signature name, or the name of this type if there
	 *         are several
	 */
	public String getSimpleType() {
	    // Example: String returns "String", and Date, which has two names, returns "Date".
	    // Unknown, which has no names, also falls to name() and returns "Unknown".
	    return this.signatureName.length == 1 ? this.signatureName[0]
		    : this.name();
	}
    }

    /**
     * Handle of the type whose methods and fields are read; every extract call queries it afresh.
     */
    private final IType modelClass;

    /**
     * Constructor.
     * 
     * @param modelClass
     *            the model class
     */
    public FieldExtractor(IType modelClass) {
	this.modelClass = modelClass;
    }

    /**
     * Extracts all the fields available in the model object and add them
     * as {@link FieldValues} objects.
     * 
     * @return all the field values of the given model object
     * @throws JavaModelException
     *             if unable to find an method
     */
    public List<FieldValues> extract() throws JavaModelException {
	final IMethod[] methods = this.modelClass.getMethods();
	List<FieldValues> out = new ArrayList<>(methods.length);
	// Each method yields at most one record; setters and other methods add nothing.
	for (IMethod method : methods) {
	    final String methodName = method.getElementName();
	    for (GetterType getter : GetterType.values()) {
		final String getterName = getter.name().toLowerCase();
		// Only the prefix is tested: getFirstName maps to field firstName, and isActive maps to
		// active.
		if (methodName.startsWith(getterName)) {
		    // getField returns a handle looked up by name on the model type itself, not on its
		    // supertypes.
		    final IField field = this.modelClass
			    .getField(lowerCase(methodName.substring(getterName
				    .length())));
		    // Getters without a field of their name and fields carrying an Id annotation are left
		    // out of the result.
		    if (field.exists() && this.checkAnnotations(field)) {
			FieldValues fldValues = new FieldValues(field,
				methodName, this.modelClass.getElementName());
			// Only types that matched no Type constant get the extra package lookup.
			if (fldValues.isUnknownType()) {
			    fldValues = this.checkForDomainObj(field,
				    fldValues,
				    this.modelClass.getPackageFragment());
			}
			out.add(fldValues);
		    }
		}
	    }
	}

	// The list keeps the order of getMethods. It holds two entries for one field if both a get and
	// an is method map to it.
	return out;
    }

    /**
     * Treats the field as a domain object when its simple type name matches a Foo.java compilation
     * unit directly in the model's package; types elsewhere are not found and the record stays
     * Unknown. Returns the same record, either changed in place or untouched.
     */
    private FieldValues checkForDomainObj(IField field,
	    FieldValues fldValues, IPackageFragment packageFragment)
		    throws JavaModelException {

	final String fldClassName = Signature
		.getSignatureSimpleName(field.getTypeSignature());
	final String fldClassJava = String.format("%s.java", fldClassName);
	for (final IJavaElement javaClass : packageFragment.getChildren()) {
	    if (fldClassJava.equals(javaClass.getElementName())) {
		return fldValues.changeType(fldClassName);
	    }
	}
	return fldValues;
    }

    /**
     * Check the annotation of the field.
     * 
     * @param field
     *            the field to test
     * @return {@code true} iff it can be added as is.
     * @throws JavaModelException
     *             error while accessing the annotations
     */
    private boolean checkAnnotations(IField field) throws JavaModelException {
	// The name from getElementName must equal "Id" exactly; the first such annotation stops the
	// loop.
	for (IAnnotation annotation : field.getAnnotations()) {
	    if ("Id".equals(annotation.getElementName())) {
		return false;
	    }
	}
	return true;
    }

    /**
     * Lower case method.
     * 
     * @param name
     *            to convert
     * @return the name with a lower case first letter
     */
    public static String lowerCase(String name) {
	// Empty input yields the empty string instead of failing on substring. Only the first
	// character changes, so "FirstName" becomes "firstName" and "URL" becomes "uRL".
	return name.isEmpty() ? "" : name.substring(0, 1).toLowerCase() + name.substring(1);
    }

    /**
     * Model to hold information about a field.
     */
    public static class FieldValues {
	private final String name;
	private final String capitalized;
	private final String decap;
	private final String getterName;
	private final String modelName;

	private final String label;
	/**
	 * field and type stay mutable because changeType switches the record to Selection after
	 * construction. Both must be updated together so that the widget name carries the new prefix.
	 */
	private String field;
	private Type type;
	/** The domain class of a Selection */
	private String domainClass;

	/**
	 * Constructor.
	 * 
	 * @param field
	 *            the field from which we extract the information
	 * @param getterName
	 *            the getter method associated with the field
	 * @param modelName
	 *            the model object name
	 */
	protected FieldValues(IField field, String getterName, String modelName) {
	    this.getterName = getterName;
	    this.modelName = modelName;
	    this.name = field.getElementName();
	    // Example: field firstName of type String gives capitalized FirstName, label lblFirstName
	    // and widget field txtFirstName.
	    this.capitalized = this.name.substring(0, 1).toUpperCase()
		    + this.name.substring(1);
	    // Introspector.decapitalize leaves names whose first two letters are upper case unchanged,
	    // so uRL gives capitalized URL and decap URL. For ordinary names, decap equals name.
	    this.decap = Introspector.decapitalize(this.capitalized);
	    // The type must be known before field is built, since the prefix comes from it.
	    this.type = this.getType(field);
	    this.label = new StringBuilder("lbl").append(this.capitalized)
		    .toString();
	    this.field = new StringBuilder(this.type.getPrefix())
		    .append(this.capitalized).toString();
	}

	/**
	 * A failure to read the type signature is treated like an unmatched type and yields Unknown.
	 */
	private Type getType(IField field) {
	    try {
		final String testSignature = Signature
			.getSignatureSimpleName(field.getTypeSignature());
		for (Type fieldType : Type.values()) {
		    if (fieldType.check(testSignature)) {
			return fieldType;
		    }
		}
	    } catch (JavaModelException e) {
		return Type.Unknown;
	    }
	    return Type.Unknown;
	}

	/**
	 * @return the name
	 */
	public String getName() {
	    return this.name;
	}

	/**
	 * @return the widget field name
	 */
	public String getField() {
	    return this.field;
	}

	/**
	 * @return the label name
	 */
	public String getLabel() {
	    return this.label;
	}

	/**
	 * @return the decap
	 */
	public String getDecapitalized() {
	    return this.decap;
	}

	/**
	 * @return the capitalized
	 */
	public String getCapitalized() {
	    return this.capitalized;
	}

	/**
	 * @return the getterName
	 */
	public String getGetter() {
	    return this.getterName;
	}

	/**
	 * @return the field name and its type.
	 *         Pattern: name (type)
	 */
	public String getFormatted() {
	    // Example: firstName of type String gives "firstName (String)". This uses the constant
	    // name, so a Selection shows "(Selection)" rather than the domain class.
	    return String.format("%s (%s)", this.name, this.type.name());
	}

	/**
	 * @return the associated generator
	 */
	public IWidgetGenerator getWidgetGenerator() {
	    return this.type.getGenerator();
	}

	/**
	 * @return the modelName
	 */
	public String getModelName() {
	    return this.modelName;
	}

	/**
	 * @return the simple type of the field
	 */
	public String getFieldType() {
	    // Unlike getFormatted, this returns the accepted type name. For example, a boolean field
	    // gives "boolean", an int field gives "Integer", and a Selection gives the domain class
	    // name.
	    return this.type == Type.Selection ? this.domainClass : this.type.getSimpleType();
	}

	protected boolean isUnknownType() {
	    if (this.type == Type.Unknown) {
		return true;
	    }
	    return false;
	}

	/**
	 * Switches this record to Selection, records the domain class name as its type name, and
	 * rebuilds the widget field name, so txtOwner becomes selOwner. The label and decap are kept.
	 */
	protected FieldValues changeType(String domainClass) {
	    this.type = Type.Selection;
	    this.domainClass = domainClass;
	    this.field = new StringBuilder(this.type.getPrefix())
		    .append(this.capitalized).toString();
	    return this;
	}
    }
}
