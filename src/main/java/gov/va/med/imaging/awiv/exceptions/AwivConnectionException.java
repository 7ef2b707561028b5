/*
 * A checked exception, carrying an optional message, for when the server cannot reach a site.
 */
package gov.va.med.imaging.awiv.exceptions;

/**
 * The AWIV server could not reach a site.
 */
public class AwivConnectionException
extends Exception
{
	private static final long serialVersionUID = 1L;

	public AwivConnectionException()
	{
	}

	public AwivConnectionException(String message)
	{
		super(message);
	}
}
