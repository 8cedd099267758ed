/*
 * Tests JsonClient against a real HTTP server that each test starts on a free local port and stops
 * afterwards. The /people handler stores the query string it received in a shared AtomicReference
 * and always returns the same two-person JSON array. The /broken handler returns a valid JSON body
 * under status 503. The tests check the objects mapped from the JSON, the query the client built,
 * and that an error status gives empty lists.
 */
package ch.ethz.id.sws.swc.core.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J24: GET with parameters against a local HTTP server, JSON mapped to objects. */
class JsonClientTest {

	public record Person(String name, int id) {
	}

	private HttpServer server;
	/**
	 * An AtomicReference because the handler runs on a server thread, while the assertions read it
	 * on the test thread.
	 */
	private final AtomicReference<String> query = new AtomicReference<>();
	private String base;

	@BeforeEach
	void start() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/people", exchange -> {
			query.set(exchange.getRequestURI().getQuery());
			byte[] body = "[{\"name\":\"Jane Doe\",\"id\":1},{\"name\":\"Max Muster\",\"id\":2}]"
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.createContext("/broken", exchange -> {
			byte[] body = "[{\"name\":\"not for you\",\"id\":9}]".getBytes(StandardCharsets.UTF_8);
			// The body is valid JSON, so an empty result can only come from the status, not from a
			// parse failure.
			exchange.sendResponseHeaders(503, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// The real port is known only after binding, so the base URL is built from the bound
		// address.
		base = "http://localhost:" + server.getAddress().getPort();
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	@Test
	void getsWithParametersAndMapsTheJson() throws Exception {
		List<Person> people = new JsonClient(base + "/people?active=true").add("name", "Jane Doe").add("limit", "2")
				.setTimeout(5000).getSimple(Person.class);

		assertEquals(List.of(new Person("Jane Doe", 1), new Person("Max Muster", 2)), people);
		// The parameters already in the URL come first, then the added ones in call order;
		// getQuery returns the decoded form, so the space appears as is.
		assertEquals("active=true&name=Jane Doe&limit=2", query.get());

		List<String> names = new JsonClient(base + "/people").getResponse((json, mapper) -> {
			try {
				return mapper.readValue(json, new TypeReference<List<Person>>() {
				}).stream().map(Person::name).toList();
			} catch (Exception e) {
				// readValue throws checked exceptions, which the callback cannot declare, so they
				// are wrapped.
				throw new IllegalStateException(e);
			}
		});
		assertEquals(List.of("Jane Doe", "Max Muster"), names);
	}

	@Test
	void errorStatusGivesAnEmptyList() throws Exception {
		JsonClient client = new JsonClient(base + "/broken").add("name", "Doe");

		assertTrue(client.getSimple(Person.class).isEmpty());
		// The callback would turn any body into a one-element list, so an empty result shows its
		// output is not used on an error status.
		assertTrue(client.getResponse((json, mapper) -> List.of(json)).isEmpty());
	}
}
