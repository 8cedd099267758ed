/*
 * Extends the standard new-type wizard page, with its container, package, type name and superclass
 * controls, by a model class field, and defaults the superclass to the JFace Dialog. Text typed
 * into the field or picked from the type dialog goes through internalSetModelClass. That method
 * stores the text, resolves it to an IType through modelClassChanged, and proposes a type name
 * when none is set. handleFieldChanged merges modelClassStatus with the inherited field statuses
 * into the page status. A change of source folder re-validates the model class and enables or
 * disables the browse button. init seeds the container and package from a workbench selection.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page;

import ch.ethz.id.sws.swc.helper.plug.bundle.Messages;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.FieldExtractor.FieldValues;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.JavaConventionsUtil;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.LayoutUtil;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.LogHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.StatusHelper;

import java.util.function.Consumer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * modelClassText, modelClass and modelClassStatus always change together in internalSetModelClass
 * or handleFieldChanged.
 */
public class NewModelViewPage extends NewTypeWizardPage {

	//--- Const --->
	
	/** The default view name suffix*/
	private static final String DFT_VIEW_NAME_SUFFIX = "EditView";
	
	//--- Fields --->
	
	private Text modelClassControl;
	/**
	 * Last text entered or chosen; an empty string means no model class.
	 */
	private String modelClassText = "";
	/**
	 * The type that modelClassText resolved to, or null after any failed or skipped resolution.
	 */
	private IType modelClass;
	/**
	 * Result of the last model class validation; getStatusList adds it to the inherited statuses.
	 */
	private IStatus modelClassStatus = StatusHelper.createDftStatus();
	private Button modelClassControlButton;
	/** The page that shows the fields of the model class */
	private final AbstractFieldOrderPage fieldPage;
	
	//--- Constructor --->
	
	/**
	 * Creates a new instance of the {@link NewModelViewPage} class.
	 * 
	 * @param pageName The name of this page.
	 * @param fieldPage The page that shows the fields of the model class.
	 */
	public NewModelViewPage(final String pageName, final AbstractFieldOrderPage fieldPage) {
		// true tells NewTypeWizardPage that the page creates a class rather than an interface.
		super(true, pageName);
		this.fieldPage = fieldPage;
	}
	
	//--- Methods --->

	@Override
	public void createControl(final Composite parent) {
		
		createInputView(parent);
	}
	
