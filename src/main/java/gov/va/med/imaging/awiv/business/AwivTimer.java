/*
 * Adapts a GWT Timer to a callback: each time the timer fires, run forwards to the
 * AwivTimerRunEvent given at construction.
 */
package gov.va.med.imaging.awiv.business;

import com.google.gwt.user.client.Timer;

import gov.va.med.imaging.awiv.client.events.AwivTimerRunEvent;

/**
 * A timer that hands each run to its event.
 */
public class AwivTimer
extends Timer
{
	private final AwivTimerRunEvent awivTimerRunEvent;

	public AwivTimer(AwivTimerRunEvent awivTimerRunEvent)
	{
		this.awivTimerRunEvent = awivTimerRunEvent;
	}

	@Override
	public void run()
	{
		awivTimerRunEvent.OnTimerRun();
	}
}
