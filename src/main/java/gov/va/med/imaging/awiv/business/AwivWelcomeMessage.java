/*
 * Wraps one site's welcome text, set at construction and read through one getter; the no-argument
 * form leaves it null.
 */
package gov.va.med.imaging.awiv.business;

import java.io.Serializable;

/**
 * The welcome message of a site, shown before the user logs in there.
 */
public class AwivWelcomeMessage
implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String welcomeMessage;

	public AwivWelcomeMessage()
	{
	}

	public AwivWelcomeMessage(String welcomeMessage)
	{
		this.welcomeMessage = welcomeMessage;
	}

	public String getWelcomeMessage()
	{
		return welcomeMessage;
	}
}
