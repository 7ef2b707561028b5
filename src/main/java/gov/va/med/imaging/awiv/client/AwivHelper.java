package gov.va.med.imaging.awiv.client;

import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.util.SC;

import gov.va.med.imaging.awiv.business.AwivServerInformation;
import gov.va.med.imaging.awiv.business.AwivTimer;
import gov.va.med.imaging.awiv.business.AwivUserInformation;
import gov.va.med.imaging.awiv.client.events.AwivTimerRunEvent;
import gov.va.med.imaging.awiv.client.ui.widgets.AwivConstants;
import gov.va.med.imaging.awiv.client.ui.widgets.AwivExceptionHandler;
import gov.va.med.imaging.awiv.client.ui.widgets.AwivViewerManager;
import gov.va.med.imaging.awiv.client.ui.widgets.JavaScriptMethods;
import gov.va.med.imaging.awiv.client.ui.widgets.dialogs.SessionExpiredDialog;
import gov.va.med.imaging.awiv.client.ui.widgets.dialogs.TimeoutWarningDialog;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper class with static methods that have common functionality 
 * across AWIV client classes
 */
public class AwivHelper
{
	private static Logger logger = Logger.getLogger(""); // Root logger
	/**
	 * Null until setAwivServerInformation runs, and getSessionTimeout falls back to 20 minutes
	 * until then.
	 */
	private static AwivServerInformation awivServerInformation = null;
	
	/**
	 * Reload the AWIV application, closing any open viewer window first
	 */
	public static void reloadAwiv()
	{		
		// attempt to close any open viewer windows
		AwivViewerManager.closeAwivViewer();
		
		JavaScriptMethods.reloadPage();
	}
	
	/**
	 * At most one session timer exists. Every start goes through resetSessionTimer, which stops
	 * the old one first.
	 */
	private static AwivTimer sessionTimer = null;
		
	/**
	 * Start the session timer which displays the timeout warning dialog
	 * when AWIV has been idle for a certain period of time
	 * NOTE: the timer will execute after the minutes returned by getSessionTimeout() have elapsed
	 */
	private static void startSessionTimer()
	{
		// create the timer that will display the timeout warning dialog
		sessionTimer = new AwivTimer(
			new AwivTimerRunEvent()
			{
				@Override
				public void OnTimerRun()
				{
					TimeoutWarningDialog.show();
				}}
		);
		
		// run every X minutes
		int timeout = 60000 * getSessionTimeout();
		// Minutes to milliseconds, e.g. the default 20 gives 1200000 ms. Repeating, so the warning
		// appears again every interval until the timer is reset or stopped.
		logger.info("Restarting session timer to '" + timeout + "' ms");
		sessionTimer.scheduleRepeating(timeout);
	}
	
	/**
	 * Restart the session timer, used when something happens in AWIV that resets the session
	 * such as the user making a web service call to the server
	 */
	public static void resetSessionTimer()
	{
		// Cancel before creating a new timer, or the old one would keep firing alongside it.
		stopSessionTimer();
		startSessionTimer();
	}
	
	/**
	 * Stop idle session timer, used at logout to clear timer
	 */
	public static void stopSessionTimer()
	{
		if(sessionTimer != null)
		{
			sessionTimer.cancel();
		}
		// Cleared in every case, so after this, sessionTimer is always null.
		sessionTimer = null;
	}
	
	/**
	 * Logs out the current user by closing any viewer windows, clearing the user cookie 
	 * and making a server call to the AWIV Imaging service to clear the user's
	 * server HTTP session.
	 * <B>NOTE:</B>Whether or not the server call succeeds, the page is reloaded
	 */
	public static void logout()
	{
		// close the viewer window if present
		AwivViewerManager.closeAwivViewer();
		
		// clear the user cookie
		clearUserCookie();
		
		// Both callbacks do the same thing, so the page reloads whether or not the server call
		// works.
		UserSessionServiceAsync userService = UserSessionService.Util.getInstance();															
		userService.logout(new AsyncCallback<Boolean>()
			{
				@Override
				public void onFailure(Throwable error)
				{
					// reload the page without logging the error
					AwivHelper.stopSessionTimer();
					reloadAwiv();					
				}
				
				@Override
				public void onSuccess(Boolean result)
				{
					// reload the page, aka logout				
					AwivHelper.stopSessionTimer();
					reloadAwiv();
				}});
	}
	
	/**
	 * Remove the user information stored in the `user` cookie, this will require the user to login
	 * again when they return
	 */
	public static void clearUserCookie()
	{
		// invalidate the 'user' cookie
		Cookies.setCookie(AwivConstants.userCookieName, "", new Date(0), null, "/Awiv", false);
	}
	
