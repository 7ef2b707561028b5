/*
 * Describes one study for the studies grid: its id, site, date and description as text, an image
 * count, a class and a numeric status.
 */
package gov.va.med.imaging.awiv.business;

import java.io.Serializable;

/**
 * One study of a patient at a site.
 */
public class AwivStudy
implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String id;
	private String siteNumber;
	private String siteName;
	private String date;
	private String description;
	private int imageCount;
	/** such as CLIN or ADMIN */
	private String studyClass;
	/** such as AwivConstants.objectStatusNeedsReview */
	private int status;

	/**
	 * This constructor sets nothing and the class has no setters, so a new instance holds nulls
	 * and zeros.
	 */
	public AwivStudy()
	{
	}

	public String getId()
	{
		return id;
	}

	public String getSiteNumber()
	{
		return siteNumber;
	}

	public String getSiteName()
	{
		return siteName;
	}

	public String getDate()
	{
		return date;
	}

	public String getDescription()
	{
		return description;
	}

	public int getImageCount()
	{
		return imageCount;
	}

	public String getStudyClass()
	{
		return studyClass;
	}

	public int getStatus()
	{
		return status;
	}
}
