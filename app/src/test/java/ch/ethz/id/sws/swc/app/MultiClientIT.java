package ch.ethz.id.sws.swc.app;

import static ch.ethz.id.sws.swc.app.RapBrowser.await;
import static ch.ethz.id.sws.swc.app.RapBrowser.replace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.Rectangle;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;

/**
 * U9..U11 and the after-login mapping with a multi-client user manager handed in by a bundle of its own: the test
 * bundle's MultiClientUsers (users jdoe in ClientA, mmuster in none; ClientA with the role Admin), active while its
 * configuration file exists, with the users settings on several clients per user and the people lookup off.
 */
class MultiClientIT {

	private static final Path SETTINGS = Path.of("config/ch.ethz.id.sws.swc.users.scr.ConfigHandler.cfg");
	private static final Path MANAGER = Path.of("config/ch.ethz.id.sws.swc.app.usecase.MultiClientUsers.cfg");
	private static String settings;

	private RapBrowser browser;

	@BeforeAll
	static void handInTheManager() throws Exception {
		settings = Files.readString(SETTINGS);
		Files.writeString(SETTINGS, settings.replace("isMultiClient=false", "isMultiClient=true")
				.replace("getPeopleLookup=true", "getPeopleLookup=false"));
		Files.writeString(MANAGER, "# the multi-client user manager of the test bundle (MultiClientIT)\n");
	}

	@AfterAll
	static void takeItBack() throws Exception {
		Files.deleteIfExists(MANAGER);
		Files.writeString(SETTINGS, settings);
	}

	/** A session of jdoe with the users part in front; the settings reach the program within seconds. */
	@BeforeEach
	void login() throws Exception {
		await(() -> {
			if (browser != null) {
				browser.close();
			}
			browser = new RapBrowser(WebApp.get().url("/app"));
			browser.login("jdoe", "jdoe-secret").waitFor("Logout");
			browser.shown("Users").max(Comparator.comparingInt(tab -> tab.getLocation().getY())).get().click();
			browser.waitFor("jdoe");
			return browser.showsNow("Users and clients");
		});
	}

	@AfterEach
	void quit() {
		browser.close();
	}

	@Test
	void aTickMapsTheUserToTheClientAndSavesAndTheHeaderSorts() throws Exception {
		browser.click("Users and clients");
		assertTrue(browser.text().contains("jdoe\nJane Doe\njane.doe@users.example"), browser.text());
		tick("mmuster", "ClientB");
		await(() -> saved("user mmuster").equals("user mmuster;Max Muster;max.muster@users.example;ClientB"));
		// first click ascending, second descending
		browser.click("User name").click("User name");
		await(() -> y("mmuster") < y("jdoe"));
	}

	@Test
	void aTickMapsTheRoleToTheClientAndSaves() throws Exception {
		browser.click("Clients and roles").waitFor("Administrator");
		tick("ClientB", "User");
		await(() -> saved("client ClientB").equals("client ClientB;User"));
	}

	@Test
	void newUserOpensTheDialogWithTheManagersFieldsAndSaves() throws Exception {
		browser.shown("Users").min(Comparator.comparingInt(menu -> menu.getLocation().getY())).get().click();
		browser.click("New user");
		// the language switch, then user name, name and the read-only mail of the manager's column specs
		await(() -> browser.fields().size() == 4);
		replace(browser.fields().get(1), "u11");
		replace(browser.fields().get(2), "Ulf Elf");
		browser.click("OK").waitFor("Ulf Elf");
		assertEquals("user u11;Ulf Elf;;", saved("user u11"));
	}

	@Test
	void theLoginMapsTheUserToItsClientsAndTheClientsToTheirRoles() throws Exception {
		WebApp app = WebApp.get();
		await(() -> app.groupsOf("jdoe").contains("ClientA") && app.groupsOf("ClientA").equals(List.of("Admin")));
	}

	/** The line of the manager's saved state that starts with the text and a ';' ("" if none). */
	private static String saved(String start) throws Exception {
		Path file = WebApp.get().workDir().resolve("multiclient.txt");
		return Files.exists(file) ? Files.readAllLines(file).stream().filter(line -> line.startsWith(start + ";"))
				.findFirst().orElse("") : "";
	}

	/** Clicks the check cell in the row that shows the text and below the column header. */
	private void tick(String row, String column) {
		browser.waitFor(row).waitFor(column);
		Rectangle cell = browser.shown(row).findFirst().get().getRect();
		WebElement header = browser.shown(column).filter(h -> h.getLocation().getY() < cell.getY())
				.max(Comparator.comparingInt(h -> h.getLocation().getY())).get();
		Rectangle top = header.getRect();
		new Actions(browser.driver()).moveToElement(header, 0, cell.getY() + cell.getHeight() / 2
				- (top.getY() + top.getHeight() / 2)).click().perform();
	}

	private int y(String text) {
		return browser.shown(text).findFirst().get().getLocation().getY();
	}
}
