package ch.ethz.id.sws.swc.app;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Two people logged in at once: each session's window answers its own person, in any order. */
class TwoSessionsIT {

	@Test
	void twoPeopleLoggedInAtOnceBothWorkAndLogOut() throws Exception {
		try (RapBrowser jdoe = new RapBrowser(WebApp.get().url("/app"));
				RapBrowser max = new RapBrowser(WebApp.get().url("/app"))) {
			jdoe.login("jdoe", "jdoe-secret").click("Permissions").waitFor("Export");
			max.login("mmuster", "mmuster-secret").waitFor("Max Muster").waitFor("Test part");
			jdoe.click("Test part").click("Permissions").waitFor("Export").click("Logout").waitFor("User name");
			max.click("Logout").waitFor("User name");
			assertFalse(WebApp.get().output().contains("Invalid thread access"));
		}
	}
}
