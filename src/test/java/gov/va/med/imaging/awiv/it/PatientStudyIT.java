/*
 * Exercises patient search, patient tabs, sensitivity prompts, loading studies site by site and
 * the study row menu through AwivBrowser, against answers from PatientLookupServiceImpl and
 * PatientStudyServiceImpl. Each test logs in itself, and showJohnsStudies is the shared way to
 * reach SMITH,JOHN's study list. The test reads the sensitive access log straight from
 * StubBackend, which works because Start runs the server in the test's JVM and loads its classes
 * from the shared classpath.
 */
package gov.va.med.imaging.awiv.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gov.va.med.imaging.awiv.server.StubBackend;

import org.junit.After;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Cookie;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;

/**
 * The patient and study jobs, in Chromium against the started application.
 */
public class PatientStudyIT
{
	private final AwivBrowser browser;

	public PatientStudyIT() throws Exception
	{
		browser = new AwivBrowser();
	}

	@After
	public void quit()
	{
		browser.quit();
	}

	/**
	 * Hidden close images are also on the page, so only the first visible one is clicked; if none
	 * is visible, get() throws and the test fails there.
	 */
	private void closePatientTab()
	{
		browser.driver.findElements(By.cssSelector("img[src*=close]")).stream().filter(WebElement::isDisplayed).findFirst().get().click();
	}

	@Test
	public void searchFindsPatientsByNameSsnOrIcnAndOpensTheChosenOne()
	{
		browser.login("200", "clin1", "clin1!");
		// search compares the upper-cased text with the start of each name, so lower-case "smith"
		// finds both SMITH,JOHN and SMITH,JANE.
		browser.search("smith");
		assertTrue(browser.waitForText("SMITH,JOHN").contains("SMITH,JANE"));
		// An SSN must match exactly and an ICN matches in any case, so the same patient is opened
		// once by each.
		browser.openPatient("101010101", "SMITH,JOHN");
		browser.waitForText("ICN: 1001V100");
		closePatientTab();
		browser.waitForNoText("ICN: 1001V100");
		browser.openPatient("1001V100", "SMITH,JOHN");
		browser.waitForText("ICN: 1001V100");
		browser.click("Select Patient");
		// The search list shown again holds the last search, the one by ICN, so SMITH,JANE is no
		// longer in it.
		assertFalse(browser.waitForText("SMITH,JOHN").contains("SMITH,JANE"));
		closePatientTab();
		browser.openPatient("1005V500", "MEANS,PAUL");
		// getPatientMeansTest reports a test as required whenever the patient has a means test
		// text; the site buttons must not show until it is acknowledged.
		browser.waitForText("A Means Test is Required for this patient.");
		assertFalse(browser.pageText().contains("Riverside VAMC (disconnected)"));
		browser.click("OK");
		browser.waitForText("Riverside VAMC (disconnected)");
	}

	@Test
	public void claimsUserChoosesTheLookupSiteFirst()
	{
		browser.login("100", "claims1", "claims1!");
		browser.choose("Lakeside VAMC [300]");
		// The claims user, logged in at 100, picks site 300 for the lookup first; the opened
		// patient then reports that site.
		browser.openPatient("SMITH", "SMITH,JOHN");
		assertTrue(browser.waitForText("Site: 300").contains("Hillcrest VAMC (disconnected)"));
	}

	@Test
	public void patientCookieOpensThatPatientWithoutClose()
	{
		// WebDriver adds a cookie only for the page it is on, so the application is loaded before
		// the patient cookie is set for the /Awiv path.
		browser.driver.get(AwivBrowser.url);
		browser.driver.manage().addCookie(new Cookie("patient", "1001V100", "/Awiv"));
		browser.login("200", "clin1", "clin1!");
		browser.waitForText("Riverside VAMC (disconnected)");
		assertFalse(browser.pageText().contains("Patient Search"));
		// A patient opened from the cookie has no visible close image, and the cookie is gone once
		// it has been used.
		assertTrue(browser.driver.findElements(By.cssSelector("img[src*=close]")).stream().noneMatch(e -> e.isDisplayed()));
		assertNull(browser.driver.manage().getCookieNamed("patient"));
	}

	@Test
	public void sensitivePatientsAreWarnedAskedOrRefusedByCode()
	{
		browser.login("200", "clin1", "clin1!");
		// getPatientSensitivity gives each patient's code at the site, 0 where none is set; these
		// three patients cover a refusal, a question declined and a warning accepted.
		browser.openPatient("BROWN", "BROWN,PETER");
		browser.waitForText("level 3");
		browser.click("OK");
		browser.waitForNoText("does not use CCOW");
		browser.openPatient("JONES", "JONES,MARY");
		browser.waitForText("Do you want to continue?");
		browser.click("No");
		browser.waitForNoText("does not use CCOW");
		browser.openPatient("SMITH,JA", "SMITH,JANE");
		browser.waitForText("level 1");
		browser.click("OK");
		browser.waitForText("Riverside VAMC (disconnected)");
		// logPatientSensitiveAccess writes "site icn user", so this entry shows that accepting
		// SMITH,JANE's warning at site 200 was recorded.
		assertTrue(StubBackend.sensitiveAccessLog.contains("200 1002V200 CLINICIAN,ALICE"));
		// above the agreed code at this site: asked again, declined, then accepted
		browser.click("Lakeside VAMC (disconnected)");
		browser.waitForText("level 2");
		browser.click("No");
		browser.waitForNoText("level 2");
		assertTrue(browser.pageText().contains("Lakeside VAMC (disconnected)"));
		browser.click("Lakeside VAMC (disconnected)");
		browser.click("Yes");
		// The site has a partial message, so getPatientStudies flags its results as partial.
		browser.waitForText("Lakeside VAMC (1 studies, partial)");
	}

