/*
 * Holds the mail-queue endpoint, credentials, sender address and unique id as an OSGi Declarative
 * Services component bound to one configuration PID and created immediately. Activation and every
 * configuration change call updated, which overwrites the fields from the property map. MailSender
 * reads the values through the getters when building and sending. The fields keep their built-in
 * defaults until a configuration supplies values.
 */
package ch.ethz.id.sws.swc.mail.service;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Modified;

@Component(immediate = true, service = ConfigHandler.class, configurationPid = ConfigHandler.CONFIG_PID)
public class ConfigHandler {
	protected static final String CONFIG_PID = "ethz.id.sws.swc.mail.service";
	/**
	 * Each key is the PID plus a suffix, e.g. the endpoint is read from
	 * ethz.id.sws.swc.mail.service.endpoint.
	 */
	public static final String KEY_CONFIGURED_MAIL_ENDPOINT = CONFIG_PID + ".endpoint";
	public static final String KEY_CONFIGURED_MAIL_USER = CONFIG_PID + ".user";
	public static final String KEY_CONFIGURED_MAIL_PWD = CONFIG_PID + ".pwd";
	public static final String KEY_CONFIGURED_MAIL_SENDER = CONFIG_PID + ".sender";
	public static final String KEY_CONFIGURED_MAIL_UNIQUEID = CONFIG_PID + ".uniqueid";

	/**
	 * Used defaults for configured fields
	 */
	private String mailEndpoint = "https://mail-queue.example/mail-queue-services/v1/mail/entries";
	private String mailUser = "mailuser";
	/**
	 * Has no built-in value; getMailPwd turns null into empty text.
	 */
	private String mailPwd;
	private String mailSender = "no_reply@sender.example";
	private String mailUniqueid = "YOUR_UNIQUE_ID";
	
	/**
	 * A missing key keeps the current value for every field except the password, which falls back
	 * to empty text, so removing that property clears it. Values are cast to String, so a
	 * non-String property throws ClassCastException.
	 */
	@Activate @Modified
	private void updated(Map<String, Object> values) {
		// A null map leaves every field unchanged.
		if (values != null) {
			mailEndpoint = (String) values.getOrDefault(KEY_CONFIGURED_MAIL_ENDPOINT, mailEndpoint);
			mailUser = (String) values.getOrDefault(KEY_CONFIGURED_MAIL_USER, mailUser);
			mailPwd = (String) values.getOrDefault(KEY_CONFIGURED_MAIL_PWD, "");
			mailSender = (String) values.getOrDefault(KEY_CONFIGURED_MAIL_SENDER, mailSender);
			mailUniqueid = (String) values.getOrDefault(KEY_CONFIGURED_MAIL_UNIQUEID, mailUniqueid);
		}
	}

	public String getMailEndpoint() {
		return mailEndpoint;
	}

	public String getMailUser() {
		return mailUser;
	}

	public String getMailPwd() {
		// Never returns null, so the Basic auth text is at least user followed by a colon.
		return mailPwd == null ? "" : mailPwd;
	}

	public String getMailSender() {
		return mailSender;
	}

	public String getMailUniqueid() {
		return mailUniqueid;
	}
}
