/*
 * Integration tests that run the mail bundle inside an OSGi framework, backed by a local
 * PostgreSQL and a mail-queue service started as a separate Java process. The first four tests get
 * a database helper from MailDBHelperFactory and check the rows written to the lis_mgr tables.
 * They cover rollback on failure, silent dropping when no database configuration exists, and
 * decryption of an encrypted password. The last two build a MailSender and check what the queue
 * stored, or the error it raised. All tests share the framework, the bundle, the process and the
 * endpoint set once in start(). Because every configuration change restarts components, each test
 * sets what it needs and waits with await.
 */
package ch.ethz.id.sws.swc.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.util.tracker.ServiceTracker;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import ch.ethz.id.sws.swc.test.OsgiFramework;

/**
 * M1, J1, M2: the mail bundle with its DS components and Config Admin in a framework, against the PostgreSQL of
 * servers/postgres/start and the mail-queue stand-in of stubs/mailqueue. The bundle's classes are called by reflection,
 * as they live in the framework's class space (the test's copies of them are other classes).
 */
class MailIT {

	/**
	 * rows() opens its own JDBC connection with these same values to read back what the bundle
	 * wrote.
	 */
	private static final String JDBC_URL = "jdbc:postgresql://localhost:5432/swc";
	private static final String DB_USER = "swc";
	private static final String DB_PWD = "swc";
	/**
	 * Passed to the queue process at start-up; anErrorAnswerEndsInMailException configures a
	 * different password on purpose to get a 401 answer.
	 */
	private static final String QUEUE_USER = "mailuser";
	private static final String QUEUE_PWD = "queue-secret";

	private static OsgiFramework osgi;
	private static Bundle mail;
	private static Process mailQueue;
	private static String endpoint;

