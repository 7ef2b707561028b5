/*
 * Asynchronous twin of PatientLookupService, and the interface that callers invoke. Each method
 * returns void and hands its result or failure to the AsyncCallback. GWT pairs each method with
 * the synchronous method of the same name, so the callback must stay the last parameter.
 */
package gov.va.med.imaging.awiv.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import gov.va.med.imaging.awiv.business.AwivMeansTestResult;
import gov.va.med.imaging.awiv.business.AwivPatientSensitivity;
import gov.va.med.imaging.awiv.business.AwivSite;
import gov.va.med.imaging.awiv.business.Patient;

public interface PatientLookupServiceAsync
{
	public void search(String transactionId, String siteNumber, String patientIdentifier, AsyncCallback<Patient[]> callback);
	public void getPatientInformation(String transactionId, String siteNumber, String patientIcn, AsyncCallback<Patient> callback);
	public void getPatientSensitivity(String transactionId, String siteNumber, String patientIcn, AsyncCallback<AwivPatientSensitivity> callback);
	/**
	 * The callback type is Boolean because the synchronous primitive boolean is boxed.
	 */
	public void logPatientSensitiveAccess(String transactionId, String siteNumber, String patientIcn, AsyncCallback<Boolean> callback);
	public void getPatientMeansTest(String transactionId, String siteNumber, String patientIcn, AsyncCallback<AwivMeansTestResult> callback);
	public void getPatientSites(String transactionId, String siteNumber, String patientIcn, AsyncCallback<AwivSite[]> callback);
}
