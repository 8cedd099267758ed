/*
 * Generates the Java source of an e4 part that shows the instances of a model class in a table,
 * one sortable column per chosen field, writing it into a newly created compilation unit. The
 * columns are defined by a nested TableViewerColumnFactory, the sorting by a nested
 * ElementComparator; a double click opens the model's edit view. Subclasses add imports and
 * further column arguments (see EditableTableViewGenerator).
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import ch.ethz.id.sws.swc.helper.plug.bundle.internal.generate.IWidgetGenerator;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;

public class TableViewGenerator extends AbstractViewGenerator {

	private static final String[] IMPORTS = { "java.text.Collator", //$NON-NLS-1$
			"java.text.SimpleDateFormat", //$NON-NLS-1$
			"java.util.ArrayList", //$NON-NLS-1$
			"java.util.Comparator", //$NON-NLS-1$
			"java.util.function.Function", //$NON-NLS-1$
			"javax.annotation.PostConstruct", //$NON-NLS-1$
			"javax.inject.Inject", //$NON-NLS-1$
			"org.eclipse.e4.core.services.events.IEventBroker", //$NON-NLS-1$
			"org.eclipse.jface.layout.GridDataFactory", //$NON-NLS-1$
			"org.eclipse.jface.layout.GridLayoutFactory", //$NON-NLS-1$
			"org.eclipse.jface.viewers.ArrayContentProvider", //$NON-NLS-1$
			"org.eclipse.jface.viewers.ColumnLabelProvider", //$NON-NLS-1$
			"org.eclipse.jface.viewers.DoubleClickEvent", //$NON-NLS-1$
			"org.eclipse.jface.viewers.IDoubleClickListener", //$NON-NLS-1$
			"org.eclipse.jface.viewers.IStructuredSelection", //$NON-NLS-1$
			"org.eclipse.jface.viewers.TableViewer", //$NON-NLS-1$
			"org.eclipse.jface.viewers.TableViewerColumn", //$NON-NLS-1$
			"org.eclipse.jface.viewers.Viewer", //$NON-NLS-1$
			"org.eclipse.jface.viewers.ViewerComparator", //$NON-NLS-1$
			"org.eclipse.swt.SWT", //$NON-NLS-1$
			"org.eclipse.swt.events.SelectionAdapter", //$NON-NLS-1$
			"org.eclipse.swt.events.SelectionEvent", //$NON-NLS-1$
			"org.eclipse.swt.widgets.Composite", //$NON-NLS-1$
			"org.eclipse.swt.widgets.Table", //$NON-NLS-1$
			"org.eclipse.swt.widgets.TableColumn" }; //$NON-NLS-1$

	private final ICompilationUnit viewClass;
	private final String modelName;
	private final String modelFully;
	private final String dbHelperName;
	private final String dbHelperFully;
	private final FieldExtractor.FieldValues[] modelFields;
	private final String editViewName;

	/**
	 * @param viewClass         the class that was just created and has to be filled with code
	 * @param modelClass        the class whose instances the table shows
	 * @param dbHelperClass     the DBHelperFactory; may be null
	 * @param modelFields       the fields that become columns, in their order
	 * @param editViewClassName the edit view that a double click opens
	 */
	public TableViewGenerator(final ICompilationUnit viewClass, final IType modelClass, final IType dbHelperClass,
			final FieldExtractor.FieldValues[] modelFields, final String editViewClassName) {
		if (modelClass == null) {
			throw new IllegalArgumentException("Model class must not be null!"); //$NON-NLS-1$
		}
		this.viewClass = viewClass;
		this.modelName = modelClass.getElementName();
		this.modelFully = modelClass.getFullyQualifiedName();
		// the same placeholder as the edit view uses when no helper is given
		this.dbHelperName = dbHelperClass == null ? "SomeDBHelperFactory" : dbHelperClass.getElementName(); //$NON-NLS-1$
		this.dbHelperFully = dbHelperClass == null ? "some.pkg.SomeDBHelperFactory" //$NON-NLS-1$
				: dbHelperClass.getFullyQualifiedName();
		this.modelFields = modelFields;
		this.editViewName = editViewClassName;
	}

	protected String[] getImports() {
		return IMPORTS;
	}

	/**
	 * @return further arguments of the field's column definition, each starting with ", "
	 */
	protected String additionalDefs(final IWidgetGenerator generator, final FieldExtractor.FieldValues field) {
		return ""; //$NON-NLS-1$
	}

	protected boolean isEditable() {
		return false;
	}

	@Override
	public AbstractViewGenerator build(final SubMonitor monitor) throws OperationCanceledException, IOException, CoreException {
		final IType code = viewClass.getTypes()[0];
		final String className = code.getElementName();
		final Searcher.SearchResult msgRegistrySearch = new Searcher(viewClass.getJavaProject()).with("MessageRegistry").search(); //$NON-NLS-1$
		final boolean withMsgs = msgRegistrySearch.hasFinished();

		for (final String toImport : getImports()) {
			viewClass.createImport(toImport, null, 0, monitor.split(1));
		}
		viewClass.createImport(modelFully, null, 0, monitor.split(1));
		viewClass.createImport(dbHelperFully, null, 0, monitor.split(1));
		if (editViewName.contains(".")) { //$NON-NLS-1$
			viewClass.createImport(editViewName, null, 0, monitor.split(1));
		}
		if (withMsgs) {
			viewClass.createImport(((IType) msgRegistrySearch.getFirstResult()).getFullyQualifiedName(), null, 0,
					monitor.split(1));
		}

		// fields
		code.createField("private static final Collator COLLATOR = Collator.getInstance();", null, false, monitor.split(1)); //$NON-NLS-1$
		code.createField("private static final int COLUMN_WIDTH = 150;", null, false, monitor.split(1)); //$NON-NLS-1$
		code.createField(createColumnDefs(), null, false, monitor.split(1));
		code.createField("@Inject" + NL + "private IEventBroker broker;", null, false, monitor.split(1)); //$NON-NLS-1$ //$NON-NLS-2$
		code.createField(String.format("@Inject%sprivate %s dbHelperFactory;", NL, dbHelperName), null, false, monitor.split(1)); //$NON-NLS-1$
		if (withMsgs) {
			code.createField("@Inject" + NL + "private MessageRegistry messageRegistry;", null, false, monitor.split(1)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		code.createField("private TableViewer viewer;", null, false, monitor.split(1)); //$NON-NLS-1$

		// methods
		code.createMethod(String.format("@PostConstruct%1$spublic void create(final Composite parent) {%1$s" //$NON-NLS-1$
				+ "viewer = createTable(parent);%1$s" //$NON-NLS-1$
				+ "// TODO: show the elements, e.g. a list read through the dbHelperFactory%1$s" //$NON-NLS-1$
				+ "viewer.setInput(new ArrayList<%2$s>());%1$s}%1$s", NL, modelName), null, false, monitor.split(1)); //$NON-NLS-1$
		final CreateTableTemplateHelper createTable = new CreateTableTemplateHelper();
		createTable.setWithEditingSupport(isEditable());
		createTable.setWithMessages(withMsgs);
		code.createMethod(createTable.generate(dbHelperName, className, modelName), null, false, monitor.split(1));
		code.createMethod(String.format("protected void openEditor(final %1$s element) {%2$s" //$NON-NLS-1$
				+ "if (new %3$s(viewer.getControl().getShell(), element, dbHelperFactory%4$s, broker, false).open() == 0) {%2$s" //$NON-NLS-1$
				+ "viewer.refresh(element);%2$s}%2$s}%2$s", //$NON-NLS-1$
				modelName, NL, editViewName, withMsgs ? ", messageRegistry" : ""), null, false, monitor.split(1)); //$NON-NLS-1$ //$NON-NLS-2$

		// nested types
		final ConditionalReplacer editing = new ConditionalReplacer()
				.add("<<edit0>>", " and cell editing", "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.add("<<edit1>>", ", final BiFunction<TableViewer, %1$s, EditingSupport> editing", "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.add("<<edit2>>", "this.editing = editing;", "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.add("<<edit3>>", "private final BiFunction<TableViewer, %1$s, EditingSupport> editing;", "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.add("<<edit4>>", ", final %1$s dbHelperFactory", "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.add("<<edit5>>", "viewerColumn.setEditingSupport(editing.apply(viewer, dbHelperFactory));", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		editing.setCondition(isEditable());
		code.createType(String.format(editing.replace(TemplateHelper.readTemplateChecked("TablePart.column.tmpl")), //$NON-NLS-1$
				dbHelperName, className, modelName), null, false, monitor.split(1));
		code.createType(String.format(TemplateHelper.readTemplateChecked("TablePart.comparator.tmpl"), //$NON-NLS-1$
				dbHelperName, className, modelName), null, false, monitor.split(1));

		formatSourceCode(viewClass, monitor);
		return this;
	}

	/**
	 * One column definition per field: title, width, whether a check box shows, the cell text and
	 * the sort order, followed by the additional definitions.
	 */
	private String createColumnDefs() {
		final StringBuilder out = new StringBuilder(500);
		out.append("private static final TableViewerColumnFactory[] COLUMN_DEFS = {").append(NL); //$NON-NLS-1$
		for (int i = 0; i < modelFields.length; i++) {
			final FieldExtractor.FieldValues field = modelFields[i];
			final IWidgetGenerator generator = field.getWidgetGenerator();
			out.append(String.format("new TableViewerColumnFactory(\"%s\", COLUMN_WIDTH, %s, m -> %s, %s%s)", //$NON-NLS-1$
					field.getCapitalized(), generator.getShowCheckBox(), generator.getStringRep("m", field.getGetter()), //$NON-NLS-1$
					generator.getComparatorCode(field), additionalDefs(generator, field)));
			out.append(i < modelFields.length - 1 ? "," : "").append(NL); //$NON-NLS-1$ //$NON-NLS-2$
		}
		out.append("};").append(NL); //$NON-NLS-1$
		return out.toString();
	}
}
