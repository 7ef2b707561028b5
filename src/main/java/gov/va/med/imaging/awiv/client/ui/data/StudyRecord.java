/*
 * Wraps an AwivStudy as a SmartGWT grid row by copying its display fields into named attributes.
 */
package gov.va.med.imaging.awiv.client.ui.data;

import com.smartgwt.client.widgets.grid.ListGridRecord;

import gov.va.med.imaging.awiv.business.AwivStudy;

/**
 * A row of the studies grid, holding its study.
 */
public class StudyRecord
extends ListGridRecord
{
	public static final String awivStudyAttribute = "awivStudy";

	public StudyRecord(AwivStudy awivStudy)
	{
		setAttribute("siteName", awivStudy.getSiteName());
		setAttribute("date", awivStudy.getDate());
		setAttribute("description", awivStudy.getDescription());
		setAttribute("imageCount", awivStudy.getImageCount());
		setAttribute("studyClass", awivStudy.getStudyClass());
		// Keeps the whole study under "awivStudy", so code can get it back from a selected row.
		setAttribute(awivStudyAttribute, awivStudy);
	}
}
