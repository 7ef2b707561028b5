/*
 * Holds the logged in user's name, login site, security keys and server settings, plus one value
 * that can change later: the site used for patient lookups. Key checks scan the key array for an
 * exact string match. The role checks build on that scan with constants from AwivConstants.
 */
package gov.va.med.imaging.awiv.business;

import gov.va.med.imaging.awiv.client.ui.widgets.AwivConstants;

import java.io.Serializable;

/**
 * The logged in user: the site logged in at, the security keys held there, and the site where
 * patients are looked up.
 */
public class AwivUserInformation
implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String name;
	private String siteName;
	private String siteNumber;
	/**
	 * May be null, which every key check treats as holding no keys.
	 */
	private String[] keys;
	private boolean claimsAuthentication;
	private String patientLookupSiteNumber;
	private AwivServerInformation awivServerInformation;

	public AwivUserInformation()
	{
	}

	public AwivUserInformation(String name, String siteName, String siteNumber, String[] keys,
			boolean claimsAuthentication, AwivServerInformation awivServerInformation)
	{
		this.name = name;
		this.siteName = siteName;
		this.siteNumber = siteNumber;
		this.keys = keys;
		this.claimsAuthentication = claimsAuthentication;
		// patients are looked up at the login site until a claims user chooses another
		this.patientLookupSiteNumber = siteNumber;
		this.awivServerInformation = awivServerInformation;
	}

	public String getName()
	{
		return name;
	}

	public String getSiteName()
	{
		return siteName;
	}

	public String getSiteNumber()
	{
		return siteNumber;
	}

	public String[] getKeys()
	{
		return keys;
	}

	public boolean isClaimsAuthentication()
	{
		return claimsAuthentication;
	}

	public String getPatientLookupSiteNumber()
	{
		return patientLookupSiteNumber;
	}

	public void setPatientLookupSiteNumber(String patientLookupSiteNumber)
	{
		this.patientLookupSiteNumber = patientLookupSiteNumber;
	}

	public AwivServerInformation getAwivServerInformation()
	{
		return awivServerInformation;
	}

	public boolean isImagingSystemUser()
	{
		return userHasKey(AwivConstants.magSystemSecurityKey);
	}

	/**
	 * Stops at the first equal entry: with keys {"A", "B"}, a check for "B" matches on the second
	 * comparison. A null entry never matches, but a null argument throws once the array has an
	 * element.
	 */
	public boolean userHasKey(String key)
	{
		if(keys != null)
		{
			for(String userKey : keys)
			{
				if(key.equals(userKey))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when the user holds one of the keys that allow access to patient data.
	 */
	public boolean userHasNecessaryKeys()
	{
		// Stops at the first key found, so the order of the checks does not change the result.
		return userHasKey(AwivConstants.magDispClinSecurityKey) ||
			userHasKey(AwivConstants.magDispAdminSecurityKey) ||
			userHasKey(AwivConstants.magPatPhotoOnlySecurityKey);
	}
}
