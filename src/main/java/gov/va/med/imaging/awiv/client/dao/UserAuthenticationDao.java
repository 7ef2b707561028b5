/*
 * Sends the pre-login calls: the list of login sites, one site's welcome message and the code
 * check. Unlike the patient DAOs, none of these restart the session timer. Each forwards straight
 * to the shared UserSessionService proxy.
 */
package gov.va.med.imaging.awiv.client.dao;

import com.google.gwt.user.client.rpc.AsyncCallback;

import gov.va.med.imaging.awiv.business.AwivAuthenticationSitesInformation;
import gov.va.med.imaging.awiv.business.AwivWelcomeMessage;
import gov.va.med.imaging.awiv.client.UserSessionService;

/**
 * Access to the login sites, their welcome messages and the login itself.
 */
public class UserAuthenticationDao
{
	public static final UserAuthenticationDao userAuthenticationDao = new UserAuthenticationDao();

	public void getUserAuthenticationSites(String transactionId, AsyncCallback<AwivAuthenticationSitesInformation> callback)
	{
		UserSessionService.Util.getInstance().getUserAuthenticationSites(transactionId, callback);
	}

	public void getWelcomeMessage(String transactionId, String siteNumber, AsyncCallback<AwivWelcomeMessage> callback)
	{
		UserSessionService.Util.getInstance().getWelcomeMessage(transactionId, siteNumber, callback);
	}

	public void authenticateUser(String transactionId, String siteNumber, String accessCode, String verifyCode, AsyncCallback<Boolean> callback)
	{
		// The callback receives a Boolean from the server; declared exceptions arrive through
		// onFailure instead.
		UserSessionService.Util.getInstance().authenticateUser(transactionId, siteNumber, accessCode, verifyCode, callback);
	}
}
