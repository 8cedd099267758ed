/*
 * Collects an export target directory, a port and an archive type on one wizard page, and decides
 * when the page may finish. createControl builds a three-column grid in which both text fields get
 * auto-complete proposals read from stored preferences and a hint decoration. Every keystroke or
 * focus loss in either field runs dialogChanged, which sets the error message and the
 * page-complete flag. The folder taken from the constructor's selection only seeds the directory
 * dialog's start path. The owning wizard reads the result through getTarget, getPort and
 * getArchive, which need createControl to have run first because the widgets are null until then.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.wizards;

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
 * The specific wizard page for the "Export Wizard".
 */
public class ExportWizardPage extends WizardPage {
	
	//--- Fields --->
	
	private static final String ERR_TARGET = Messages.ExportWizardPage_error_target;
	/**
	 * Both messages are set by dialogChanged; when target and port are both empty the port message
	 * is the one shown, because it is set last.
	 */
	private static final String ERR_PORT = Messages.ExportWizardPage_error_port;
	
	/**
	 * Folder from the constructor's selection, or null; it is only used as the directory dialog's
	 * start path.
	 */
	private IFolder selection;
	
	/**
	 * These widgets are created in createControl, so the getters below fail with a
	 * NullPointerException if called before it.
	 */
	private Text target;
	private Text port;
	private List archive;
	
	//--- Constructor --->
	
	/**
	 * Constructor of the export wizard page
	 * 
	 * @param selection the selection to wrap
	 */
	protected ExportWizardPage(ISelection selection) {
		super("wizardPage");
		
		// try to extract a selection
		this.selection = getSelection(selection);
	}
	
	//--- Helper Functions --->
	
	/**
	 * Tries to extract the selected folder form the given selection
	 * 
	 * @param selection the selection to process
	 * @return the selected folder or null if no folder was selected
	 */
	private IFolder getSelection(ISelection selection) {
	
		// check the selection
		if (selection instanceof IStructuredSelection) {
			
			// extract the first element (should be only one element)
			Object folder = ((IStructuredSelection) selection).getFirstElement();
			
			// cast it
			if (folder instanceof IFolder) {
				// Only the first element is looked at, and anything that is not an IFolder, such
				// as a project or a file, gives null.
				return (IFolder) folder;
			}
		} 
		
		
		return null;
	}

	
	//--- Functions --->

