/*
 * Holds the localized UI texts as public string fields, with names grouped by the view or handler
 * that shows them. MessageRegistry is tied to this class through getType, and views either read a
 * field from getMessages or pass a lambda such as msg->msg.ImpersonationView_nothing to register.
 */
package ch.ethz.id.sws.swc.users.msg;

public class Messages{

	public String role_User;
	public String role_User1;
	public String role_User2;
	public String role_User3;
	public String role_Admin;
	
	public String UserTableView_colMail;
	public String UserTableView_colRealName;
	public String UserTableView_colRole;
	public String UserTableView_colUserName;
	public String UserTableView_delMsg;
	public String UserTableView_delTitle;
	public String UserTableView_mnuDel;
	public String UserTableView_mnuEdit;
	
	public String UserEditView_lblMail;
	public String UserEditView_lblRealName;
	public String UserEditView_lblRole;
	public String UserEditView_lblClient;
	public String UserEditView_lblUserName;
	public String UserEditView_shellTitle;
	public String UserEditView_msgMandatory;
	
	public String AddUserHandler_title;
	public String AddUserHandler_msgSuccess;
	
	/**
	 * Text for the client column and the tab and impersonation labels of the multi-client views.
	 */
	public String UserClientTable_colClient;
	
	/**
	 * Tab titles that MultiClientView registers for its user-client, client-role and impersonation
	 * tabs.
	 */
	public String MultiClientView_tabUserClient;
	public String MultiClientView_tabClientRole;
	public String MultiClientView_tabUserRole;
	public String MultiClientView_tabImpersonation;

	public String TableImpersonation_colUser;
	public String TableImpersonation_remark;
	/**
	 * Notice that ImpersonationView shows instead of the table when showImpersonation refuses it.
	 */
	public String ImpersonationView_nothing;	
}
