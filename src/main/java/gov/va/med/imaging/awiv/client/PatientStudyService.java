/*
 * Declares the GWT RPC contract for a patient's studies: first the study list for a site, then the
 * report, details and information for one study id. Util lazily builds a single async proxy
 * through GWT.create, and the server endpoint is at "PatientStudyService" under the module base
 * URL.
 */
package gov.va.med.imaging.awiv.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import gov.va.med.imaging.awiv.business.AwivArtifactResults;
import gov.va.med.imaging.awiv.business.AwivStudyDetails;
import gov.va.med.imaging.awiv.exceptions.AwivConnectionException;
import gov.va.med.imaging.awiv.exceptions.AwivInsufficientPatientSensitivityException;
import gov.va.med.imaging.awiv.exceptions.AwivMethodException;

/**
 * The client side stub for the RPC service.
 */
@RemoteServiceRelativePath("PatientStudyService")
public interface PatientStudyService extends RemoteService
{	
	/**
	 * This is the only call here that can fail with AwivInsufficientPatientSensitivityException.
	 * Its callback's onFailure must therefore handle that type as well as the connection and
	 * method errors.
	 */
	AwivArtifactResults getPatientStudies(String transactionId, String siteNumber, String patientIcn, int sensitiveCode, String imageClass) 
			throws AwivConnectionException, AwivMethodException, AwivInsufficientPatientSensitivityException;
	
	String getStudyReport(String transactionId, String studyId) throws AwivConnectionException, AwivMethodException;
	
	AwivStudyDetails getStudyDetails(String transactionId, String studyId) throws AwivConnectionException, AwivMethodException;
	
	String getStudyInformation(String transactionId, String studyId) throws AwivConnectionException, AwivMethodException;
	
	/**
	 * Utility/Convenience class.
	 * Use PatientStudyService.Util.getInstance() to access static instance of
	 * PatientStudyServiceAsync
	 */
	public static class Util
	{
		private static PatientStudyServiceAsync instance;

		public static PatientStudyServiceAsync getInstance()
		{
			if (instance == null)
			{
				instance = GWT.create(PatientStudyService.class);
			}
			return instance;
		}
	}
}
