/*
 * Callback that AwivTimer.run invokes once per firing, with no arguments.
 */
package gov.va.med.imaging.awiv.client.events;

/**
 * Fired each time an AwivTimer runs.
 */
public interface AwivTimerRunEvent
{
	public void OnTimerRun();
}
