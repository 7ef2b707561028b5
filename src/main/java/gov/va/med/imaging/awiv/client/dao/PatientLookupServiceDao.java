/*
 * Gives the client one shared entry point for patient lookups: search, details, sensitivity level,
 * logging of sensitive access and the means test. Each method gets the proxy from service(), which
 * first restarts the session timer. The method then forwards its arguments unchanged, with the
 * caller's callback.
 */
package gov.va.med.imaging.awiv.client.dao;

import com.google.gwt.user.client.rpc.AsyncCallback;

import gov.va.med.imaging.awiv.business.AwivMeansTestResult;
import gov.va.med.imaging.awiv.business.AwivPatientSensitivity;
import gov.va.med.imaging.awiv.business.Patient;
import gov.va.med.imaging.awiv.client.AwivHelper;
import gov.va.med.imaging.awiv.client.PatientLookupService;
import gov.va.med.imaging.awiv.client.PatientLookupServiceAsync;

/**
 * Access to patient lookups. A call to the server resets the session, so each call restarts the
 * session timer.
 */
public class PatientLookupServiceDao
{
	/**
	 * Callers use this instance; the class keeps no state.
	 */
	public static final PatientLookupServiceDao patientLookupServiceDao = new PatientLookupServiceDao();

	/**
	 * The timer restarts when the request is sent, before any reply, so a failing call still
	 * restarts it.
	 */
	private PatientLookupServiceAsync service()
	{
		AwivHelper.resetSessionTimer();
		return PatientLookupService.Util.getInstance();
	}

	public void search(String transactionId, String siteNumber, String patientIdentifier, AsyncCallback<Patient[]> callback)
	{
		// patientIdentifier is passed as typed, and the matches arrive as an array.
		service().search(transactionId, siteNumber, patientIdentifier, callback);
	}

	public void getPatientInformation(String transactionId, String siteNumber, String patientIcn, AsyncCallback<Patient> callback)
	{
		service().getPatientInformation(transactionId, siteNumber, patientIcn, callback);
	}

	public void getPatientSensitivity(String transactionId, String siteNumber, String patientIcn, AsyncCallback<AwivPatientSensitivity> callback)
	{
		service().getPatientSensitivity(transactionId, siteNumber, patientIcn, callback);
	}

	public void logPatientSensitiveAccess(String transactionId, String siteNumber, String patientIcn, AsyncCallback<Boolean> callback)
	{
		service().logPatientSensitiveAccess(transactionId, siteNumber, patientIcn, callback);
	}

	public void getPatientMeansTest(String transactionId, String siteNumber, String patientIcn, AsyncCallback<AwivMeansTestResult> callback)
	{
		service().getPatientMeansTest(transactionId, siteNumber, patientIcn, callback);
	}
}
