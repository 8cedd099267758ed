/*
 * Runs the application's core calls end to end in a headless browser. start() first runs the LDAP
 * start script, then launches app/start on a free port with this module's jar added through
 * SWC_EXTRA_BUNDLES, polls the URL until it answers 200, opens Chromium with downloads sent to a
 * temporary directory, and logs in. Every test then shares the static app, browser and downloads
 * state through one browser session. The helpers chain: click() waits one second, cell() waits for
 * a displayed div carrying the text, and waitFor() polls a condition for up to 30 seconds, saving
 * a screenshot on timeout.
 */
package ch.ethz.id.sws.swc.test.usecase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * C1, W9 and R1 in the browser: the application started by app/start with this test bundle added, the LDAP
 * test person jdoe logged in, and the core's calls made from the test use case's part, menu and Help item.
 */
class CoreCallsIT {

	/**
	 * Base64 content passed as the third element of each dropped file, with type image/png, to
	 * both drop tests.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
	/** Drops files (name, type, Base64 content) from the desktop onto the drop area, as the browser does. */
	private static final String DROP = """
			var box = document.querySelector('canvas').getBoundingClientRect();
			var x = box.left + box.width / 2, y = box.top + box.height / 2;
			var files = new DataTransfer();
			for (const file of arguments[0]) {
				files.items.add(new File([Uint8Array.from(atob(file[2]), c => c.charCodeAt(0))], file[0], {type: file[1]}));
			}
			for (const type of ['dragenter', 'dragover', 'drop']) {
				document.elementFromPoint(x, y).dispatchEvent(new DragEvent(type,
						{bubbles: true, cancelable: true, dataTransfer: files, clientX: x, clientY: y}));
			}""";

	/**
	 * Set once in start() and read by stop() and every test, so all tests act on one running
	 * application and one logged-in browser.
	 */
	private static Process app;
	private static ChromeDriver browser;
	private static Path downloads;

