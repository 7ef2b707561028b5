package gov.va.med.imaging.awiv.client.ui.widgets.dialogs;

import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.SC;

import gov.va.med.imaging.awiv.client.AwivHelper;

/**
 * Notifies the user that the session has expired and reloads the AWIV once the message is closed.
 *
 */
public class SessionExpiredDialog
{
	public static void DisplaySessionExpiredDialog()
	{
		// The AWIV reloads only after the user closes the message, whatever value the callback
		// receives.
		SC.say("Session Expired", 
				"Your session has expired.  Please ensure cookies are enabled in your browser", 
				new BooleanCallback()
				{
					public void execute(Boolean value)
					{
						AwivHelper.reloadAwiv();
					}});
	}
	
}
