package gov.va.med.imaging.awiv.server;

import gov.va.med.imaging.awiv.business.AwivMeansTestResult;
import gov.va.med.imaging.awiv.business.AwivPatientSensitivity;
import gov.va.med.imaging.awiv.business.AwivSite;
import gov.va.med.imaging.awiv.business.Patient;
import gov.va.med.imaging.awiv.client.PatientLookupService;
import gov.va.med.imaging.awiv.exceptions.AwivMethodException;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the imaging server's patient lookup service, answering from the stand-in data.
 */
public class PatientLookupServiceImpl
extends StubBackend
implements PatientLookupService
{
	private static final long serialVersionUID = 1L;

	public PatientLookupServiceImpl()
	{
		super(true);
	}

	/**
	 * The patients known at the site whose name starts with the text, or whose SSN or ICN it is.
	 */
	@Override
	public Patient[] search(String transactionId, String siteNumber, String patientIdentifier) throws AwivMethodException
	{
		site(siteNumber);
		String text = patientIdentifier.trim().toUpperCase();
		List<Patient> found = new ArrayList<Patient>();
		for(PatientEntry entry : data.patients)
		{
			Patient patient = entry.patient;
			if(entry.sites.contains(siteNumber) && (patient.getName().toUpperCase().startsWith(text) || 
					text.equals(patient.getSsn()) || text.equalsIgnoreCase(patient.getIcn())))
			{
				found.add(patient);
			}
		}
		return found.toArray(new Patient[found.size()]);
	}

	@Override
	public Patient getPatientInformation(String transactionId, String siteNumber, String patientIcn) throws AwivMethodException
	{
		return patient(patientIcn).patient;
	}

	@Override
	public AwivPatientSensitivity getPatientSensitivity(String transactionId, String siteNumber, String patientIcn) throws AwivMethodException
	{
		PatientEntry entry = patient(patientIcn);
		int code = sensitivity(entry, siteNumber);
		return new AwivPatientSensitivity(code, sensitivityWarning(entry, code));
	}

	@Override
	public boolean logPatientSensitiveAccess(String transactionId, String siteNumber, String patientIcn) throws AwivMethodException
	{
		patient(patientIcn);
		sensitiveAccessLog.add(siteNumber + " " + patientIcn + " " + loggedInUser(getThreadLocalRequest()).getName());
		return true;
	}

	@Override
	public AwivMeansTestResult getPatientMeansTest(String transactionId, String siteNumber, String patientIcn) throws AwivMethodException
	{
		String meansTest = patient(patientIcn).meansTest;
		return new AwivMeansTestResult(meansTest != null, meansTest);
	}

	@Override
	public AwivSite[] getPatientSites(String transactionId, String siteNumber, String patientIcn) throws AwivMethodException
	{
		List<String> siteNumbers = patient(patientIcn).sites;
		AwivSite[] sites = new AwivSite[siteNumbers.size()];
		for(int i = 0; i < sites.length; i++)
		{
			sites[i] = awivSite(site(siteNumbers.get(i)));
		}
		return sites;
	}
}
