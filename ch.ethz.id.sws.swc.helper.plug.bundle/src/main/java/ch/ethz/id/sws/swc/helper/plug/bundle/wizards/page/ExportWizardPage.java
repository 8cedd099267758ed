package ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page;

import ch.ethz.id.sws.swc.helper.plug.bundle.Messages;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.ArchiveType;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.LogHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.PreferencesUtil;

import org.eclipse.core.resources.IFolder;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * A {@link WizardPage} to set the target directory, the port and the archive type of an export.
 */
public class ExportWizardPage extends WizardPage {

  /** The error message which will be shown if no target is set. */
  private static final String ERR_TARGET = Messages.ExportWizardPage_error_target;

  /** The error message which will be shown if no port is set. */
  private static final String ERR_PORT = Messages.ExportWizardPage_error_port;

  /** The folder which is currently selected and should be exported. */
  private final IFolder selection;

  /** The text field for the export target directory. */
  private Text target;

  /** The text field which shall hold the port where the service should be run on. */
  private Text port;

  /** The list which shall hold the possible archive formats. */
  private List archive;

  /**
   * A {@link WizardPage} as entry point for the user. This provides the fields to set the out values.
   *
   * @param selection The initial selection.
   */
  public ExportWizardPage(ISelection selection) {
    super("wizardPage");
    // Only a folder as the first selected element is kept; otherwise the browse dialog opens
    // without a start path.
    this.selection = getSelection(selection);
  }

  /**
   * Resolves the selected directory and returns if possible, otherwise {@code null}.
   *
   * @param selection The incoming selection of the view.
   * @return The directory or {@code null}.
   */
  private IFolder getSelection(ISelection selection) {
    // Check if we have a structured selection
    if (selection instanceof IStructuredSelection) {
      Object folder = ((IStructuredSelection) selection).getFirstElement();
      // Check if the first element is a folder
      if (folder instanceof IFolder) {
        return (IFolder) folder;
      }
    }
    return null;
  }

