/*
 * Shows a modal about box with the application title in bold and, where they are known, the
 * bundle's symbolic name and version in italics. The constructor decides what can be shown. Only
 * an SWCApplication configuration gives a title and the bundle that loaded its class; any other
 * configuration, or null, leaves both unset. createDialogArea then skips the rows it has no data
 * for. All captions come from the Messages object passed in.
 */
package ch.ethz.id.sws.swc.core.internal.dialog;

import ch.ethz.id.sws.swc.core.SWCApplication;
import ch.ethz.id.sws.swc.core.internal.msg.Messages;
import ch.ethz.id.sws.swc.core.util.FontUtil;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.rap.rwt.application.ApplicationConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * A simple about dialog to display useful information to the user
 */
public class AboutDialog extends TrayDialog {
  /**
   * The RAP dialog hierarchy is serializable, hence this id; the transient fields are not carried
   * through serialization and come back null.
   */
  private static final long serialVersionUID = 1L;

  /** This reference can set and therefore could be null */
  private transient SWCApplication appConfig;
  /** This reference can set and therefore could be null */
  private transient Bundle appBundle;
  /** Message bundle */
  private final transient Messages messages;
  
  /**
   * Constructor 
   * @param parentShell the parent shell
   * @param appConfig the application configuration
   * @param messages internationalization
   */
  public AboutDialog(Shell parentShell, ApplicationConfiguration appConfig, Messages messages) {
    super(parentShell);
    this.messages = messages;
    // can be null
    if(appConfig instanceof SWCApplication) {
      this.appConfig = (SWCApplication) appConfig;
      // Looks up the bundle of the concrete subclass, not of this core bundle, so the name and
      // version shown belong to the application. getBundle can return null for a class that no
      // bundle loaded.
      this.appBundle = FrameworkUtil.getBundle(appConfig.getClass());
    }
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(messages.AboutDialog_title);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    // The composite that holds the different attributes
    Composite workArea = new Composite(parent, SWT.NONE);
    // Two columns: the title spans both, and each later row pairs a right-aligned caption with its
    // value.
    workArea.setLayout(GridLayoutFactory.swtDefaults()
        .numColumns(2)
        .extendedMargins(8, 5, 7, 3)
        .create());
    workArea.setLayoutData(GridDataFactory.swtDefaults().create());
    
    if(appConfig != null) {
      // Display the title in bold on top if it exists
      Label appName = new Label(workArea, SWT.NONE);
      appName.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());      
      appName.setText(this.appConfig.getTitle());
      appName.setFont(FontUtil.getBoldFont(appName));
    }
    // Checked on its own rather than together with appConfig, because getBundle may have returned
    // null even when a title exists.
    if(appBundle != null) {
      // Show the symbolic bundle name
      createLabel(messages.AboutDialog_lblApplication, workArea);
      createLabelContent(appBundle.getSymbolicName(), workArea);

      // Show the version
      createLabel(messages.AboutDialog_lblVersion, workArea);
      createLabelContent(appBundle.getVersion().toString(), workArea);
    }
    return workArea;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // OK uses the JFace label and is the default button, while Cancel takes its text from
    // Messages; both close the dialog through the inherited button handling.
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.get().OK_LABEL, true);
    createButton(parent, IDialogConstants.CANCEL_ID, messages.AboutDialog_btnCancel, false);
  }
  
  /**
   * Create and style a label
   * @param text the text to display
   * @param workArea the parent
   */
  private void createLabel(String text, Composite workArea) {
    // Caption for the first column, right-aligned and vertically centered so it lines up with its
    // value.
    Label label = new Label(workArea, SWT.NONE);
    label.setText(text);
    label.setLayoutData(GridDataFactory.swtDefaults()
        .align(SWT.RIGHT, SWT.CENTER).create());
  }

  /**
   * Create a label for a value
   * @param labelText the text to display
   * @param workArea the parent
   */  
  private void createLabelContent(String labelText, Composite workArea) {
    // Value for the second column, with no layout data of its own, set in italics.
    Label label = new Label(workArea, SWT.NONE);
    label.setText(labelText);
    label.setFont(FontUtil.getItalicFont(label));
  }
}
