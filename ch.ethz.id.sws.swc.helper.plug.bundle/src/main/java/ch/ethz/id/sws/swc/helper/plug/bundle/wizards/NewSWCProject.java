/*
 * Defines a wizard that creates a new SWC project. It uses the workbench's standard new-project
 * page for the name and location, and adds a label field and an id field. The id follows the label
 * until the user edits it to something else. On finish, the page values form a SwcConfiguration,
 * and a Workflow runs it in the wizard container. A cancel triggers deletion of the project
 * location and its workspace entry.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.wizards;

import ch.ethz.id.sws.swc.helper.plug.bundle.Messages;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.DeleteHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.LogHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.SwcConfiguration;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.Workflow;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

public class NewSWCProject extends Wizard implements INewWizard {

	private NewSWCWizardPage mainPage;

	public NewSWCProject() {
		super();

		setWindowTitle(Messages.NewSWCProject_window_title);
		setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		mainPage = new NewSWCWizardPage("newSwcProjectPage"); //$NON-NLS-1$
		mainPage.setTitle(Messages.NewSWCProject_page_title);
		mainPage.setDescription(Messages.NewSWCProject_page_desc);
		addPage(mainPage);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		setNeedsProgressMonitor(true);
		setWindowTitle(Messages.NewSWCProject_page_window);
	}

	/**
	 * Returns false to keep the wizard open after a failure, which is shown to the user, or a cancel.
	 */
	@Override
	public boolean performFinish() {
		// store for closure below
		final SwcConfiguration config = new SwcConfiguration(mainPage.getProjectHandle(), mainPage.useDefaults(), mainPage.getLocationURI(), getShell(),
				getContainer(), mainPage.getProjectLabel(), mainPage.getProjectId());
		final String projectName = config.getProjectHandle().getName();

		// setup worker
		IRunnableWithProgress master = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					final Workflow flow = new Workflow(config, monitor);
					flow.execute();
				} catch (CoreException | IOException exc) {
					throw new InvocationTargetException(exc);
				}
			}
		};

		// execute
		try {
			// Unlike the persistence wizard, fork is false, so the workflow runs in the UI thread
			// while the cancel button stays enabled.
			getContainer().run(false, true, master);
		} catch (InvocationTargetException exc) {
			LogHelper.error(String.format("Unable to create the project '%s'!", projectName), exc); //$NON-NLS-1$
			MessageDialog.openError(getShell(), Messages.NewSWCProject_error_title, Messages.NewSWCProject_error_msg);
			return false;
		} catch (InterruptedException e) {
			try {
				DeleteHelper.delete(config.getLocationURI());
				DeleteHelper.removeFromWorkspace(projectName);
			} catch (IOException | CoreException exc) {
				LogHelper.error(String.format("An error occurred while while deleting the SWC project '%s'!", projectName), exc); //$NON-NLS-1$
			}
			return false;
		}

		return true;
	}

	@Override
	public boolean canFinish() {
		return super.canFinish();
	}

	static class NewSWCWizardPage extends WizardNewProjectCreationPage {

		private Text projectLabel;
		Text projectId;
		/**
		 * True once the user has left the id field holding a value other than the one derived from
		 * the label; while false, label edits overwrite the id.
		 */
		boolean dirtyId;

		public NewSWCWizardPage(String pageName) {
			super(pageName);
		}

		@Override
		public void createControl(Composite parent) {
			// let superclass do the work
			super.createControl(parent);

			// amend result
			createSWCInput((Composite) getControl());
		}

		private void createSWCInput(Composite parent) {
			final Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
			composite.setLayoutData(GridDataFactory.fillDefaults().hint(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT)).grab(true, false).create());

			// label
			new Label(composite, SWT.NONE).setText(Messages.NewSWCProject_lbl_label);
			projectLabel = new Text(composite, SWT.BORDER);
			projectLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			projectLabel.setFont(parent.getFont());

			// Example: typing "My Project" sets the id to "myproject" unless the id has been
			// edited by hand.
			projectLabel.addModifyListener(event -> {
				if ( ! dirtyId) {
					projectId.setText(labelToId());
				}
				dialogChanged();
			});

			// id
			new Label(composite, SWT.NONE).setText(Messages.NewSWCProject_lbl_id);
			projectId = new Text(composite, SWT.BORDER);
			projectId.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			projectId.setFont(parent.getFont());

			projectId.addModifyListener(event -> dialogChanged());
			projectId.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent event) {
					// Returning the id to exactly the derived value clears the flag, so later
					// label edits drive the id again.
					dirtyId = ! projectId.getText().equals(labelToId());
				}
			});
		}

		/**
		 * Lower-cases the label and strips only plain spaces; other characters pass through
		 * unchanged.
		 */
		final String labelToId() {
			return projectLabel.getText().toLowerCase().replace(" ", "");
		}

		protected String getProjectLabel() {
			return projectLabel.getText();
		}

		protected String getProjectId() {
			return projectId.getText();
		}

		private boolean inputIsValid() {
			// The product of the two lengths is positive only when both label and id are
			// non-empty.
			if (projectLabel.getText().length() * projectId.getText().length() > 0) {
				return true;
			}

			return false;
		}

		private void dialogChanged() {
			setPageComplete(validatePage());
		}
		
		/**
		 * Combines the superclass checks on project name and location with the label and id check,
		 * so both must pass.
		 */
		@Override
		protected boolean validatePage() {
			if (super.validatePage()) {
				return inputIsValid();
			}

			return false;
		}
	}
}
