/*
 * Receives the opened study as an AwivStudy, with no other arguments.
 */
package gov.va.med.imaging.awiv.client.events;

import gov.va.med.imaging.awiv.business.AwivStudy;

/**
 * Fired when the user opens a study.
 */
public interface StudySelectedEvent
{
	public void onStudySelected(AwivStudy awivStudy);
}
