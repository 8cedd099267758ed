/*
 * Integration tests for the LDAP login in an OSGi framework. start() launches LDAP, installs the
 * bundles and registers a proxy IAfterLoginAction that records each execute call in afterLogin. It
 * then feeds the LDAP values through Config Admin and polls until LdapConfigHelper has them. Each
 * test sets a RAP request for the thread with request(), builds a login context and logs in with a
 * scripted handler. It then checks the principal, the recorded actions and the texts shown, and
 * releaseRequest clears the request afterwards.
 */
package ch.ethz.id.sws.swc.security.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Path;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.naming.Context;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.rap.rwt.internal.application.ApplicationContextImpl;
import org.eclipse.rap.rwt.internal.service.ContextProvider;
import org.eclipse.rap.rwt.internal.service.ServiceContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.service.cm.ConfigurationAdmin;

import ch.ethz.id.sws.swc.security.TestLdap;
import ch.ethz.id.sws.swc.test.OsgiFramework;

/**
 * W2/W3 rules: the JAAS entry LDAP of the bundle's jaas_config.txt run by Equinox security in a framework, with the
 * bundle's login modules (plugin.xml), its DS components fed by Config Admin and an IAfterLoginAction service. A
 * test callback handler stands in for the login dialog; the RAP request carries the Shibboleth header.
 */
class LoginIT {

	/**
	 * Exported by the system bundle, so the framework's bundles share the test's own servlet, RAP,
	 * SWT and JFace classes. The request and context set by request() therefore match the types
	 * the bundles use.
	 */
	private static final String SYSTEM_PACKAGES = "org.osgi.service.cm;version=1.6.1,org.slf4j;version=2.0.13,"
			+ "javax.servlet;javax.servlet.http;version=3.1.0,org.eclipse.rap.rwt;org.eclipse.rap.rwt.service;version=3.29.0,"
			+ "org.eclipse.swt.graphics,org.eclipse.swt.layout,org.eclipse.swt.widgets,"
			+ "org.eclipse.jface.dialogs,org.eclipse.jface.layout,org.eclipse.jface.viewers";

	private static OsgiFramework osgi;
	/**
	 * Argument lists of every execute call; shared by all tests and never cleared.
	 */
	private static final List<List<Object>> afterLogin = new ArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		Hashtable<String, Object> ldap = TestLdap.start();
		List<Path> bundles = new ArrayList<>();
		for (String artifact : List.of("org.osgi.util.function", "org.osgi.util.promise", "org.osgi.service.component",
				"org.osgi.service.event", "org.osgi.service.prefs", "org.apache.felix.configadmin", "org.apache.felix.scr",
				"org.eclipse.equinox.common", "org.eclipse.equinox.registry", "org.eclipse.core.jobs",
				"org.eclipse.equinox.preferences", "org.eclipse.equinox.security", "jakarta.inject-api",
				"jakarta.annotation-api", "org.eclipse.e4.core.di.annotations", "org.eclipse.e4.core.di",
				"org.eclipse.e4.core.contexts", "org.eclipse.e4.core.services", "ch.ethz.id.sws.swc.services")) {
			bundles.add(OsgiFramework.classPathJar(artifact));
		}
		bundles.add(OsgiFramework.moduleJar());
		osgi = OsgiFramework.start(SYSTEM_PACKAGES, bundles);

