/*
 * Holds a patient's sensitivity level and the warning text, fixed at construction and read by
 * PatientSensitivityCheck.
 */
package gov.va.med.imaging.awiv.business;

import java.io.Serializable;

/**
 * The sensitivity code of a patient at a site (0 none, 1 warn, 2 ask, 3 and above refuse) and the
 * warning to show.
 */
public class AwivPatientSensitivity
implements Serializable
{
	private static final long serialVersionUID = 1L;
	private int code;
	private String warningMessage;

	public AwivPatientSensitivity()
	{
	}

	public AwivPatientSensitivity(int code, String warningMessage)
	{
		this.code = code;
		this.warningMessage = warningMessage;
	}

	/**
	 * Codes of 0 or less pass PatientSensitivityCheck without a dialog.
	 */
	public int getCode()
	{
		return code;
	}

	public String getWarningMessage()
	{
		return warningMessage;
	}
}
