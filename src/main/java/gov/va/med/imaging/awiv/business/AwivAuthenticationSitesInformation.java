/*
 * Pairs the server's settings with the list of sites offered for login; only the two-argument
 * constructor sets them, and getters expose them.
 */
package gov.va.med.imaging.awiv.business;

import java.io.Serializable;

/**
 * The sites a user may log in at, with the server information.
 */
public class AwivAuthenticationSitesInformation
implements Serializable
{
	private static final long serialVersionUID = 1L;
	private AwivServerInformation awivServerInformation;
	private AwivSite[] awivSites;

	/**
	 * Leaves both fields null.
	 */
	public AwivAuthenticationSitesInformation()
	{
	}

	public AwivAuthenticationSitesInformation(AwivServerInformation awivServerInformation, AwivSite[] awivSites)
	{
		this.awivServerInformation = awivServerInformation;
		this.awivSites = awivSites;
	}

	public AwivServerInformation getAwivServerInformation()
	{
		return awivServerInformation;
	}

	/**
	 * Returns the stored array, not a copy.
	 */
	public AwivSite[] getAwivSites()
	{
		return awivSites;
	}
}
