/*
 * Checks the masthead, logout, the session's idle and expiry handling, the HTTPS redirect and
 * leaving the page, all through AwivBrowser. The server keeps the logged in user in the HTTP
 * session, so several tests delete or invalidate the JSESSIONID session and check that the client
 * then falls back to the site selection or to a session expired message.
 */
package gov.va.med.imaging.awiv.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.openqa.selenium.Cookie;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WindowType;
import org.openqa.selenium.support.ui.FluentWait;

/**
 * The session, masthead and page jobs, in Chromium against the started application.
 */
public class SessionIT
{
	private final AwivBrowser browser;

	public SessionIT() throws Exception
	{
		browser = new AwivBrowser();
	}

	@After
	public void quit()
	{
		browser.quit();
	}

	private void openViewer()
	{
		browser.showJohnsStudies("200", "clin1", "clin1!", "Riverside VAMC");
		browser.doubleClick("CHEST 2 VIEWS");
		browser.waitForWindows(2);
	}

	@Test
	public void mastheadActions()
	{
		// With siteNumber in the query the site is already chosen, so the codes are typed straight
		// away; debug=true makes the Show Log button available.
		browser.driver.get(AwivBrowser.url + "?siteNumber=200&debug=true");
		browser.typeCodes("clin1", "clin1!");
		browser.click("Show Log");
		browser.waitForText("Retrieving user information with transaction Id");
		browser.click("Hide Log");
		browser.waitForNoText("Retrieving user information with transaction Id");
		browser.openPatient("SMITH,JOHN", "SMITH,JOHN");
		browser.waitForText("does not use CCOW");
		browser.click("Select Patient");
		browser.waitForNoText("does not use CCOW");
		browser.click("About");
		assertTrue(browser.waitForText("Version: 1.0 (stand-in)").contains("SmartGWT Version"));
	}

	@Test
	public void logoutClosesTheViewerAndEndsTheSession()
	{
		openViewer();
		browser.click("Logout");
		browser.waitForWindows(1);
		browser.waitForText("Select Authentication Site");
		// logout invalidates the server session, and the client empties the user cookie.
		assertEquals("", browser.driver.manage().getCookieNamed("user").getValue());
		// the server session has ended too: the user cookie alone does not log in
		browser.driver.manage().addCookie(new Cookie("user", "CLINICIAN", "/Awiv"));
		browser.driver.switchTo().newWindow(WindowType.TAB).get(AwivBrowser.url);
		browser.waitForText("Select Authentication Site");
	}

	@Test
	public void userWithoutKeysIsWarnedAndLoggedOut()
	{
		browser.login("200", "nokey1", "nokey1!");
		assertFalse(browser.waitForText("You do not have sufficient permissions").contains("Patient Search"));
		browser.click("OK");
		browser.waitForText("Select Authentication Site");
	}

	@Test
	public void secondTabOfALoggedInUserSkipsTheLogin()
	{
		browser.login("200", "clin1", "clin1!");
		browser.waitForText("CLINICIAN,ALICE");
		// A new tab shares the browser's cookies, and so its session, so the user is already
		// logged in there.
		browser.driver.switchTo().newWindow(WindowType.TAB).get(AwivBrowser.url);
		browser.waitForText("CLINICIAN,ALICE");
		assertFalse(browser.pageText().contains("Select Authentication Site"));
	}

	@Test
	public void idleWarningStaysOrEndsTheExpiredSession()
	{
		// Site 700 gives idle1 a short idle time; the session lasts one minute past it, so the
		// warning appears while the session is still alive, within the 80 second wait.
		browser.login("700", "idle1", "idle1!");
		FluentWait<WebDriver> idle = browser.waitUpTo(80);
		idle.until(d -> browser.pageText().contains("Do you want to stay logged in?"));
		browser.click("Yes");
		browser.waitForNoText("Do you want to stay logged in?");
		assertFalse(browser.pageText().contains("Your session has expired"));
		// Without the session cookie the next Yes finds no session, so the client reports it has
		// expired.
		browser.driver.manage().deleteCookieNamed("JSESSIONID");
		idle.until(d -> browser.pageText().contains("Do you want to stay logged in?"));
		browser.click("Yes");
		browser.waitForText("Your session has expired");
		browser.click("OK");
		browser.waitForText("Select Authentication Site");
	}

	@Test
	public void patientCallAfterTheSessionEndedShowsSessionExpired()
	{
		browser.login("200", "clin1", "clin1!");
		// Every service call that needs a logged in user gets HTTP 403 without a session, and the
		// client shows that as an expired session.
		browser.driver.manage().deleteCookieNamed("JSESSIONID");
		browser.search("SMITH");
		browser.waitForText("Your session has expired");
	}

	@Test
	public void plainHttpRedirectsToTheSslPort()
	{
		// Every response sets the sslPort cookie, so the page loaded over plain HTTP knows the
		// HTTPS port to move to after OK.
		browser.driver.get("http://localhost:18080/Awiv/Awiv.html");
		browser.waitForText("requires a secure connection");
		browser.click("OK");
		browser.waitUpTo(20).until(d -> d.getCurrentUrl().equals(AwivBrowser.url));
	}

	@Test
	public void leavingThePageClosesTheViewerAndClearsTheUser()
	{
		openViewer();
		// A refresh counts as leaving the page: the viewer window closes and the user cookie is
		// emptied.
		browser.driver.navigate().refresh();
		browser.waitForWindows(1);
		browser.waitForText("Select Authentication Site");
		assertEquals("", browser.driver.manage().getCookieNamed("user").getValue());
	}
}
