/*
 * Masthead passes true when the log is to be shown and false otherwise.
 */
package gov.va.med.imaging.awiv.client.events;

/**
 * Fired when the user shows or hides the log.
 */
public interface LogVisibleEvent
{
	public void OnDisplayLog(boolean visible);
}
