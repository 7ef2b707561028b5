/*
 * Shows one selected patient's studies in a tab. The tab has a patient information pane beside a
 * column that holds a treating-site button strip, the studies grid and a warning label. Displaying
 * a patient runs a fixed chain, with each step started from the previous step's async callback: an
 * optional sensitivity check, then an optional means test, then loading the treating sites. Each
 * site button then fetches, cancels or removes that site's studies in the shared grid when
 * clicked. The callbacks read the patient field when they run, not a copy taken when they were
 * created.
 */
package gov.va.med.imaging.awiv.client.ui.widgets;

import com.google.gwt.http.client.Request;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.tab.Tab;

import gov.va.med.imaging.awiv.business.AwivArtifactResults;
import gov.va.med.imaging.awiv.business.AwivMeansTestResult;
import gov.va.med.imaging.awiv.business.AwivPatientSensitivity;
import gov.va.med.imaging.awiv.business.AwivSite;
import gov.va.med.imaging.awiv.business.AwivStudy;
import gov.va.med.imaging.awiv.business.AwivUserInformation;
import gov.va.med.imaging.awiv.business.Patient;
import gov.va.med.imaging.awiv.business.UUID;
import gov.va.med.imaging.awiv.client.AwivHelper;
import gov.va.med.imaging.awiv.client.dao.PatientLookupServiceDao;
import gov.va.med.imaging.awiv.client.dao.PatientStudyServiceDao;
import gov.va.med.imaging.awiv.client.dao.PatientTreatingSitesServiceDao;
import gov.va.med.imaging.awiv.client.events.PatientSelectedEvent;
import gov.va.med.imaging.awiv.client.events.PatientSensitivityCheckCompleteEvent;
import gov.va.med.imaging.awiv.client.events.StudySelectedEvent;
import gov.va.med.imaging.awiv.client.ui.data.SiteConnectivityState;
import gov.va.med.imaging.awiv.client.ui.data.StudyRecord;
import gov.va.med.imaging.awiv.client.ui.widgets.dialogs.WaitDialog;
import gov.va.med.imaging.awiv.exceptions.AwivInsufficientPatientSensitivityException;

import java.util.logging.Logger;

