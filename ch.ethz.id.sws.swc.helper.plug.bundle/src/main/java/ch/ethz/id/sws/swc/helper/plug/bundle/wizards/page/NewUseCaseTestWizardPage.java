/*
 * Collects the extra input of a test-fragment bundle, the host bundle id and its version, as two
 * required fields that the base page lays out and checks.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page;

import ch.ethz.id.sws.swc.helper.plug.bundle.Messages;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.RequiredText;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Composite;

/**
 * Input page of a test fragment: besides id and label, the bundle it tests and that bundle's
 * version.
 */
public class NewUseCaseTestWizardPage extends BundleWizardPage {

	private RequiredText hostPluginId;
	private RequiredText version;

	public NewUseCaseTestWizardPage(final String pageName, final IProject swcProject) {
		super(pageName, swcProject);
	}

	@Override
	protected void createBundleInput(final Composite composite) {
		hostPluginId = addRequired(composite, Messages.NewUseCaseTestWizardPage_lbl_host);
		version = addRequired(composite, Messages.NewUseCaseTestWizardPage_lbl_version);
		// The version starts as 1.0.0, so the field is filled until the user clears it.
		version.getText().setText("1.0.0"); //$NON-NLS-1$
	}

	/**
	 * No rule beyond the base checks is needed, since both fields went through addRequired and an
	 * empty one already blocks the page.
	 */
	@Override
	protected String validateBundleInput() {
		return null;
	}

	public String getHostPluginId() {
		return hostPluginId.getText().getText();
	}

	public String getVersion() {
		return version.getText().getText();
	}
}