  @Override
  public void createControl(Composite parent) {
    // Create the wizard container
    Composite container = new Composite(parent, SWT.NULL);
    // Three columns: label, field, browse button. The port field spans two columns so the rows
    // stay aligned.
    container.setLayout(GridLayoutFactory.swtDefaults().numColumns(3).spacing(5, 9).create());
    container.setLayoutData(GridDataFactory.swtDefaults().hint(500, 200).create());

    // Create the label
    Label labelTarget = new Label(container, SWT.NULL);
    labelTarget.setText(Messages.ExportWizardPage_lbl_target);
    labelTarget.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).create());

    // The target field
    target = new Text(container, SWT.BORDER);
    target
        .setLayoutData(GridDataFactory.swtDefaults().hint(350, SWT.DEFAULT).align(SWT.FILL, SWT.CENTER).grab(true, false)
            .create());
    target.addFocusListener(createFocusListener());
    target.addModifyListener(createModifyListener());
    addFieldDecoration(target);
    try {
      ContentProposalAdapter targetAdapter =
          new ContentProposalAdapter(target, new TextContentAdapter(), new SimpleContentProposalProvider(
              PreferencesUtil.getExportTargetDirs()), null, null);
      // Accepting a proposal replaces the whole text rather than inserting at the cursor.
      targetAdapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
    }

    catch (StorageException exc) {
      LogHelper.error("Unable to retrieve user preferences for the export target dirs!", exc);
    }

    // The browse button, to display the directory choice
    Button openDirDialog = new Button(container, SWT.PUSH);
    openDirDialog.setText(Messages.ExportWizardPage_btn_browse);
    openDirDialog.setLayoutData(GridDataFactory.fillDefaults().hint(70, SWT.DEFAULT).create());
    openDirDialog.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        setErrorMessage(null);
        // The directory dialog
        DirectoryDialog directory = new DirectoryDialog(parent.getShell());
        if (selection != null && selection.getLocation() != null) {
          directory.setFilterPath(selection.getLocation().toString());
        }
        directory.setText(Messages.ExportWizardPage_browse_text);
        directory.setMessage(Messages.ExportWizardPage_browse_msg);

        // Open the directory dialog
        String dirName = directory.open();
        if (dirName != null) {
          target.setText(dirName);
          dialogChanged();
        }
      }
    });

    // Create the label
    Label labelPort = new Label(container, SWT.NULL);
    labelPort.setText(Messages.ExportWizardPage_lbl_port);
    labelPort.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).create());

    // Set the field for the port
    port = new Text(container, SWT.BORDER);
    port.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).hint(30, SWT.DEFAULT).create());
    // The default port is set before the listeners are added, so it does not trigger validation
    // and the page stays incomplete until the target is edited.
    port.setText(Messages.ExportWizardPage_port_dft);
    port.addFocusListener(createFocusListener());
    port.addModifyListener(createModifyListener());
    addFieldDecoration(port);
    try {
      ContentProposalAdapter portAdapter =
          new ContentProposalAdapter(port, new TextContentAdapter(), new SimpleContentProposalProvider(
              PreferencesUtil.getExportPorts()), null, null);
      portAdapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
    }

    catch (StorageException exc) {
      LogHelper.error("Unable to retrieve user preferences for the export port!", exc);
    }

    // Create the label for the archive
    Label labelArchive = new Label(container, SWT.NULL);
    labelArchive.setText(Messages.ExportWizardPage_lbl_archive);
    labelArchive.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.BEGINNING).create());

    // Select the list of archive types
    archive = new List(container, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
    // Add the selectable archive types; the first one is selected by default.
    archive.add(ArchiveType.NONE.getName());
    archive.add(ArchiveType.TGZ.getName());
    archive.add(ArchiveType.ZIP.getName());
    // The names added here must equal ArchiveType names for getArchive to map them back.
    archive.select(0);

    // Finish the page.
    setControl(container);
    // The page starts incomplete because the target is empty; dialogChanged enables it.
    setPageComplete(false);
  }

  /**
   * Adds the field decoration to indicate that there are suggestions usable to the given text field.
   *
   * @param text The field to add the decoration to.
   */
  private void addFieldDecoration(Text text) {
    ControlDecoration deco = new ControlDecoration(text, SWT.TOP | SWT.LEFT);
    Image image =
        FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_CONTENT_PROPOSAL)
            .getImage();
    deco.setDescriptionText(Messages.ExportWizardPage_msg_auto);
    deco.setImage(image);
    deco.setShowOnlyOnFocus(true);
  }

  public String getTarget() {
    return target.getText();
  }

  public String getPort() {
    return port.getText();
  }

  public ArchiveType getArchive() {
    // Get the currently selected archive
    String archSelection = archive.getSelection()[0];

    // Iterate over the values of enum until we find the correct type.
    for (ArchiveType type : ArchiveType.values()) {
      if (archSelection.equals(type.getName())) {
        return type;
      }
    }
    // This fallback only applies to a list entry that matches no enum name.
    return ArchiveType.NONE;
  }

  /**
   * Creates a new {@link FocusAdapter} which triggers the {@link #dialogChanged()} method if the focus is
   * lost.
   *
   * @return The created {@link FocusAdapter}.
   */
  private FocusAdapter createFocusListener() {
    return new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent e) {
        dialogChanged();
      }

    };
  }

  /**
   * Creates a new {@link ModifyListener} which triggers the {@link #dialogChanged()} method if a
   * modification was executed on one of its listener fields.
   *
   * @return The created {@link ModifyListener}.
   */
  private ModifyListener createModifyListener() {
    return new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        dialogChanged();
      }
    };
  }

  /** Updates the state of the page. */
  private void dialogChanged() {
    setErrorMessage(null);
    // Get the values
    String txtTarget = target.getText();
    String txtPort = port.getText();
    // Check if we got a target set
    if (txtTarget.isEmpty()) {
      // Only one message is shown at a time; if both fields are empty, the port error replaces the
      // target error.
      setErrorMessage(ERR_TARGET);
    }
    // Check if we got a port defined
    if (txtPort.isEmpty()) {
      setErrorMessage(ERR_PORT);
    }
    // The page is complete if both values are set.
    setPageComplete(txtTarget.length() * txtPort.length() > 0);
  }

}
