package ch.ethz.id.sws.swc.security.msg;

/**
 * Field names must match the message keys exactly; renaming one leaves it unfilled.
 */
public class Messages {

	// fields are filled by name through the IMessageFactoryService

	public String CallbackHandlerDialog_lblLogin;

	public String LdapLoginModule_lblPassword;

	public String LdapLoginModule_lblUser;

	public String LdapLoginModule_msgHint;

	public String LdapLoginModule_msgInvalid;

	public String LdapLoginModule_msgProblem;

}