	/**
	 * Make a call to the AWIV Imaging service so the server can refresh the HTTP session.
	 */
	public static void pingServer()
	{
		UserSessionServiceAsync userService = UserSessionService.Util.getInstance();
		
		// the calls to the server will reset the session idle timeout, restart timer
		resetSessionTimer();
															
		// The timer was already reset before the reply arrives, not only on success.
		userService.isSessionStillActive(new AsyncCallback<Boolean>()
		{
			@Override
			public void onFailure(Throwable error)
			{
				if(! AwivExceptionHandler.handleServiceException(error))
				{
					logger.severe("Error determining if session is still active, " + error.getMessage());
					
					// Stops the timer so no timeout warning appears over the session-expired
					// dialog.
					stopSessionTimer();
					AwivViewerManager.closeAwivViewer();
					
					SessionExpiredDialog.DisplaySessionExpiredDialog();
				}
			}
			
			@Override
			public void onSuccess(Boolean result)
			{
	
				// if the AWIV session is no longer active, inform user
				if(!result)
				{					   
					// A false result is handled the same way as an unhandled failure.
					stopSessionTimer();
					AwivViewerManager.closeAwivViewer();
					
					SessionExpiredDialog.DisplaySessionExpiredDialog();
				}
			}
		});
	}
	
	/**
	 * Check the query string parameters for the debug flag.
	 *
	 * Enable debug mode by specifying the following on the URL query string
	 * debug=true
	 * 
	 * @return - true if debugging is enabled
	 */
	public static boolean isDebugMode()
	{
		String debugParameter = Window.Location.getParameter("debug");
		// Case-insensitive, so debug=TRUE also enables it. Any other value, or no parameter,
		// disables it.
		return "true".equalsIgnoreCase(debugParameter);
	}
	
	/**
	 * Determine if the current user can view a patient
	 * @param awivUserInformation
	 * @return
	 */
	public static boolean canUserViewPatients(AwivUserInformation awivUserInformation)
	{
		// Order matters. CLAIMS and imaging system users are checked before the photo-only key, so
		// that key only restricts the remaining users.
		if(awivUserInformation != null)
		{
			// if the user is a CLAIMS user they can view patients
			if(awivUserInformation.isClaimsAuthentication())
			{
				logger.info("User is authenticated to the CLAIMS system, allowed to view patient without security keys");
				return true;
			}
			// imaging system users can view patients
			else if(awivUserInformation.isImagingSystemUser())
			{
				return true;
			}
			// users with the 'MAG PAT PHOTO ONLY' key may not view patient images
			else if(awivUserInformation.userHasKey(AwivConstants.magPatPhotoOnlySecurityKey))
			{
				logger.info("User has the 'MAG PAT PHOTO ONLY', cannot view patient images");
				return false;
			}
			// all other users are allowed to view patients
			else
			{
				return true;
			}
		}
		
		logger.log(Level.INFO, "Null user information when determining if user can view patient - not sure how that happened.");
		return false;
	}
	
	/**
	 * Return the timeout value for the session in minutes
	 * @return
	 */
	public static int getSessionTimeout()
	{
		if(awivServerInformation == null)
		{
			// Used until the server information arrives. The value is in minutes.
			return AwivConstants.idleTimeout;
		}
		
		return awivServerInformation.getIdleTimeoutMinutes();
	}
	
	/**
	 * Set the server information
	 * @param awivServerInformation
	 */
	public static void setAwivServerInformation(AwivServerInformation awivServerInformation)
	{
		AwivHelper.awivServerInformation = awivServerInformation;
		// The argument is dereferenced here, so it must not be null.
		logger.info("Idle timeout set to '" + AwivHelper.awivServerInformation.getIdleTimeoutMinutes() + "' minutes.");
	}
	
	/**
	 * Determine if browser is Microsoft Internet Explorer
	 * @return
	 */
	public static boolean isBrowserIE()
	{
		String userAgent = JavaScriptMethods.getUserAgent();
		// Matches the lowercase token only.
		if(userAgent.contains(AwivConstants.ieUserAgent))
		{
			return true;
		}
		
		return false;
	}
	
	public static void displayUnsupportedBrowserWarning()
	{
		String userAgent = JavaScriptMethods.getUserAgent();
		SC.say("Unsupported Browser", "Your browser <i>" + userAgent + "</i> is not supported for viewing images, only Microsoft Internet Explorer is supported");
	}
	
