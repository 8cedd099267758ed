package ch.ethz.id.sws.swc.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;

/**
 * A1..A6: the Permissions part of 013_uiadmin, seen by jdoe, whom app/config names for the SU group. Among its rows
 * the permission of the test bundle (see usecase.Activator), among its columns that bundle's group "Testers".
 */
class PermissionsPartIT {

	private static final String MAP = "ch.ethz.id.sws.swc.uiadmin/swc_map_permissions";
	private static final String VIEW = "ch.ethz.id.sws.swc.app.usecase/view";

	@Test
	void matrixHasARowForEachDeclaredPermissionAndAColumnForSuAndEachGroup() throws Exception {
		try (RapBrowser browser = permissions()) {
			List<String> rows = texts(browser, "//div[starts-with(text(), 'ch.ethz.id.sws.swc.')]");
			assertTrue(rows.containsAll(List.of(MAP, VIEW)), rows.toString());
			List<String> columns = texts(browser, "//div[text()='Permission']/../../div/div");
			assertEquals(List.of("Permission", "SU"), columns.subList(0, 2));
			assertTrue(columns.contains("Testers"), columns.toString());
		}
	}

	@Test
	void tickingACellMapsTheGroupUntickingRemovesItAndExportWritesTheMappingWhereItSays() throws Exception {
		try (RapBrowser browser = permissions()) {
			click(browser, VIEW, "Testers");
			assertTrue(Files.readString(export(browser)).contains("\"" + VIEW + "\":[\"Testers\"]"));

			click(browser, VIEW, "Testers");
			assertTrue(Files.readString(export(browser)).contains("\"" + VIEW + "\":[]"));
		}
	}

	@Test
	void environmentDialogShowsTheJavaAndOperatingSystemValues() throws Exception {
		try (RapBrowser browser = permissions()) {
			browser.click("Environment").waitFor("Java version").waitFor("Operating system");
			List<String> values = browser.driver().findElements(By.tagName("input")).stream()
					.map(input -> input.getAttribute("value")).collect(Collectors.toList());
			assertTrue(values.contains(System.getProperty("os.name")), values.toString());
			assertTrue(values.stream().anyMatch(v -> v.startsWith(System.getProperty("java.specification.version") + ".")),
					values.toString());
		}
	}

	@Test
	void onlyThePeopleNamedForSuMayMapPermissions() throws Exception {
		try (RapBrowser browser = new RapBrowser(WebApp.get().url("/app"))) {
			browser.login("mmuster", "mmuster-secret").waitFor("Test part");
			assertFalse(browser.showsNow("Permissions"), browser.text());
		}
		permissions().close();
	}

	/** jdoe logged in, on the Permissions part. */
	private static RapBrowser permissions() throws Exception {
		RapBrowser browser = new RapBrowser(WebApp.get().url("/app"));
		return browser.login("jdoe", "jdoe-secret").click("Permissions").waitFor(MAP);
	}

	/** Clicks the cell of a permission's row in a group's column. */
	private static void click(RapBrowser browser, String permission, String group) {
		browser.waitFor(permission).waitFor(group);
		WebElement row = shown(browser, "//div[text()='" + permission + "']");
		WebElement column = shown(browser, "//div[text()='" + group + "']");
		new Actions(browser.driver()).moveToLocation(column.getRect().getX() + column.getRect().getWidth() / 2,
				row.getRect().getY() + row.getRect().getHeight() / 2).click().perform();
	}

	/** Exports and closes the message; the file that the message names. */
	private static Path export(RapBrowser browser) {
		browser.click("Export").waitFor("Export done");
		Matcher file = Pattern.compile("The permissions were exported to:\\s*(\\S+)").matcher(browser.text());
		assertTrue(file.find(), browser.text());
		browser.click("OK");
		return Path.of(file.group(1));
	}

	private static WebElement shown(RapBrowser browser, String xpath) {
		return browser.driver().findElements(By.xpath(xpath)).stream().filter(WebElement::isDisplayed).findFirst()
				.orElseThrow();
	}

	private static List<String> texts(RapBrowser browser, String xpath) {
		return browser.driver().findElements(By.xpath(xpath)).stream().filter(WebElement::isDisplayed)
				.map(WebElement::getText).filter(text -> !text.isEmpty()).collect(Collectors.toList());
	}
}