	/**
	 * Generate the control for the wizard page
	 * 
	 * @param parent the parent composite
	 */
	@Override
	public void createControl(Composite parent) {
		
		// create main container
		Composite container = new Composite(parent, SWT.NONE);
		// The columns are label, field and browse button; the port row spans the field and button
		// columns.
		container.setLayout(GridLayoutFactory.swtDefaults().numColumns(3).spacing(5, 9).create());
		container.setLayoutData(GridDataFactory.swtDefaults().hint(500, 200).create());
		
		// add target dir label
		Label labelTarget = new Label(container, SWT.NONE);
		labelTarget.setText(Messages.ExportWizardPage_lbl_target);
		labelTarget.setLayoutData(GridDataFactory.swtDefaults()
				.align(SWT.END, SWT.CENTER).create());

		// add target dir text field
		target = new Text(container , SWT.BORDER);
		target.setLayoutData(GridDataFactory.swtDefaults().hint(350, SWT.DEFAULT)
				.align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		// The modify listener validates on every keystroke, and the focus listener also flags a
		// field the user tabs out of without typing, e.g. leaving an empty target shows
		// ERR_TARGET.
		target.addFocusListener(createFocusListener());
		target.addModifyListener(createModifyListener());
		// The proposal icon appears only while the field has focus.
		addFieldDecoration(target);
		
        // If the preferences cannot be read from secure storage, the StorageException is logged
        // and the field still works, just without proposals.
        try {
        	// acquire user defined target folder
    		ContentProposalAdapter targetAdapter = new ContentProposalAdapter(target, new TextContentAdapter(), 
            	new SimpleContentProposalProvider(PreferencesUtil.getExportTargetDirs()), null, null);
    		// An accepted proposal replaces the whole field text instead of being inserted at the
    		// cursor.
    		targetAdapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
        } 
        catch(StorageException exc) {
        	LogHelper.error("Unable to retrieve user preferences for the export target dirs!", exc);
		}

		// add target dir button
		Button openDirDialog = new Button(container, SWT.PUSH);
		openDirDialog.setText(Messages.ExportWizardPage_btn_browse);
		openDirDialog.setLayoutData(GridDataFactory.fillDefaults().hint(70, SWT.DEFAULT).create());
		openDirDialog.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Clears any old error before the dialog opens; dialogChanged sets it again after
				// a choice.
				setErrorMessage(null);
				
				// create the dir dialog
				DirectoryDialog directory = new DirectoryDialog(parent.getShell());
				// The dialog starts at the selected folder's file system location when the page
				// was opened on a folder.
				if (selection != null) {
					directory.setFilterPath(selection.getLocation().toString());
				}
				directory.setText(Messages.ExportWizardPage_browse_text);
				directory.setMessage(Messages.ExportWizardPage_browse_msg);
				String dirName = directory.open();
				
				// A null result means the dialog was cancelled, and the field keeps its text.
				if (dirName != null) {
					target.setText(dirName);
					dialogChanged();
				}
			}
		});

		// add port label
		Label labelPort = new Label(container, SWT.NONE);
		labelPort.setText(Messages.ExportWizardPage_lbl_port);
		labelPort.setLayoutData(GridDataFactory.swtDefaults()
				.align(SWT.END, SWT.CENTER).create());
		
		// add port text field
		port = new Text(container , SWT.BORDER);
		// Spanning two columns fills the row, since the port row has no browse button.
		port.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).hint(30, SWT.DEFAULT).create());
		// The default is set before the listeners are attached, so it triggers no validation.
		port.setText(Messages.ExportWizardPage_port_dft);
		port.addFocusListener(createFocusListener());
		port.addModifyListener(createModifyListener());
		addFieldDecoration(port);
		
		try {
			// load proposals
			ContentProposalAdapter portAdapter = new ContentProposalAdapter(port, new TextContentAdapter(), 
					new SimpleContentProposalProvider(PreferencesUtil.getExportPorts()), null, null);
			portAdapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
		}
		catch(StorageException exc) {
			LogHelper.error("Unable to retrieve user preferences for the export port!", exc);
		}
		
		// add archive label
		Label labelArchive = new Label(container, SWT.NONE);
		labelArchive.setText(Messages.ExportWizardPage_lbl_archive);
		labelArchive.setLayoutData(GridDataFactory.swtDefaults()
				.align(SWT.END, SWT.BEGINNING).create());
		
		// the archive selection
		archive = new List(container, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		// Entries use the ArchiveType names so that getArchive can map the selected string back to
		// a type.
		archive.add(ArchiveType.NONE.getName());
		archive.add(ArchiveType.TGZ.getName());
		archive.add(ArchiveType.ZIP.getName());
		// Index 0, the NONE entry, is preselected so the list always starts with a selection.
		archive.select(0);
	
		// set the control
		setControl(container);
		// The page starts incomplete even with a default port and only becomes complete once
		// dialogChanged sees both fields non-empty.
		setPageComplete(false);
	}
	
	/**
	 * Adds field decoration to the given text
	 * 
	 * @param text the text to decorate
	 */
	private void addFieldDecoration(Text text) {
		
		// define control decoration
		ControlDecoration deco = new ControlDecoration(text, SWT.LEFT | SWT.TOP);
		Image image = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_CONTENT_PROPOSAL).getImage();
		
		deco.setDescriptionText(Messages.ExportWizardPage_msg_auto);
		deco.setImage(image);
		deco.setShowOnlyOnFocus(true);
	}
	
	/**
	 * Returns the selected target dir
	 * 
	 * @return the selected dir as string
	 */
	public String getTarget() {
		// Raw text; beyond the non-empty check in dialogChanged it is not trimmed or parsed.
		return target.getText();
	}
	
	/**
	 * Returns the selected port
	 * 
	 * @return the selected port
	 */
	public String getPort() {
		// The port is returned as typed, not converted to a number.
		return port.getText();
	}
	
	/**
	 * Return the archive type
	 * 
	 * @return the archive type
	 */
	public ArchiveType getArchive() {
		
		// get the selection
		String archSelection = archive.getSelection()[0];
		
		// check the possible types and return it
		for(ArchiveType type : ArchiveType.values()) {
			// The selected string is compared with each type's name, and the first match wins.
			if(archSelection.equals(type.getName())) {
				return type;
			}
		}
		
		// Fallback when no name matches the selected entry.
		return ArchiveType.NONE;
	}
	
	/**
	 * Creates a focus listener to reuse
	 * 
	 * @return the created new focus listener to use
	 */
	private FocusAdapter createFocusListener() {
		// Each call returns a new listener, one per field.
		return new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				dialogChanged();
			}
		};
	}
	
	/**
	 * Creates a modify listener to reuse
	 * 
	 * @return the created modify listener
	 */
	private ModifyListener createModifyListener() {
		return new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		};
	}
	
	/**
	 * The notification method if the dialog changed.
	 */
	private void dialogChanged() {
		// Clearing first lets the message go away once the user fixes the field.
		setErrorMessage(null);
		
		// get the current values target and port
		String txtTarget = target.getText();
		String txtPort = port.getText();
		
		// check target and port and set error message and page(in-)complete
		if(txtTarget.isEmpty()) {
			setErrorMessage(ERR_TARGET);
		}
		
		if(txtPort.isEmpty()) {
			setErrorMessage(ERR_PORT);
		}
		
		// The product is positive only when both lengths are, e.g. target "/tmp" (4) with port ""
		// (0) gives 0 and the page stays incomplete, while port "8080" gives 16 and the page
		// completes.
		setPageComplete(txtTarget.length() * txtPort.length() > 0);
	}

}
