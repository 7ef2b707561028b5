/*
 * Carries one site's studies back to the client, with a flag and a text saying whether the list is
 * incomplete; only the full constructor sets the fields.
 */
package gov.va.med.imaging.awiv.business;

import java.io.Serializable;

/**
 * The studies of a patient at one site; partial when the site could not give all of them.
 */
public class AwivArtifactResults
implements Serializable
{
	private static final long serialVersionUID = 1L;
	private AwivStudy[] awivStudies;
	private boolean partialResult;
	private String partialResultMessage;

	/**
	 * Leaves the array and the message null and the flag false.
	 */
	public AwivArtifactResults()
	{
	}

	public AwivArtifactResults(AwivStudy[] awivStudies, boolean partialResult, String partialResultMessage)
	{
		this.awivStudies = awivStudies;
		this.partialResult = partialResult;
		this.partialResultMessage = partialResultMessage;
	}

	/**
	 * Returns the stored array, not a copy.
	 */
	public AwivStudy[] getAwivStudies()
	{
		return awivStudies;
	}

	public boolean isPartialResult()
	{
		return partialResult;
	}

	public String getPartialResultMessage()
	{
		return partialResultMessage;
	}
}
