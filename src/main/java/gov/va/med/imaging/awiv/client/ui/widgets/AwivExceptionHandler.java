package gov.va.med.imaging.awiv.client.ui.widgets;

import com.google.gwt.user.client.rpc.StatusCodeException;

import gov.va.med.imaging.awiv.client.ui.widgets.dialogs.SessionExpiredDialog;

/**
 * Central check for failed backend calls, used by every async callback in the widgets.
 */
public class AwivExceptionHandler
{
	/**
	 * Notified when exceptions occur when contacting the AWIV backend services.
	 * First it checks for an expired session. If there is one, it brings up the session expired
	 * dialog and returns true. Otherwise it returns false.
	 * @param throwable - the error information
	 * @return - true if this is a session expired error (in which case they will have to restart the application)
	 */
	public static boolean handleServiceException(Throwable throwable)
	{
		if (throwable instanceof StatusCodeException)
		{
			StatusCodeException statusCodeException = (StatusCodeException)throwable;
			int statusCode = statusCodeException.getStatusCode();
			// Only 401 and 403 end the session; any other status or exception type returns false,
			// so the caller must report it.
			if( 
					(statusCode == AwivConstants.httpStatusForbidden) || 
					(statusCode == AwivConstants.httpStatusUnauthorized) 
					)
			{
				SessionExpiredDialog.DisplaySessionExpiredDialog();
				return true;
			}
		}
		return false;
	}
}