	private void createInputView(final Composite parent) {
		
        // Must run before the inherited create*Controls methods, which size widgets in dialog
        // units.
        initializeDialogUnits(parent);

		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutFactory.fillDefaults().numColumns(4).create());
		composite.setLayoutData(GridDataFactory.fillDefaults().hint(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT)).grab(true, false).create());
		
		//Intro
		final Label lblIntro = new Label(composite, SWT.NONE);
		lblIntro.setText(Messages.NewModelViewPage_lblIntro);
		lblIntro.setLayoutData(GridDataFactory.fillDefaults().span(4, 1).create());
		
		//Project & package
		createContainerControls(composite, 4);
		createPackageControls(composite, 4);
		
		//View name & superclass
		createTypeNameControls(composite, 4);
		createSuperClassControls(composite, 4);
		
		// The true flag keeps the superclass field editable.
		setSuperClass("org.eclipse.jface.dialogs.Dialog", true); //$NON-NLS-1$
		
		//Separator
		createSeparator(composite, 4);

		//Model class
		
		new Label(composite, SWT.NONE).setText(Messages.NewModelViewPage_lblModelClass);
		modelClassControl = createText(composite, 2);
		modelClassControl.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent event) {
				// Re-validates on every keystroke.
				internalSetModelClass(((Text) event.widget).getText());
			}
		});
		
		modelClassControlButton = createButton(composite, Messages.NewModelViewPage_btnBrowse, e -> modelClassButtonPressed());
		// Browsing needs a source folder to scope the search, so the button stays disabled until
		// there is one.
		modelClassControlButton.setEnabled(getPackageFragmentRoot() != null);
		
        setControl(composite);
        setFocus();
	}
	
	@Override
	protected void setFocus() {
		
		if (modelClassControl.isEnabled()) {
			
			modelClassControl.setFocus();
		}
		else {
			
			setFocusOnContainer();
		}
	}
	
	private Text createText(final Composite composite, final int span) {
		
		final Text out = new Text(composite, SWT.BORDER);
		out.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(span, 1).create());
		// Uses the composite's font so the field matches the inherited controls.
		out.setFont(composite.getFont());
		
		return out;
	}
	
	private Button createButton(final Composite composite, final String btnText, final Consumer<SelectionEvent> selected) {
		
		final Button out = new Button(composite, SWT.NONE);
		out.setText(btnText);
		out.setLayoutData(GridDataFactory.fillDefaults().hint(LayoutUtil.getButtonWidthHint(out), SWT.DEFAULT).create());
		out.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				// Default selection, such as Enter on the button, runs the same action as a click.
				selected.accept(event);
			}
			@Override
			public void widgetDefaultSelected(final SelectionEvent event) {
				selected.accept(event);
			}
		});
		
		return out;
	}
	
	//Model class selection
	
	private void modelClassButtonPressed() {
		
		final IType type = chooseModelClass();
		if (type != null) {
			
			// setText on the field fires the modify listener, so the text is validated there and
			// again by the direct call in setModelClass.
			setModelClass(type.getFullyQualifiedName('.'));
		}
	}
	
	public void setModelClass(final String name) {
		
		// The guard lets the value be set before the controls exist or after they are disposed,
		// updating only the stored state.
		if (modelClassControl != null && !modelClassControl.isDisposed()) {
			
			modelClassControl.setText(name);
		}
		
		internalSetModelClass(name);
	}
	
	private void internalSetModelClass(final String name) {
		
		modelClassText = name; 
		modelClassStatus = modelClassChanged();
		fieldPage.setModelForTable(modelClass);
		
		handleFieldChanged("modelClass");
		
		// A name is proposed only when the type name is empty and the model class is found, so a
		// name already present is kept and a half-typed class name proposes none; e.g.
		// "com.x.Person" gives "PersonEditView", and the true flag keeps the name editable.
		if (getTypeName().isEmpty() && modelClass != null) {
			
			setTypeName(getModelClassName(name) + getViewNameSuffix(), true);
		}
	}
	
	/**
	 * @return the suffix of the proposed type name
	 */
	protected String getViewNameSuffix() {
		
		return DFT_VIEW_NAME_SUFFIX;
	}
	
	private String getModelClassName(final String name) {
		
		// The split takes a regex, hence the escaped dot; text without a dot is returned whole,
		// and "" gives "".
		final String[] parts = name.split("\\.");
		
		return parts[parts.length - 1];
	}
	
	@Override
	protected void handleFieldChanged(final String fieldName) {
		
		super.handleFieldChanged(fieldName);
		// Model class lookup depends on the source folder's project, so a container change
		// invalidates the resolution.
		if (fieldName.equals(CONTAINER)) {
			
			modelClassStatus = modelClassChanged();
			fieldPage.setModelForTable(modelClass);
			if (modelClassControlButton != null && !modelClassControlButton.isDisposed()) {
				
				modelClassControlButton.setEnabled(getPackageFragmentRoot() != null);
			}
		}
		
		// Every field change, inherited ones included, ends here, so the page status always
		// reflects the model class too.
		updateStatus(getStatusList());
	}
	
	private IStatus[] getStatusList() {
		
		// updateStatus shows the most severe of these statuses.
		return new IStatus[] {
				
				fContainerStatus,
				fPackageStatus,
				fTypeNameStatus,
				fModifierStatus,
				fSuperClassStatus,
				modelClassStatus
		};
	}
	
	private IStatus modelClassChanged() {
		
		final IStatus status = StatusHelper.createDftStatus();
		
		// Cleared first so a type from an earlier input never survives a failed or skipped check.
		modelClass = null;
		final IPackageFragmentRoot root = getPackageFragmentRoot();
		// With no source folder or no text, the default status is returned and modelClass stays
		// null, so an empty field raises no error.
		if (root == null) {
			
			return status;
		}
		
		final String classOfModel = getModelClassText();
		if (classOfModel.isEmpty()) {
			
			return status;
		}
		
		// Syntax is checked before any lookup so malformed names never reach findType.
		final IStatus validation= JavaConventionsUtil.validateJavaTypeName(classOfModel, root);
		if (validation.getSeverity() == IStatus.ERROR) {
			
			return StatusHelper.createStatus(IStatus.ERROR, Messages.NewModelViewPage_errNotValid);
		}
		
		final IPackageFragment pack = getPackageFragment();
		
		try {
			
			final IType type = resolveClassNameToType(root.getJavaProject(), pack, classOfModel);
			if (type == null) {
				
				return StatusHelper.createStatus(IStatus.ERROR, Messages.NewModelViewPage_errNotExist);
			}
			
			modelClass = type;
		}
		catch (JavaModelException e) {
			
			// Lookup errors in the Java model are reported to the user as an invalid name.
			return StatusHelper.createStatus(IStatus.ERROR, Messages.NewModelViewPage_errNotValid);
		}
		
		return status;
	}
	
	private IType resolveClassNameToType(final IJavaProject jproject, final IPackageFragment pack, final String classToTestName) throws JavaModelException {
		
		if (!jproject.exists()) {
			
			return null;
		}
		
		// The name is first tried as fully qualified, then inside the page's package, then in
		// java.lang; e.g. "String" with no match elsewhere resolves to java.lang.String.
		IType type = jproject.findType(classToTestName);
		if (type == null && pack != null && !pack.isDefaultPackage()) {
			// if the class is not fully qualified, try resolve it
			type= jproject.findType(pack.getElementName(), classToTestName);
		}
		if (type == null) {
			
			type= jproject.findType("java.lang", classToTestName); //$NON-NLS-1$
		}
		
		return type;
	}
	
	private IType chooseModelClass() {

		final IPackageFragmentRoot root = getPackageFragmentRoot();
		if (root == null) {
			
			return null;
		}
		
		// The search covers the whole Java project of the selected source folder.
		final IJavaElement[] elements = new IJavaElement[] { root.getJavaProject() };
		
		final IJavaSearchScope scope = SearchEngine.createJavaSearchScope(elements);
		try {
			
			// Single selection, with the current text as the initial filter.
			final SelectionDialog dialog = JavaUI.createTypeDialog(getShell(), getWizard().getContainer(), scope, IJavaElementSearchConstants.CONSIDER_CLASSES_AND_ENUMS, false, getModelClassText());
			dialog.setTitle(Messages.NewModelViewPage_titModel);
			dialog.setMessage(Messages.NewModelViewPage_msgSuccess);
			
			if (dialog.open() != Window.OK) {
				
				return null;
			}
			
			final Object[] resultArray = dialog.getResult();
			// A cancelled or empty dialog result leaves the model class unchanged.
			if (resultArray == null || resultArray.length <= 0) {
				
				return null;
			}
			
			return (IType) resultArray[0];
		}
		catch (JavaModelException exc) {
			
			LogHelper.error("Unable to select the model class!", exc); //$NON-NLS-1$
			
			return null;
		}
	}
	
	public void init(final IStructuredSelection selection) {
		
		// The Java element derived from the selection seeds the container first, then the package
		// and type fields.
		final IJavaElement element = getInitialJavaElement(selection);
		initContainerPage(element);
		initTypePage(element);
	}
	
	/**
	 * Returns the text entered for the model class.
	 * 
	 * @return The text entered for the model class.
	 */
	public String getModelClassText() {
	
		return modelClassText;
	}
	
	/**
	 * Returns the selected model class.
	 * 
	 * @return The selected model class or {@code null} if no model class is set.
	 */
	public IType getModelClass() {
	
		// Set only by modelClassChanged after a successful lookup.
		return modelClass;
	}
	
	/**
	 * Returns the fields of the model class in the order of the field page.
	 * 
	 * @return The fields, or an empty array if the field page has not shown them yet.
	 */
	public FieldValues[] getOrderedFields() {
		
		return fieldPage.getOrderedField();
	}
}
