package ch.ethz.id.sws.rls.wizards;

import ch.ethz.id.sws.rls.Constants;
import ch.ethz.id.sws.rls.Messages;
import ch.ethz.id.sws.rls.util.LogHelper;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page.
 * 
 * @category Ui-Class
 *
 */
public class RlsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

   /** The new-line character. */
   private final static String NL = System.getProperty("line.separator");

   /** The UI fields here. */
   private final Text[]        fields = new Text[3];
   /**
    * The other keys of the node, which the release wizard and its workflow read, with their
    * defaults. They may stay empty.
    */
   private final static String[][] MORE_KEYS = { { "checks", "" }, { "mvnProfiles", "ethz_release" },
         { "mvnProfiles2", "ethz_branch_release" }, { "mvnProfiles3", "ethz_final_release" },
         { "rcIndicator", "-A-rc" }, { "scmUser", "" }, { "scmPass", "" }, { "nexusUser", "" },
         { "nexusPass", "" }, { "cq5Pass", "" }, { Constants.PREF_MVN_SETTINGS, "" },
         { Constants.PREF_MVN_HOME, "" } };
   /** The UI fields of MORE_KEYS. */
   private final Text[]        moreFields = new Text[MORE_KEYS.length];
   /** The preferences manager. */
   private ISecurePreferences  preferences;

   /**
    * Default constructor.
    */
   public RlsPreferencePage() {
      super("");
      setDescription(Messages.RlsPreferencePage_description);
   }// Constructor

   /**
    * Draw the page.
    * 
    * @param inParent
    *           The parent composite.
    */
   @Override
   protected Control createContents(final Composite inParent) {
      final Composite composite = new Composite(inParent, SWT.RIGHT);

      composite.setLayout(new GridLayout(2, false));
      composite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, true));

      fields[0] = addLine(composite, Messages.RlsPreferencePage_fld_nexus_path, SWT.SINGLE | SWT.BORDER);
      fields[0].setFocus();
      fields[1] = addLine(composite, Messages.RlsPreferencePage_fld_days, SWT.SINGLE | SWT.BORDER);
      fields[2] = addLine(composite, Messages.RlsPreferencePage_area_projectes, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
      ((GridData) fields[2].getLayoutData()).heightHint = 250; // Hack to give the area a fixed size
      final String[] labels = { Messages.RlsPreferencePage_fld_checks, Messages.RlsPreferencePage_fld_profiles,
            Messages.RlsPreferencePage_fld_profiles_branch, Messages.RlsPreferencePage_fld_profiles_final,
            Messages.RlsPreferencePage_fld_rc, Messages.RlsPreferencePage_fld_scm_user,
            Messages.RlsPreferencePage_fld_scm_pass, Messages.RlsPreferencePage_fld_nexus_user,
            Messages.RlsPreferencePage_fld_nexus_pass, Messages.RlsPreferencePage_fld_cq_pass,
            Messages.RlsPreferencePage_fld_mvn_settings, Messages.RlsPreferencePage_fld_mvn_home };
      for (int i = 0; i < MORE_KEYS.length; i++) {
         // The check list holds one check per line; the keys ending in "Pass" are passwords.
         final int style = i == 0 ? SWT.MULTI | SWT.V_SCROLL : MORE_KEYS[i][0].endsWith("Pass") ? SWT.PASSWORD : SWT.SINGLE;
         moreFields[i] = addLine(composite, labels[i], style | SWT.BORDER);
      }
      ((GridData) moreFields[0].getLayoutData()).heightHint = 60;

      initWidgets();

      return composite;
   }// createContents()

   /**
    * Load the persisted values and assign them to widjets.
    */
   private void initWidgets() {
      // Reads from the same "ethz_aem_rls" node and keys that performOk and performDefaults write;
      // a renamed key in one place would silently fall back to the defaults here.
      final ISecurePreferences node = preferences.node("ethz_aem_rls");

      try {
         // The default URL already ends with a slash, matching what checkEndingSlash enforces on
         // save.
         fields[0].setText(node.get("nexusPath", "https://repository.example/nexus/"));
         fields[1].setText(node.get("nexusDaysBack", "7"));
         fields[2].setText(node.get("aemProjects", getDftProjects()));
         for (int i = 0; i < MORE_KEYS.length; i++) {
            moreFields[i].setText(node.get(MORE_KEYS[i][0], MORE_KEYS[i][1]));
         }
      } catch (final StorageException exc) {
         LogHelper.error(exc);
      }
   }// initWidgets()

   /**
    * Return the default project names.
    * 
    * @return A list of projects, separated by new-lines.
    */
   private String getDftProjects() {
      // Joined with the platform line separator so each default project sits on its own line of
      // the multi-line area.
      return Arrays.stream(Constants.PREF_AEM_PROJECTS_DFT).collect(Collectors.joining(NL));
   }// getDftProjects()

   /**
    * Add a line to the wizard page using a label and a text box.
    * 
    * @param inParent
    *           The parent composite.
    * @param labelTxt
    *           The text for the label.
    * @param style
    *           The style bits.
    * @return The text box.
    */
   private Text addLine(final Composite inParent, final String labelTxt, final int style) {
      final Label label = new Label(inParent, SWT.NONE);

      label.setText(labelTxt);
      label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

      final Text field = new Text(inParent, style);

      field.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
      // Every edit revalidates the whole page, so emptying any field disables OK at once.
      field.addModifyListener(new ModifyListener() {

         @Override
         public void modifyText(final ModifyEvent inEvent) {
            checkState();
         }// modifyText()
      });

      return field;
   }// addLine()

   /**
    * Check that every field has input.
    */
   private void checkState() {
      boolean valid = true;

      // Requires all three widgets to exist, so it must not run before createContents has filled
      // the array; the listeners only fire after each field is created.
      for (final Text text : fields) {
         // Only emptiness is checked; a non-numeric days value or a blank-looking URL still
         // passes.
         valid = valid && !text.getText().isEmpty();
      }
      setValid(valid);
   }// checkState()

   @Override
   public void init(final IWorkbench workbench) {
      // The secure store is taken here because init runs before createContents, which needs it in
      // initWidgets.
      preferences = SecurePreferencesFactory.getDefault();
   }// init()

   @Override
   public boolean performOk() {
      try {
         final ISecurePreferences node = preferences.node("ethz_aem_rls");

         node.put("nexusPath", checkEndingSlash(fields[0].getText()), false);
         node.put("nexusDaysBack", fields[1].getText(), false);
         node.put("aemProjects", fields[2].getText(), false);
         for (int i = 0; i < MORE_KEYS.length; i++) {
            node.put(MORE_KEYS[i][0], moreFields[i].getText(), false);
         }

         return super.performOk();
      } catch (final StorageException exc) {
         LogHelper.error(exc);
         // Returning false keeps the page open when the store cannot be written.
         return false;
      }
   }// performOk()

   /**
    * Check that a url ends with a slash.
    * 
    * @param url
    *           The url to check.
    * @return The correct url with ending slash.
    */
   private String checkEndingSlash(final String url) {
      return url.endsWith("/") ? url : url + "/";
   }// checkEndingSlash()

   @Override
   protected void performDefaults() {
      try {
         final ISecurePreferences node = preferences.node("ethz_aem_rls");

         // The defaults are written to the store right away rather than waiting for OK, so
         // pressing Cancel afterwards does not restore the earlier values.
         node.put("nexusPath", "https://repository.example/nexus/", false);
         node.put("nexusDaysBack", "7", false);
         node.put("aemProjects", getDftProjects(), false);
         for (final String[] key : MORE_KEYS) {
            node.put(key[0], key[1], false);
         }
         // Reloads the widgets from the node just written, which also revalidates through the
         // modify listeners.
         initWidgets();
      } catch (final StorageException exc) {
         LogHelper.error(exc);
      }
      super.performDefaults();
   }// performDefaults()

}// RlsPreferencePage
