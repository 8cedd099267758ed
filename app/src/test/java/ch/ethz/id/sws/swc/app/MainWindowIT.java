/*
 * Checks the main window of a logged-in session through RapBrowser. Each test opens its own
 * browser, which try-with-resources closes. loggedIn brings a test straight into the main window,
 * so most tests only assert what the window shows or does after clicks.
 */
package ch.ethz.id.sws.swc.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.JavascriptExecutor;

/**
 * W4..W7: the main window after the login of jdoe, who may see the part of the test bundle (see usecase.Activator);
 * the language switch, the logout and the About dialog in it.
 */
class MainWindowIT {

	@Test
	void mainWindowShowsHeaderMenuBarToolBarFooterAndThePartTheUserMaySee() throws Exception {
		try (RapBrowser browser = loggedIn("jdoe")) {
			// (?s) lets . span line breaks, and \s+ lets the title and the [Development] mark be
			// split by any whitespace, a newline included.
			assertTrue(browser.text().matches("(?s).*SWC\\s+\\[Development\\].*"), browser.text());
			browser.waitFor("Test case").waitFor("Help");
			// a nested menu is a cascade in its menu, no button of the menu bar
			assertFalse(browser.showsNow("More"));
			// The script is true if any generated-resource image div is exactly 200 pixels wide.
			assertEquals(Boolean.TRUE, ((JavascriptExecutor) browser.driver()).executeScript("return [...document.querySelectorAll"
					+ "('div[style*=\"rwt-resources/generated/\"]')].some(logo => logo.offsetWidth == 200)"));
			browser.waitFor("Jane Doe").waitFor("Logout");
			// The first visible text input is the language switch, which shows the current
			// language.
			assertEquals("en", browser.input("input[type='text']").getAttribute("value"));
			browser.waitFor("© ETH Zurich").waitFor("Test part");
			assertTrue(browser.text().matches("(?s).*Version: [0-9].*"));
			// "More" only appears after Test case is opened, which is the other half of the check
			// at the earlier assertFalse.
			browser.click("Test case").waitFor("Hello").waitFor("More");
		}
	}

	@Test
	void userWithoutVisiblePartIsToldSoAndLoggedOut() throws Exception {
		// loggedIn is not used here because it waits for Logout, which this user never reaches.
		try (RapBrowser browser = new RapBrowser(WebApp.get().url("/app"))) {
			browser.login("amustermann", "amustermann-secret")
					.waitFor("You are not authorized to use this application. You will be logged out.").click("OK")
					.waitFor("User name");
			assertFalse(browser.showsNow("Logout"));
		}
	}

	@Test
	void languageSwitchRelabels() throws Exception {
		try (RapBrowser browser = loggedIn("jdoe")) {
			// Clicking the switch opens its choices, from which "de" is then picked.
			browser.input("input[type='text']").click();
			browser.click("de").waitFor("Abmelden").waitFor("Hilfe").waitFor("© ETH Zürich");
			browser.click("Hilfe").waitFor("Info");
		}
	}

	@Test
	void logoutReturnsToTheLogin() throws Exception {
		try (RapBrowser browser = loggedIn("jdoe")) {
			browser.click("Logout").waitFor("User name");
			assertFalse(browser.showsNow("Logout"));
		}
	}

	@Test
	void aboutShowsTitleVersionAndApplicationBundle() throws Exception {
		try (RapBrowser browser = loggedIn("jdoe")) {
			browser.click("Help").click("About");
			String body = browser.waitFor("Details >>").text();
			// This expects the title, then a version in parentheses starting with a digit, then a
			// newline, then the application bundle's name followed by " [".
			assertTrue(body.matches("(?s).*SWC \\([0-9][^)]*\\)\nApplication ch\\.ethz\\.id\\.sws\\.swc\\.app \\[.*"), body);
		}
	}

	private static RapBrowser loggedIn(String user) throws Exception {
		RapBrowser browser = new RapBrowser(WebApp.get().url("/app"));
		// The password is derived from the user name, for example jdoe gives jdoe-secret.
		browser.login(user, user + "-secret").waitFor("Logout");
		return browser;
	}
}
