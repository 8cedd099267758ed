/*
 * Collects the extra input of a use-case bundle: two check boxes and a servlet name that is
 * editable and required only while the application box is checked. The getters read the widgets
 * directly, so they must be called on the UI thread.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page;

import ch.ethz.id.sws.swc.helper.plug.bundle.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Input page of a use-case bundle: besides id and label, whether the bundle gets messages (i18n)
 * and whether it holds the application class, with the servlet name the application is served
 * under.
 */
public class NewUseCaseWizardPage extends BundleWizardPage {

	private Button i18n;
	private Button appBundle;
	private Text servletName;

	public NewUseCaseWizardPage(final String pageName, final IProject swcProject) {
		super(pageName, swcProject);
	}

	@Override
	protected void createBundleInput(final Composite composite) {
		i18n = new Button(composite, SWT.CHECK);
		i18n.setText(Messages.NewUseCaseWizardPage_btn_i18n);
		i18n.setSelection(true);
		i18n.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).create());

		appBundle = new Button(composite, SWT.CHECK);
		appBundle.setText(Messages.NewUseCaseWizardPage_btn_app);
		appBundle.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).create());

		new Label(composite, SWT.NONE).setText(Messages.NewUseCaseWizardPage_lbl_servlet);
		servletName = new Text(composite, SWT.BORDER);
		servletName.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());
		// Disabled keeps its text, so getServletName can still return a name after the application
		// box is unchecked.
		servletName.setEnabled(false);
		// The shared modify listener reruns dialogChanged on each edit, so the servlet rule
		// follows the typing.
		servletName.addModifyListener(modify);
		appBundle.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				servletName.setEnabled(appBundle.getSelection());
				// Toggling the box fires no modify event but changes whether an empty servlet name
				// is an error, so the page is checked here.
				dialogChanged();
			}
		});
	}

	@Override
	protected String validateBundleInput() {
		// Example: box checked and name empty gives the mandatory error; box unchecked, any name
		// passes.
		return appBundle.getSelection() && servletName.getText().isEmpty() ? Messages.RequiredText_mandatory_err : null;
	}

	public boolean hasI18nSupport() {
		return i18n.getSelection();
	}

	public boolean hasAppBundleSupport() {
		return appBundle.getSelection();
	}

	public String getServletName() {
		return servletName.getText();
	}
}
