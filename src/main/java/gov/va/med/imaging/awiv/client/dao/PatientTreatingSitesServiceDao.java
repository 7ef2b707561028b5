/*
 * Fetches the sites that treat a patient through PatientLookupService's proxy, sending the lookup
 * site number and the patient's ICN with the caller's callback.
 */
package gov.va.med.imaging.awiv.client.dao;

import com.google.gwt.user.client.rpc.AsyncCallback;

import gov.va.med.imaging.awiv.business.AwivSite;
import gov.va.med.imaging.awiv.client.AwivHelper;
import gov.va.med.imaging.awiv.client.PatientLookupService;

/**
 * Access to the sites where a patient is treated. A call to the server resets the session.
 */
public class PatientTreatingSitesServiceDao
{
	public static final PatientTreatingSitesServiceDao patientTreatingSitesServiceDao = new PatientTreatingSitesServiceDao();

	public void getPatientSites(String transactionId, String siteNumber, String patientIcn, AsyncCallback<AwivSite[]> callback)
	{
		// Restarts the session timer before sending, as the other patient DAOs do through their
		// service() helper.
		AwivHelper.resetSessionTimer();
		PatientLookupService.Util.getInstance().getPatientSites(transactionId, siteNumber, patientIcn, callback);
	}
}
