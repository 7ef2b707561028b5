/*
 * Holds a means test answer for one patient: a required flag and the site's message, both fixed at
 * construction.
 */
package gov.va.med.imaging.awiv.business;

import java.io.Serializable;

/**
 * Whether a means test is required for a patient, and the site's message about it.
 */
public class AwivMeansTestResult
implements Serializable
{
	private static final long serialVersionUID = 1L;
	private boolean meansTestRequired;
	private String message;

	/**
	 * Leaves the flag false and the message null, which reads as not required.
	 */
	public AwivMeansTestResult()
	{
	}

	public AwivMeansTestResult(boolean meansTestRequired, String message)
	{
		this.meansTestRequired = meansTestRequired;
		this.message = message;
	}

	public boolean isMeansTestRequired()
	{
		return meansTestRequired;
	}

	public String getMessage()
	{
		return message;
	}
}
