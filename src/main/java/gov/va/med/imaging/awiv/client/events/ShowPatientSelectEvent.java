/*
 * Callback that the Masthead Select Patient button calls, with no arguments.
 */
package gov.va.med.imaging.awiv.client.events;

/**
 * Fired when the user asks for the patient search.
 */
public interface ShowPatientSelectEvent
{
	public void OnShowPatientSelect();
}
