package ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page;

import ch.ethz.id.sws.swc.helper.plug.bundle.Messages;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.RequiredText;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Input page of a bundle added to an SWC project: the SWC project (read-only), the bundle id,
 * pre-filled with the project name and a dot, the bundle label and what the subclass adds. The
 * page is complete once every required field is filled, the id names no existing project and the
 * subclass accepts its input.
 */
public abstract class BundleWizardPage extends WizardPage {

	private final IProject swcProject;
	private final Collection<RequiredText> requiredFields = new ArrayList<>();
	private RequiredText bundleId;
	private RequiredText bundleLabel;

	/** Checks the page on every change of a field */
	protected final ModifyListener modify = event -> dialogChanged();

	protected BundleWizardPage(final String pageName, final IProject swcProject) {
		super(pageName);
		this.swcProject = swcProject;
	}

	@Override
	public void createControl(final Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		new Label(composite, SWT.NONE).setText(Messages.NewUcBundle_lbl_swc_name);
		final Text swcName = new Text(composite, SWT.BORDER);
		swcName.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());
		swcName.setText(swcProject == null ? "" : swcProject.getName()); //$NON-NLS-1$
		swcName.setEditable(false);

		bundleId = addRequired(composite, Messages.NewSWCProject_lbl_id);
		bundleLabel = addRequired(composite, Messages.NewSWCProject_lbl_label);
		createBundleInput(composite);

		if (swcProject == null) {
			setErrorMessage(Messages.NewSWCUcProject_false_selection);
		} else {
			bundleId.getText().setText(swcProject.getName() + "."); //$NON-NLS-1$
			bundleId.getText().setSelection(bundleId.getText().getText().length());
			// the pre-filled id is no error of the user's yet
			setErrorMessage(null);
		}
		setControl(composite);
		setPageComplete(false);
	}

	/**
	 * Adds the fields of the subclass to the three-column composite.
	 */
	protected abstract void createBundleInput(Composite composite);

	/**
	 * @return the error of the subclass's input, or null if it is fine
	 */
	protected abstract String validateBundleInput();

	/**
	 * Adds a label and a required field spanning two columns.
	 */
	protected RequiredText addRequired(final Composite composite, final String label) {
		new Label(composite, SWT.NONE).setText(label);
		final RequiredText out = new RequiredText(composite, 2, modify);
		requiredFields.add(out);
		return out;
	}

	protected void dialogChanged() {
		String error = null;
		if (swcProject == null) {
			error = Messages.NewSWCUcProject_false_selection;
		} else if (requiredFields.stream().anyMatch(field -> !field.isOk())) {
			error = Messages.RequiredText_mandatory_err;
		} else if (ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectId()).exists()) {
			error = Messages.NewSWCUcProject_exists_already;
		} else {
			error = validateBundleInput();
		}
		setErrorMessage(error);
		setPageComplete(error == null);
	}

	public String getProjectId() {
		return bundleId.getText().getText();
	}

	public String getProjectLabel() {
		return bundleLabel.getText().getText();
	}
}
