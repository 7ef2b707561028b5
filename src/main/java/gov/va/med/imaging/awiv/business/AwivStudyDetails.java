/*
 * Holds the procedure, specialty, origin and type of one study as text; the class has no setters,
 * so a new instance holds only nulls.
 */
package gov.va.med.imaging.awiv.business;

import java.io.Serializable;

/**
 * The details of one study.
 */
public class AwivStudyDetails
implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String procedure;
	private String specialty;
	private String origin;
	private String type;

	public AwivStudyDetails()
	{
	}

	public String getProcedure()
	{
		return procedure;
	}

	public String getSpecialty()
	{
		return specialty;
	}

	public String getOrigin()
	{
		return origin;
	}

	public String getType()
	{
		return type;
	}
}
