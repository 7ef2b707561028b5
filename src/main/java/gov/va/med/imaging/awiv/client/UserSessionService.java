/*
 * Declares the login and session calls for GWT RPC: logout, a session liveness check, the user's
 * details, the login sites, a site's welcome message and the access and verify code check. Util
 * creates one shared async proxy for these calls when first asked, and every caller reuses it.
 */
package gov.va.med.imaging.awiv.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import gov.va.med.imaging.awiv.business.AwivAuthenticationSitesInformation;
import gov.va.med.imaging.awiv.business.AwivUserInformation;
import gov.va.med.imaging.awiv.business.AwivWelcomeMessage;
import gov.va.med.imaging.awiv.exceptions.AwivConnectionException;
import gov.va.med.imaging.awiv.exceptions.AwivCredentialsExpiredException;
import gov.va.med.imaging.awiv.exceptions.AwivInvalidUserCredentialsException;
import gov.va.med.imaging.awiv.exceptions.AwivMethodException;
import gov.va.med.imaging.awiv.exceptions.AwivUserNotLoggedInException;

/**
 * The client side stub for the RPC service that logs the user in and keeps the session.
 */
@RemoteServiceRelativePath("UserSessionService")
public interface UserSessionService extends RemoteService
{
	Boolean logout();
	
	Boolean isSessionStillActive();
	
	AwivUserInformation getUserInformation(String transactionId) throws AwivUserNotLoggedInException, AwivMethodException;
	
	AwivAuthenticationSitesInformation getUserAuthenticationSites(String transactionId) throws AwivMethodException;
	
	AwivWelcomeMessage getWelcomeMessage(String transactionId, String siteNumber) throws AwivMethodException, AwivConnectionException;
	
	/**
	 * Each declared exception reaches the async callback's onFailure; none is thrown at the call
	 * site.
	 */
	Boolean authenticateUser(String transactionId, String siteNumber, String accessCode, String verifyCode) 
			throws AwivInvalidUserCredentialsException, AwivCredentialsExpiredException, AwivMethodException, AwivConnectionException;
	
	/**
	 * Utility/Convenience class.
	 * Use UserSessionService.Util.getInstance() to access static instance of
	 * UserSessionServiceAsync
	 */
	public static class Util
	{
		private static UserSessionServiceAsync instance;

		public static UserSessionServiceAsync getInstance()
		{
			// The GWT client runs on one thread, so this unlocked check creates the proxy only
			// once.
			if (instance == null)
			{
				// GWT.create builds the async proxy, whose URL comes from the
				// RemoteServiceRelativePath annotation.
				instance = GWT.create(UserSessionService.class);
			}
			return instance;
		}
	}
}
