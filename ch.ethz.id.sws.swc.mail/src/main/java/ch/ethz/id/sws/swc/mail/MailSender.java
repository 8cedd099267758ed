/*
 * Builds a mail entry, serialises it to JSON and POSTs it to the configured mail-queue endpoint.
 * Builder combines message, subject and recipients with the ConfigHandler's sender into a
 * high-priority MailEntry, and build() wraps it in a MailSender. send() serialises the entry and
 * hands the JSON, config and extra headers to the strategy as an Input. It then maps the
 * strategy's ReturnValue type to either a returned response body or a MailException. The strategy
 * is a replaceable Function that defaults to a real HTTP call, so setStrategy has to run before
 * send to take effect.
 */
package ch.ethz.id.sws.swc.mail;

import static ch.ethz.id.sws.swc.mail.Constants.MAIL_BODY_CONTENT_TYPE_VALUE;
import static ch.ethz.id.sws.swc.mail.Constants.MAIL_HEADER_AUTH_KEY;
import static ch.ethz.id.sws.swc.mail.Constants.MAIL_HEADER_CONTENT_TYPE_KEY;
import static ch.ethz.id.sws.swc.mail.Constants.MAIL_HEADER_CONTENT_TYPE_VALUE;
import static ch.ethz.id.sws.swc.mail.Constants.MAIL_HEADER_PRIORITY_HIGH;
import static ch.ethz.id.sws.swc.mail.Constants.MAIL_HEADER_PRIORITY_KEY;
import static ch.ethz.id.sws.swc.mail.Constants.MAIL_HEADER_UNIQUEID_KEY;

