package ch.ethz.id.sws.swc.app;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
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

	/** The visible elements that show the text. */
	Stream<WebElement> shown(String text) {
		return driver.findElements(By.xpath("//*[normalize-space(text())=\"" + text + "\"]")).stream()
				.filter(WebElement::isDisplayed);
	}

	/** The visible text fields, top down. */
	List<WebElement> fields() {
		return driver.findElements(By.tagName("input")).stream().filter(WebElement::isDisplayed)
				.collect(Collectors.toList());
	}

	/** Replaces the text of the field by the value. */
	static void replace(WebElement field, String value) {
		field.click();
		field.sendKeys(Keys.chord(Keys.CONTROL, "a"), Keys.DELETE, value);
	}

	/** Asks until the answer is true, 30 seconds at most. */
	static void await(Callable<Boolean> condition) throws Exception {
		long deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos();
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.nanoTime() > deadline) {
				throw new AssertionError("not reached in 30 seconds");
			}
			Thread.sleep(250);
		}
	}

	private WebElement visible(String text) {
		return shown(text).findFirst().orElse(null);
	}

	@Override
	public void close() {
		driver.quit();
	}
}
