/*
 * Gives the client one shared entry point for a patient's studies and for a study's report,
 * details and information. service() restarts the session timer before each request. Each method
 * forwards to PatientStudyService's async proxy with the caller's callback.
 */
package gov.va.med.imaging.awiv.client.dao;

import com.google.gwt.http.client.Request;
import com.google.gwt.user.client.rpc.AsyncCallback;

import gov.va.med.imaging.awiv.business.AwivArtifactResults;
import gov.va.med.imaging.awiv.business.AwivStudyDetails;
import gov.va.med.imaging.awiv.client.AwivHelper;
import gov.va.med.imaging.awiv.client.PatientStudyService;
import gov.va.med.imaging.awiv.client.PatientStudyServiceAsync;

/**
 * Access to a patient's studies. A call to the server resets the session, so each call restarts
 * the session timer.
 */
public class PatientStudyServiceDao
{
	public static final PatientStudyServiceDao patientStudyServiceDao = new PatientStudyServiceDao();

	/**
	 * The timer restarts as the request goes out, whether or not the request later succeeds.
	 */
	private PatientStudyServiceAsync service()
	{
		AwivHelper.resetSessionTimer();
		return PatientStudyService.Util.getInstance();
	}

	/**
	 * Takes the patient before the site; the service takes the site first.
	 */
	public Request getPatientStudies(String transactionId, String patientIcn, String siteNumber, int sensitiveCode, String imageClass, AsyncCallback<AwivArtifactResults> callback)
	{
		// Both ids are Strings, so passing them in the wrong order still compiles. The returned
		// Request lets the caller cancel the call.
		return service().getPatientStudies(transactionId, siteNumber, patientIcn, sensitiveCode, imageClass, callback);
	}

	public void getStudyReport(String transactionId, String studyId, AsyncCallback<String> callback)
	{
		service().getStudyReport(transactionId, studyId, callback);
	}

	public void getStudyDetails(String transactionId, String studyId, AsyncCallback<AwivStudyDetails> callback)
	{
		service().getStudyDetails(transactionId, studyId, callback);
	}

	public void getStudyInformation(String transactionId, String studyId, AsyncCallback<String> callback)
	{
		service().getStudyInformation(transactionId, studyId, callback);
	}
}
