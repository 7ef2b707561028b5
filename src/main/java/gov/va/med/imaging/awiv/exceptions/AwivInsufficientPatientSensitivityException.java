/*
 * A checked exception for a patient whose sensitivity is too high, carrying a numeric code and a
 * warning message.
 */
package gov.va.med.imaging.awiv.exceptions;

/**
 * The patient's sensitivity at the site is above the code the user agreed to.
 */
public class AwivInsufficientPatientSensitivityException
extends Exception
{
	private static final long serialVersionUID = 1L;
	/**
	 * The warning message is also the exception message when the two-argument constructor is used.
	 */
	private int code;
	private String warningMessage;

	/**
	 * This constructor leaves the code at 0 and the warning message null.
	 */
	public AwivInsufficientPatientSensitivityException()
	{
	}

	public AwivInsufficientPatientSensitivityException(int code, String warningMessage)
	{
		super(warningMessage);
		this.code = code;
		this.warningMessage = warningMessage;
	}

	public int getCode()
	{
		return code;
	}

	public String getWarningMessage()
	{
		return warningMessage;
	}
}
