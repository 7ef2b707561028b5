/*
 * PatientSensitivityCheck passes false with the actual code when refusing, and false with 0 after
 * an unhandled error.
 */
package gov.va.med.imaging.awiv.client.events;

/**
 * Fired when the sensitive patient check ends, with whether the user may go on and the code agreed to.
 */
public interface PatientSensitivityCheckCompleteEvent
{
	public void onPatientSensitivityCheckComplete(boolean allowedToContinue, int sensitiveCode);
}
