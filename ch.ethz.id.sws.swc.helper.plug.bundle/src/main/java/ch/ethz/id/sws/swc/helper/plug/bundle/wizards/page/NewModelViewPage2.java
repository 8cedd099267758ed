package ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page;

import ch.ethz.id.sws.swc.helper.plug.bundle.Messages;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.FieldExtractor.FieldValues;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.JavaCodeHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.LayoutUtil;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.LogHelper;

import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The main page of the table view wizard: besides the type and the model class, whether the
 * table is editable, the DBHelperFactory that saves its rows and the edit view a double click
 * opens. The values are kept in fields, so that the workflow can read them outside the UI thread.
 */
public class NewModelViewPage2 extends NewModelViewPage {

	private final FieldSelectionPage selectionPage;

	private boolean tableEditable;
	private IType helperClass;
	private String editClassName = ""; //$NON-NLS-1$

	public NewModelViewPage2(final String pageName, final FieldSelectionPage selectionPage) {
		super(pageName, selectionPage);
		this.selectionPage = selectionPage;
	}

	@Override
	public void createControl(final Composite parent) {
		super.createControl(parent);
		// a table view is a part, not a dialog
		setSuperClass("java.lang.Object", true); //$NON-NLS-1$
		final Composite composite = (Composite) getControl();

		final Button editable = new Button(composite, SWT.CHECK);
		editable.setText(Messages.NewModelViewPage2_btnEditable);
		editable.setLayoutData(GridDataFactory.fillDefaults().span(4, 1).create());
		editable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				tableEditable = editable.getSelection();
			}
		});

		new Label(composite, SWT.NONE).setText(Messages.DBHelperPage_lblDbFactory);
		final Text helper = createText(composite);
		helper.addModifyListener(event -> helperClass = resolve(helper.getText()));
		final Button browse = new Button(composite, SWT.PUSH);
		browse.setText(Messages.DBHelperPage_btnDbFactory);
		browse.setLayoutData(GridDataFactory.fillDefaults().hint(LayoutUtil.getButtonWidthHint(browse), SWT.DEFAULT).create());
		browse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				final IType type = JavaCodeHelper.classChooser(getPackageFragmentRoot(), getShell(), getWizard().getContainer(),
						helper.getText(), Messages.DBHelperPage_dlgDbFactoryTitle, Messages.DBHelperPage_dlgDbFactoryDesc);
				if (type != null) {
					helper.setText(type.getFullyQualifiedName('.'));
				}
			}
		});

		new Label(composite, SWT.NONE).setText(Messages.NewModelViewPage2_lblEditClass);
		final Text edit = createText(composite);
		edit.addModifyListener(event -> editClassName = edit.getText());
		new Label(composite, SWT.NONE);
	}

	private Text createText(final Composite composite) {
		final Text out = new Text(composite, SWT.BORDER);
		out.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());
		return out;
	}

	private IType resolve(final String name) {
		final IPackageFragmentRoot root = getPackageFragmentRoot();
		if (root == null || name.isEmpty()) {
			return null;
		}
		try {
			return JavaCodeHelper.resolveClassNameToType(root.getJavaProject(), getPackageFragment(), name);
		} catch (JavaModelException exc) {
			LogHelper.error(exc);
			return null;
		}
	}

	@Override
	protected String getViewNameSuffix() {
		return "TableView"; //$NON-NLS-1$
	}

	public boolean isTableEditable() {
		return tableEditable;
	}

	/**
	 * @return the DBHelperFactory class, or null if none is given
	 */
	public IType getHelperClass() {
		return helperClass;
	}

	/**
	 * @return the checked fields of the selection page, in its order
	 */
	public FieldValues[] getCheckedFields() {
		return selectionPage.getCheckedFields();
	}

	/**
	 * @return the edit view named on the page, else the model's name followed by "EditView"
	 */
	public String getEditClassName() {
		if (editClassName.isEmpty() && getModelClass() != null) {
			return getModelClass().getElementName() + "EditView"; //$NON-NLS-1$
		}
		return editClassName;
	}
}
