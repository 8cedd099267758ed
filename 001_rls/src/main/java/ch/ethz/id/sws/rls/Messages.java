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
  
  public static String WRReleaseWizard_feedback_error_msg;
  public static String WRReleaseWizard_feedback_error_title;
  public static String WRReleaseWizard_feedback_error_title2;
  public static String WRReleaseWizard_feedback_success_msg;
  public static String WRReleaseWizard_feedback_success_title;  
  public static String WRReleaseWizard_monitor;
  public static String WRReleaseWizard_title;
  public static String WRReleaseWizard_feedback_deliverable_label;
  
  public static String FeedbackDialog_msg;
  public static String FeedbackDialog_msg_empty;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  private Messages() {}
}
