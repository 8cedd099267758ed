package ch.ethz.id.sws.swc.app;

import static ch.ethz.id.sws.swc.app.RapBrowser.await;
import static ch.ethz.id.sws.swc.app.RapBrowser.replace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;

/**
 * U1..U8 and P1 in the browser, logged in as jdoe, whom the seed user store (app/files/initusers) makes an
 * administrator. Each test first puts the users it works on into the store of the running application.
 */
class UsersIT {

	private static final String SETTINGS = "config/ch.ethz.id.sws.swc.users.scr.ConfigHandler.cfg";

	private RapBrowser browser;

	@BeforeEach
	void login() throws Exception {
		browser = usersPart();
	}

	@AfterEach
	void quit() {
		browser.close();
	}

	/** A new session of jdoe with the users part in front (the store is read when it opens). */
	private static RapBrowser usersPart() throws Exception {
		RapBrowser session = new RapBrowser(WebApp.get().url("/app"));
		session.login("jdoe", "jdoe-secret").waitFor("Logout");
		// the part's tab lies below the menu Users
		session.shown("Users").max(Comparator.comparingInt(tab -> tab.getLocation().getY())).get().click();
		session.waitFor("Users and roles").waitFor("jdoe");
		return session;
	}

	/** Opens the menu Users (above the part's tab of the same name) and chooses New user. */
	private void newUser() {
		browser.waitFor("Users");
		browser.shown("Users").min(Comparator.comparingInt(menu -> menu.getLocation().getY())).get().click();
		browser.click("New user");
	}

	private void reopen() throws Exception {
		browser.close();
		browser = usersPart();
	}

	@Test
	void usersPartListsTheStoreWithTheRoles() throws Exception {
		store("u1", "u1, \"Ulla Eins\", ulla@users.example, User");
		reopen();
		// jdoe sees the part through the Admin group, which her login gave her from the store (U7)
		assertTrue(browser.text().contains("jdoe\nJane Doe\njane.doe@users.example\nAdministrator"), browser.text());
		assertTrue(browser.text().contains("u1\nUlla Eins\nulla@users.example\nUser"), browser.text());
	}

	@Test
	void cellEditsAreSavedAndARoleChangeMovesThePersonBetweenTheGroups() throws Exception {
		store("u2", "u2, \"Uwe Zwei\", uwe@users.example, User");
		reopen();
		edit("u2", "Uwe Zwei", "Uwe Zweiter");
		edit("u2", "uwe@users.example", "uwe.zwei@users.example");
		editor("u2", "User").sendKeys(Keys.ARROW_DOWN, Keys.ENTER);
		await(() -> store("u2").equals("u2, \"Uwe Zweiter\", uwe.zwei@users.example, Admin"));
		await(() -> WebApp.get().groupsOf("u2").equals(List.of("Admin")));

		editor("u2", "Administrator").sendKeys(Keys.ARROW_UP, Keys.ENTER);
		await(() -> store("u2").endsWith(", User"));
		await(() -> WebApp.get().groupsOf("u2").equals(List.of("User")));
	}

	@Test
	void theEditDialogSaves() throws Exception {
		store("u3", "u3, \"Uta Drei\", uta@users.example, User");
		reopen();
		new Actions(driver()).doubleClick(cell("u3", "u3")).perform();
		// the language switch, then the fields user name (fixed for a stored user), name, mail, role
		await(() -> browser.fields().size() == 5);
		List<WebElement> fields = browser.fields();
		replace(fields.get(2), "Uta Dritte");
		replace(fields.get(3), "uta.drei@users.example");
		browser.click("OK").waitFor("Uta Dritte");
		assertEquals("u3, \"Uta Dritte\", uta.drei@users.example, User", store("u3"));
	}

	@Test
	void deleteAsksAndRemoves() throws Exception {
		store("u4", "u4, \"Udo Vier\", udo@users.example, User");
		reopen();
		browser.click("u4");
		new Actions(driver()).sendKeys(Keys.DELETE).perform();
		browser.waitFor("Do you really want to delete the user u4?").click("Cancel");
		assertEquals("u4, \"Udo Vier\", udo@users.example, User", store("u4"));

		new Actions(driver()).contextClick(cell("u4", "u4")).perform();
		browser.click("Delete (Delete)").click("OK");
		await(() -> !browser.showsNow("Udo Vier"));
		assertEquals("", store("u4"));
	}

