package ch.ethz.id.sws.swc.app;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.ServerSocket;
import java.net.URI;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.shibboleth.ShibbolethProxy;

/**
 * W3: log in through the Shibboleth stand-in's identity header uniqueID (nPID@domain). Without the header the
 * login dialog comes as in LoginIT.
 */
class ShibbolethLoginIT {

	@Test
	void knownUniqueIdLandsInMainWindowWithoutDialogUnknownOneGetsTheLoginDialog() throws Exception {
		try (RapBrowser browser = throughStandIn("102030@users.example")) {
			browser.waitFor("Jane Doe").waitFor("Logout");
			assertFalse(browser.showsNow("User name"));
			browser.click("Help").waitFor("About");
		}
		try (RapBrowser browser = throughStandIn("999999@users.example")) {
			browser.waitFor("User name");
			assertFalse(browser.showsNow("Logout"));
		}
	}

	/** A browser on /app through the stand-in, which sets the header to the given value; the stand-in stops with it. */
	private static RapBrowser throughStandIn(String uniqueId) throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		HttpServer proxy = ShibbolethProxy.start(port, URI.create(WebApp.get().url("/")), uniqueId);
		return new RapBrowser("http://localhost:" + port + "/app") {
			@Override
			public void close() {
				super.close();
				proxy.stop(0);
			}
		};
	}
}
