package ch.ethz.id.sws.swc.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** W2: log in with user name and password against LDAP (the project's slapd, see servers/ldap). */
class LoginIT {

	@Test
	void wrongPasswordShowsErrorAndAsksAgainRightOneOpensMainWindowAfterLoginActionsRun() throws Exception {
		WebApp app = WebApp.get();
		long before = afterLoginActionsOfJdoe(app);
		try (RapBrowser browser = new RapBrowser(app.url("/app"))) {
			browser.login("jdoe", "wrong").waitFor("Invalid user name or password.");
			assertEquals(before, afterLoginActionsOfJdoe(app));

			browser.login("jdoe", "jdoe-secret").waitFor("Jane Doe").waitFor("Logout");
			assertFalse(browser.showsNow("User name"));
		}
		assertEquals(before + 1, afterLoginActionsOfJdoe(app));
	}

	/** How often the after-login action of the test bundle ran for jdoe (its end point lists each run's user). */
	private static long afterLoginActionsOfJdoe(WebApp app) throws Exception {
		return app.get("/app?servicehandler=usecase").body().lines().filter("jdoe"::equals).count();
	}
}
