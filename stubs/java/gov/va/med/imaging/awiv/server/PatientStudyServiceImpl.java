package gov.va.med.imaging.awiv.server;

import gov.va.med.imaging.awiv.business.AwivArtifactResults;
import gov.va.med.imaging.awiv.business.AwivStudy;
import gov.va.med.imaging.awiv.business.AwivStudyDetails;
import gov.va.med.imaging.awiv.client.PatientStudyService;
import gov.va.med.imaging.awiv.exceptions.AwivConnectionException;
import gov.va.med.imaging.awiv.exceptions.AwivInsufficientPatientSensitivityException;
import gov.va.med.imaging.awiv.exceptions.AwivMethodException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * STAND-IN for the imaging server's study service, answering from the stand-in data. A site of
 * the data may be slow, failing or give partial results.
 */
public class PatientStudyServiceImpl
extends StubBackend
implements PatientStudyService
{
	private static final long serialVersionUID = 1L;

	public PatientStudyServiceImpl()
	{
		super(true);
	}

	/**
	 * The patient's studies at the site, of the comma-separated classes in any case (empty: all), when the
	 * patient's sensitivity there is not above the code the user agreed to.
	 */
	@Override
	public AwivArtifactResults getPatientStudies(String transactionId, String siteNumber, String patientIcn, int sensitiveCode, String imageClass) 
			throws AwivConnectionException, AwivMethodException, AwivInsufficientPatientSensitivityException
	{
		PatientEntry entry = patient(patientIcn);
		Site site = site(siteNumber);
		int code = sensitivity(entry, siteNumber);
		if(code > sensitiveCode)
		{
			throw new AwivInsufficientPatientSensitivityException(code, sensitivityWarning(entry, code));
		}
		delay(site);
		if(site.failMessage != null)
		{
			throw new AwivConnectionException(site.failMessage);
		}
		List<String> classes = Arrays.asList(imageClass.toUpperCase().split(","));
		List<AwivStudy> studies = new ArrayList<AwivStudy>();
		for(StudyEntry study : entry.studies)
		{
			if(study.study.getSiteNumber().equals(siteNumber) && 
					(imageClass.isEmpty() || classes.contains(study.study.getStudyClass().toUpperCase())))
			{
				studies.add(study.study);
			}
		}
		return new AwivArtifactResults(studies.toArray(new AwivStudy[studies.size()]), site.partialMessage != null, site.partialMessage);
	}

	@Override
	public String getStudyReport(String transactionId, String studyId) throws AwivMethodException
	{
		return study(studyId).report;
	}

	@Override
	public AwivStudyDetails getStudyDetails(String transactionId, String studyId) throws AwivMethodException
	{
		return study(studyId).details;
	}

	@Override
	public String getStudyInformation(String transactionId, String studyId) throws AwivMethodException
	{
		return study(studyId).information;
	}
}