		// registered by the bundle that exports the interface, so that DS sees it as assignable
		Bundle services = bundle("ch.ethz.id.sws.swc.services");
		Class<?> action = services.loadClass("ch.ethz.id.sws.swc.services.IAfterLoginAction");
		// The handler records the execute arguments and returns the boolean from add. hashCode and
		// equals use identity so the service registry can handle the proxy, and every other method
		// returns the string "test action".
		services.getBundleContext().registerService(action.getName(), Proxy.newProxyInstance(action.getClassLoader(), new Class<?>[] { action },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "execute":
						return afterLogin.add(Arrays.asList(args));
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					default:
						return "test action";
					}
				}), null);
		// A null location leaves the configuration unbound until a bundle first uses it.
		osgi.service(ConfigurationAdmin.class, 10_000).getConfiguration("ethz.swc.security.ldap", null).update(ldap);
		Object helper = bundle("ch.ethz.id.sws.swc.security")
				.loadClass("ch.ethz.id.sws.swc.security.internal.service.LdapConfigHelper").getEnumConstants()[0];
		// Polls at most 100 times at 100 ms, about 10 s. When the values never arrive, start
		// returns anyway and the login tests fail later.
		for (int i = 0; i < 100 && !configured(helper, ldap); i++) {
			Thread.sleep(100);
		}
	}

	/** Whether the values reached the bundle's LdapConfigHelper (it throws until the first values arrive). */
	private static boolean configured(Object helper, Map<String, Object> ldap) throws Exception {
		try {
			Map<?, ?> config = (Map<?, ?>) helper.getClass().getMethod("getLdapConfig").invoke(helper);
			// Only the provider URL is compared; matching it is taken to mean the update arrived.
			return ldap.get(Context.PROVIDER_URL).equals(config.get(Context.PROVIDER_URL));
		} catch (InvocationTargetException e) {
			return false;
		}
	}

	@AfterAll
	static void stop() throws Exception {
		osgi.close();
	}

	@AfterEach
	void releaseRequest() {
		// Clears the thread's RAP context so the next test's request() starts fresh.
		ContextProvider.releaseContextHolder();
	}

	private static Bundle bundle(String symbolicName) {
		return Arrays.stream(osgi.context().getBundles()).filter(b -> b.getSymbolicName().equals(symbolicName)).findFirst().get();
	}

	/** The RAP request of this thread, with the Shibboleth header uniqueID if not null. */
	private static void request(String uniqueId) {
		// The request proxy answers uniqueId to any method whose first argument is "uniqueID", and
		// null to every other call.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(LoginIT.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> "uniqueID".equals(args[0]) ? uniqueId : null);
		ContextProvider.setContext(new ServiceContext(request, null, (ApplicationContextImpl) null));
	}

	/** A login context as LoginBundle creates it (entry LDAP of the bundle's jaas_config.txt), with the given handler. */
	private static Object context(CallbackHandler handler) throws Exception {
		Class<?> factory = bundle("org.eclipse.equinox.security").loadClass("org.eclipse.equinox.security.auth.LoginContextFactory");
		URL config = bundle("ch.ethz.id.sws.swc.security").getEntry("jaas_config.txt");
		// createContext is static, hence the null target; the entry name LDAP selects the section
		// of jaas_config.txt.
		return factory.getMethod("createContext", String.class, URL.class, CallbackHandler.class).invoke(null, "LDAP", config, handler);
	}

	private static Subject login(Object context) throws Exception {
		try {
			context.getClass().getMethod("login").invoke(context);
		} catch (InvocationTargetException e) {
			// Unwraps the reflective wrapper, so assertThrows sees the LoginException itself.
			throw (Exception) e.getCause();
		}
		return (Subject) context.getClass().getMethod("getSubject").invoke(context);
	}

	/** Name, nPID, persid and user name of the one principal. */
	private static List<Object> principal(Subject subject) throws Exception {
		// Requires exactly one principal; the getters are called reflectively because the
		// principal's class belongs to the bundle.
		assertEquals(1, subject.getPrincipals().size());
		Principal principal = subject.getPrincipals().iterator().next();
		List<Object> values = new ArrayList<>();
		for (String getter : List.of("getName", "getNpid", "getPersid", "getUserName")) {
			values.add(principal.getClass().getMethod(getter).invoke(principal));
		}
		return values;
	}

	/** Stands in for the login dialog: answers each prompt with the next user name and password, keeps the texts shown. */
	private static final class Dialog implements CallbackHandler {
		private final List<String> answers;
		private final List<String> shown = new ArrayList<>();

		Dialog(String... answers) {
			// A mutable copy, so remove(0) consumes the answers in order; a prompt after the last
			// answer throws IndexOutOfBoundsException.
			this.answers = new ArrayList<>(List.of(answers));
		}

		@Override
		public void handle(Callback[] callbacks) {
			for (Callback callback : callbacks) {
				if (callback instanceof TextOutputCallback) {
					// Records each text as its numeric message type, a space and the message,
					// which is the format the tests compare against.
					shown.add(((TextOutputCallback) callback).getMessageType() + " " + ((TextOutputCallback) callback).getMessage());
				} else if (callback instanceof NameCallback) {
					((NameCallback) callback).setName(answers.remove(0));
				} else if (callback instanceof PasswordCallback) {
					((PasswordCallback) callback).setPassword(answers.remove(0).toCharArray());
				}
			}
		}
	}

	@Test
	void wrongPasswordShowsErrorNextPromptRightOneLogsInAndRunsAfterLoginActions() throws Exception {
		request(null);
		// The first login consumes the user name and the wrong password; the same context then
		// logs in with the next pair.
		Dialog dialog = new Dialog("jdoe", "wrong", "jdoe", "jdoe-secret");
		Object context = context(dialog);

		assertThrows(LoginException.class, () -> login(context));
		// A failed login runs no after-login action.
		assertEquals(List.of(), afterLogin);
		assertEquals(List.of("Jane Doe", "102030", "4711", "jdoe"), principal(login(context)));
		// execute is expected to receive the user name and two empty Optionals.
		assertEquals(List.of(List.of("jdoe", Optional.empty(), Optional.empty())), afterLogin);
		// The first prompt shows the information text, and the retry shows the error text.
		assertEquals(List.of(TextOutputCallback.INFORMATION + " Please log in with your user name and password.",
				TextOutputCallback.ERROR + " Invalid user name or password."), dialog.shown);
	}

	@Test
	void shibbolethHeaderLogsInKnownPersonWithoutDialogAndUnknownGetsNoPrincipal() throws Exception {
		// With a known uniqueID the login succeeds without prompting, so the handler shows
		// nothing.
		request("102030@users.example");
		Dialog dialog = new Dialog();
		assertEquals(List.of("Jane Doe", "102030", "4711", "jdoe"), principal(login(context(dialog))));
		assertEquals(List.of(), dialog.shown);
		// Released by hand because a second request follows within the same test.
		ContextProvider.releaseContextHolder();

		request("999999@users.example");
		// An unknown uniqueID falls back to the prompt, where the wrong password fails; exactly
		// one text is expected to be shown.
		Dialog unknown = new Dialog("jdoe", "wrong");
		assertThrows(LoginException.class, () -> login(context(unknown)));
		assertEquals(1, unknown.shown.size());
	}
}
