/*
 * Holds the Messages shared by the login code, with placeholder texts until real ones are set.
 */
package ch.ethz.id.sws.swc.security.msg;

public enum MessagesHelper {

	INSTANCE;

	private Messages messages;

	public void setMessages(Messages messages) {
		this.messages = messages;
	}

	public Messages getMessages() {
		// Until setMessages runs, each call builds a new instance with "-" in every field.
		return this.messages == null ? getEmpty() : this.messages;
	}

	private Messages getEmpty() {
		Messages out = new Messages();
		out.CallbackHandlerDialog_lblLogin = "-";
		out.LdapLoginModule_lblPassword = "-";
		out.LdapLoginModule_lblUser = "-";
		out.LdapLoginModule_msgHint = "-";
		out.LdapLoginModule_msgInvalid = "-";
		out.LdapLoginModule_msgProblem = "-";
		return out;
	}

}
