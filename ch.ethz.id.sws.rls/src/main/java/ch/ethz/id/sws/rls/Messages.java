/*
 * Supplies the translated texts of the plugin's dialogs and pages as public static String fields.
 * The static initializer calls NLS.initializeMessages once, when the class loads, and fills each
 * field from the bundle. Callers then read the fields directly, or pass them to NLS.bind to insert
 * arguments.
 */
package ch.ethz.id.sws.rls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  /**
   * Base name of the properties bundle. Each public static field below is filled from the key of
   * the same name when the class loads.
   */
  private static final String BUNDLE_NAME = "messages";

  /**
   * Field names must match the bundle keys exactly.
   */
  public static String RlsPreferencePage_description;
  public static String RlsPreferencePage_fld_nexus_path;
  public static String RlsPreferencePage_area_projectes;
  public static String RlsPreferencePage_fld_days;
  public static String RlsPreferencePage_fld_checks;
  public static String RlsPreferencePage_fld_profiles;
  public static String RlsPreferencePage_fld_profiles_branch;
  public static String RlsPreferencePage_fld_profiles_final;
  public static String RlsPreferencePage_fld_rc;
  public static String RlsPreferencePage_fld_scm_user;
  public static String RlsPreferencePage_fld_scm_pass;
  public static String RlsPreferencePage_fld_nexus_user;
  public static String RlsPreferencePage_fld_nexus_pass;
  public static String RlsPreferencePage_fld_cq_pass;
  public static String RlsPreferencePage_fld_mvn_settings;
  public static String RlsPreferencePage_fld_mvn_home;
  
  /**
   * FeedbackDialog reads these after a release: the success message goes through bind with the
   * release name, which lands where the text has {0}, and the deliverable label is followed by a
   * space and the download path.
   */
  public static String WRReleaseWizard_feedback_error_msg;
  public static String WRReleaseWizard_feedback_error_title;
  public static String WRReleaseWizard_feedback_error_title2;
  public static String WRReleaseWizard_feedback_success_msg;
  public static String WRReleaseWizard_feedback_success_title;  
  public static String WRReleaseWizard_monitor;
  public static String WRReleaseWizard_title;
  public static String WRReleaseWizard_feedback_deliverable_label;
  
  /**
   * FeedbackDialog shows FeedbackDialog_msg_empty instead of FeedbackDialog_msg when its list of
   * recent deliverables is empty.
   */
  public static String FeedbackDialog_msg;
  public static String FeedbackDialog_msg_empty;
  public static String FeedbackDialog_title;

  public static String WRReleaseWizardPage_title;
  public static String WRReleaseWizardPage_description;
  public static String WRReleaseWizardPage_lbl_check;
  public static String WRReleaseWizardPage_lbl_release;
  public static String WRReleaseWizardPage_lbl_delete;
  public static String WRReleaseWizardPage_state_no_project;
  public static String WRReleaseWizardPage_state_no_select;
  public static String WRReleaseWizardPage_state_no_valid_project;
  public static String WRReleaseWizardPage_state_not_maven;
  public static String WRReleaseWizardPage_tag_already_exists;
  public static String WRReleaseWizardPage_no_branch_release;
  public static String WRReleaseWizardPage_state_wrong_pom;
  public static String WRReleaseWizardPage_lbl_feedback;
  public static String WRReleaseWizardPage_state_parsing_problem;
  public static String WRReleaseWizardPage_branch_confirm_title;
  public static String WRReleaseWizardPage_branch_confirm_lbl;
  public static String WRReleaseWizardPage_lbl_checks;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * Private because the class holds only static fields and is never instantiated.
   */
  private Messages() {}
}