	@Test
	void theMenuCreatesAUserThroughThePeopleLookupOrWithTheLookupOffThroughTheDialog() throws Exception {
		store("amustermann", null);
		newUser();
		browser.waitFor("Find a person");
		// the language switch, then the fields user name, name, first name
		replace(browser.fields().get(1), "am");
		browser.click("Search");
		// the title area shows its message in a read-only text field
		await(() -> driver().findElements(By.tagName("textarea")).stream()
				.anyMatch(area -> area.getDomProperty("value").contains("Please enter at least 3 letters of the user name.")));
		replace(browser.fields().get(1), "amu");
		browser.click("Search").waitFor("anna.mustermann@users.example").click("OK");
		browser.waitFor("The user Anna Mustermann [anna.mustermann@users.example / amustermann] has been added.").click("OK");
		browser.waitFor("amustermann");
		assertEquals("amustermann, \"Anna Mustermann\", anna.mustermann@users.example, User", store("amustermann"));

		String settings = Files.readString(Path.of(SETTINGS));
		Files.writeString(Path.of(SETTINGS), settings.replace("getPeopleLookup=true", "getPeopleLookup=false"));
		try {
			// the settings reach the program within seconds
			await(() -> {
				newUser();
				browser.waitFor("OK");
				if (browser.showsNow("Find a person")) {
					browser.click("Cancel");
					return false;
				}
				return true;
			});
			List<WebElement> fields = browser.fields();
			replace(fields.get(1), "u5");
			replace(fields.get(2), "Uli Fuenf");
			replace(fields.get(3), "uli@users.example");
			replace(fields.get(4), "Administrator");
			browser.click("OK").waitFor("Uli Fuenf");
			assertEquals("u5, \"Uli Fuenf\", uli@users.example, Admin", store("u5"));
		} finally {
			Files.writeString(Path.of(SETTINGS), settings);
		}
	}

	@Test
	void droppingAUserOnTheUserNameAsksThenActsAsThatUser() throws Exception {
		browser.click("Impersonation");
		WebElement max = cell("Max Muster (max.muster@users.example)", "Max Muster (max.muster@users.example)");
		WebElement userName = browser.shown("Jane Doe").findFirst().get();
		new Actions(driver()).clickAndHold(max).moveByOffset(5, 5).moveToElement(userName).release().perform();
		browser.waitFor("Do you want to act as deputy of Max Muster?").click("OK");
		browser.waitFor("Deputy of Max Muster");
		assertFalse(browser.showsNow("Users and roles"), browser.text());
		assertFalse(browser.showsNow("Jane Doe"), browser.text());
	}

	// --- the store and the groups of the running application, in its working directory

	/** The line of the user in the store ("" if none). */
	private static String store(String user) throws Exception {
		try (Stream<String> lines = Files.lines(WebApp.get().workDir().resolve("userStore/users.csv"))) {
			return lines.filter(line -> line.startsWith(user + ",")).findFirst().orElse("");
		}
	}

	/** Puts the line of the user into the store in place of the one it has (null: removes it). */
	private static void store(String user, String line) throws Exception {
		Path file = WebApp.get().workDir().resolve("userStore/users.csv");
		List<String> lines = Files.readAllLines(file).stream().filter(l -> !l.startsWith(user + ","))
				.collect(Collectors.toList());
		if (line != null) {
			lines.add(line);
		}
		Files.write(file, lines);
	}

	// --- the browser

	private WebDriver driver() {
		return browser.driver();
	}

	/** The table cell showing the text in the row of the user. */
	private WebElement cell(String user, String text) throws Exception {
		browser.waitFor(user);
		int y = browser.shown(user).findFirst().get().getLocation().getY();
		return browser.shown(text).filter(cell -> cell.getLocation().getY() == y).findFirst().get();
	}

	/** Clicks the cell of the user's row; the cell editor that opens over it. */
	private WebElement editor(String user, String text) throws Exception {
		WebElement cell = cell(user, text);
		int y = cell.getLocation().getY();
		cell.click();
		List<WebElement> editor = new ArrayList<>();
		await(() -> {
			editor.clear();
			browser.fields().stream().filter(field -> Math.abs(field.getLocation().getY() - y) < 10).forEach(editor::add);
			return !editor.isEmpty() && editor.get(0).equals(driver().switchTo().activeElement())
					&& text.equals(editor.get(0).getDomProperty("value"));
		});
		return editor.get(0);
	}

	private void edit(String user, String text, String value) throws Exception {
		editor(user, text).sendKeys(Keys.chord(Keys.CONTROL, "a"), Keys.DELETE, value, Keys.ENTER);
		await(() -> browser.showsNow(value));
	}

}
