/*
 * Shows a preference page for five location settings kept in the default secure preference store
 * under the node "ethz_swc_create". init fetches the store; createContents builds one labelled
 * text field per setting and then loads the stored values, using the built-in default for any key
 * that has no value yet. Each edit checks that no field is empty and enables or disables the page
 * to match. OK writes all five fields to the store, while Restore Defaults changes only the
 * fields.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.wizards;

import ch.ethz.id.sws.swc.helper.plug.bundle.Messages;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.LogHelper;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SWCPreferences extends PreferencePage implements IWorkbenchPreferencePage {

  private ISecurePreferences preferences;
  /**
   * Index order is fixed: 0 to 4 hold targetSWC, targetSWCHelper, targetRAPe4, targetRAP and
   * targetEL, matching DEFAULTS and the keys used when loading and saving.
   */
  private final Text[] fields = new Text[5];
  /** The built-in locations, in the index order of fields */
  private static final String[] DEFAULTS = { "https://updates.example/core_update/",
      "https://updates.example/helper_update/1.0.12/", "http://download.eclipse.org/rt/rap/3.17/e4",
      "http://download.eclipse.org/rt/rap/3.17", "http://download.eclipse.org/rt/eclipselink/updates/" };

  public SWCPreferences() {
    super("");
    setDescription(Messages.SWCPreferences_pref_title);
  }

  @Override
  public void init(IWorkbench workbench) {
    preferences = SecurePreferencesFactory.getDefault();
  }

  @Override
  protected Control createContents(Composite parent) {
    Composite out = new Composite(parent, SWT.NONE);
    out.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
    out.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

    new Label(out, SWT.BOLD).setText(Messages.SWCPreferences_pref_subtitle);
    // The layout has two columns, so this empty label fills the cell next to the subtitle and each
    // field row starts with its label.
    new Label(out, SWT.NONE).setText("");

    fields[0] = addLine(out, Messages.SWCPreferences_lbl_swc, SWT.SINGLE | SWT.BORDER);
    fields[1] = addLine(out, Messages.SWCPreferences_lbl_swc_helper, SWT.SINGLE | SWT.BORDER);
    fields[2] = addLine(out, Messages.SWCPreferences_lbl_rap_e4, SWT.SINGLE | SWT.BORDER);
    fields[3] = addLine(out, Messages.SWCPreferences_lbl_rap, SWT.SINGLE | SWT.BORDER);
    fields[4] = addLine(out, Messages.SWCPreferences_lbl_eclipseLink, SWT.SINGLE | SWT.BORDER);

    // This must follow the creation of all five fields, because each setText fires the modify
    // listener and checkState reads every field.
    initWidgets();
    return out;
  }

  private void initWidgets() {
    ISecurePreferences node = preferences.node("ethz_swc_create");
    try {
      fields[0].setText(node.get("targetSWC", DEFAULTS[0]));
      fields[1].setText(node.get("targetSWCHelper", DEFAULTS[1]));
      fields[2].setText(node.get("targetRAPe4", DEFAULTS[2]));
      fields[3].setText(node.get("targetRAP", DEFAULTS[3]));
      fields[4].setText(node.get("targetEL", DEFAULTS[4]));
    } catch (StorageException exc) {
      LogHelper.error(exc);
    }
  }

  private Text addLine(Composite parent, String text, int style) {
    Label label = new Label(parent, SWT.NONE);
    label.setText(text);

    Text field = new Text(parent, style);
    field.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    field.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent inEvent) {
        checkState();
      }
    });

    return field;
  }

  private void checkState() {
    boolean valid = true;

    for (Text text : fields) {
      // One empty field is enough to make the page invalid. For example, clearing only the third
      // field gives valid false, and OK stays disabled until that field is filled again.
      valid = valid && !text.getText().isEmpty();
    }

    setValid(valid);
  }

  @Override
  public boolean performOk() {
    try {
      ISecurePreferences node = preferences.node("ethz_swc_create");
      // The last argument false stores the value without encryption.
      node.put("targetSWC", fields[0].getText(), false);
      node.put("targetSWCHelper", fields[1].getText(), false);
      node.put("targetRAPe4", fields[2].getText(), false);
      node.put("targetRAP", fields[3].getText(), false);
      node.put("targetEL", fields[4].getText(), false);
      return super.performOk();
    } catch (StorageException exc) {
      LogHelper.error(exc);
      // Returning false keeps the dialog open after a storage error, which has been logged.
      return false;
    }
  }

  @Override
  protected void performDefaults() {
    // The fields show the built-in locations; the store changes only with OK.
    for (int i = 0; i < fields.length; i++) {
      // Each setText fires checkState. Because every default is non-empty, the page becomes valid
      // again.
      fields[i].setText(DEFAULTS[i]);
    }
    super.performDefaults();
  }

}
