/*
 * A checked exception, carrying an optional message, for a user's expired verify code.
 */
package gov.va.med.imaging.awiv.exceptions;

/**
 * The user's verify code has expired.
 */
public class AwivCredentialsExpiredException
extends Exception
{
	private static final long serialVersionUID = 1L;

	public AwivCredentialsExpiredException()
	{
	}

	public AwivCredentialsExpiredException(String message)
	{
		super(message);
	}
}
