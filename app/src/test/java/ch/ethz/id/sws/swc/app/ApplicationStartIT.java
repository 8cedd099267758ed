/*
 * Starts the application through WebApp and checks what /app serves, once in a headless browser
 * and once over plain HTTP. It also checks the health service handler's JSON answer.
 */
package ch.ethz.id.sws.swc.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/** W1: the application starts; /app serves the page with title, banner, theme and favicon; health answers JSON. */
class ApplicationStartIT {

	@Test
	void pageShowsTitleBannerThemeAndFavicon() throws Exception {
		WebApp app = WebApp.get();
		WebDriver browser = WebApp.browser();
		try {
			browser.get(app.url("/app"));
			assertEquals("SWC", browser.getTitle());
			// The logo is found by its theme resource path. The script then checks that the image
			// really loaded: a broken image has naturalWidth 0.
			WebElement logo = browser.findElement(By.cssSelector("img[src='rwt-resources/themes/images/eth_logo.png']"));
			assertEquals(Boolean.TRUE, ((JavascriptExecutor) browser)
					.executeScript("return arguments[0].complete && arguments[0].naturalWidth > 0", logo));
			assertTrue(browser.findElement(By.tagName("body")).getText().contains("SWC"));
			String favicon = browser.findElement(By.cssSelector("link[rel='shortcut icon']")).getAttribute("href");
			// The href is absolute, so cutting off the base URL leaves the path that app.get
			// expects; this relies on the href starting with that base.
			assertEquals(200, app.get(favicon.substring(app.url("").length())).statusCode());
		} finally {
			// Quitting in finally ends the browser process even when an assertion fails.
			browser.quit();
		}

		// The theme URL is read from the raw page, where the loadActiveTheme call carries it as a
		// JSON "url" member; group 1 captures it up to the closing quote.
		Matcher theme = Pattern.compile("loadActiveTheme\",\\{\"url\":\"([^\"]+)\"").matcher(app.get("/app").body());
		assertTrue(theme.find());
		assertTrue(app.get("/" + theme.group(1)).body().contains("swc-header-title"));
	}

	@Test
	void healthHandlerAnswersJson() throws Exception {
		HttpResponse<String> health = WebApp.get().get("/app?servicehandler=health");

		assertEquals(200, health.statusCode());
		// The key "STATUS " must include its trailing space. The processor count must be digits,
		// and the body is passed along as the failure message.
		assertTrue(health.body().matches("\\{\"STATUS \":\"OK\",\"Available processors \\(cores\\)\":\\d+,.*\\}"),
				health.body());
	}
}
