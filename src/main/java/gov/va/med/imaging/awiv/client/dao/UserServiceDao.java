/*
 * Fetches the logged in user's details through the shared UserSessionService proxy; unlike the
 * patient DAOs, it does not restart the session timer.
 */
package gov.va.med.imaging.awiv.client.dao;

import com.google.gwt.user.client.rpc.AsyncCallback;

import gov.va.med.imaging.awiv.business.AwivUserInformation;
import gov.va.med.imaging.awiv.client.UserSessionService;

/**
 * Access to the logged in user's information.
 */
public class UserServiceDao
{
	public static final UserServiceDao userServiceDao = new UserServiceDao();

	public void getUserInformation(String transactionId, AsyncCallback<AwivUserInformation> callback)
	{
		UserSessionService.Util.getInstance().getUserInformation(transactionId, callback);
	}
}
