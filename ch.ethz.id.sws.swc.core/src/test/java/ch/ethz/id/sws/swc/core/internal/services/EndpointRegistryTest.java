/*
 * Checks the two phases of EndpointRegistry with a proxy Application that records each
 * addServiceHandler call by id and ignores all other calls. End points added before init are held
 * back. init then registers them together with its own end point, and later adds register at once.
 * INSTANCE is a shared singleton, so its state carries over to any other test that uses it.
 */
package ch.ethz.id.sws.swc.core.internal.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.ethz.id.sws.swc.services.IEndPoint;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.rap.rwt.application.Application;
import org.eclipse.rap.rwt.service.ServiceHandler;
import org.junit.jupiter.api.Test;

/** J13, W8: end points become service handlers of the application, those known before its start included. */
class EndpointRegistryTest {

	private static IEndPoint endPoint(String id, ServiceHandler handler) {
		return new IEndPoint() {
			@Override
			public String getId() {
				return id;
			}

			@Override
			public ServiceHandler getEndpointHandler() {
				return handler;
			}
		};
	}

	@Test
	void bufferedEndPointsJoinAtInitUnlessOneGivenThereHasTheirIdLaterOnesJoinAtOnce() {
		Map<String, ServiceHandler> handlers = new LinkedHashMap<>();
		Application application = (Application) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Application.class }, (proxy, method, args) -> {
					if (method.getName().equals("addServiceHandler")) {
						handlers.put((String) args[0], (ServiceHandler) args[1]);
					}
					return null;
				});
		ServiceHandler buffered = (request, response) -> { };
		ServiceHandler health = (request, response) -> { };
		ServiceHandler other = (request, response) -> { };
		ServiceHandler late = (request, response) -> { };

		EndpointRegistry.INSTANCE.add(endPoint("health", buffered));
		EndpointRegistry.INSTANCE.add(endPoint("other", other));
		assertEquals(Map.of(), handlers);

		// Because put replaces an earlier entry, this checks that the handler from init is the
		// last one recorded under health, not the buffered one.
		EndpointRegistry.INSTANCE.init(application, endPoint("health", health));
		assertEquals(Map.of("health", health, "other", other), handlers);

		EndpointRegistry.INSTANCE.add(endPoint("late", late));
		assertEquals(Map.of("health", health, "other", other, "late", late), handlers);
	}
}
