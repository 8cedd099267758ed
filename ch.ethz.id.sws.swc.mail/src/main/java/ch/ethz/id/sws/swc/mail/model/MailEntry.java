/*
 * Plain Jackson bean that is serialized as the JSON body of a mail-queue request. The nested
 * Header, Body and CustomHeader types each map to a JSON object, and their property names come
 * from the getter names. The mutable fields stay null, or false, until a caller sets them. No
 * setter checks or copies its argument, so the lists held are the caller's own.
 */
package ch.ethz.id.sws.swc.mail.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

/**
 * The mail entry posted as JSON to the mail-queue service: header (subject, sender, recipients), body (content type,
 * content), whether to submit the mail at once, and custom mail headers.
 */
public class MailEntry {

	private Header header;
	private Body body;
	private boolean submitMailNow;
	/**
	 * Null until setCustomHeaders is called; MailIT expects the sent entry to carry exactly one
	 * X-Priority header with value "1".
	 */
	private List<CustomHeader> customHeaders;

	public Header getHeader() {
		return header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	public Body getBody() {
		return body;
	}

	public void setBody(Body body) {
		this.body = body;
	}

	/**
	 * Jackson derives the JSON name submitMailNow from this is-prefixed getter, so renaming it
	 * changes the posted field.
	 */
	public boolean isSubmitMailNow() {
		return submitMailNow;
	}

	public void setSubmitMailNow(boolean submitMailNow) {
		this.submitMailNow = submitMailNow;
	}

	public List<CustomHeader> getCustomHeaders() {
		return customHeaders;
	}

	public void setCustomHeaders(List<CustomHeader> customHeaders) {
		this.customHeaders = customHeaders;
	}

	public static class Header {
		private String subject;
		private String sender;
		private List<String> recipientsTO;
		private List<String> recipientsCC;
		private List<String> recipientsBCC;

		public String getSubject() {
			return subject;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public String getSender() {
			return sender;
		}

		public void setSender(String sender) {
			this.sender = sender;
		}

		/**
		 * The JSON field recipientsTO comes from this getter's name; MailIT reads it back as
		 * /entry/header/recipientsTO.
		 */
		public List<String> getRecipientsTO() {
			return recipientsTO;
		}

		public void setRecipientsTO(List<String> recipientsTO) {
			this.recipientsTO = recipientsTO;
		}

		public List<String> getRecipientsCC() {
			return recipientsCC;
		}

		public void setRecipientsCC(List<String> recipientsCC) {
			this.recipientsCC = recipientsCC;
		}

		public List<String> getRecipientsBCC() {
			return recipientsBCC;
		}

		public void setRecipientsBCC(List<String> recipientsBCC) {
			this.recipientsBCC = recipientsBCC;
		}

		/**
		 * The TO recipients for messages, separated by commas; not part of the JSON.
		 */
		@JsonIgnore
		public String getRecipientsTOFormatted() {
			// Joins with comma and space, so ["a", "b"] gives "a, b" and an empty list gives "".
			// String.join throws NullPointerException while recipientsTO is unset.
			return String.join(", ", recipientsTO);
		}
	}

	public static class Body {
		private String contentType;
		private String content;

		public String getContentType() {
			return contentType;
		}

		public void setContentType(String contentType) {
			this.contentType = contentType;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}

	public static class CustomHeader {
		private String name;
		private String value;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
