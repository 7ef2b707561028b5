/*
 * A checked exception, carrying an optional message, for a session with no logged-in user.
 */
package gov.va.med.imaging.awiv.exceptions;

/**
 * No user is logged in to this session.
 */
public class AwivUserNotLoggedInException
extends Exception
{
	private static final long serialVersionUID = 1L;

	public AwivUserNotLoggedInException()
	{
	}

	public AwivUserNotLoggedInException(String message)
	{
		super(message);
	}
}
