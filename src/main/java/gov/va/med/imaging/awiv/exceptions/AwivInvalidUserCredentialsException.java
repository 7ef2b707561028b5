/*
 * A checked exception, carrying an optional message, for access and verify codes that were not
 * accepted.
 */
package gov.va.med.imaging.awiv.exceptions;

/**
 * The access and verify codes were not accepted at the site.
 */
public class AwivInvalidUserCredentialsException
extends Exception
{
	private static final long serialVersionUID = 1L;

	public AwivInvalidUserCredentialsException()
	{
	}

	public AwivInvalidUserCredentialsException(String message)
	{
		super(message);
	}
}
