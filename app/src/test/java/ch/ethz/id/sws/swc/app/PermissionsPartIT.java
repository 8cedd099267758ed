/*
 * Tests the permission matrix by geometry: a cell is where a permission's row label meets a
 * group's column header. The cell's rectangle is used both to click its centre and to read the
 * images drawn inside it. permissions logs jdoe in and opens the part, which counts as ready once
 * the MAP row is shown. export triggers an export, reads the file path from the message and closes
 * that message.
 */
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
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Rectangle;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;

/**
 * A1..A6: the Permissions part of ch.ethz.id.sws.swc.uiadmin, seen by jdoe, whom app/config names for the SU group. Among its rows
 * the permission of the test bundle (see usecase.Activator), among its columns that bundle's group "Testers".
 */
class PermissionsPartIT {

	/**
	 * Row labels as the matrix shows them: bundle name, slash, permission. MAP belongs to the
	 * admin bundle, VIEW to the test bundle.
	 */
	private static final String MAP = "ch.ethz.id.sws.swc.uiadmin/swc_map_permissions";
	private static final String VIEW = "ch.ethz.id.sws.swc.app.usecase/view";

	@Test
	void matrixHasARowForEachDeclaredPermissionAndAColumnForSuAndEachGroup() throws Exception {
		try (RapBrowser browser = permissions()) {
			List<String> rows = texts(browser, "//div[starts-with(text(), 'ch.ethz.id.sws.swc.')]");
			assertTrue(rows.containsAll(List.of(MAP, VIEW)), rows.toString());
			// This goes from the Permission header up two levels and takes the header cells beside
			// it. texts keeps document order, so the first two are Permission and SU.
			List<String> columns = texts(browser, "//div[text()='Permission']/../../div/div");
			assertEquals(List.of("Permission", "SU"), columns.subList(0, 2));
			assertTrue(columns.contains("Testers"), columns.toString());
		}
	}

	@Test
	void tickingACellMapsTheGroupUntickingRemovesItAndExportWritesTheMappingWhereItSays() throws Exception {
		try (RapBrowser browser = permissions()) {
			// A cell has no text, so its state is compared through the background-image URLs drawn
			// in it.
			String unticked = image(browser, VIEW, "Testers");
			click(browser, VIEW, "Testers");
			// The first click ticks the cell, which relies on Testers not yet being mapped to
			// VIEW; the export then maps VIEW to exactly ["Testers"].
			assertTrue(Files.readString(export(browser)).contains("\"" + VIEW + "\":[\"Testers\"]"));
			String ticked = image(browser, VIEW, "Testers");
			assertFalse(ticked.equals(unticked), ticked);

			// The second click unticks, so the mapping becomes an empty array and the cell shows
			// the unticked images again.
			click(browser, VIEW, "Testers");
			assertTrue(Files.readString(export(browser)).contains("\"" + VIEW + "\":[]"));
			assertEquals(unticked, image(browser, VIEW, "Testers"));
		}
	}

	@Test
	void environmentDialogShowsTheJavaAndOperatingSystemValues() throws Exception {
		try (RapBrowser browser = permissions()) {
			browser.click("Environment").waitFor("Java version").waitFor("Operating system");
			List<String> values = browser.driver().findElements(By.tagName("input")).stream()
					.map(input -> input.getAttribute("value")).collect(Collectors.toList());
			assertTrue(values.contains(System.getProperty("os.name")), values.toString());
			// For a specification version of 17, a shown value such as 17.0.2 matches.
			assertTrue(values.stream().anyMatch(v -> v.startsWith(System.getProperty("java.specification.version") + ".")),
					values.toString());
		}
	}

	@Test
	void onlyThePeopleNamedForSuMayMapPermissions() throws Exception {
		try (RapBrowser browser = new RapBrowser(WebApp.get().url("/app"))) {
			// Waiting for Test part ensures the main window is drawn, so the missing Permissions
			// entry is not just a menu that has not rendered yet.
			browser.login("mmuster", "mmuster-secret").waitFor("Test part");
			assertFalse(browser.showsNow("Permissions"), browser.text());
		}
		// This succeeds only if jdoe still reaches the part; otherwise waitFor times out.
		permissions().close();
	}

	/** jdoe logged in, on the Permissions part. */
	private static RapBrowser permissions() throws Exception {
		RapBrowser browser = new RapBrowser(WebApp.get().url("/app"));
		return browser.login("jdoe", "jdoe-secret").click("Permissions").waitFor(MAP);
	}

	/** Clicks the cell of a permission's row in a group's column. */
	private static void click(RapBrowser browser, String permission, String group) {
		Rectangle cell = cell(browser, permission, group);
		// The click goes to the cell's centre, for example x 300 and width 80 give 340.
		new Actions(browser.driver()).moveToLocation(cell.getX() + cell.getWidth() / 2, cell.getY() + cell.getHeight() / 2)
				.click().perform();
	}

	/** The images (their resources' URLs) that the cell of a permission's row in a group's column shows. */
	private static String image(RapBrowser browser, String permission, String group) {
		Rectangle cell = cell(browser, permission, group);
		// arguments 0 to 3 are the cell's left, right, top and bottom. An image div counts if its
		// centre lies inside them, and the result is "" when none does.
		return (String) ((JavascriptExecutor) browser.driver()).executeScript("return [...document.querySelectorAll("
				+ "'div[style*=\"rwt-resources/generated/\"]')].filter(e => { const r = e.getBoundingClientRect(), "
				+ "x = (r.left + r.right) / 2, y = (r.top + r.bottom) / 2; return arguments[0] <= x && x <= arguments[1] "
				+ "&& arguments[2] <= y && y <= arguments[3] }).map(e => e.style.backgroundImage).join()", cell.getX(),
				cell.getX() + cell.getWidth(), cell.getY(), cell.getY() + cell.getHeight());
	}

	/** The cell of a permission's row in a group's column. */
	private static Rectangle cell(RapBrowser browser, String permission, String group) {
		// Waiting first ensures both labels are laid out before their rectangles are measured.
		browser.waitFor(permission).waitFor(group);
		Rectangle row = shown(browser, "//div[text()='" + permission + "']").getRect();
		Rectangle column = shown(browser, "//div[text()='" + group + "']").getRect();
		// Selenium's Rectangle takes x, y, height, width in that order. Column x 300 and width 80
		// with row y 500 and height 24 give a cell at (300, 500) that is 80 wide and 24 high.
		return new Rectangle(column.getX(), row.getY(), row.getHeight(), column.getWidth());
	}

	/** Exports and closes the message; the file that the message names. */
	private static Path export(RapBrowser browser) {
		browser.click("Export").waitFor("Export done");
		// The captured path ends at the first whitespace.
		Matcher file = Pattern.compile("The permissions were exported to:\\s*(\\S+)").matcher(browser.text());
		assertTrue(file.find(), browser.text());
		// Closing the message lets later clicks reach the matrix again.
		browser.click("OK");
		return Path.of(file.group(1));
	}

	private static WebElement shown(RapBrowser browser, String xpath) {
		// The first displayed match is taken; orElseThrow throws NoSuchElementException when none
		// is shown.
		return browser.driver().findElements(By.xpath(xpath)).stream().filter(WebElement::isDisplayed).findFirst()
				.orElseThrow();
	}

	private static List<String> texts(RapBrowser browser, String xpath) {
		// Empty texts are dropped, so blank header or layout divs do not shift the column order.
		return browser.driver().findElements(By.xpath(xpath)).stream().filter(WebElement::isDisplayed)
				.map(WebElement::getText).filter(text -> !text.isEmpty()).collect(Collectors.toList());
	}
}