	@Test
	public void siteButtonsLoadRemoveCancelAndRetryStudies() throws Exception
	{
		browser.showJohnsStudies("200", "clin1", "clin1!", "Riverside VAMC");
		browser.waitForText("CHEST 2 VIEWS");
		// A disconnected site's button loads its studies, and clicking a loaded site's button
		// removes them again.
		browser.click("Lakeside VAMC (disconnected)");
		browser.waitForText("Lakeside VAMC (1 studies, partial)");
		browser.click("Riverside VAMC (3 studies)");
		browser.waitForNoText("CHEST 2 VIEWS");
		assertTrue(browser.pageText().contains("HAND 3 VIEWS"));
		browser.click("Fairview VAMC (disconnected)");
		// Clicking a site while it is connecting cancels the call; the wait below outlasts the
		// slow answer, which must then not add its studies.
		browser.click("Fairview VAMC (connecting)");
		browser.waitForText("Fairview VAMC (disconnected)");
		Thread.sleep(7000);
		assertFalse(browser.pageText().contains("CT HEAD"));
		browser.click("Hillcrest VAMC (disconnected)");
		// The pointer goes to another element first and then onto the button, so the hover that
		// shows the failure text starts afresh.
		new Actions(browser.driver).moveToElement(browser.driver.findElement(By.xpath("//*[text()='Class']")))
			.moveToElement(browser.driver.findElement(By.xpath("//*[text()='Hillcrest VAMC (disconnected)']"))).perform();
		browser.waitForText("not answering");
		// The second click retries the failing site 400, so the log should hold two errors: 2
		// found messages split the text into 3 pieces.
		browser.click("Hillcrest VAMC (disconnected)");
		browser.click("Show Log");
		browser.waitForText("Hide Log");
		assertEquals(2, browser.pageText().split("Error loading studies for patient from site '400'").length - 1);
	}

	@Test
	public void needsReviewStudiesOnlyForMagSystemOrMagEdit()
	{
		browser.showJohnsStudies("200", "clin1", "clin1!", "Riverside VAMC");
		// NEEDS REVIEW studies show only for a user holding MagSystem or MagEdit, so clin1 does
		// not see the KNEE study and sys1 does.
		assertFalse(browser.waitForText("CHEST 2 VIEWS").contains("KNEE (NEEDS REVIEW)"));
		browser.showJohnsStudies("200", "sys1", "sys1!", "Riverside VAMC");
		browser.waitForText("KNEE (NEEDS REVIEW)");
	}

	@Test
	public void doubleClickOpensTheViewerUnlessNotAllowed()
	{
		browser.showJohnsStudies("200", "clin1", "clin1!", "Riverside VAMC");
		browser.doubleClick("WOUND PHOTO");
		browser.waitForText("You are not authorized to view these images.");
		browser.click("OK");
		String main = browser.driver.getWindowHandle();
		browser.doubleClick("CHEST 2 VIEWS");
		browser.waitForWindows(2);
		// The viewer opens in a second window, found as the one handle that is not the main
		// window's.
		browser.driver.switchTo().window(browser.driver.getWindowHandles().stream().filter(h -> !h.equals(main)).findFirst().get());
		browser.waitForText("Patient: 1001V100, Site: 200, Study: S-2001");
		browser.driver.switchTo().window(main);
		// At site 600 ie1 is answered that the viewer needs Internet Explorer, instead of getting
		// a window.
		browser.showJohnsStudies("600", "ie1", "ie1!", "Oakdale VAMC");
		browser.doubleClick("SPINE");
		browser.waitForText("only Microsoft Internet Explorer is supported");
	}

	@Test
	public void rowMenuShowsReportDetailsAndInformation()
	{
		browser.showJohnsStudies("200", "clin1", "clin1!", "Riverside VAMC");
		browser.waitForText("CHEST 2 VIEWS");
		// Each pair holds a row menu item and a text found only in the window that item opens;
		// every window's title names the item and the patient.
		String[][] items = {{"Report", "Findings: clear lungs."}, {"Details", "Specialty: RADIOLOGY"}, {"Information", "Acquired at Riverside VAMC, radiology."}};
		for(String[] item : items)
		{
			new Actions(browser.driver).contextClick(browser.driver.findElement(By.xpath("//*[text()='CHEST 2 VIEWS']"))).perform();
			browser.click(item[0]);
			assertEquals(true, browser.waitForText(item[1]).contains("Study " + item[0] + " - SMITH,JOHN"));
			// The newest window's close image is the last visible one on the page, so reduce keeps
			// the last element and closes that window before the next item.
			browser.driver.findElements(By.cssSelector("img[src*=close]")).stream().filter(e -> e.isDisplayed()).reduce((a, b) -> b).get().click();
		}
	}
}
