package gov.va.med.imaging.awiv.server;

import com.google.gson.Gson;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import gov.va.med.imaging.awiv.business.AwivServerInformation;
import gov.va.med.imaging.awiv.business.AwivSite;
import gov.va.med.imaging.awiv.business.AwivStudy;
import gov.va.med.imaging.awiv.business.AwivStudyDetails;
import gov.va.med.imaging.awiv.business.AwivUserInformation;
import gov.va.med.imaging.awiv.business.Patient;
import gov.va.med.imaging.awiv.exceptions.AwivMethodException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * STAND-IN for the imaging server, which cannot be had here: the base of the stand-in GWT-RPC
 * services. It holds the fictional sites, users, patients and studies of awiv-stub-data.json
 * and the logged in user of each HTTP session. Calls of a service that needs a logged in user
 * are answered with HTTP 403 when the session has none.
 */
public abstract class StubBackend
extends RemoteServiceServlet
{
	private static final long serialVersionUID = 1L;

	static class Site
	{
		String siteNumber, siteName, welcomeMessage, partialMessage, failMessage;
		long delayMs;
		AwivServerInformation server;
	}

	static class User
	{
		String siteNumber, accessCode, verifyCode, name;
		String[] keys;
		boolean expired;
	}

	static class PatientEntry
	{
		Patient patient;
		Map<String, Integer> sensitivity;
		String meansTest;
		List<String> sites;
		List<StudyEntry> studies;
	}

	static class StudyEntry
	{
		AwivStudy study;
		String report, information;
		AwivStudyDetails details;
	}

	static class Data
	{
		AwivServerInformation server;
		List<Site> sites;
		List<User> users;
		List<PatientEntry> patients;
	}

	static final Data data = load();
	/** Each access to a sensitive patient that the user agreed to: "site icn user". */
	public static final List<String> sensitiveAccessLog = Collections.synchronizedList(new ArrayList<String>());
	private final boolean requiresLogin;

	protected StubBackend(boolean requiresLogin)
	{
		this.requiresLogin = requiresLogin;
	}

	private static Data load()
	{
		try(InputStreamReader reader = new InputStreamReader(
				StubBackend.class.getResourceAsStream("/awiv-stub-data.json"), StandardCharsets.UTF_8))
		{
			return new Gson().fromJson(reader, Data.class);
		}
		catch(IOException e)
		{
			throw new IllegalStateException("Cannot read awiv-stub-data.json", e);
		}
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		if(requiresLogin && loggedInUser(request) == null)
		{
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		super.service(request, response);
	}

	static AwivUserInformation loggedInUser(HttpServletRequest request)
	{
		HttpSession session = request.getSession(false);
		return session == null ? null : (AwivUserInformation)session.getAttribute("user");
	}

	static Site site(String siteNumber) throws AwivMethodException
	{
		for(Site site : data.sites)
		{
			if(site.siteNumber.equals(siteNumber))
			{
				return site;
			}
		}
		throw new AwivMethodException("Unknown site '" + siteNumber + "'");
	}

	/** A slow site answers after its delay. */
	static void delay(Site site)
	{
		try
		{
			Thread.sleep(site.delayMs);
		}
		catch(InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	static AwivSite awivSite(Site site)
	{
		return new AwivSite(site.siteName, site.siteNumber);
	}

	static PatientEntry patient(String patientIcn) throws AwivMethodException
	{
		for(PatientEntry entry : data.patients)
		{
			if(entry.patient.getIcn().equals(patientIcn))
			{
				return entry;
			}
		}
		throw new AwivMethodException("Unknown patient '" + patientIcn + "'");
	}

	static StudyEntry study(String studyId) throws AwivMethodException
	{
		for(PatientEntry entry : data.patients)
		{
			for(StudyEntry study : entry.studies)
			{
				if(study.study.getId().equals(studyId))
				{
					return study;
				}
			}
		}
		throw new AwivMethodException("Unknown study '" + studyId + "'");
	}

	static int sensitivity(PatientEntry entry, String siteNumber)
	{
		Integer code = entry.sensitivity == null ? null : entry.sensitivity.get(siteNumber);
		return code == null ? 0 : code;
	}

	static String sensitivityWarning(PatientEntry entry, int code)
	{
		return "***RESTRICTED RECORD*** The record of " + entry.patient.getName() + " is sensitive (level " + code + 
			"). Access to it is recorded and may be reviewed.";
	}
}
