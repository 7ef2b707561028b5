/*
 * A toolbar button that holds one site's state for the current patient: its connectivity, the
 * study records loaded from it, the pending request and the study count. Only the connectivity,
 * count and partial setters refresh the title; storing records or a request leaves it unchanged.
 */
package gov.va.med.imaging.awiv.client.ui.widgets;

import com.google.gwt.http.client.Request;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

import gov.va.med.imaging.awiv.client.ui.data.SiteConnectivityState;
import gov.va.med.imaging.awiv.client.ui.data.StudyRecord;

/**
 * A treating site of the patient; its title shows whether the site's studies are shown.
 */
public class SiteButton
extends ToolStripButton
{
	private final String siteName;
	private final String siteNumber;
	/**
	 * Every button starts disconnected, so a new button's title reads as the site name followed by
	 * "(disconnected)".
	 */
	private SiteConnectivityState siteConnectivityState = SiteConnectivityState.disconnected;
	/**
	 * This stays null until the site's studies have been loaded.
	 */
	private StudyRecord[] records = null;
	/**
	 * This is the in-flight request for the site, if any, kept so a caller can reach it later.
	 */
	private Request request = null;
	private int studyCount = 0;
	private boolean partial = false;

	public SiteButton(String siteName, String siteNumber)
	{
		this.siteName = siteName;
		this.siteNumber = siteNumber;
		setAutoFit(true);
		updateTitle();
	}

	/**
	 * Only when the site is connected does the title show the count instead of the state name. For
	 * example, a connected site with 12 studies marked partial reads "Name (12 studies, partial)",
	 * and any other state shows the enum constant's name in parentheses.
	 */
	private void updateTitle()
	{
		String state = siteConnectivityState.name();
		if(siteConnectivityState == SiteConnectivityState.connected)
		{
			state = studyCount + " studies" + (partial ? ", partial" : "");
		}
		setTitle(siteName + " (" + state + ")");
	}

	public String getSiteName()
	{
		return siteName;
	}

	public String getSiteNumber()
	{
		return siteNumber;
	}

	public SiteConnectivityState getSiteConnectivityState()
	{
		return siteConnectivityState;
	}

	public void setSiteConnectivityState(SiteConnectivityState siteConnectivityState)
	{
		this.siteConnectivityState = siteConnectivityState;
		updateTitle();
	}

	public StudyRecord[] getRecords()
	{
		return records;
	}

	/**
	 * Setting the records does not change the count in the title; setStudyCount has to be called
	 * for that.
	 */
	public void setRecords(StudyRecord[] records)
	{
		this.records = records;
	}

	public Request getRequest()
	{
		return request;
	}

	public void setRequest(Request request)
	{
		this.request = request;
	}

	public void setStudyCount(int studyCount)
	{
		this.studyCount = studyCount;
		updateTitle();
	}

	public void setPartial(boolean partial)
	{
		this.partial = partial;
		updateTitle();
	}
}