import ch.ethz.id.sws.swc.mail.model.MailEntry;
import ch.ethz.id.sws.swc.mail.model.MailEntry.Body;
import ch.ethz.id.sws.swc.mail.model.MailEntry.CustomHeader;
import ch.ethz.id.sws.swc.mail.model.MailEntry.Header;
import ch.ethz.id.sws.swc.mail.service.ConfigHandler;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailSender {
	private static final Logger LOG = LoggerFactory.getLogger(MailSender.class);

	/**
	 * Sends one synchronous POST with JSON content type, Basic auth, unique-id and priority
	 * headers, then classifies the outcome. A 2xx status gives NONE, any other status gives MAIL
	 * with body and status, and a thrown exception gives OTHER with status 0 and an empty body.
	 */
	private static Function<Input, ReturnValue> DEFAULT_STRATEGY = (input) -> {
		var httpRequestBuilder = HttpRequest.newBuilder() //
				.uri(URI.create(input.config().getMailEndpoint())) //
				.header(MAIL_HEADER_CONTENT_TYPE_KEY, MAIL_HEADER_CONTENT_TYPE_VALUE)
				.header(MAIL_HEADER_AUTH_KEY, toBasicAuth(input.config().getMailUser(), input.config().getMailPwd())) //
				.header(MAIL_HEADER_UNIQUEID_KEY, input.config().getMailUniqueid()) //
				.header(MAIL_HEADER_PRIORITY_KEY, MAIL_HEADER_PRIORITY_HIGH) //
				.POST(HttpRequest.BodyPublishers.ofString(input.request()));

		// Caller headers are added after the fixed ones; HttpRequest.Builder.header appends rather
		// than replaces, so a repeated name is sent with both values.
		Arrays.stream(input.headers()).forEach(h -> httpRequestBuilder.header(h.name, h.value));
		try {
			// A new HttpClient is built for each send, and the call blocks until the whole
			// response body has been read as a string.
			var httpResponse = HttpClient.newBuilder().build().send(httpRequestBuilder.build(),
					HttpResponse.BodyHandlers.ofString());

			var mapper = createObjectMapper();
			// The response body is parsed as JSON only to pretty-print it; a non-JSON body is kept
			// as it came.
			String responseBody;
			try {
				responseBody = mapper.writerWithDefaultPrettyPrinter()
						.writeValueAsString(mapper.readTree(httpResponse.body()));
			} catch (JsonProcessingException exc) {
				responseBody = httpResponse.body();
			}
			LOG.debug("status-code: {}\nresponse:\n{}", httpResponse.statusCode(), responseBody);

			if (!is2xxSuccessful(httpResponse.statusCode())) {
				return new ReturnValue(responseBody, httpResponse.statusCode(), ExceptionType.MAIL, null);
			} else {
				return new ReturnValue(responseBody, httpResponse.statusCode(), ExceptionType.NONE, null);
			}
		} catch (Exception exc) { // Catch any general exception
			// Status 0 and an empty body mark this path; the exception travels along so send() can
			// chain it as the cause.
			return new ReturnValue("", 0, ExceptionType.OTHER, exc);
		}
	};

	// instance
	private final MailEntry mailEntry;
	private final ConfigHandler config;
	/**
	 * Starts as the shared default and can be replaced per instance, e.g. with a function
	 * returning a fixed ReturnValue without any network access.
	 */
	private Function<Input, ReturnValue> strategy = DEFAULT_STRATEGY;

	/**
	 * Reachable only through Builder.build(), so every instance holds an entry made by
	 * createEntry.
	 */
	private MailSender(MailEntry mailEntry, ConfigHandler config) {
		this.mailEntry = mailEntry;
		this.config = config;
	}

	/**
	 * Serialises with NON_EMPTY inclusion, so null or empty values are left out of the JSON.
	 * Returns the response body on NONE. On MAIL it throws with recipients, subject, body, status
	 * and response text. On OTHER or a serialisation failure it throws with the cause attached.
	 * Passing no headers is allowed.
	 */
	public String send(HeaderEntry... headers) throws MailException {
		try {
			var request = createObjectMapper().writeValueAsString(mailEntry);
			LOG.debug("send request:\n{}", request);

			var response = strategy.apply(new Input(request, config, headers));

			return switch (response.type) {
			case NONE -> response.response;
			case MAIL -> throw new MailException(
					MessageFormat.format("Error sending mail to [{0}] / [{1}: {2}]! Error: [status={3}/response={4}]",
							mailEntry.getHeader().getRecipientsTOFormatted(), mailEntry.getHeader().getSubject(),
							mailEntry.getBody().getContent(), response.statusCode, response.response));
			case OTHER -> throw new MailException(
					MessageFormat.format("Unexpected error while sending mail to ({0}) [{1} - {2}]!",
							mailEntry.getHeader().getRecipientsTOFormatted(), mailEntry.getHeader().getSubject(),
							mailEntry.getBody().getContent()),
					response.exc());
			default -> "";
			};

		} catch (JsonProcessingException exc) {
			throw new MailException(
					MessageFormat.format("Unexpected error while sending mail to ({0}) [{1} - {2}]!",
							mailEntry.getHeader().getRecipientsTOFormatted(), mailEntry.getHeader().getSubject(),
							mailEntry.getBody().getContent()),
					exc);
		}
	}

	/**
	 * Returns this for chaining, e.g. build().setStrategy(f).send(); a null alternative makes send
	 * fail with NullPointerException.
	 */
	public MailSender setStrategy(Function<Input, ReturnValue> alternative) {
		this.strategy = alternative;
		return this;
	}

	/**
	 * Method to create a {@link ObjectMapper mapper}
	 * 
	 * @return
	 */
	private static ObjectMapper createObjectMapper() {
		// A fresh mapper on each call; INDENT_OUTPUT makes the logged request JSON multi-line.
		return new ObjectMapper() //
				.enable(SerializationFeature.INDENT_OUTPUT) //
				.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
	}

	private static boolean is2xxSuccessful(int statusCode) {
		// The decimal text must be exactly three digits starting with 2: 204 matches, while 199
		// and 2000 do not.
		return String.valueOf(statusCode).matches("^2\\d{2}$");
	}

	private static String toBasicAuth(String username, String password) {
		// Joins user:password, Base64-encodes its UTF-8 bytes and prefixes "Basic ", e.g. user a
		// and password b give "Basic YTpi". MessageFormat renders a null argument as the text
		// null.
		return new StringBuilder("Basic ") //
				.append(Base64.getEncoder().encodeToString(
						MessageFormat.format("{0}:{1}", username, password).getBytes(StandardCharsets.UTF_8))) //
				.toString();
	}

	/**
	 * Carries the strategy's result to send: response body, HTTP status, outcome type and
	 * exception. The default strategy sets the exception only for OTHER, and the status is 0 then.
	 */
	protected static record ReturnValue(String response, int statusCode, ExceptionType type, Exception exc) {
	}

	/**
	 * MailException
	 */
	public static class MailException extends Exception {
		private static final long serialVersionUID = 1L;

		public MailException(String message) {
			super(message);
		}

		public MailException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * Everything a strategy needs: the serialised JSON, the config for endpoint and credentials,
	 * and the caller's extra headers.
	 */
	protected static record Input(String request, ConfigHandler config, HeaderEntry[] headers) {
	}

	public static record HeaderEntry(String name, String value) {
	}

	/**
	 * NONE is a 2xx reply, MAIL a reply with any other status, and OTHER an exception during the
	 * call; send returns on the first and throws on the others.
	 */
	protected static enum ExceptionType {
		MAIL, OTHER, NONE;
	}

	/**
	 * Builder
	 * <p>
	 * The MailSender Builder to build up a request for POSTing to the
	 * mail-queue-services.
	 */
	public static class Builder {
		private final String body;
		private final String subject;
		private final String[] recipients;
		private final ConfigHandler config;

		/**
		 * The recipients array is kept as passed and wrapped as a list only in createEntry, so
		 * changes to it before build() appear in the entry.
		 */
		public Builder(String message, String subject, ConfigHandler config, String... recipients) {
			this.body = message;
			this.subject = subject;
			this.config = config;
			this.recipients = recipients;
		}

		/**
		 * Method to create a {@link MailSender} .<br>
		 * Use the send() method to actual POST to the configured endpoint.
		 * 
		 * @return
		 */
		public MailSender build() {
			// Each call creates a new entry, so one Builder can yield several senders.
			return new MailSender(createEntry(), config);
		}

		private MailEntry createEntry() {
			MailEntry mailEntry = new MailEntry();
			mailEntry.setHeader(createMailHeader(subject, recipients));
			mailEntry.setBody(createMailBody(body));
			mailEntry.setSubmitMailNow(true);

			// The priority also goes into the JSON as a custom mail header, separate from the
			// X-Priority HTTP header that the default strategy adds.
			var customHeader = new CustomHeader();
			customHeader.setName(MAIL_HEADER_PRIORITY_KEY);
			customHeader.setValue(MAIL_HEADER_PRIORITY_HIGH);
			mailEntry.setCustomHeaders(Arrays.asList(customHeader));
			return mailEntry;
		}

		private Body createMailBody(String body) {
			Body mailBody = new Body();
			mailBody.setContentType(MAIL_BODY_CONTENT_TYPE_VALUE);
			mailBody.setContent(body);
			return mailBody;
		}

		private Header createMailHeader(String subject, String... recipientsTO) {
			Header mailHeader = new Header();
			mailHeader.setSubject(subject);
			mailHeader.setSender(config.getMailSender());
			mailHeader.setRecipientsTO(Arrays.asList(recipientsTO));
			// With the mapper's NON_EMPTY rule, these null lists are left out of the serialised
			// JSON.
			mailHeader.setRecipientsBCC(null);
			mailHeader.setRecipientsCC(null);
			return mailHeader;
		}
	}

}
