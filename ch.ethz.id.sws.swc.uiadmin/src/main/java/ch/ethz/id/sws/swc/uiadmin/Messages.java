/*
 * Plain holder of the bundle's UI texts, one public String field per text key, read by
 * PermissionsPart and SmokeView through the registry's Messages object.
 */
package ch.ethz.id.sws.swc.uiadmin;

public class Messages {

	public String PermissionsPart_colPermission;
	public String PermissionsPart_bntExport;
	public String PermissionsPart_bntEnvironment;
	public String PermissionsPart_err_msg_desc;
	public String PermissionsPart_err_msg_title;
	/**
	 * Used as a format string with two arguments, in this order: the line separator, then the
	 * absolute path of the exported file.
	 */
	public String PermissionsPart_success_msg_desc;
	public String PermissionsPart_success_msg_title;
	public String SmokeView_dir_endorsed;
	public String SmokeView_dir_working;
	public String SmokeView_home_java;
	public String SmokeView_os;
	public String SmokeView_path_class;
	public String SmokeView_path_library;
	public String SmokeView_title;
	public String SmokeView_vendor;
	public String SmokeView_version_java;
	public String SmokeView_version_runtime;
	public String SmokeView_version_vm;
}
