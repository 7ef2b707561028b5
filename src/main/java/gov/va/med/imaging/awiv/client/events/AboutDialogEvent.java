/*
 * Callback that the Masthead About button calls, with no arguments.
 */
package gov.va.med.imaging.awiv.client.events;

/**
 * Fired when the user asks for the about dialog.
 */
public interface AboutDialogEvent
{
	public void onShowAboutDialog();
}
