/*
 * Shared constants for building mail-queue requests: mail subjects, HTTP header names and values,
 * the body content type, and retry timing. MailSender imports the header and content-type values
 * statically.
 */
package ch.ethz.id.sws.swc.mail;

import java.time.Duration;

public final class Constants {
	/**
	 * Private constructor, so the class only serves as a holder of static values.
	 */
	private Constants() {
	}

	public static final String MAIL_SUBJECT_ALL = "ID Sysstat Announcement";
	public static final String MAIL_SUBJECT_ERRORS = "ID Sysstat Alert";

	public static final String MAIL_HEADER_PRIORITY_KEY = "X-Priority";
	/**
	 * This "1" is sent under X-Priority twice: as an HTTP header on the POST and as a custom mail
	 * header inside the JSON entry.
	 */
	public static final String MAIL_HEADER_PRIORITY_HIGH = "1";
	public static final String MAIL_HEADER_UNIQUEID_KEY = "uniqueID";
	public static final String MAIL_HEADER_AUTH_KEY = "Authorization";
	public static final String MAIL_HEADER_CONTENT_TYPE_KEY = "Content-Type";
	public static final String MAIL_HEADER_CONTENT_TYPE_VALUE = "application/json";

	/**
	 * This content type is for the mail body inside the JSON, unlike the request Content-Type
	 * above.
	 */
	public static final String MAIL_BODY_CONTENT_TYPE_VALUE = "text/html; charset=UTF-8";

	/**
	 * These retry values are not read by MailSender, which makes exactly one attempt.
	 */
	public static final Duration MAIL_RETRY_DELAY = Duration.ofSeconds(10);
	public static final int MAIL_MAX_RETRIES = 3;
}