	@BeforeAll
	static void start() throws Exception {
		// the LDAP server of the logins (idempotent)
		if (new ProcessBuilder("../../servers/ldap/start").inheritIO().start().waitFor() != 0) {
			throw new IllegalStateException("servers/ldap/start failed");
		}
		// Binding port 0 lets the system choose a free port; the socket is closed before the
		// application starts so the application can bind it.
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Path work = Files.createTempDirectory("swc-calls");
		// All application output, errors included, goes to app.log in the work directory, which
		// start() prints if startup fails.
		ProcessBuilder start = new ProcessBuilder("bash", "start", String.valueOf(port), work.toString())
				.directory(Path.of("../../app").toFile()).redirectErrorStream(true)
				.redirectOutput(work.resolve("app.log").toFile());
		start.environment().put("SWC_EXTRA_BUNDLES", jar().toAbsolutePath().toString());
		app = start.start();
		String url = "http://localhost:" + port + "/app";
		HttpClient http = HttpClient.newHttpClient();
		// Polling every 500 ms against a 180 second deadline allows about 360 attempts.
		long deadline = System.nanoTime() + Duration.ofSeconds(180).toNanos();
		while (status(http, url) != 200) {
			if (!app.isAlive() || System.nanoTime() > deadline) {
				// A process that has exited will never answer, so the loop stops at once instead
				// of waiting out the deadline.
				throw new IllegalStateException("the application did not start:\n" + Files.readString(work.resolve("app.log")));
			}
			Thread.sleep(500);
		}

		downloads = Files.createTempDirectory("downloads");
		ChromeOptions options = new ChromeOptions();
		options.setBinary("/usr/bin/chromium");
		options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--window-size=1280,900",
				"--user-data-dir=" + Files.createTempDirectory("chromium"));
		browser = new ChromeDriver(new ChromeDriverService.Builder()
				.usingDriverExecutable(Path.of("/usr/bin/chromedriver").toFile()).usingAnyFreePort().build(), options);
		// Downloads go into the temporary directory without a prompt, which lets the CSV test read
		// the saved file.
		browser.executeCdpCommand("Browser.setDownloadBehavior",
				Map.of("behavior", "allow", "downloadPath", downloads.toString()));
		browser.get(url);
		waitFor(() -> !browser.findElements(By.cssSelector("input[type=password]")).isEmpty());
		browser.findElement(By.cssSelector("input[type=text]")).sendKeys("jdoe");
		browser.findElement(By.cssSelector("input[type=password]")).sendKeys("jdoe-secret");
		click("OK");
		// The login counts as done once the part shows its table data.
		waitFor(() -> page().contains("Alice Keller"));
		// the part is complete once the rich text editor (loaded last) shows its text
		waitFor(() -> !browser.findElements(By.cssSelector("iframe.cke_wysiwyg_frame")).isEmpty());
		// Gives the application a second to finish answering before the first test clicks.
		settle();
	}

	@AfterAll
	static void stop() {
		// Both checks skip resources that start() never created because it failed early.
		if (browser != null) {
			browser.quit();
		}
		if (app != null) {
			// Descendants are destroyed before the bash process, so the processes the start script
			// spawned end as well.
			app.descendants().forEach(ProcessHandle::destroy);
			app.destroy();
		}
	}

	@Test
	void helpItemRunsFromTheHelpMenu() {
		click("Help");
		click("Core calls");
		waitFor(() -> page().contains("Help of the test use case."));
		click("OK");
	}

	@Test
	void errorDialogShowsItsErrorId() {
		click("Calls");
		click("Report an error");
		waitFor(() -> page().contains("An unexpected error occurred."));
		// Reads input values through script because the page text does not include them, then
		// checks for an id of 36 hex digits and dashes.
		assertTrue(String.valueOf(script("return [...document.querySelectorAll('input')].map(i => i.value)"
				+ ".find(v => v.startsWith('Error id: '))")).matches("Error id: [0-9a-f-]{36}"));
		click("OK");
	}

	@Test
	void jsonServiceIsAskedThroughTheRetryingRunner() {
		click("JSON");
		// Waits for the health output, then checks that it carries both the OK status and the
		// processor count.
		waitFor(() -> page().contains("health [{"));
		assertTrue(page().contains("=OK, Available processors (cores)="), page());
	}

	@Test
	void tableEditsReachTheCsvDownload() throws Exception {
		click("Alice Keller");
		// The visible input showing the row's name is the cell editor; the offsetParent check
		// skips hidden inputs.
		WebElement name = (WebElement) waitFor(() -> script(
				"return [...document.querySelectorAll('input')].find(i => i.value === 'Alice Keller' && i.offsetParent)"));
		name.sendKeys(Keys.chord(Keys.CONTROL, "a"), "Alice Roe", Keys.ENTER);
		waitFor(() -> page().contains("saved Alice Roe true 2024-01-31 Admin"));
		WebElement date = cell("2024-01-31");
		settle();
		// Clicks 70 pixels left of the date cell, and the next wait expects the second saved value
		// to change from true to false.
		new Actions(browser).moveToElement(date, -70, 0).click().perform();
		waitFor(() -> page().contains("saved Alice Roe false 2024-01-31 Admin"));
		click("2024-01-31");
		// Waits until the focused element belongs to the date widget, so the arrow key reaches it.
		waitFor(() -> "rwt.widgets.DateTimeDate".equals(script("var e = document.activeElement; return e.rwtWidget && e.rwtWidget.classname")));
		// Arrow up changes the date and Enter commits it; the pause gives the widget time between
		// the two keys.
		new Actions(browser).sendKeys(Keys.ARROW_UP).pause(300).sendKeys(Keys.ENTER).perform();
		waitFor(() -> page().contains("saved Alice Roe false 2024-02-29 Admin"));
		click("User");
		// The User cell opens an input; arrow down and Enter pick another entry, and the saved
		// line then shows a different row.
		waitFor(() -> "INPUT".equals(script("return document.activeElement.tagName")));
		new Actions(browser).sendKeys(Keys.ARROW_DOWN).pause(300).sendKeys(Keys.ENTER).perform();
		waitFor(() -> page().contains("saved Bob Meier false 2024-06-01 Admin"));
		click("CSV");

		Path csv = downloads.resolve("rows.csv");
		waitFor(() -> Files.exists(csv));
		// The expected file has a semicolon-separated header, quoted text values and unquoted
		// dates, and no final newline.
		assertEquals("Name;Active;Date;Role\n\"Alice Roe\";\"false\";2024-02-29;\"Admin\"\n\"Bob Meier\";\"false\";2024-06-01;\"Admin\"",
				Files.readString(csv));
	}

	@Test
	void droppedImageIsUploadedIntoTheEntityAndViewedInline() {
		drop(List.of(List.of("dot #1.png", "image/png", PNG)));
		waitFor(() -> page().contains("The file was uploaded."));
		WebElement name = (WebElement) waitFor(() -> script(
				"return [...document.querySelectorAll('textarea')].find(t => t.value === 'dot #1.png' && t.offsetParent)"));
		// Waits for the upload message to go so the next click lands on the name and not on the
		// message.
		waitFor(() -> !page().contains("The file was uploaded."));
		String main = browser.getWindowHandle();
		name.click();
		// Clicking the uploaded file's name opens a second window; the main handle is removed from
		// the set to find it.
		waitFor(() -> browser.getWindowHandles().size() == 2);
		List<String> windows = new ArrayList<>(browser.getWindowHandles());
		windows.remove(main);
		browser.switchTo().window(windows.get(0));
		try {
			waitFor(() -> "image/png".equals(script("return document.contentType")));
			// The finally block closes the viewer window and returns to the main window even when
			// an assertion fails.
			assertTrue(browser.getCurrentUrl().contains("servicehandler=view"), browser.getCurrentUrl());
		} finally {
			browser.close();
			browser.switchTo().window(main);
		}
	}

	@Test
	void dropRefusesASecondFileAndAnotherType() {
		// Two files in one drop must be refused, and so must a single file of type text/plain.
		drop(List.of(List.of("a.png", "image/png", PNG), List.of("b.png", "image/png", PNG)));
		waitFor(() -> page().contains("Only one file can be dropped at a time."));
		click("OK");
		drop(List.of(List.of("a.txt", "text/plain", "aGVsbG8=")));
		waitFor(() -> page().contains("This type of file is not accepted."));
		click("OK");
	}

	@Test
	void richTextEditorShowsStoredTextWithItsTagsAndTellsWhenItChanged() {
		// The editor content lives in an iframe, so the driver switches into it and always
		// switches back before clicking outside it.
		browser.switchTo().frame(browser.findElement(By.cssSelector("iframe.cke_wysiwyg_frame")));
		try {
			waitFor(() -> !browser.findElements(By.tagName("li")).isEmpty());
			assertEquals("stored item", browser.findElement(By.tagName("li")).getText());
			assertTrue(browser.findElement(By.tagName("body")).getText().contains("3 > 2"));
		} finally {
			browser.switchTo().defaultContent();
		}
		// Before typing, the change check must report false; after typing into the list item it
		// must report true.
		click("Changed?");
		waitFor(() -> page().contains("changed false"));
		browser.switchTo().frame(browser.findElement(By.cssSelector("iframe.cke_wysiwyg_frame")));
		try {
			WebElement item = browser.findElement(By.tagName("li"));
			item.click();
			item.sendKeys(" more");
		} finally {
			browser.switchTo().defaultContent();
		}
		click("Changed?");
		waitFor(() -> page().contains("changed true"));
	}

	private static Path jar() throws IOException {
		try (DirectoryStream<Path> jars = Files.newDirectoryStream(Path.of("target"), "ch.ethz.id.sws.swc.test.usecase-*.jar")) {
			// Takes the first jar in target that matches the pattern; if none is there, next()
			// throws NoSuchElementException and start() fails.
			return jars.iterator().next();
		}
	}

	private static int status(HttpClient http, String url) throws InterruptedException {
		try {
			return http.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.discarding())
					.statusCode();
		} catch (IOException notYetListening) {
			// A refused connection becomes -1, which never equals 200, so the startup loop keeps
			// polling.
			return -1;
		}
	}

	/** Drops the files (name, type, Base64 content) once the application has answered the last request. */
	private static void drop(List<List<String>> files) {
		// Waits before dropping, as click() does, so the application has answered the last
		// request.
		settle();
		script(DROP, files);
	}

	private static String page() {
		return browser.findElement(By.tagName("body")).getText();
	}

	private static Object script(String script, Object... arguments) {
		return browser.executeScript(script, arguments);
	}

	/** The shown element with this text. */
	private static WebElement cell(String text) {
		// The text is placed inside an XPath literal, and only a displayed match counts; null
		// keeps waitFor polling.
		return (WebElement) waitFor(() -> browser.findElements(By.xpath("//div[text()='" + text + "']")).stream()
				.filter(WebElement::isDisplayed).findFirst().orElse(null));
	}

	/** Clicks the shown element with this text, once the application has answered the last request. */
	private static void click(String text) {
		settle();
		cell(text).click();
	}

	/**
	 * An interrupt ends the sleep early and restores the interrupt flag instead of throwing.
	 */
	private static void settle() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Returns the condition's first value that is neither null nor false, so tests use it both to
	 * wait and to find elements.
	 */
	private static Object waitFor(java.util.function.Supplier<Object> condition) {
		try {
			return new WebDriverWait(browser, Duration.ofSeconds(30)).until(driver -> {
				Object value = condition.get();
				// Mapping false to null makes both mean not yet; any other value ends the wait and
				// is returned.
				return Boolean.FALSE.equals(value) ? null : value;
			});
		} catch (TimeoutException e) {
			try {
				// Names the screenshot by the current milliseconds; a failed write is attached as
				// suppressed so the timeout is still the exception thrown.
				Files.write(Path.of("target", "timeout-" + System.currentTimeMillis() + ".png"), browser.getScreenshotAs(OutputType.BYTES));
			} catch (IOException notWritten) {
				e.addSuppressed(notWritten);
			}
			throw e;
		}
	}
}
