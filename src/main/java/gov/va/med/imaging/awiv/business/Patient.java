/*
 * Describes a patient found by a search. The identity fields are text with no setters, and the
 * agreed sensitivity code is the only value that can change afterwards.
 */
package gov.va.med.imaging.awiv.business;

import java.io.Serializable;

/**
 * A patient found at a site.
 */
public class Patient
implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String icn;
	private String name;
	private String ssn;
	private String dateOfBirth;
	private String sex;
	private boolean sensitive;
	/**
	 * The sensitivity code the user has agreed to see for this patient; sent with study requests.
	 */
	private int agreedSensitiveCode;

	public Patient()
	{
	}

	public String getIcn()
	{
		return icn;
	}

	public String getName()
	{
		return name;
	}

	public String getSsn()
	{
		return ssn;
	}

	public String getDateOfBirth()
	{
		return dateOfBirth;
	}

	public String getSex()
	{
		return sex;
	}

	public boolean isSensitive()
	{
		return sensitive;
	}

	public int getAgreedSensitiveCode()
	{
		return agreedSensitiveCode;
	}

	/**
	 * Overwrites the code with no range check; until the first call it is 0.
	 */
	public void updateAgreedSensitiveCode(int agreedSensitiveCode)
	{
		this.agreedSensitiveCode = agreedSensitiveCode;
	}
}
