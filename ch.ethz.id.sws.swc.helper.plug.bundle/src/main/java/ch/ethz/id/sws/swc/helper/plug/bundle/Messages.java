/*
 * Holds the plug-in's user-facing texts as public static String fields that the Eclipse NLS class
 * fills in when this class is first initialized. The static initializer passes the base name and
 * this class to NLS.initializeMessages, which reads the matching properties file and assigns each
 * value to the field whose name equals its key. Other classes then read the fields directly, with
 * no lookup by string at run time.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of the plug-in, read from messages.properties at the bundle root.
 */
public class Messages extends NLS {
	/**
	 * The base name without extension. NLS also looks for locale-suffixed variants such as
	 * messages_de.properties and falls back to the plain file.
	 */
	private static final String BUNDLE_NAME = "messages"; //$NON-NLS-1$

	/**
	 * A field's name is its key. Renaming a field without renaming the key in every properties
	 * file leaves the field with NLS's missing-message text, and a key with no field is not used.
	 * NLS can assign only fields that stay public, static and non-final.
	 */
	public static String AbstractFieldOrderPage_lblFields;
	public static String BuildExportHandler_feedback_msg;
	public static String BuildExportHandler_feedback_title;
	public static String DBHelperPage_btnDbFactory;
	public static String DBHelperPage_dlgDbFactoryDesc;
	public static String DBHelperPage_dlgDbFactoryTitle;
	public static String DBHelperPage_lblDbFactory;
	public static String ExportWizardPage_browse_msg;
	public static String ExportWizardPage_browse_text;
	public static String ExportWizardPage_btn_browse;
	public static String ExportWizardPage_error_port;
	public static String ExportWizardPage_error_target;
	public static String ExportWizardPage_lbl_archive;
	public static String ExportWizardPage_lbl_port;
	public static String ExportWizardPage_lbl_target;
	public static String ExportWizardPage_msg_auto;
	public static String ExportWizardPage_port_dft;
	public static String ExportWizard_error_msg;
	public static String ExportWizard_error_title;
	public static String ExportWizard_monitor_title;
	public static String ExportWizard_window_title;
	public static String FieldSelectionPage_btnAll;
	public static String FieldSelectionPage_btnNone;
	public static String NewModelViewPage2_btnEditable;
	public static String NewModelViewPage2_lblEditClass;
	public static String NewModelViewPage_btnBrowse;
	public static String NewModelViewPage_errNotExist;
	public static String NewModelViewPage_errNotValid;
	public static String NewModelViewPage_lblIntro;
	public static String NewModelViewPage_lblModelClass;
	public static String NewModelViewPage_msgSuccess;
	public static String NewModelViewPage_titModel;
	public static String NewPersistBundle_lbl_bundle;
	public static String NewPersistBundle_lbl_name;
	public static String NewPersistBundle_page_desc;
	public static String NewPersistBundle_page_title;
	public static String NewPersistBundle_page_window;
	public static String NewPersistBundle_window_title;
	/**
	 * The fields are sorted by character code, so an underscore sorts after letters and digits and
	 * NewModelViewPage2_ comes before NewModelViewPage_. A new key goes where its name sorts.
	 */
	public static String NewSWCModelToTableView_dlgWindowTitle;
	public static String NewSWCModelView_err;
	public static String NewSWCModelView_pageDesc;
	public static String NewSWCModelView_pageTitle;
	public static String NewSWCModelView_title;
	public static String NewSWCPartToFragment_feedback_message;
	public static String NewSWCPartToFragment_feedback_title;
	public static String NewSWCPersistProject_btn_browse;
	public static String NewSWCPersistProject_dlg_browse_title;
	public static String NewSWCPersistProject_err_invalid;
	public static String NewSWCPersistProject_group_jpa;
	public static String NewSWCPersistProject_jpa_combo_lbl;
	public static String NewSWCPersistProject_lbl_factory;
	public static String NewSWCPersistProject_lbl_jdbc;
	public static String NewSWCPersistProject_lbl_persistence_unit;
	public static String NewSWCPersistProject_path_db;
	public static String NewSWCProject_error_msg;
	public static String NewSWCProject_error_title;
	public static String NewSWCProject_lbl_id;
	public static String NewSWCProject_lbl_label;
	public static String NewSWCProject_page_desc;
	public static String NewSWCProject_page_title;
	public static String NewSWCProject_page_window;
	public static String NewSWCProject_success_msg;
	public static String NewSWCProject_success_title;
	public static String NewSWCProject_window_title;
	public static String NewSWCUcProject_exists_already;
	public static String NewSWCUcProject_false_selection;
	public static String NewUcBundle_lbl_swc_name;
	public static String NewUcBundle_page_desc;
	public static String NewUcBundle_page_title;
	public static String NewUcBundle_page_window;
	public static String NewUcBundle_window_title;
	public static String NewUcTestBundle_page_window;
	public static String NewUcTestBundle_window_title;
	public static String NewUseCaseTestWizardPage_lbl_host;
	public static String NewUseCaseTestWizardPage_lbl_version;
	public static String NewUseCaseWizardPage_btn_app;
	public static String NewUseCaseWizardPage_btn_i18n;
	public static String NewUseCaseWizardPage_lbl_servlet;
	public static String ProjectCreationHelper_monitor_msg;
	public static String RequiredText_mandatory_desc;
	public static String RequiredText_mandatory_err;
	public static String SWCPreferences_lbl_eclipseLink;
	public static String SWCPreferences_lbl_rap;
	public static String SWCPreferences_lbl_rap_e4;
	public static String SWCPreferences_lbl_swc;
	public static String SWCPreferences_lbl_swc_helper;
	public static String SWCPreferences_pref_subtitle;
	public static String SWCPreferences_pref_title;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, because the class only holds static fields and is never instantiated.
	 */
	private Messages() {
	}
}
