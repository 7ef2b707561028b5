/*
 * Holds server settings the client reads: the version, the idle timeout, a means test switch and a
 * browser flag.
 */
package gov.va.med.imaging.awiv.business;

import java.io.Serializable;

/**
 * Settings of the AWIV server that the client follows.
 */
public class AwivServerInformation
implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String serverVersion;
	private int idleTimeoutMinutes;
	private boolean checkMeansTest;
	private boolean ieOnly;

	/**
	 * The class has no setters and this constructor sets nothing, so a new instance reads null, 0
	 * and false.
	 */
	public AwivServerInformation()
	{
	}

	public String getServerVersion()
	{
		return serverVersion;
	}

	public int getIdleTimeoutMinutes()
	{
		return idleTimeoutMinutes;
	}

	public boolean isCheckMeansTest()
	{
		return checkMeansTest;
	}

	public boolean isIeOnly()
	{
		return ieOnly;
	}
}
