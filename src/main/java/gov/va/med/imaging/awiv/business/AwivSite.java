/*
 * Names a site by display name and number, both set at construction.
 */
package gov.va.med.imaging.awiv.business;

import java.io.Serializable;

/**
 * A VistA site by name and number.
 */
public class AwivSite
implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String siteName;
	private String siteNumber;

	public AwivSite()
	{
	}

	public AwivSite(String siteName, String siteNumber)
	{
		this.siteName = siteName;
		this.siteNumber = siteNumber;
	}

	public String getSiteName()
	{
		return siteName;
	}

	public String getSiteNumber()
	{
		return siteNumber;
	}

	/**
	 * Gives the name, then the number in brackets: "Alpha" and "500" give "Alpha [500]", and a
	 * null field prints as "null".
	 */
	@Override
	public String toString()
	{
		return siteName + " [" + siteNumber + "]";
	}
}