public class PatientStudiesTab
extends Tab
implements AwivTab
{
	/**
	 * Set only by displayPatient and null before that, so the sensitivity, means test and site
	 * methods all need displayPatient to have run first.
	 */
	private Patient patient = null;
	private PatientStudiesListGrid studiesGrid = null;
	private VLayout layout = new VLayout();
	private StudySelectedEvent studySelectedEvent = null;
	/**
	 * The strip currently in the layout; loadTreatingSites replaces it each time it runs, so only
	 * one strip is shown at a time.
	 */
	private TreatingSitesToolStrip treatingSitesToolStrip = null;
	/**
	 * The empty name returns the root logger, so these messages go through the root handlers.
	 */
	private static Logger logger = Logger.getLogger("");
	private final AwivUserInformation awivUserInformation;
	private final PatientInformationPane patientInformationPane;
	private final PatientSelectedEvent patientSelectedEvent;

	/**
	 * Builds the layout but sets no study selection listener; setStudySelectedEvent must be called
	 * before the grid can report a chosen study.
	 */
	public PatientStudiesTab(
			AwivUserInformation awivUserInformation, 
			PatientSelectedEvent patientSelectedEvent,
			boolean canClose)
	{
		this.awivUserInformation = awivUserInformation;
		this.patientSelectedEvent = patientSelectedEvent;
		
		setTitle("Selected Patient");
		setCanClose(canClose);

		studiesGrid = new PatientStudiesListGrid(awivUserInformation);
		
		patientInformationPane = new PatientInformationPane();
		patientInformationPane.setAwivUserInformation(awivUserInformation);
		
		HLayout mainLayout = new HLayout();
		mainLayout.setRedrawOnResize(false);
		
		Label ccowWarning = 
			new Label("WARNING: The AWIV Web Application does not use CCOW (a means to ensure each window presents data from the same patient). " +
					"Users <u>must</u> use caution to ensure that all data being viewed is from the correct patient.");
		ccowWarning.setWidth100();
		ccowWarning.setStyleName("CCOW-Warning");
		ccowWarning.setHeight(10);
		
		layout.setRedrawOnResize(false);
		// The grid goes in before the warning so the label sits below it; loadTreatingSites later
		// inserts its strip above both.
		layout.addMember(studiesGrid);
		layout.addMember(ccowWarning);
		
		// An HLayout places its members left to right, so the information pane sits to the left of
		// the studies column.
		mainLayout.setMembers(patientInformationPane, layout);
		
		setPane(mainLayout);
	}
	
	public StudySelectedEvent getStudySelectedEvent()
	{
		return this.studySelectedEvent;
	}
	
	public void setStudySelectedEvent(StudySelectedEvent studySelectedEvent)
	{
		// The grid gets the same listener object, so replacing it here also replaces it in the
		// grid.
		this.studySelectedEvent = studySelectedEvent;
		studiesGrid.setStudySelectedEvent(this.studySelectedEvent);
	}

	/**
	 * Clears the grid, then branches on sensitivity: a sensitive patient's details and means test
	 * wait until the user accepts the warning, while any other patient goes straight on.
	 */
	public void displayPatient(Patient patient)
	{
		this.patient = patient;
		// The title shows the broken-CCOW icon, loaded from the page's own protocol and host, next
		// to the HTML-escaped name; String.valueOf turns a null name into the text "null" instead
		// of throwing.
		setTitle("<span>" + Canvas.imgHTML(Window.Location.getProtocol() + "//" + Window.Location.getHost() + "/Awiv/images/ccow_broken16.gif") + " " + SafeHtmlUtils.htmlEscape(String.valueOf(patient.getName())) + "</span>");
		// An empty array empties the grid; a null one leaves the earlier studies in it.
		studiesGrid.setData(new ListGridRecord[0]);
		studiesGrid.setPatient(patient);
		if(patient.isSensitive())
		{
			displayPatientSensitivityWarning();
		}
		else
		{
			patientInformationPane.displayPatient(patient);
			checkMeansTest();
		}
	}
	
	private void displayPatientSensitivityWarning()
	{
		// The result arrives in the callback, so nothing after this call may assume the patient
		// has been accepted yet.
		PatientSensitivityCheck.checkSensitivePatient(
				awivUserInformation, 
				this.patient,
				new PatientSensitivityCheckCompleteEvent()
				{
					public void onPatientSensitivityCheckComplete(boolean allowedToContinue, int sensitiveCode)
					{
						if (allowedToContinue)
						{
							if(sensitiveCode > 0)	// This was a warning rather than a exclusion/exit, so log
							{
								// A code of 0 means no warning was accepted, so only accesses with
								// a positive code are sent to the server log.
								logSensitivePatientAccess();
							}
							patientInformationPane.displayPatient(patient);
							// Storing the accepted code on the patient makes every later study
							// request send it through getAgreedSensitiveCode.
							patient.updateAgreedSensitiveCode(sensitiveCode);
							checkMeansTest();
						}
						else
						{
							// If the user declines, no details are shown and no later steps run.
							clearPatient();
						}
					}
				});
	}
	
	/**
	 * Log the fact that we're accessing sensitive patient information
	 */
	private void logSensitivePatientAccess()
	{
		// A fresh id per request ties the local log line to the server call.
		String transactionId = UUID.uuid();
		logger.info("Logging access to sensitive patient '" + patient.getIcn() + "' from site '" + awivUserInformation.getPatientLookupSiteNumber() + "', with transaction Id '" + transactionId + "'.");
		PatientLookupServiceDao.patientLookupServiceDao.logPatientSensitiveAccess(
				transactionId, 
				awivUserInformation.getPatientLookupSiteNumber(), 
				patient.getIcn(), 
				new AsyncCallback<Boolean>()
				{
					
					@Override
					public void onFailure(Throwable caught)
					{
						logger.severe("Error logging access to sensitive patient, " + caught.getMessage());
						// The handler's return value is ignored, so a failure shows a dialog only
						// when the session has expired; other failures are only logged.
						AwivExceptionHandler.handleServiceException(caught);
					}
	
					@Override
					public void onSuccess(Boolean result)
					{
						logger.info("Successfully logged access to sensitive patient");
					}
				});
	}
	
	/**
	 * Query the data source that stores the patient's means test information to see if a
	 * means test is required for this patient. 
	 */
	private void checkMeansTest()
	{
		// A server-side setting decides whether the means test runs; without it the chain jumps
		// straight to the treating sites.
		if(awivUserInformation.getAwivServerInformation().isCheckMeansTest())
		{
			String transactionId = UUID.uuid();
			logger.info("Checking means test for patient '" + patient.getIcn() + "' from site '" + awivUserInformation.getPatientLookupSiteNumber() + "', with transaction Id '" + transactionId + "'.");
			// Both callbacks hide this dialog first, so it closes whichever way the call ends.
			WaitDialog.displayWaitDialog("Checking Means Test", "Checking means test information for selected patient");
			PatientLookupServiceDao.patientLookupServiceDao.getPatientMeansTest(
					transactionId, 
					awivUserInformation.getPatientLookupSiteNumber(), 
					patient.getIcn(), 
					new AsyncCallback<AwivMeansTestResult>() 
					{
						@Override
						public void onSuccess(AwivMeansTestResult awivMeansTestResult)
						{
							WaitDialog.hideWaitDialog();
							if(awivMeansTestResult.isMeansTestRequired())
							{
								logger.info("Means test is required for patient '" + patient.getIcn() + "' from site '" + awivUserInformation.getPatientLookupSiteNumber() + ".");
								// SC.say calls back only after the user closes the message, so the
								// sites load only once the means test notice has been seen.
								SC.say("MEANS TEST REQUIRED !!!", awivMeansTestResult.getMessage() + "<br><br>A Means Test is Required for this patient.", 
									new BooleanCallback()
									{
										public void execute(Boolean value)
										{
											loadTreatingSites();
										}
									});
							}
							else
							{
								loadTreatingSites();
							}
						}
						@Override
						public void onFailure(Throwable caught)
						{
							WaitDialog.hideWaitDialog();
							logger.severe("Error loading means test for patient, " + caught.getMessage());
							if(!AwivExceptionHandler.handleServiceException(caught)) 
							{ 
								AwivHelper.displayErrorMessage("Error checking means test for patient", caught);
							}
							// A failed means test check still goes on to the sites, so an error
							// here never blocks the studies.
							loadTreatingSites();
						}
					});
		}
		else
		{
			loadTreatingSites();
		}
	}
	
	private void loadTreatingSites()
	{
		// A patient shown again replaces the earlier site buttons, cancelling their pending requests.
		if(treatingSitesToolStrip != null)
		{
			for(Canvas member : treatingSitesToolStrip.getMembers())
			{
				if(member instanceof SiteButton && ((SiteButton)member).getRequest() != null)
				{
					((SiteButton)member).getRequest().cancel();
				}
			}
			treatingSitesToolStrip.destroy();
		}
		// The callback adds buttons to this local strip, not to the field, so its buttons go into
		// the strip created by this call.
		TreatingSitesToolStrip toolStrip = new TreatingSitesToolStrip();
		treatingSitesToolStrip = toolStrip;
		// Index 0 puts the site buttons above the grid and the warning label.
		layout.addMember(toolStrip, 0);
		
		String transactionId = UUID.uuid();
		logger.info("Retrieving treating sites for patient '" + patient.getIcn() + "' from site '" + awivUserInformation.getPatientLookupSiteNumber() + "', with transaction Id '" + transactionId + "'.");

		WaitDialog.displayWaitDialog("Loading Patient", "Loading patient treating sites");
		// On failure the new strip stays empty; the user must display the patient again to retry.
		PatientTreatingSitesServiceDao.patientTreatingSitesServiceDao.getPatientSites(
				transactionId, 
				awivUserInformation.getPatientLookupSiteNumber(), 
				patient.getIcn(), 
				new AsyncCallback<AwivSite[]>()
				{
					@Override
					public void onFailure(Throwable caught)
					{
						WaitDialog.hideWaitDialog();
						logger.severe("Error loading treating sites for patient, " + caught.getMessage());
						if(!AwivExceptionHandler.handleServiceException(caught)) 
						{ 
							AwivHelper.displayErrorMessage("Error loading treating sites for patient", caught);
						}
					}

					@Override
					public void onSuccess(AwivSite[] awivSites)
					{
						WaitDialog.hideWaitDialog();
						logger.info("Found '" + awivSites.length + "' sites for patient '" + patient.getIcn() + "'.");

						// An empty array adds no buttons, and the log line above reports '0'
						// sites.
						for (AwivSite awivSite : awivSites)
						{
							SiteButton button = new SiteButton(awivSite.getSiteName(), awivSite.getSiteNumber());
							addTreatingSiteClickEvent(button);
							toolStrip.addButton(button);
							logger.info("Adding button for site '" + awivSite.toString() + "'.");
						}
					}
				});
	}
	
	private void addTreatingSiteClickEvent(final SiteButton siteButton)
	{
		// The handler keeps the final siteButton, so each click acts on its own button's state.
		siteButton.addClickHandler(new ClickHandler()
                                   {
                                       public void onClick(ClickEvent event)
                                       {
                                           siteButtonClicked(siteButton);
                                       }
                                   });
	}
	
	/**
	 * Works as a toggle driven by the button state. A first click loads the site and sets
	 * connecting; a click before the reply cancels it and sets disconnected; a click after success
	 * removes that site's rows and sets disconnected; the next click loads it again.
	 */
	private void siteButtonClicked(final SiteButton siteButton)
	{
		if(siteButton.getSiteConnectivityState() == SiteConnectivityState.connected)
		{
			// A connected button without records is left as it is, so its click does nothing.
			if(siteButton.getRecords() != null)
			{
				logger.info("Disconnecting site '" + siteButton.getSiteName() + "', removing studies from this site.");
				studiesGrid.removeStudies(siteButton.getRecords());
				
				siteButton.setSiteConnectivityState(SiteConnectivityState.disconnected);
			}
		}
		else if(siteButton.getSiteConnectivityState() == SiteConnectivityState.connecting)
		{
			// If no request is stored, the button stays connecting and the click has no effect.
			if(siteButton.getRequest() != null)
			{
				logger.info("Cancelling site '" + siteButton.getSiteName() + "' request for studies");
				siteButton.getRequest().cancel();
				siteButton.setSiteConnectivityState(SiteConnectivityState.disconnected);
			}
		}
		else
		{
			// Any state other than connected or connecting, disconnected included, starts a new
			// load.
			loadSiteStudies(siteButton);
		}
	}
	
	private void loadSiteStudies(final SiteButton siteButton)
	{
		// The state is set before the request goes out, so a click during the wait takes the
		// cancel branch.
		siteButton.setSiteConnectivityState(SiteConnectivityState.connecting);
		// Clears any error text left in the tooltip by an earlier failed attempt.
		siteButton.setTooltip("");
		String transactionId = UUID.uuid();
		// The image class comes from the user's information, so the server returns only the
		// classes this user may see.
		String userViewableImageClass = AwivHelper.getUserViewableImageClass(awivUserInformation);
		logger.info("Retrieving studies for patient '" + patient.getIcn() + "' from site '" + siteButton.getSiteNumber() + "' with class '" + userViewableImageClass + "' with transaction Id '" + transactionId + "'.");

		Request request = PatientStudyServiceDao.patientStudyServiceDao.getPatientStudies(
				transactionId, 
				patient.getIcn(), 
				siteButton.getSiteNumber(), 
				patient.getAgreedSensitiveCode(), 
				userViewableImageClass, 
				new AsyncCallback<AwivArtifactResults>()
				{
					@Override
					public void onSuccess(AwivArtifactResults result)
					{
						// Clearing the request means a later click cannot cancel a call that has
						// already finished.
						siteButton.setRequest(null);
						AwivStudy[] awivStudies = result.getAwivStudies();
						StudyRecord[] records = new StudyRecord[awivStudies.length];
						
						for (int i=0; i<awivStudies.length; i++)
							records[i] = new StudyRecord(awivStudies[i]);
						// Keeping the records on the button lets a later disconnect remove exactly
						// this site's rows from the grid, which holds rows from all sites.
						siteButton.setRecords(records);
						studiesGrid.addStudies(records);
						siteButton.setStudyCount(records.length);
						siteButton.setPartial(result.isPartialResult());
						if(result.getPartialResultMessage() != null)
							logger.info("Got partial result message '" + result.getPartialResultMessage() + "' from site '" + siteButton.getSiteNumber() + "'.");
						// Connected is set last, after the records are stored, so the disconnect
						// branch always finds them.
						siteButton.setSiteConnectivityState(SiteConnectivityState.connected);
					}
					
					@Override
					public void onFailure(Throwable caught)
					{
						siteButton.setRequest(null);
						// With no records, this site's earlier rows are not tied to the button
						// anymore.
						siteButton.setRecords(null);
						siteButton.setSiteConnectivityState(SiteConnectivityState.disconnected);
						logger.severe("Error loading studies for patient from site '" + siteButton.getSiteNumber() + "', " + caught.getMessage());
						if(!AwivExceptionHandler.handleServiceException(caught)) 
						{ 
							// The site needs a higher sensitivity level than the one agreed. The
							// user sees the server's code and message, and on acceptance the code
							// is stored and the load retried; a retry can prompt again if the site
							// still refuses.
							if(caught instanceof AwivInsufficientPatientSensitivityException)
							{
								AwivInsufficientPatientSensitivityException awivInsufficientPatientSensitivityException =
									(AwivInsufficientPatientSensitivityException)caught;
								logger.warning("InsufficientPatientSensitivityException for patient at site '" + siteButton.getSiteNumber() + "'.");
								PatientSensitivityCheck.displayPatientSensitivityWarning(
										new AwivPatientSensitivity(awivInsufficientPatientSensitivityException.getCode(), awivInsufficientPatientSensitivityException.getWarningMessage()),	
										new PatientSensitivityCheckCompleteEvent()
										{
											
											@Override
											public void onPatientSensitivityCheckComplete(boolean allowedToContinue, int sensitiveCode)
											{
												if(allowedToContinue)
												{
													patient.updateAgreedSensitiveCode(sensitiveCode);
													loadSiteStudies(siteButton);
												}
												else
												{
													logger.warning("User did not agree to sensitive level for patient, will not display studies from '" + siteButton.getSiteNumber() + "'.");
												}
											}
										});
							}
							else
							{
								// Any other error is shown as the button's tooltip; the button is
								// disconnected, so the next click retries.
								siteButton.setTooltip(caught.getMessage());
							}
						}
					}
				});
		// The request is stored only after the call returns; this is the handle the
		// connecting-state click and loadTreatingSites cancel.
		siteButton.setRequest(request);
	}

	/**
	 * Return the position for this tab in the list of tabs on the page.
	 */
	@Override
	public int getCreationIndex()
	{
		// Fixed at 2, whatever the other tabs report, to place this tab by the AwivTab creation
		// index.
		return 2;
	}
	
	private void clearPatient()
	{
		// Gives a null patient back to the listener passed to the constructor, so the tab keeps no
		// accepted patient after a declined warning.
		patientSelectedEvent.onPatientSelected(null, true);
	}
}
