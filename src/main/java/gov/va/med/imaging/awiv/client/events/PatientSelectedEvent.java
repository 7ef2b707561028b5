/*
 * Receives the chosen patient, or null, and a flag passed through from the sender.
 */
package gov.va.med.imaging.awiv.client.events;

import gov.va.med.imaging.awiv.business.Patient;

/**
 * Fired when a patient is chosen; a null patient means none is selected.
 */
public interface PatientSelectedEvent
{
	public void onPatientSelected(Patient patient, boolean canClosePatient);
}
