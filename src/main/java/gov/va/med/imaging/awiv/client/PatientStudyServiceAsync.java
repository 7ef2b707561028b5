/*
 * Callback form of the study service, used by PatientStudyServiceDao. Each method takes the
 * service's arguments followed by the callback that receives the result.
 */
package gov.va.med.imaging.awiv.client;

import com.google.gwt.http.client.Request;
import com.google.gwt.user.client.rpc.AsyncCallback;

import gov.va.med.imaging.awiv.business.AwivArtifactResults;
import gov.va.med.imaging.awiv.business.AwivStudyDetails;

/**
 * Mirrors PatientStudyService method for method. getPatientStudies returns its request so that it
 * can be cancelled.
 */
public interface PatientStudyServiceAsync
{
	/**
	 * Takes the site before the patient; sensitiveCode carries the level the user agreed to.
	 */
	public Request getPatientStudies(String transactionId, String siteNumber, String patientIcn, int sensitiveCode, String imageClass, AsyncCallback<AwivArtifactResults> callback);
	/**
	 * The report comes back as a plain string.
	 */
	public void getStudyReport(String transactionId, String studyId, AsyncCallback<String> callback);
	public void getStudyDetails(String transactionId, String studyId, AsyncCallback<AwivStudyDetails> callback);
	public void getStudyInformation(String transactionId, String studyId, AsyncCallback<String> callback);
}
