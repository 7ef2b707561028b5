/*
 * A checked exception, carrying an optional message, for a failed server call.
 */
package gov.va.med.imaging.awiv.exceptions;

/**
 * A call to the AWIV server failed.
 */
public class AwivMethodException
extends Exception
{
	private static final long serialVersionUID = 1L;

	public AwivMethodException()
	{
	}

	public AwivMethodException(String message)
	{
		super(message);
	}
}
