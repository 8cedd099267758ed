package ch.ethz.id.sws.swc.app;

import java.time.Duration;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * A headless browser (WebApp.browser) on the RAP page of the application: what a user sees and does there.
 * RAP draws labels, buttons and menu entries as elements holding their text; text fields are inputs.
 */
class RapBrowser implements AutoCloseable {

	private final WebDriver driver;

	RapBrowser(String url) throws Exception {
		driver = WebApp.browser();
		driver.get(url);
	}

	/** Types the user name and password into the login dialog and presses OK. */
	RapBrowser login(String user, String password) {
		waitFor("User name");
		input("input[type='text']").sendKeys(user);
		input("input[type='password']").sendKeys(password);
		return click("OK");
	}

	/** Clicks the visible element that shows the text. */
	RapBrowser click(String text) {
		WebElement element = new WebDriverWait(driver, Duration.ofSeconds(30)).until(d -> visible(text));
		new Actions(driver).moveToElement(element).click().perform();
		return this;
	}

	/** Waits until an element shows the text. */
	RapBrowser waitFor(String text) {
		new WebDriverWait(driver, Duration.ofSeconds(30)).until(d -> visible(text));
		return this;
	}

	/** Whether an element shows the text now. */
	boolean showsNow(String text) {
		return visible(text) != null;
	}

	/** The first visible input that matches the CSS selector. */
	WebElement input(String css) {
		return new WebDriverWait(driver, Duration.ofSeconds(30)).until(d -> d.findElements(By.cssSelector(css)).stream()
				.filter(WebElement::isDisplayed).findFirst().orElse(null));
	}

	/** The text the page shows. */
	String text() {
		return driver.findElement(By.tagName("body")).getText();
	}

	WebDriver driver() {
		return driver;
	}

	private WebElement visible(String text) {
		List<WebElement> found = driver.findElements(By.xpath("//*[normalize-space(text())=\"" + text + "\"]"));
		return found.stream().filter(WebElement::isDisplayed).findFirst().orElse(null);
	}

	@Override
	public void close() {
		driver.quit();
	}
}
