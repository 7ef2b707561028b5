/*
 * Callback form of UserSessionService, used on the client. Each method takes the same arguments as
 * its synchronous twin plus a callback last, and returns nothing, so none of these calls can be
 * cancelled.
 */
package gov.va.med.imaging.awiv.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import gov.va.med.imaging.awiv.business.AwivAuthenticationSitesInformation;
import gov.va.med.imaging.awiv.business.AwivUserInformation;
import gov.va.med.imaging.awiv.business.AwivWelcomeMessage;

/**
 * Mirrors UserSessionService method for method.
 */
public interface UserSessionServiceAsync
{
	public void logout(AsyncCallback<Boolean> callback);
	public void isSessionStillActive(AsyncCallback<Boolean> callback);
	public void getUserInformation(String transactionId, AsyncCallback<AwivUserInformation> callback);
	public void getUserAuthenticationSites(String transactionId, AsyncCallback<AwivAuthenticationSitesInformation> callback);
	public void getWelcomeMessage(String transactionId, String siteNumber, AsyncCallback<AwivWelcomeMessage> callback);
	/**
	 * Passes the access and verify codes exactly as given, with no check on this side.
	 */
	public void authenticateUser(String transactionId, String siteNumber, String accessCode, String verifyCode, AsyncCallback<Boolean> callback);
}
