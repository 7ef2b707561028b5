/*
 * Callback with no arguments, sent after a login is accepted.
 */
package gov.va.med.imaging.awiv.client.events;

/**
 * Fired when the user's codes are accepted.
 */
public interface UserAuthenticatedEvent
{
	public void onUserAuthenticated();
}
