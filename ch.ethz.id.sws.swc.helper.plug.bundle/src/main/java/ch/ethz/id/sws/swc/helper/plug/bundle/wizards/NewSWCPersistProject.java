/*
 * Defines a wizard that creates a persistence bundle for the SWC project picked in the workbench
 * selection. The page collects the bundle id, label, persistence unit, JDBC handler and DB helper
 * factory names, a JPA provider and a path to an existing file. It keeps the Finish state in step
 * with the required fields. On finish, the wizard packs the page values into a
 * PersistConfiguration and runs a PersistWorkflow in the wizard container. If the user cancels,
 * the wizard deletes the half-built bundle from disk and from the workspace. init must run before
 * addPages, because the page is built with the project resolved there.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.wizards;

import ch.ethz.id.sws.swc.helper.plug.bundle.Messages;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.DeleteHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.LogHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.RequiredText;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.UcBundleCreationHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.PersistConfiguration;
import ch.ethz.id.sws.swc.helper.plug.bundle.workflow.PersistWorkflow;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewSWCPersistProject extends Wizard implements INewWizard {

	/**
	 * Resolved from the selection in init and handed to the page; null when the selection does not
	 * resolve to an SWC project, which the page reports as an error.
	 */
	private IProject swcProject;

	private NewPersistenceWizardPage mainPage;

	public NewSWCPersistProject() {
		super();

		setWindowTitle(Messages.NewPersistBundle_window_title);
		setNeedsProgressMonitor(true);
	}

	/**
	 * Called by the workbench before addPages, so swcProject is set before the page is built; the
	 * window title set here replaces the one set in the constructor.
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setNeedsProgressMonitor(true);
		setWindowTitle(Messages.NewPersistBundle_page_window);

		// evaluate context
		this.swcProject = UcBundleCreationHelper.getSWCProject(selection);
	}

	@Override
	public void addPages() {
		mainPage = new NewPersistenceWizardPage("newUcBundlePage", swcProject); //$NON-NLS-1$
		mainPage.setTitle(Messages.NewPersistBundle_page_title);
		mainPage.setDescription(Messages.NewPersistBundle_page_desc);
		addPage(mainPage);
	}

	/**
	 * Reads the page before the worker starts, builds the target location as the SWC project's
	 * location combined with the bundle id, and runs the workflow. It returns false to keep the
	 * wizard open after a failure or a cancel, and true otherwise.
	 */
	@Override
	public boolean performFinish() {
		// store for closure below
		final String bundleName = mainPage.getProjectId();
		// The page widgets and text fields are passed as they are, so PersistConfiguration
		// receives the page's controls rather than copied strings.
		final PersistConfiguration config = new PersistConfiguration(UcBundleCreationHelper.createLocationURI(swcProject.getLocation(), bundleName), getShell(), getContainer(),
				bundleName, mainPage.getProjectLabel(), swcProject, mainPage.jdbcHandlerName, mainPage.dbHelperFactoryName, mainPage.jpaProvider,
				mainPage.pathDBconnect, mainPage.persistUnitName);

		// setup worker
		final IRunnableWithProgress master = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				// CoreException and IOException from the workflow are handed on to
				// the InvocationTargetException handler below, which logs them.
				try {
					final PersistWorkflow flow = new PersistWorkflow(config, monitor);
					flow.execute();
				} catch (CoreException | IOException exc) {
					throw new InvocationTargetException(exc);
				}
			}
		};

		// execute
		try {
			// The first true forks the worker off the UI thread, and the second true lets the user
			// cancel through the progress monitor.
			getContainer().run(true, true, master);
		} catch (InvocationTargetException exc) {
			LogHelper.error(String.format("Unable to create the persistence bundle '%s'!", bundleName), exc); //$NON-NLS-1$
			MessageDialog.openError(getShell(), Messages.NewSWCProject_error_title, Messages.NewSWCProject_error_msg);
			return false;
		} catch (InterruptedException e) {
			// A cancel surfaces as InterruptedException, so the partly created bundle directory is
			// removed and the project is dropped from the workspace; a failure in that cleanup is
			// only logged.
			try {
				DeleteHelper.delete(config.getLocationURI());
				DeleteHelper.removeFromWorkspace(config.getBundleId());
			} catch (IOException | CoreException exc) {
				LogHelper.error(String.format("An error occurred while deleting the persistence bundle '%s'!", bundleName), exc); //$NON-NLS-1$
			}
			return false;
		}

		return true;
	}

	/**
	 * Single input page. Every RequiredText registered in requiredFields must report isOk before
	 * the page can complete. Some listeners pre-fill fields from others, and a separate focus
	 * check rejects a bundle id that already exists as a workspace project.
	 */
	static class NewPersistenceWizardPage extends WizardPage {

		private static final String[] JPA_PROVIDERS = { "EclipseLink", "Hibernate" };
		
		private Text swcProjectName;
		private RequiredText persistBundleId;
		/**
		 * Package-private, like jdbcHandlerName and dbHelperFactoryName, so the enclosing wizard
		 * can pass these fields straight into PersistConfiguration.
		 */
		RequiredText persistBundleName;

		private final IProject swcProject;

		/** name from {@link #swcProject} */
		private final String nameSwcProject;

		private final IWorkspaceRoot workspaceRoot;

		private RequiredText persistUnitName;
		RequiredText jdbcHandlerName;
		RequiredText dbHelperFactoryName;
		private Combo jpaProvider;
		private RequiredText pathDBconnect;

		/**
		 * Drives inputIsValid; persistBundleName is added after its focus listener is attached,
		 * while the other fields are added directly after they are created.
		 */
		private final Collection<RequiredText> requiredFields;

		public NewPersistenceWizardPage(String pageName, IProject swcProject) {
			super(pageName);

			this.swcProject = swcProject;
			// An empty name keeps the page usable without a project, and createControl then shows
			// the false-selection error.
			this.nameSwcProject = swcProject == null ? "" : swcProject.getName();
			this.workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
			this.requiredFields = new ArrayList<>(9);
		}

		@Override
		public void createControl(Composite parent) {
			// resize window to accommodate input fields
			Point size = getShell().getSize();
			// Widens the dialog by 150 pixels and keeps its height, so that the three-column form
			// fits.
			getShell().setSize(size.x + 150, size.y);

			// prepare view and event delegates
			createSWCInput(parent, nameSwcProject);

			// verify external arguments
			if (this.swcProject == null) {
				setErrorMessage(Messages.NewSWCUcProject_false_selection);
			} else {
				// prepare target name
				final Text fldPersistBundleId = persistBundleId.getText();
				// With project "ch.foo" the id field starts as "ch.foo." and the caret is placed
				// after the dot, so typing appends the bundle suffix.
				fldPersistBundleId.setText(nameSwcProject + ".");
				fldPersistBundleId.setSelection(fldPersistBundleId.getText().length());
			}

			// as some fields have been pre-filled, we may have missing user specifications
			setPageComplete(false);
		}

		/**
		 * Lays out a three-column grid in which each label takes one column and its input spans
		 * the other two. The path row is the exception: its input takes one column so the Browse
		 * button fits as the third.
		 */
		private void createSWCInput(Composite parent, String swcName) {
			final Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());
			composite.setLayoutData(GridDataFactory.fillDefaults().hint(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT)).grab(true, false).create());

			// project selection
			new Label(composite, SWT.NONE).setText(Messages.NewUcBundle_lbl_swc_name);
			this.swcProjectName = createText(composite, 2);
			this.swcProjectName.setText(swcName);
			this.swcProjectName.setEditable(false);

			// bundle name
			final ModifyListener modify = event -> dialogChanged();

			new Label(composite, SWT.NONE).setText(Messages.NewPersistBundle_lbl_bundle);
			// Each RequiredText shares the same modify listener, so any keystroke rechecks every
			// required field through dialogChanged.
			persistBundleId = new RequiredText(composite, 2, modify);
			requiredFields.add(persistBundleId);
			// Leaving the id field checks for a clashing workspace project; entering it clears any
			// earlier error so the user can retype.
			persistBundleId.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent event) {
					bundleIdChanged();
				}

				@Override
				public void focusGained(FocusEvent event) {
					setErrorMessage(null);
				}
			});

			new Label(composite, SWT.NONE).setText(Messages.NewPersistBundle_lbl_name);
			persistBundleName = new RequiredText(composite, 2, modify);
			persistBundleName.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent event) {
					// The first word of the label seeds the two class-name fields; for example,
					// "Library Admin" fills "LibraryJDBCDataHandler" and "LibraryDBHelperFactory"
					// if those fields are still empty. A label with no spaces is used whole.
					final String[] parts = persistBundleName.getText().getText().split(" ");
					// FIXME: make extensible
					setChecked(parts[0], jdbcHandlerName, "JDBCDataHandler");
					setChecked(parts[0], dbHelperFactoryName, "DBHelperFactory");
				}
			});
			requiredFields.add(persistBundleName);

			// parameters
			new Label(composite, SWT.NONE).setText(Messages.NewSWCPersistProject_lbl_persistence_unit);
			persistUnitName = new RequiredText(composite, 2, modify);
			requiredFields.add(persistUnitName);

			new Label(composite, SWT.NONE).setText(Messages.NewSWCPersistProject_lbl_jdbc);
			jdbcHandlerName = new RequiredText(composite, 2, modify);
			requiredFields.add(jdbcHandlerName);
			
			new Label(composite, SWT.NONE).setText(Messages.NewSWCPersistProject_lbl_factory);
			dbHelperFactoryName = new RequiredText(composite, 2, modify);
			requiredFields.add(dbHelperFactoryName);

			// Group: JPA
			final Label groupJPA = new Label(composite, SWT.NONE);
			groupJPA.setText(Messages.NewSWCPersistProject_group_jpa);
			groupJPA.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).create());

			new Label(composite, SWT.NONE).setText(Messages.NewSWCPersistProject_jpa_combo_lbl);
			// Read-only, so the value is always one of JPA_PROVIDERS; index 0 is preselected,
			// which means a provider is always chosen.
			jpaProvider = new Combo(composite, SWT.READ_ONLY | SWT.DROP_DOWN);
			jpaProvider.setItems(JPA_PROVIDERS);
			jpaProvider.select(0);

			// Empty filler that ends the combo row, so the path label starts a new row of the
			// three-column grid.
			new Label(composite, SWT.NONE).setText("");
			new Label(composite, SWT.NONE).setText(Messages.NewSWCPersistProject_path_db);
			pathDBconnect = new RequiredText(composite, 1, modify);
			requiredFields.add(pathDBconnect);
			createButton(composite, pathDBconnect.getText());

			setControl(composite);
		}

		/**
		 * Fills the field only while it is empty, so a value the user has already typed is never
		 * overwritten.
		 */
		protected void setChecked(final String prefix, RequiredText text, final String postfix) {
			Text field = text.getText();
			if (field.getText().isEmpty()) {
				field.setText(prefix + postfix);
			}
		}

		private Text createText(Composite composite, int span) {
			final Text out = new Text(composite, SWT.BORDER);
			out.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(span, 1).create());
			return out;
		}

		/**
		 * Adds a Browse button beside the given field and a focus check on it. Both show the
		 * invalid-file error when the path does not exist. An empty field is not flagged on focus
		 * loss, because RequiredText is left to judge emptiness.
		 */
		private void createButton(Composite composite, Text text) {
			final Button out = new Button(composite, SWT.NONE);
			out.setText(Messages.NewSWCPersistProject_btn_browse);
			out.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					FileDialog dlg = new FileDialog(out.getShell(), SWT.OPEN);
					dlg.setFilterExtensions(new String[] { "*.jar;*.zip", "*.*" });
					dlg.setText(Messages.NewSWCPersistProject_dlg_browse_title);
					String path = dlg.open();
					if (path != null) {
						if (checkFile(path)) {
							// Setting the text fires the shared modify listener, so the page
							// completion is recomputed after a browse.
							text.setText(path);
						} else {
							setErrorMessage(Messages.NewSWCPersistProject_err_invalid);
						}
					}
				}
			});
			
			text.addFocusListener(new FocusAdapter() {
				@Override				
				public void focusLost(FocusEvent event) {
					final String fileName = text.getText();
					if ( ! fileName.isEmpty() && ! checkFile(fileName)) {
						setErrorMessage(Messages.NewSWCPersistProject_err_invalid);
					}
				}
				
				@Override
				public void focusGained(FocusEvent event) {
					setErrorMessage(null);
				}
			});
		}

		/**
		 * Checks only that something exists at the path; a directory or any file type passes.
		 */
		final boolean checkFile(String path) {
			final File file = new File(path);
			return file.exists();
		}

		private void dialogChanged() {
			setPageComplete(inputIsValid() && !workspaceRoot.getProject(getProjectId()).exists());
		}

		/**
		 * Runs on focus loss from the id field. It only ever marks the page incomplete and shows why;
		 * dialogChanged keeps the page incomplete while the id names an existing project.
		 */
		final void bundleIdChanged() {
			final IProject project = workspaceRoot.getProject(getProjectId());
			if (project.exists()) {
				setPageComplete(false);
				setErrorMessage(Messages.NewSWCUcProject_exists_already);
			}
		}

		protected String getProjectId() {
			return persistBundleId.getText().getText();
		}

		protected String getProjectLabel() {
			return persistBundleName.getText().getText();
		}

		/**
		 * Returns false at the first registered field whose isOk fails; with no fields registered
		 * it would return true.
		 */
		private boolean inputIsValid() {
			for (RequiredText required : requiredFields) {
				if ( ! required.isOk()) {
					return false;
				}
			}
			return true;
		}

		@Override
		public void setVisible(boolean visible) {
			super.setVisible(visible);
			// Focus goes to the id field each time the page is shown, so the user starts by
			// completing the pre-filled id.
			if (visible) {
				// enforce user action
				persistBundleId.getText().setFocus();
			}
		}
	}
}