	@BeforeAll
	static void start() throws Exception {
		osgi = OsgiFramework.start("org.osgi.service.cm;version=1.6.1,org.slf4j;version=2.0.13", List.of(
				OsgiFramework.classPathJar("org.osgi.util.function"), OsgiFramework.classPathJar("org.osgi.util.promise"),
				OsgiFramework.classPathJar("org.osgi.service.component"),
				OsgiFramework.classPathJar("org.apache.felix.configadmin"), OsgiFramework.classPathJar("org.apache.felix.scr"),
				OsgiFramework.classPathJar("jakarta.persistence-api"), OsgiFramework.classPathJar("org.eclipse.persistence.asm"),
				OsgiFramework.classPathJar("org.eclipse.persistence.core"),
				OsgiFramework.classPathJar("org.eclipse.persistence.jpa.jpql"),
				OsgiFramework.classPathJar("org.eclipse.persistence.jpa"), OsgiFramework.classPathJar("postgresql"),
				OsgiFramework.classPathJar("jackson-annotations"), OsgiFramework.classPathJar("jackson-core"),
				OsgiFramework.classPathJar("jackson-databind"), OsgiFramework.classPathJar("ch.ethz.id.sws.swc.jpa"),
				OsgiFramework.moduleJar()));
		// Finds the mail bundle by symbolic name; if none matches, mail stays null and every
		// loadClass call on it fails.
		for (Bundle bundle : osgi.context().getBundles()) {
			if ("ch.ethz.id.sws.swc.mail".equals(bundle.getSymbolicName())) {
				mail = bundle;
			}
		}
		// Runs the queue service as a single-file Java program with port 0, the credentials and a
		// fresh temp directory. Standard error is merged into standard output, so the first line
		// read may come from either stream.
		mailQueue = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"../stubs/mailqueue/MailQueueService.java", "0", QUEUE_USER, QUEUE_PWD,
				Files.createTempDirectory("mailqueue").toString()).redirectErrorStream(true).start();
		// Blocks until the process prints its first line, then takes the text after the last space
		// as the port. A line ending in " 41234" gives port 41234 in the endpoint URL.
		String line = new BufferedReader(new InputStreamReader(mailQueue.getInputStream())).readLine();
		endpoint = "http://localhost:" + line.substring(line.lastIndexOf(' ') + 1) + "/mail-queue-services/v1/mail/entries";
	}

	@AfterAll
	static void stop() throws Exception {
		// Stops the queue process first; the framework is closed separately, so neither depends on
		// the other.
		mailQueue.destroy();
		osgi.close();
	}

	// ------------------------------------------------------------------------------------------------------------
	// M1, J1: MailDBHelperFactory -> MailPoller (TransactionalWrapper proxy) -> PostgreSQL

	@Test
	void queuesOneMailWithItsRecipientsAndHeaders() throws Exception {
		// configureDatabase returns at once when the same password is already set, so tests that
		// share it avoid a component restart.
		configureDatabase(DB_PWD);
		// A random subject keeps this test's rows apart from earlier runs, since the tables are
		// never cleared.
		String subject = "M1 " + UUID.randomUUID();
		Object builder = newObject("ch.ethz.id.sws.swc.mail.service.MailBuilder", "from@example.org", subject, "<b>hi</b>");
		// The enum constant must come from the bundle's class loader, or the reflective call would
		// not match the parameter type.
		call(builder, "setContentType", enumConstant("ch.ethz.id.sws.swc.mail.service.MailBuilder$ContentType", "HTML"));
		call(builder, "setCallingApplication", "test");
		call(builder, "addRecipient", "to@example.org");
		call(builder, "addRecipientCC", "cc@example.org");
		call(builder, "addRecipientBCC", "bcc@example.org");
		call(builder, "addHeader", "Reply-To", "reply@example.org");

		// A fresh helper is fetched from the factory each time, because a configuration change can
		// replace what the factory returns.
		call(databaseHelper(), "sendMail", builder);

		// The expected row joins its columns with "|". The HTML content type shows up as
		// "text/html; charset=UTF-8", the calling application "test" as "SWC [test]", and the
		// three counters are zero.
		assertEquals(List.of("from@example.org|<b>hi</b>|text/html; charset=UTF-8|SWC [test]|0|0|0"),
				rows("SELECT sender_address, body_text, body_content_type, pbappl, send_count, send_status, sender_persid"
						+ " FROM lis_mgr.queued_email WHERE subject = ?", subject));
		// Ordering by recipient id shows the rows were inserted as TO, then CC, then BCC.
		assertEquals(List.of("TO|to@example.org", "CC|cc@example.org", "BCC|bcc@example.org"),
				rows("SELECT r.recipient_type, r.recipient_address FROM lis_mgr.qem_recipient r JOIN lis_mgr.queued_email m"
						+ " ON m.queued_email_id = r.queued_email_id WHERE m.subject = ? ORDER BY r.qem_recipient_id", subject));
		assertEquals(List.of("Reply-To|reply@example.org"),
				rows("SELECT h.name, h.\"VALUE\" FROM lis_mgr.qem_header h JOIN lis_mgr.queued_email m"
						+ " ON m.queued_email_id = h.queued_email_id WHERE m.subject = ?", subject));

		// The four-argument overload; a body of "text" is expected to be stored with content type
		// "text/plain; charset=UTF-8".
		call(databaseHelper(), "sendMail", "from@example.org", "to@example.org", subject + " plain", "text");
		assertEquals(List.of("text/plain; charset=UTF-8|TO|to@example.org"),
				rows("SELECT m.body_content_type, r.recipient_type, r.recipient_address FROM lis_mgr.queued_email m"
						+ " JOIN lis_mgr.qem_recipient r ON m.queued_email_id = r.queued_email_id WHERE m.subject = ?",
						subject + " plain"));
	}

	@Test
	void aFailureRollsBackTheWholeMailAndTheHelperGoesOn() throws Exception {
		configureDatabase(DB_PWD);
		String subject = "J1 " + UUID.randomUUID();
		Object helper = databaseHelper();
		Object builder = newObject("ch.ethz.id.sws.swc.mail.service.MailBuilder", "from@example.org", subject, "body");
		call(builder, "addRecipient", "to@example.org");
		// A 300-character header value is expected to make the write fail with a
		// PersistenceException.
		call(builder, "addHeader", "X-Too-Long", "x".repeat(300));

		// call() unwraps InvocationTargetException, so the exception thrown inside the bundle
		// reaches assertThrows.
		Exception failure = assertThrows(Exception.class, () -> call(helper, "sendMail", builder));

		// Compared by class name, because the exception class lives in the framework's class
		// space.
		assertEquals("jakarta.persistence.PersistenceException", failure.getClass().getName());
		// No mail row remains even though only the header was too long, so the mail, its
		// recipients and its headers are expected to be written together.
		assertEquals(List.of(), rows("SELECT subject FROM lis_mgr.queued_email WHERE subject = ?", subject));
		// The same helper instance is reused to show that one failure leaves it usable.
		call(helper, "sendMail", "from@example.org", "to@example.org", subject, "body");
		assertEquals(List.of(subject), rows("SELECT subject FROM lis_mgr.queued_email WHERE subject = ?", subject));
	}

	@Test
	void withoutDatabaseConfigurationTheHelperDropsMails() throws Exception {
		// Deleting the configuration is expected to make the factory hand out a NoOpDBHelper;
		// await polls until the class's simple name says so.
		configuration("ethz.swc.mail.jdbc").delete();
		String subject = "no-op " + UUID.randomUUID();
		await(() -> databaseHelper().getClass().getSimpleName().equals("NoOpDBHelper"));

		call(databaseHelper(), "sendMail", "from@example.org", "to@example.org", subject, "body");

		assertEquals(List.of(), rows("SELECT subject FROM lis_mgr.queued_email WHERE subject = ?", subject));
	}

	@Test
	void anEncryptedPasswordIsDecryptedWithTheConfiguredKey() throws Exception {
		// A random 16-byte key, set Base64-encoded as system property ethz.swc.jpa.key. The
		// property stays set for the tests that follow.
		byte[] key = new byte[16];
		new SecureRandom().nextBytes(key);
		System.setProperty("ethz.swc.jpa.key", Base64.getEncoder().encodeToString(key));
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		// The password is AES-encrypted, Base64-encoded and given the {AES} prefix. Because it
		// differs from the stored password, configureDatabase performs an update.
		configureDatabase("{AES}" + Base64.getEncoder().encodeToString(cipher.doFinal(DB_PWD.getBytes(StandardCharsets.UTF_8))));
		String subject = "encrypted " + UUID.randomUUID();

		call(databaseHelper(), "sendMail", "from@example.org", "to@example.org", subject, "body");

		assertEquals(List.of(subject), rows("SELECT subject FROM lis_mgr.queued_email WHERE subject = ?", subject));
	}

	// ------------------------------------------------------------------------------------------------------------
	// M2: MailSender -> mail-queue stand-in

	@Test
	void mailSenderPostsTheEntryWithTheConfiguredCredentials() throws Exception {
		// Returns the ConfigHandler only after it reports the new password, so the sender built
		// next sees the whole configuration.
		Object config = configureMailQueue(QUEUE_PWD);
		String subject = "M2 " + UUID.randomUUID();

		// Sends with an empty HeaderEntry array; the answer is JSON carrying the id the queue gave
		// the entry.
		String answer = (String) call(mailSender(config, subject), "send", headers());

		// queueEntries returns every stored entry as a JSON array, and the entry is taken at index
		// id − 1, so id 3 selects the third one.
		JsonNode kept = new ObjectMapper().readTree(queueEntries()).get(new ObjectMapper().readTree(answer).get("id").asInt() - 1);
		assertEquals("unique-test", kept.get("uniqueID").asText());
		assertEquals(subject, kept.at("/entry/header/subject").asText());
		assertEquals("noreply@example.org", kept.at("/entry/header/sender").asText());
		assertEquals("[\"to@example.org\",\"other@example.org\"]", kept.at("/entry/header/recipientsTO").toString());
		assertEquals("text/html; charset=UTF-8", kept.at("/entry/body/contentType").asText());
		assertEquals("<p>hello</p>", kept.at("/entry/body/content").asText());
		assertTrue(kept.at("/entry/submitMailNow").asBoolean());
		assertEquals("[{\"name\":\"X-Priority\",\"value\":\"1\"}]", kept.at("/entry/customHeaders").toString());
	}

	@Test
	void anErrorAnswerEndsInMailException() throws Exception {
		// The queue is configured with a wrong password, so it answers 401.
		Object config = configureMailQueue("wrong");

		Exception failure = assertThrows(Exception.class, () -> call(mailSender(config, "M2 error"), "send", headers()));

		assertEquals("MailException", failure.getClass().getSimpleName());
		// The MailException message is expected to name the HTTP status and the TO list formatted
		// as by getRecipientsTOFormatted.
		assertTrue(failure.getMessage().contains("status=401"), failure.getMessage());
		assertTrue(failure.getMessage().contains("to@example.org, other@example.org"), failure.getMessage());
	}

	// ------------------------------------------------------------------------------------------------------------

	/** Sets the database configuration, unless it is set already (an update sets up the factory again). */
	private static void configureDatabase(String password) throws Exception {
		Configuration config = configuration("ethz.swc.mail.jdbc");
		// Skips the update when the stored password already matches, because each update rebuilds
		// the factory. After a delete the properties are null, so the update runs.
		if (config.getProperties() != null && password.equals(config.getProperties().get("jakarta.persistence.jdbc.password"))) {
			return;
		}
		Hashtable<String, Object> values = new Hashtable<>();
		values.put("jakarta.persistence.jdbc.driver", "org.postgresql.Driver");
		values.put("jakarta.persistence.jdbc.url", JDBC_URL);
		values.put("jakarta.persistence.jdbc.user", DB_USER);
		values.put("jakarta.persistence.jdbc.password", password);
		config.update(values);
		// Waits until the JDBCDataHandler service property shows the new password and the helper
		// is a Proxy rather than NoOpDBHelper. The [0] throws while no service is registered, and
		// await treats that as not yet reached.
		await(() -> password.equals(osgi.context().getAllServiceReferences("ch.ethz.id.sws.swc.mail.service.JDBCDataHandler", null)[0]
				.getProperty("jakarta.persistence.jdbc.password")) && databaseHelper() instanceof Proxy);
	}

	private static Object configureMailQueue(String password) throws Exception {
		Hashtable<String, Object> values = new Hashtable<>();
		String pid = "ethz.id.sws.swc.mail.service";
		// Each key carries the PID as a prefix, for example ethz.id.sws.swc.mail.service.endpoint.
		values.put(pid + ".endpoint", endpoint);
		values.put(pid + ".user", QUEUE_USER);
		values.put(pid + ".pwd", password);
		values.put(pid + ".sender", "noreply@example.org");
		values.put(pid + ".uniqueid", "unique-test");
		configuration(pid).update(values);
		Object config = service("ch.ethz.id.sws.swc.mail.service.ConfigHandler");
		// Waiting on the password tells this update apart from the previous one, which the other
		// M2 test may have left behind.
		await(() -> password.equals(call(config, "getMailPwd")));
		return config;
	}

	private static Object mailSender(Object config, String subject) throws Exception {
		// newObject picks the constructor by its parameter count, four here; the String array
		// travels as one argument.
		Object builder = newObject("ch.ethz.id.sws.swc.mail.MailSender$Builder", "<p>hello</p>", subject, config,
				new String[] { "to@example.org", "other@example.org" });
		return call(builder, "build");
	}

	private static Object headers() throws Exception {
		// A zero-length array of the bundle's own HeaderEntry class, so the reflective send call
		// accepts it as its array parameter.
		return Array.newInstance(mail.loadClass("ch.ethz.id.sws.swc.mail.MailSender$HeaderEntry"), 0);
	}

	private static String queueEntries() throws Exception {
		// Always reads with the correct credentials, whatever password the sender under test was
		// given.
		HttpRequest request = HttpRequest.newBuilder(URI.create(endpoint)).header("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString((QUEUE_USER + ":" + QUEUE_PWD).getBytes(StandardCharsets.UTF_8))).build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
	}

	private static Object databaseHelper() throws Exception {
		return call(service("ch.ethz.id.sws.swc.mail.service.MailDBHelperFactory"), "createDBHelper");
	}

	private static Configuration configuration(String pid) throws Exception {
		// The location "?" lets the configuration bind to any bundle; Config Admin is looked up
		// with a 10 s wait.
		return osgi.service(ConfigurationAdmin.class, 10_000).getConfiguration(pid, "?");
	}

	private static Object service(String className) throws Exception {
		// open(true) tracks all services, including those whose class the test's class loader
		// cannot see. Waits up to 10 s, and throws when nothing arrives.
		ServiceTracker<Object, Object> tracker = new ServiceTracker<>(osgi.context(), className, null);
		tracker.open(true);
		Object service = tracker.waitForService(10_000);
		tracker.close();
		if (service == null) {
			throw new IllegalStateException("no service " + className);
		}
		return service;
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// Polls every 100 ms for up to 30 s. Exceptions thrown while components restart count as
		// not yet reached. After the deadline, one last call decides: it fails the assertion or
		// passes its exception on.
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; ) {
			try {
				if (condition.call()) {
					return;
				}
			}
			catch (Exception exc) {
				// the components are being set up again
			}
			Thread.sleep(100);
		}
		assertTrue(condition.call(), "condition not reached");
	}

	private static List<String> rows(String sql, String parameter) throws Exception {
		List<String> rows = new ArrayList<>();
		try (Connection connection = DriverManager.getConnection(JDBC_URL, DB_USER, DB_PWD);
				var statement = connection.prepareStatement(sql)) {
			// Every query used here has exactly one placeholder, the subject.
			statement.setString(1, parameter);
			try (ResultSet result = statement.executeQuery()) {
				while (result.next()) {
					List<String> columns = new ArrayList<>();
					for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
						columns.add(result.getString(i));
					}
					rows.add(String.join("|", columns));
				}
			}
		}
		return rows;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object enumConstant(String className, String name) throws Exception {
		// The raw Class cast is needed because Enum.valueOf requires a Class of an enum type,
		// which loadClass does not express.
		return Enum.valueOf((Class) mail.loadClass(className), name);
	}

	private static Object newObject(String className, Object... args) throws Exception {
		// Takes the first public constructor with the matching parameter count; overloads of equal
		// arity would make this choice arbitrary.
		for (Constructor<?> constructor : mail.loadClass(className).getConstructors()) {
			if (constructor.getParameterCount() == args.length) {
				return constructor.newInstance(args);
			}
		}
		throw new NoSuchMethodException(className);
	}

	private static Object call(Object target, String name, Object... args) throws Exception {
		// For a proxy, methods are looked up on its first interface, so the call goes through the
		// public interface method rather than the generated proxy class.
		Class<?> type = target instanceof Proxy ? target.getClass().getInterfaces()[0] : target.getClass();
		for (Method method : type.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				try {
					return method.invoke(target, args);
				}
				catch (InvocationTargetException exc) {
					// The bundle's own exception is rethrown in place of the reflective wrapper,
					// so callers and assertions see it directly.
					throw (Exception) exc.getCause();
				}
			}
		}
		throw new NoSuchMethodException(name);
	}
}
