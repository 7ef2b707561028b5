/*
 * Checks the login screen through AwivBrowser: a late welcome message from an earlier chosen site,
 * a good login with its masthead, and refused wrong and expired codes. JUnit makes a new instance,
 * and so a new browser, for each test, and @After quits it whether the test passed or not.
 */
package gov.va.med.imaging.awiv.it;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The login job, in Chromium against the started application.
 */
public class LoginIT
{
	private final AwivBrowser browser;

	public LoginIT() throws Exception
	{
		browser = new AwivBrowser();
	}

	@After
	public void quit()
	{
		browser.quit();
	}

	@Test
	public void chosenSiteShowsItsWelcomeMessageAndTheRightCodesLogIn() throws Exception
	{
		browser.driver.get(AwivBrowser.url);
		// the slow site's message, come after the next site's, does not take its place
		browser.choose("Fairview VAMC [500]");
		browser.click("OK");
		browser.choose("Lakeside VAMC [300]");
		browser.click("OK");
		browser.waitForText("Welcome to Lakeside VAMC (stand-in).");
		// Gives the first site's welcome call time to come back, since getWelcomeMessage answers
		// only after that site's delay, so the check below sees a late answer if it was shown.
		Thread.sleep(7000);
		assertFalse(browser.pageText().contains("Welcome to Fairview"));
		browser.login("200", "clin1", "clin1!");
		String page = browser.waitForText("CLINICIAN,ALICE");
		assertTrue(page.contains("Riverside VAMC [200]"));
		assertTrue(page.contains("Patient Search"));
	}

	@Test
	public void wrongOrExpiredCodesAreRefused()
	{
		browser.login("200", "clin1", "wrong");
		browser.waitForText("incorrect access and verify codes");
		browser.click("OK");
		// The refused form must have its password field emptied before new codes are typed, or
		// they would join the wrong code.
		browser.waitUpTo(20).until(d -> browser.passwords().get(0).getAttribute("value").isEmpty());
		browser.typeCodes("expired1", "expired1!");
		browser.waitForText("Your verify code has expired");
	}
}
