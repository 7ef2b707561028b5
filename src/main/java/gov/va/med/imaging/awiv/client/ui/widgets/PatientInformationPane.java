/*
 * A narrow, resizable label that shows one patient's details as HTML. displayPatient reads the
 * lookup site from the user information, so setAwivUserInformation must be called first.
 */
package gov.va.med.imaging.awiv.client.ui.widgets;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.widgets.Label;

import gov.va.med.imaging.awiv.business.AwivUserInformation;
import gov.va.med.imaging.awiv.business.Patient;

/**
 * Shows who the selected patient is, and the site the patient was found at.
 */
public class PatientInformationPane
extends Label
{
	/**
	 * Stays null until setAwivUserInformation is called; nothing here clears it.
	 */
	private AwivUserInformation awivUserInformation = null;

	public PatientInformationPane()
	{
		setWidth(220);
		setHeight100();
		setPadding(8);
		setValign(VerticalAlignment.TOP);
		setShowResizeBar(true);
	}

	public void setAwivUserInformation(AwivUserInformation awivUserInformation)
	{
		this.awivUserInformation = awivUserInformation;
	}

	public void displayPatient(Patient patient)
	{
		// Each value is HTML escaped and a null value prints as "null"; the site shown is the
		// user's current lookup site, not a field of the patient.
		setContents("<b>" + SafeHtmlUtils.htmlEscape(String.valueOf(patient.getName())) + "</b><br><br>" +
			"ICN: " + SafeHtmlUtils.htmlEscape(String.valueOf(patient.getIcn())) + "<br>" +
			"SSN: " + SafeHtmlUtils.htmlEscape(String.valueOf(patient.getSsn())) + "<br>" +
			"Date of Birth: " + SafeHtmlUtils.htmlEscape(String.valueOf(patient.getDateOfBirth())) + "<br>" +
			"Sex: " + SafeHtmlUtils.htmlEscape(String.valueOf(patient.getSex())) + "<br>" +
			"Site: " + SafeHtmlUtils.htmlEscape(String.valueOf(awivUserInformation.getPatientLookupSiteNumber())));
	}
}
