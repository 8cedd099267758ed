/*
 * User with a user name, real name and mail, plus one settable role.
 */
package ch.ethz.id.sws.swc.services.user;

public interface IUser {

	String getUserName();
	String getRealName();
	String getMail();
	
	IRole getRole();
	
	void setRole(IRole role);
	
}
