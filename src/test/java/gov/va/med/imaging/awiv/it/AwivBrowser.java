/*
 * Drives headless Chromium through the application as a user would, finding elements by their
 * visible text and waiting through FluentWait for the page to change. The server starts once per
 * JVM under a class-level lock, while each instance gets its own driver and a fresh temporary
 * profile. Helpers build on one another: login types the codes, search uses the patient field, and
 * showJohnsStudies chains login, the patient search and the site button.
 */
package gov.va.med.imaging.awiv.it;

import gov.va.med.imaging.awiv.server.Start;

import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.FluentWait;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Headless Chromium on the application, started once with its stand-in backend on ports 18080
 * and 18443. Elements are found by their visible text, as a user finds them.
 */
public class AwivBrowser
{
	public static final String url = "https://localhost:18443/Awiv/Awiv.html";
	/**
	 * This flag is shared by all instances and guarded by the class lock, so the server is started
	 * only once even when several tests construct browsers.
	 */
	private static boolean started = false;
	public final ChromeDriver driver;

	public AwivBrowser() throws Exception
	{
		synchronized(AwivBrowser.class)
		{
			if(!started)
			{
				Start.start(18080, 18443);
				started = true;
			}
		}
		ChromeOptions options = new ChromeOptions();
		options.setBinary("/usr/bin/chromium");
		options.setAcceptInsecureCerts(true);
		// The certificate options let the HTTPS page load with a certificate the browser would
		// otherwise reject, and the temporary profile keeps each browser's state apart.
		options.addArguments("--headless=new", "--no-sandbox", "--disable-gpu", "--disable-dev-shm-usage", "--no-first-run",
			"--disable-background-networking", "--disable-component-update", "--disable-sync", "--ignore-certificate-errors",
			"--window-size=1280,900", "--user-data-dir=" + Files.createTempDirectory("awiv-chromium"));
		ChromeDriverService service = new ChromeDriverService.Builder().usingDriverExecutable(new java.io.File("/usr/bin/chromedriver")).build();
		driver = new ChromeDriver(service, options);
	}

	public void quit()
	{
		driver.quit();
	}

	/**
	 * A wait that takes an error raised while the page is being replaced, such as an element found
	 * in the old page and read in the new one, as "not yet".
	 */
	public FluentWait<WebDriver> waitUpTo(int seconds)
	{
		// Waits built here treat any WebDriverException as a false result and retry until the
		// timeout.
		return new WebDriverWait(driver, Duration.ofSeconds(seconds)).ignoring(WebDriverException.class);
	}

	/** Waits until the page shows the text, and returns the page's text. */
	public String waitForText(String text)
	{
		waitUpTo(20).until(d -> pageText().contains(text));
		// The text is read again after the wait, so it can hold more than the page showed when the
		// wait first matched.
		return pageText();
	}

	/** Waits until the page no longer shows the text. */
	public void waitForNoText(String text)
	{
		waitUpTo(20).until(d -> !pageText().contains(text));
	}

	/** Searches at the patient lookup site and opens the patient shown under the name. */
	public void openPatient(String search, String name)
	{
		search(search);
		click(name);
	}

	public void search(String search)
	{
		// The wait is for the field named "patient" to be displayed, not merely present, because
		// the search pane can exist while it is hidden.
		waitUpTo(20).until(d -> d.findElements(By.name("patient")).stream().anyMatch(WebElement::isDisplayed));
		WebElement input = driver.findElement(By.name("patient"));
		input.clear();
		// Enter submits the search through the field's key press handler, without a click on the
		// button.
		input.sendKeys(search + Keys.ENTER);
		// The search counts as done once the wait dialog's message is gone from the page.
		waitForNoText("Searching for patients");
	}

	public void waitForWindows(int count)
	{
		waitUpTo(20).until(d -> d.getWindowHandles().size() == count);
	}

	public String pageText()
	{
		return driver.findElement(By.tagName("body")).getText();
	}

	/** The visible elements whose own text is the text, innermost last. */
	private List<WebElement> visible(String text)
	{
		// text() compares each element's own text, so an ancestor that only contains the text does
		// not match. Because the results are in document order, an element nested in another match
		// comes after it.
		List<WebElement> found = driver.findElements(By.xpath("//*[normalize-space(text())='" + text + "']"));
		found.removeIf(e -> !e.isDisplayed());
		return found;
	}

	/**
	 * Clicks the last visible element showing the text, waiting for it first, and for long enough
	 * that two clicks are not taken for a double-click.
	 */
	public void click(String text)
	{
		// The pause separates this click from any earlier one, so that two quick clicks are not
		// read as a double-click.
		new Actions(driver).pause(Duration.ofMillis(500)).perform();
		waitUpTo(20).until(d -> !visible(text).isEmpty());
		List<WebElement> found = visible(text);
		// The last match is clicked, which is the innermost or latest element showing the text.
		found.get(found.size() - 1).click();
	}

	/** Opens the visible drop-down list and chooses the option. */
	public void choose(String option)
	{
		waitUpTo(20).until(d -> 
			d.findElements(By.cssSelector("img[src*=comboBoxPicker]")).stream().anyMatch(WebElement::isDisplayed));
		// Only the first displayed picker is opened, so the page should show just one drop-down
		// list.
		driver.findElements(By.cssSelector("img[src*=comboBoxPicker]")).stream().filter(WebElement::isDisplayed).findFirst().get().click();
		click(option);
	}

	/** Logs in, opens the patient SMITH,JOHN and shows his studies from the named site. */
	public void showJohnsStudies(String siteNumber, String accessCode, String verifyCode, String siteName)
	{
		login(siteNumber, accessCode, verifyCode);
		openPatient("SMITH,JOHN", "SMITH,JOHN");
		// The site button is found by its full title, which SiteButton builds from the site name
		// and its initial disconnected state.
		click(siteName + " (disconnected)");
	}

	/** Double-clicks the element showing the text, waiting for it first, as a user opens a study. */
	public void doubleClick(String text)
	{
		waitForText(text);
		// Unlike click, this matches the exact, unnormalised text and takes the first match.
		new Actions(driver).doubleClick(driver.findElement(By.xpath("//*[text()='" + text + "']"))).perform();
	}

	/** Logs in at the site given in the URL, as the site's welcome message asks. */
	public void login(String siteNumber, String accessCode, String verifyCode)
	{
		// The site number is passed as a query parameter on the application URL.
		driver.get(url + "?siteNumber=" + siteNumber);
		typeCodes(accessCode, verifyCode);
	}

	public void typeCodes(String accessCode, String verifyCode)
	{
		// The wait is for exactly two visible password fields; the first gets the access code and
		// the second gets the verify code plus Enter, which submits the form.
		waitUpTo(20).until(d -> passwords().size() == 2);
		passwords().get(0).sendKeys(accessCode);
		passwords().get(1).sendKeys(verifyCode + Keys.ENTER);
	}

	public List<WebElement> passwords()
	{
		List<WebElement> found = driver.findElements(By.cssSelector("input[type=password]"));
		found.removeIf(e -> !e.isDisplayed());
		return found;
	}
}
