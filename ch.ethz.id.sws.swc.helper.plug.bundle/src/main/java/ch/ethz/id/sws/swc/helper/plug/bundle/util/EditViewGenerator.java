/*
 * Generates the Java source of a JFace dialog that edits one entity instance, writing it into a
 * newly created compilation unit. build() drives the work: it adds imports, declares widget,
 * provider and collaborator fields on the unit's first type, then inserts methods whose text comes
 * from the private string builders, and finally formats the unit. The builders
 * createView/createLabelField and createDataBindings/createBindingCode walk modelFields in the
 * same order, so every widget gets one label row and one binding. Message keys collected in
 * msgProperties while createView runs are written to the message class afterwards, and only when a
 * MessageRegistry type was found.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import ch.ethz.id.sws.swc.helper.plug.bundle.internal.generate.IWidgetGenerator;
import ch.ethz.id.sws.swc.helper.plug.bundle.internal.generate.SelectionProviderGenerator;

import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

public class EditViewGenerator extends AbstractViewGenerator {

	/**
	 * Imported into every generated view, whatever the field types are; the model, helper factory,
	 * DBHelper and message imports are added separately in build.
	 */
	private static final String[] IMPORTS = { "java.util.Date", //$NON-NLS-1$
			"org.eclipse.core.databinding.DataBindingContext", //$NON-NLS-1$
			"org.eclipse.core.databinding.beans.typed.PojoProperties", //$NON-NLS-1$
			"org.eclipse.core.databinding.observable.value.IObservableValue", //$NON-NLS-1$
			"org.eclipse.e4.core.services.events.IEventBroker", //$NON-NLS-1$
			"org.eclipse.jface.viewers.ComboViewer", //$NON-NLS-1$
			"org.eclipse.jface.databinding.swt.WidgetProperties", //$NON-NLS-1$
			"org.eclipse.jface.databinding.viewers.ViewersObservables", //$NON-NLS-1$
			"org.eclipse.jface.dialogs.Dialog", //$NON-NLS-1$
			"org.eclipse.jface.layout.GridDataFactory", //$NON-NLS-1$
			"org.eclipse.jface.layout.GridLayoutFactory", //$NON-NLS-1$
			"org.eclipse.swt.SWT", //$NON-NLS-1$
			"org.eclipse.swt.graphics.Point", //$NON-NLS-1$
			"org.eclipse.swt.layout.GridData", //$NON-NLS-1$
			"org.eclipse.swt.widgets.Button", //$NON-NLS-1$
			"org.eclipse.swt.widgets.Composite", //$NON-NLS-1$
			"org.eclipse.swt.widgets.Control", //$NON-NLS-1$
			"org.eclipse.swt.widgets.Label", //$NON-NLS-1$
			"org.eclipse.swt.widgets.Shell", //$NON-NLS-1$
			"org.eclipse.swt.widgets.DateTime", //$NON-NLS-1$
			"org.eclipse.swt.widgets.Text", //$NON-NLS-1$
			"ch.ethz.id.sws.swc.core.edit.support.SelectionProvider" }; //$NON-NLS-1$

	/**
	 * The key pattern "%s_shellTitle" matches the this.messages.<className>_shellTitle expression
	 * that build passes to configureShell when messages are available.
	 */
	private static final String[] DFT_MSG_SHELL_TITLE = new String[] { "%s_shellTitle", "Editor", "Editor" }; //$NON-NLS-1$

	/**
	 * Used as the name of the generated constructor parameter and the final field, and passed as
	 * an argument to the close template, so all three must agree.
	 */
	private static final String FLD_IS_NEW = "isNew"; //$NON-NLS-1$

	private final String modelName;
	private final String modelFully;
	/**
	 * Set from the helper type when one is given, otherwise to fixed names; see the constructor.
	 */
	private String dbHelperName;
	private String dbHelperFully;
	/**
	 * The order of these entries fixes the order of widget fields, layout rows and the
	 * widgetValueN/modelValueN binding indices.
	 */
	private final FieldExtractor.FieldValues[] modelFields;

	private final ICompilationUnit viewClass;

	private final boolean swtDesignerCompatible;

	/**
	 * Started in the constructor; build treats a finished search as the signal to generate
	 * internationalised text.
	 */
	private final Searcher.SearchResult msgRegistrySearch;

	// the model getter of the primary key - IFF available
	private final String idGetter;

	/**
	 * @param viewClass            the class that was just created and has to be
	 *                             filled with code.
	 * @param modelClass           the <code>@Entity</code> class that references a
	 *                             database table.
	 * @param dbHelperClass        the class that creates a
	 *                             <code>dbHelper</code>; may be <code>null</code>.
	 * @param modelFields          field information for the fields of the Entity
	 *                             class
	 * @param swtDesignerCompatible whether SWT Designer files should be generated
	 *                             instead of resolving the necessary layout and
	 *                             data
	 * @throws JavaModelException
	 */
	public EditViewGenerator(final ICompilationUnit viewClass, final IType modelClass, final IType dbHelperClass,
			FieldExtractor.FieldValues[] modelFields, final boolean swtDesignerCompatible) throws JavaModelException {
		this.viewClass = viewClass;
		this.swtDesignerCompatible = swtDesignerCompatible;
		this.modelFields = modelFields;

		// The check comes after the first three assignments, so a null model class still fails
		// before any derived name is computed.
		if (modelClass == null) {
			throw new IllegalArgumentException("Model class must not be null!"); //$NON-NLS-1$
		}
		modelName = modelClass.getElementName();
		modelFully = modelClass.getFullyQualifiedName();
		// Computed once here and later substituted into the close template.
		idGetter = getIdGetter(modelClass.getFields());

		// With no helper type, the generated import becomes some.pkg.SomeDBHelperFactory and
		// getDbHelper derives some.pkg.DBHelper from it.
		if (dbHelperClass == null) {
			dbHelperName = "SomeDBHelperFactory"; //$NON-NLS-1$
			dbHelperFully = new StringBuilder("some.pkg.").append(dbHelperName).toString(); // $NON-NLS-1$
		} else {
			dbHelperName = dbHelperClass.getElementName();
			dbHelperFully = dbHelperClass.getFullyQualifiedName();
		}

		// Searches the view's Java project for a type named MessageRegistry; build reads the
		// result.
		msgRegistrySearch = new Searcher(this.viewClass.getJavaProject()).with("MessageRegistry").search(); //$NON-NLS-1$
	}

	/**
	 * @param fields
	 * @return the getter method of the first <code>@Id</code> annotation found, or
	 *         <code>getId()</code>.
	 */
	private String getIdGetter(final IField[] fields) {
		// Returns on the first annotated field, so later @Id fields are ignored; e.g. field
		// "personId" yields "getPersonId()".
		for (final IField field : fields) {
			if (field.getAnnotation("Id").exists()) { //$NON-NLS-1$
				String fieldName = field.getElementName();
				return String.format("get%s%s()", //$NON-NLS-1$
						Character.toUpperCase(fieldName.charAt(0)), fieldName.substring(1));
			}
		}
		// Used when no declared field carries the annotation.
		return "getId()"; //$NON-NLS-1$
	}

	@Override
	public AbstractViewGenerator build(SubMonitor monitor)
			throws OperationCanceledException, IOException, CoreException {

		// Every later use of msgRegistry is guarded by withMsgs, so the cast result is only
		// dereferenced when the search finished.
		boolean withMsgs = msgRegistrySearch.hasFinished();
		IType msgRegistry = (IType) msgRegistrySearch.getFirstResult();

		IType code = getType();
		String className = code.getElementName();

		// Collects label keys while createView runs; they are only written out by adjustMsgClass
		// near the end of build.
		PropertiesHandler msgProperties = new PropertiesHandler(className).init(DFT_MSG_SHELL_TITLE);

		// imports;
		for (String toImport : IMPORTS) {
			// Each step consumes one tick via split(1), which also throws
			// OperationCanceledException if the user cancelled.
			viewClass.createImport(toImport, null, 0, monitor.split(1));
		}
		// the model
		viewClass.createImport(modelFully, null, 0, monitor.split(1));
		// the DB helper factory
		viewClass.createImport(dbHelperFully, null, 0, monitor.split(1));
		// the DB helper
		viewClass.createImport(getDbHelper(dbHelperFully), null, 0, monitor.split(1));
		// the message helper
		if (withMsgs) {
			viewClass.createImport(msgRegistry.getFullyQualifiedName(), null, 0, monitor.split(1));
			// The Messages class is expected in the same package as MessageRegistry; for package
			// "a.b" the import is "a.b.Messages".
			viewClass.createImport(
					String.format("%s.%s", msgRegistry.getPackageFragment().getElementName(), "Messages"), //$NON-NLS-1$ //$NON-NLS-2$
					null, 0, monitor.split(1));
		}

		// this is the model instance name in code
		String modelInstance = FieldExtractor.lowerCase(modelName);

		// fields
		code.createField("private static final long serialVersionUID = 1L;", null, false, monitor.split(1)); //$NON-NLS-1$
		// widgets
		for (FieldExtractor.FieldValues field : modelFields) {
			// One widget field per model field, typed by the field's widget generator and named
			// after the model field.
			code.createField(String.format("private %s %s;", field.getWidgetGenerator().getWidgetType(), //$NON-NLS-1$
					field.getField()), null, false, monitor.split(1));
		}

		// selection providers
		for (FieldExtractor.FieldValues field : modelFields) {
			// Only generators that report a present provider add a provider field; the constructor
			// and bindings apply the same test.
			SelectionProviderGenerator selectionProvider = field.getWidgetGenerator()
					.getSelectionProviderGenerator(field);
			if (selectionProvider.isPresent()) {
				code.createField(selectionProvider.getFieldDefinition(), null, false, monitor.split(1));
			}
		}

		// model binding
		code.createField(String.format("private final %s %s;", modelName, modelInstance), null, false, monitor.split(1)); //$NON-NLS-1$
		// event broker for sending updates
		code.createField("private final IEventBroker broker;", null, false, monitor.split(1)); //$NON-NLS-1$
		// dbHelper
		code.createField("private final DBHelper dbHelper;", null, false, monitor.split(1)); //$NON-NLS-1$

		// Every field declared final here must be assigned in createConstructor, or the generated
		// class will not compile.
		code.createField(String.format("private final boolean %s;", FLD_IS_NEW), null, false, monitor.split(1)); //$NON-NLS-1$
		if (withMsgs) {
			// messages
			code.createField("private final Messages messages;", null, false, monitor.split(1)); //$NON-NLS-1$
		}

		// constructor
		code.createMethod(createConstructor(withMsgs), null, false, monitor.split(1));
		// creating the view
		code.createMethod(createDialogArea(), null, false, monitor.split(1));
		// Must run before adjustMsgClass, because building the view is what fills msgProperties
		// with the label keys.
		code.createMethod(createView(withMsgs, className, msgProperties), null, false, monitor.split(1));
		// data bindings
		code.createMethod(createDataBindings(), null, false, monitor.split(1));
		// The helper methods exist only in this mode, matching createLabelField, which calls
		// getFieldData()/getLabelData() only when not designer compatible.
		if (!swtDesignerCompatible) {
			code.createMethod(getFieldData(), null, false, monitor.split(1));
			code.createMethod(getLabelData(), null, false, monitor.split(1));
		}

		// ok & cancel
		final String closeTempl = TemplateHelper.readTemplateChecked("EditView.close.tmpl"); //$NON-NLS-1$
		// The template is filled positionally with model instance name, isNew field name, id
		// getter and model name, so its placeholders must follow that order.
		code.createMethod(String.format(closeTempl, modelInstance, FLD_IS_NEW, idGetter, modelName), null, false,
				monitor.split(1));
		// configure shell
		code.createMethod(
				configureShell(withMsgs ? String.format("this.messages.%s_shellTitle", className) : "\"Editor\""), null, //$NON-NLS-1$
				false, monitor.split(1));
		// initial size of dialog
		code.createMethod(createInitialSize(), null, false, monitor.split(1));

		if (withMsgs) {
			// the message bundle - which we have to amend
			PropertiesHandler.adjustMsgClass(viewClass, msgRegistry.getPackageFragment(), className, msgProperties,
					monitor);
		}

		// properly format the source code...
		formatSourceCode(viewClass, monitor);

		return this;
	}

	/**
	 * Replaces only the last dotted segment: "a.b.PersonFactory" becomes "a.b.DBHelper"; a name
	 * without dots becomes just "DBHelper".
	 */
	private String getDbHelper(String dbHelperFactory) {
		// convention - the DBHelper is in the same package as the DBHelperFactory
		String[] parts = dbHelperFactory.split("\\."); //$NON-NLS-1$
		parts[parts.length - 1] = "DBHelper"; //$NON-NLS-1$
		return Arrays.stream(parts).collect(Collectors.joining(".")); //$NON-NLS-1$
	}

	private IType getType() throws JavaModelException {
		// Takes the first type of the unit; a unit with no types throws
		// ArrayIndexOutOfBoundsException here.
		return viewClass.getTypes()[0];
	}

	// create the constructor
	private String createConstructor(boolean withMsgs) throws JavaModelException {
		// this is the model instance name in code
		String modelVar = FieldExtractor.lowerCase(modelName);
		StringBuilder method = new StringBuilder(200);

		// For model Person and helper PersonFactory this emits "protected <View>(final Shell
		// parent, final Person <var>, final PersonFactory dbHelperFactory, ..., final boolean
		// isNew) {", adding a MessageRegistry parameter only with messages.
		method.append("protected ").append(getType().getElementName()) // $NON-NLS-1$
				.append("(final Shell parent, final ").append(modelName).append(' ').append(modelVar) // $NON-NLS-1$
				.append(", final ").append(dbHelperName).append(" dbHelperFactory") // $NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
				.append(withMsgs ? ", final MessageRegistry messageRegistry" : "") // $NON-NLS-1$
				.append(", final IEventBroker broker, final boolean ").append(FLD_IS_NEW).append(") {").append(NL); // $NON-NLS-1$
		method.append("super(parent);").append(NL); //$NON-NLS-1$
		method.append("this.").append(modelVar).append(" = ").append(modelVar).append(";").append(NL); //$NON-NLS-1$ $NON-NLS-2$
		method.append("this.broker = broker;").append(NL); //$NON-NLS-1$
		// The generated code stores a helper built by the factory, not the factory itself.
		method.append("this.dbHelper = dbHelperFactory.createDBHelper();").append(NL); // $NON-NLS-1$
		for (FieldExtractor.FieldValues field : modelFields) {
			SelectionProviderGenerator selectionProvider = field.getWidgetGenerator()
					.getSelectionProviderGenerator(field);
			if (selectionProvider.isPresent()) {
				method.append(selectionProvider.getProviderInit());
			}
		}
		if (withMsgs) {
			// withMsgs must be the same value build used to declare the final messages field, so
			// that the field is assigned exactly when it exists.
			method.append("this.messages = messageRegistry.getMessages();").append(NL); //$NON-NLS-1$
		}
		method.append("this.").append(FLD_IS_NEW).append(" = ").append(FLD_IS_NEW).append(";").append(NL); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
		method.append('}').append(NL).append(NL);

		return method.toString();
	}

	// creates the method to initialise the data bindings
	private String createDataBindings() {
		StringBuilder method = new StringBuilder(1000);

		// Emitted above the generated method so the unchecked warning is suppressed in the
		// generated source.
		method.append("@SuppressWarnings(\"unchecked\")").append(NL); //$NON-NLS-1$
		method.append("private DataBindingContext initDataBindings() {").append(NL); //$NON-NLS-1$
		method.append("final DataBindingContext bindingContext = new DataBindingContext();").append(NL) //$NON-NLS-1$
				.append(NL);

		// Gives each field unique local names; the third field, for example, uses widgetValue2 and
		// modelValue2.
		int bindingIndex = 0;
		for (FieldExtractor.FieldValues field : modelFields) {
			method.append(createBindingCode(field, bindingIndex++));
		}

		method.append("").append(NL);
		method.append("return bindingContext;").append(NL); //$NON-NLS-1$
		method.append('}').append(NL);

		return method.toString();
	}

	// method to initialise the initial size
	private String createInitialSize() {
		StringBuilder method = new StringBuilder(1000);

		method.append("@Override").append(NL); //$NON-NLS-1$
		method.append("protected Point getInitialSize() {").append(NL); //$NON-NLS-1$
		method.append("// TODO: set the dialog window's width, height").append(NL); //$NON-NLS-1$
		method.append("return new Point(600, 650);").append(NL); //$NON-NLS-1$
		method.append('}').append(NL);

		return method.toString();
	}

	// method to properly set the dialog's title
	private String configureShell(String messageName) {
		StringBuilder method = new StringBuilder(1000);

		method.append("@Override").append(NL); //$NON-NLS-1$
		method.append("protected void configureShell(final Shell newShell) {").append(NL); //$NON-NLS-1$
		method.append("super.configureShell(newShell);").append(NL); //$NON-NLS-1$
		// messageName is inserted as a raw Java expression, which is why build passes either a
		// field reference or the already quoted literal "\"Editor\"".
		method.append("newShell.setText(").append(messageName).append(");").append(NL); //$NON-NLS-1$ $NON-NLS-2$
		method.append('}').append(NL);

		return method.toString();
	}

	// for one given field it returns the needed binding code
	private StringBuilder createBindingCode(FieldExtractor.FieldValues fld, int counter) {
		IWidgetGenerator generator = fld.getWidgetGenerator();
		SelectionProviderGenerator provider = generator.getSelectionProviderGenerator(fld);

		StringBuilder part = new StringBuilder(100);
		String observedWidget = String.format("widgetValue%s", counter); //$NON-NLS-1$
		String observedValue = String.format("modelValue%s", counter); //$NON-NLS-1$

		// The widget side is always typed String; the text from createDataBinding is followed
		// directly by the field name and ");", so it must end where that name belongs.
		part.append("final IObservableValue<") //$NON-NLS-1$
				.append("String").append("> ").append(observedWidget).append(" = ") //$NON-NLS-1$ $NON-NLS-2$
				.append(generator.createDataBinding()).append(fld.getField()).append(");").append(NL); //$NON-NLS-1$
		// Observes the model property named by getDecapitalized on this generated model field,
		// typed by the generator's observed type for both the generic argument and the class
		// literal.
		part.append("final IObservableValue<").append(generator.getObservedType(fld)).append("> ") //$NON-NLS-1$
				.append(observedValue).append(" = PojoProperties.value(") //$NON-NLS-1$
				.append(modelName).append(".class, \"").append(fld.getDecapitalized()).append("\", ") //$NON-NLS-1$
				.append(generator.getObservedType(fld)).append(".class).observe(this.") //$NON-NLS-1$
				.append(FieldExtractor.lowerCase(modelName)).append(");").append(NL); //$NON-NLS-1$

		// bind them
		part.append("bindingContext.bindValue(").append(observedWidget).append(", ") //$NON-NLS-1$ $NON-NLS-2$
				.append(observedValue);
		// With a selection provider, its createTargetToModel() and createModelToTarget() results
		// become the third and fourth bindValue arguments; otherwise the two-argument form is
		// used.
		if (provider.isPresent()) {
			part.append(", ").append(provider.getProviderName()).append(".createTargetToModel(), ") //$NON-NLS-1$ $NON-NLS-2$ 
					.append(provider.getProviderName()).append(".createModelToTarget());"); //$NON-NLS-1$ 
		} else {
			part.append(");"); //$NON-NLS-1$
		}
		part.append(NL).append(NL);

		return part;
	}

	/**
	 * @param withMsgs       whether messages available
	 * @param className      we need to call the method of the correct message
	 * @param msgProperties  to register the resource keys for the message bundle
	 * @return the method creating the layout of the dialog
	 */
	private String createView(boolean withMsgs, String className, final PropertiesHandler msgProperties) {

		StringBuilder method = new StringBuilder(1000);

		method.append("private void createView(final Composite composite) {").append(NL); //$NON-NLS-1$
		// Two columns give one row per field: the label on the left, the widget on the right.
		method.append("composite.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());").append(NL) //$NON-NLS-1$
				.append(NL);

		// Only the first field's block receives a setFocus call.
		boolean first = true;

		for (FieldExtractor.FieldValues field : modelFields) {
			method.append(createLabelField(field, withMsgs, className, msgProperties, first));
			first = false;
		}

		method.append('}').append(NL);

		return method.toString();
	}

	// creates the new dialog area
	private String createDialogArea() {
		StringBuilder method = new StringBuilder(100);

		method.append("@Override").append(NL); //$NON-NLS-1$
		method.append("protected Control createDialogArea(final Composite parent) {").append(NL); //$NON-NLS-1$
		// createView must come before initDataBindings, since the bindings observe widget fields
		// that createView assigns.
		method.append("final Composite composite = (Composite) super.createDialogArea(parent);").append(NL); //$NON-NLS-1$
		method.append("createView(composite);").append(NL); //$NON-NLS-1$
		method.append("initDataBindings();").append(NL); //$NON-NLS-1$
		method.append("return composite;").append(NL); //$NON-NLS-1$
		method.append('}').append(NL);

		return method.toString();
	}

	/**
	 * Creates the lines needed to create the gui to create and position the label
	 * and the widget.
	 * 
	 * @param fld           the field for the label
	 * @param withMsgs      whether we can internationalise
	 * @param className     the Messages key prefix
	 * @param msgProperties to register the resource keys in the resource class
	 * @param first         whether it's the first field
	 * @return the code lines
	 */
	private StringBuilder createLabelField(FieldExtractor.FieldValues fld, boolean withMsgs, final String className,
			final PropertiesHandler msgProperties, final boolean first) {

		StringBuilder part = new StringBuilder(100);

		IWidgetGenerator generator = fld.getWidgetGenerator();
		SelectionProviderGenerator provider = generator.getSelectionProviderGenerator(fld);

		part.append("final Label ").append(fld.getLabel()).append(" = new Label(composite, SWT.NONE);").append(NL); //$NON-NLS-1$ $NON-NLS-2$
		part.append(fld.getLabel()).append(".setLayoutData("); //$NON-NLS-1$

		// Designer mode inlines the GridData expression; otherwise the generated helper is called,
		// and both forms produce the same layout.
		if (swtDesignerCompatible) {
			part.append("GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).create()"); //$NON-NLS-1$
		} else {
			part.append("getLabelData()"); //$NON-NLS-1$
		}

		part.append(");").append(NL); //$NON-NLS-1$
		part.append(fld.getLabel()).append(".setText("); //$NON-NLS-1$

		if (withMsgs) {
			String fieldName = fld.getCapitalized();
			part.append(String.format("messages.%s_lbl%s", className, fieldName)); //$NON-NLS-1$
			// "%%s" leaves a literal "%s" in the key, e.g. "%s_lblName" with default text "Name",
			// following the same pattern as the shell title key, while the emitted code already
			// names messages.<className>_lblName.
			msgProperties.add(String.format("%%s_lbl%s", fieldName), fieldName); //$NON-NLS-1$
		} else {
			// Without messages, the capitalized field name becomes a quoted string literal.
			part.append("\"").append(fld.getCapitalized()).append("\""); //$NON-NLS-1$ $NON-NLS-2$
		}

		part.append(");").append(NL).append(NL); //$NON-NLS-1$

		part.append("this.").append(fld.getField()).append(" = ") //$NON-NLS-1$ $NON-NLS-2$
				.append(generator.constructWidget("composite")).append(NL); //$NON-NLS-1$
		part.append("this.").append(fld.getField()); //$NON-NLS-1$
		// When a provider exists, layout data is set on the object returned by getControl()
		// instead of on the field itself.
		if (provider.isPresent()) {
			part.append(".getControl()"); //$NON-NLS-1$
		}
		part.append(".setLayoutData("); //$NON-NLS-1$
		if (swtDesignerCompatible) {
			part.append("GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create()"); //$NON-NLS-1$
		} else {
			part.append("getFieldData()"); //$NON-NLS-1$
		}
		part.append(");").append(NL); //$NON-NLS-1$

		if (provider.isPresent()) {
			part.append(provider.getWidgetConfiguration());
		}

		if (first) {
			// set focus to first
			part.append("this.").append(fld.getField()).append(".setFocus();").append(NL); //$NON-NLS-1$ $NON-NLS-2$
		}

		part.append(NL);

		return part;
	}

	// returns the field data method
	private String getFieldData() {
		StringBuilder method = new StringBuilder(100);

		method.append("private GridData getFieldData() {").append(NL); //$NON-NLS-1$
		// Must stay identical to the inline designer-mode expression for fields in
		// createLabelField.
		method.append("return GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create();") //$NON-NLS-1$ 
				.append(NL);
		method.append('}').append(NL);

		return method.toString();
	}

	// returns the label data method
	private String getLabelData() {
		StringBuilder method = new StringBuilder(100);

		method.append("private GridData getLabelData() {").append(NL); //$NON-NLS-1$
		// Must stay identical to the inline designer-mode expression for labels in
		// createLabelField.
		method.append("return GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).create();") //$NON-NLS-1$
				.append(NL);
		method.append('}').append(NL);

		return method.toString();
	}
}
