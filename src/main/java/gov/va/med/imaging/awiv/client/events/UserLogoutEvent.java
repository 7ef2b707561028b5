/*
 * Callback that the Masthead Logout button calls, with no arguments.
 */
package gov.va.med.imaging.awiv.client.events;

/**
 * Fired when the user asks to log out.
 */
public interface UserLogoutEvent
{
	public void OnLogoutUser();
}
