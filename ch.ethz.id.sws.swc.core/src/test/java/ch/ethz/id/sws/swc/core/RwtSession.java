/*
 * Fakes a RAP UI session on the current thread whose HTTP session may carry a user principal, by
 * setting a ServiceContext through ContextProvider. The HTTP session is a proxy that answers
 * getAttribute from a private map. login stores its principal there under eth-user-principal, and
 * anonymous stores nothing.
 */
package ch.ethz.id.sws.swc.core;

import ch.ethz.id.sws.swc.services.IMultiClientItem;
import ch.ethz.id.sws.swc.services.util.IEthUserPrincipal;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpSession;

import org.eclipse.rap.rwt.internal.service.ContextProvider;
import org.eclipse.rap.rwt.internal.service.ServiceContext;
import org.eclipse.rap.rwt.service.UISession;

/** Test helper: a RAP UI session on the test thread whose HTTP session holds the logged-in user. */
@SuppressWarnings("restriction")
final class RwtSession {

	private RwtSession() {
	}

	static void login(String userName) {
		start(new IEthUserPrincipal() {
			@Override
			public String getName() {
				return userName;
			}

			@Override
			public String getUserName() {
				return userName;
			}

			@Override
			public String getNpid() {
				return "";
			}

			@Override
			public String getPersid() {
				return "";
			}

			@Override
			public boolean isDeputy() {
				return false;
			}

			@Override
			public Optional<IMultiClientItem> getClient() {
				return Optional.empty();
			}
		});
	}

	static void anonymous() {
		start(null);
	}

	static void end() {
		if (ContextProvider.hasContext()) {
			ContextProvider.disposeContext();
		}
	}

	private static void start(IEthUserPrincipal principal) {
		// Disposes any context left on the thread first, so a second login replaces the first
		// instead of meeting an existing context.
		end();
		Map<String, Object> attributes = new HashMap<>();
		if (principal != null) {
			attributes.put("eth-user-principal", principal);
		}
		HttpSession httpSession = (HttpSession) Proxy.newProxyInstance(RwtSession.class.getClassLoader(),
				new Class<?>[] { HttpSession.class }, (proxy, method, args) -> {
					if ("getAttribute".equals(method.getName())) {
						return attributes.get(args[0]);
					}
					return null;
				});
		UISession uiSession = (UISession) Proxy.newProxyInstance(RwtSession.class.getClassLoader(),
				new Class<?>[] { UISession.class }, (proxy, method, args) -> {
					if ("getHttpSession".equals(method.getName())) {
						return httpSession;
					}
					// Boolean methods answer TRUE, since a proxy that returns null for a primitive
					// boolean throws NullPointerException. All other methods get null.
					return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
				});
		// Request and response are left null; only the UI session is supplied.
		ContextProvider.setContext(new ServiceContext(null, null, uiSession));
	}
}
