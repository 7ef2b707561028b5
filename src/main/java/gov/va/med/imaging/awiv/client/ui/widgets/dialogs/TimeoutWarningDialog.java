/*
 * Shows a yes/no prompt about the idle session: a yes pings the server and any other answer logs
 * the user out.
 */
package gov.va.med.imaging.awiv.client.ui.widgets.dialogs;

import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.SC;

import gov.va.med.imaging.awiv.client.AwivHelper;

/**
 * Asks an idle user whether to stay logged in.
 */
public class TimeoutWarningDialog
{
	public static void show()
	{
		SC.ask("Session Timeout", 
				"Your session has been idle and is about to expire.<br>Do you want to stay logged in?", 
				new BooleanCallback()
				{
					public void execute(Boolean value)
					{
						// Only an explicit yes counts; a false or null answer leads to logout.
						if(Boolean.TRUE.equals(value))
						{
							AwivHelper.pingServer();
						}
						else
						{
							AwivHelper.logout();
						}
					}});
	}
}
