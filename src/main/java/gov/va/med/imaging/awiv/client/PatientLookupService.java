/*
 * Declares the GWT RPC contract for patient lookups at a site, and GWT.create in Util turns it
 * into a client proxy typed as PatientLookupServiceAsync. Each call takes a transaction id and a
 * site number, plus a patient identifier or ICN. The relative path annotation places the server
 * endpoint at "PatientLookupService" under the module base URL.
 */
package gov.va.med.imaging.awiv.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import gov.va.med.imaging.awiv.business.AwivMeansTestResult;
import gov.va.med.imaging.awiv.business.AwivPatientSensitivity;
import gov.va.med.imaging.awiv.business.AwivSite;
import gov.va.med.imaging.awiv.business.Patient;
import gov.va.med.imaging.awiv.exceptions.AwivConnectionException;
import gov.va.med.imaging.awiv.exceptions.AwivMethodException;

/**
 * The client side stub for the RPC service.
 */
@RemoteServiceRelativePath("PatientLookupService")
public interface PatientLookupService extends RemoteService
{
	/**
	 * Returns an array because one identifier can match several patients at a site.
	 */
	Patient[] search(String transactionId, String siteNumber, String patientIdentifier) throws AwivMethodException, AwivConnectionException;
	
	/**
	 * The declared checked exceptions reach the client through the callback's onFailure; they are
	 * not thrown from the async call.
	 */
	Patient getPatientInformation(String transactionId, String siteNumber, String patientIcn) throws AwivMethodException, AwivConnectionException;
	
	AwivPatientSensitivity getPatientSensitivity(String transactionId, String siteNumber, String patientIcn) throws AwivMethodException, AwivConnectionException;
	
	boolean logPatientSensitiveAccess(String transactionId, String siteNumber, String patientIcn) throws AwivMethodException, AwivConnectionException;
	
	AwivMeansTestResult getPatientMeansTest(String transactionId, String siteNumber, String patientIcn) throws AwivMethodException, AwivConnectionException;
	
	AwivSite[] getPatientSites(String transactionId, String siteNumber, String patientIcn) throws AwivMethodException, AwivConnectionException;
	
	/**
	 * Utility/Convenience class.
	 * Use PatientLookupService.Util.getInstance() to access static instance of
	 * PatientLookupServiceAsync
	 */
	public static class Util
	{
		/**
		 * One proxy shared by every caller, built on first use.
		 */
		private static PatientLookupServiceAsync instance;

		public static PatientLookupServiceAsync getInstance()
		{
			// Lazy creation needs no locking because GWT client code runs on a single browser
			// thread.
			if (instance == null)
			{
				instance = GWT.create(PatientLookupService.class);
			}
			return instance;
		}
	}
}