	public static void displayUnallowedToViewStudyWarning()
	{
		SC.say("Cannot View Images", "You are not authorized to view these images.<br>" +
                        "Clinical images require the <i>MAGDISP CLIN</i> key.<br>");
	}
		
	/**
	 * Build and return a URL with the SSL port
	 * If the port is not specified the URL will default to the standard port (443)
	 * 
	 * The port number is stored in a cookie named `sslPort`
	 * 
	 * @return
	 */
	public static String getSslUrl()
	{
		StringBuilder url = new StringBuilder();
		url.append(AwivConstants.sslHttpProtocol);			
		url.append("//");
		url.append(Window.Location.getHostName());
		// The port is always written, even when it is the default 443.
		url.append(":");
		url.append(getSslPort());
		url.append(Window.Location.getPath());
		
		return url.toString();
	}
	
	/**
	 * Return the SSL port set in the `sslPort` cookie
	 * If the cookie is not set or does not exist, return the standard 
	 * SSL port 443
	 * 
	 * @return
	 */
	private static String getSslPort()
	{
		String sslPort = Cookies.getCookie(AwivConstants.sslPortCookieName);
		// A null cookie and an empty one both fall back to 443.
		if(sslPort == null || sslPort.length() <= 0)
		{
			sslPort = AwivConstants.defaultSslPort;	
		}
		
		return sslPort;
	}
	
	/**
	 * Build a <b>HTML</b> warning message displayed when a user does not have 
	 * the required security keys to run AWIV and wishes to view patients
	 * @return
	 */
	public static String getInsufficientPermissionsWarningMessage()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("You do not have sufficient permissions to access patient data through the AWIV<br>");
		sb.append("You must meet one of the following:");
		sb.append("<ul>");
		sb.append("<li>Have the MAGDISP CLIN security key</li>");
		sb.append("<li>Have the MAGDISP ADMIN security key</li>");
		sb.append("<li>Have the MAG PAT PHOTO ONLY security key</li>");
		sb.append("<li>Be a CLAIMS user</li>");
		sb.append("</ul>");
		return sb.toString();
	}

	/**
	 * Test the security keys that the user has been assigned and create a list of viewable image
	 * classes; an empty result means no restriction
	 *  
	 * CLAIMS users and users with both the ADMIN and CLIN keys get no restriction
	 * ADMIN users get the ADMIN classes
	 * CLIN users get the CLIN classes
	 *  
	 * @param awivUserInformation
	 * @return
	 */
	public static String getUserViewableImageClass(AwivUserInformation awivUserInformation)
	{
		// An empty string means no restriction. It is also returned when the user has neither key.
		String result = "";
		
		// if the user is authenticated against the CLAIMS system allow them to view all sensitive images
		if(awivUserInformation.isClaimsAuthentication())
		{
			return result;
		}
		// if the user has both roles they can see everything
		else if(awivUserInformation.userHasKey(AwivConstants.magDispAdminSecurityKey) && awivUserInformation.userHasKey(AwivConstants.magDispClinSecurityKey))
		{
			return result;
		}
		else if(awivUserInformation.userHasKey(AwivConstants.magDispAdminSecurityKey))
		{
			// The mixed classes appear in both lists, so either key alone can see them.
			result = "ADMIN,ADMIN/CLIN,CLIN/ADMIN";
		}
		else if(awivUserInformation.userHasKey(AwivConstants.magDispClinSecurityKey))
		{
			result = "CLIN,CLIN/ADMIN,ADMIN/CLIN";
		}
		
		return result;						
	}
	
	/**
	 * Display an error message to the user
	 * @param errorDescription - description of the error so the user knows what went wrong
	 * @param throwable - the exception
	 */
	public static void displayErrorMessage(String errorDescription, Throwable throwable)
	{
		StringBuilder message = new StringBuilder();
		message.append(errorDescription);
		message.append(", please try again. If the error persists contact your administrator");
		message.append("<hr>");
		// The throwable must not be null. Its message is inserted into the HTML as is.
		message.append("<b>Error Details:</b><br> " + throwable.getMessage());		
		SC.warn(message.toString());
	}
	
	/**
	 * Returns true if the user is allowed to view studies that have been marked as 'Needs Review'
	 * True if the user has any of the following security keys:
	 * MAG SYSTEM
	 * MAG EDIT
	 */
	public static boolean canUserViewNeedsReviewStudies(AwivUserInformation awivUserInformation)
	{
		// Either key is enough, and CLAIMS users get no exception here.
		if(awivUserInformation.userHasKey(AwivConstants.magSystemSecurityKey) || awivUserInformation.userHasKey(AwivConstants.magEditSecurityKey))
		{
			return true;			
		}
		return false;
	}
}
