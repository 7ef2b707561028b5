package gov.va.med.imaging.awiv.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.RootLayoutPanel;
import com.smartgwt.client.Version;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;

import gov.va.med.imaging.awiv.business.AwivUserInformation;
import gov.va.med.imaging.awiv.business.Patient;
import gov.va.med.imaging.awiv.business.UUID;
import gov.va.med.imaging.awiv.client.dao.PatientLookupServiceDao;
import gov.va.med.imaging.awiv.client.dao.UserServiceDao;
import gov.va.med.imaging.awiv.client.events.AboutDialogEvent;
import gov.va.med.imaging.awiv.client.events.LogVisibleEvent;
import gov.va.med.imaging.awiv.client.events.PatientSelectedEvent;
import gov.va.med.imaging.awiv.client.events.ShowPatientSelectEvent;
import gov.va.med.imaging.awiv.client.events.UserAuthenticatedEvent;
import gov.va.med.imaging.awiv.client.events.UserLogoutEvent;
import gov.va.med.imaging.awiv.client.ui.widgets.AwivConstants;
import gov.va.med.imaging.awiv.client.ui.widgets.AwivExceptionHandler;
import gov.va.med.imaging.awiv.client.ui.widgets.AwivViewerManager;
import gov.va.med.imaging.awiv.client.ui.widgets.Masthead;
import gov.va.med.imaging.awiv.client.ui.widgets.TabArea;
import gov.va.med.imaging.awiv.client.ui.widgets.dialogs.AuthenticateUserDialog;
import gov.va.med.imaging.awiv.client.ui.widgets.dialogs.WaitDialog;
import gov.va.med.imaging.awiv.exceptions.AwivUserNotLoggedInException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * VistA Imaging AWIV entry point that handles setting up the user interface,
 * capturing events, validating user, retrieving patient information, etc
 */
public class Awiv implements EntryPoint, PatientSelectedEvent, LogVisibleEvent, ShowPatientSelectEvent, GWT.UncaughtExceptionHandler, UserLogoutEvent, Window.ClosingHandler, AboutDialogEvent, UserAuthenticatedEvent
{
	/**
	 * Fixed pixel height of the masthead row. The south row holding the tab area gets whatever
	 * height the full-size main layout has left.
	 */
	private static final int NORTH_HEIGHT = 58;
	private VLayout mainLayout;
	private HLayout northLayout;
	private HLayout southLayout;
	private TabArea tabArea;
	private Masthead mastHead = null;

	/**
	 * An empty name returns the root logger. AwivHelper uses the same one, so handlers attached to
	 * the root receive messages from both classes.
	 */
	private static Logger logger = Logger.getLogger(""); // Root logger
	
	private AuthenticateUserDialog authenticateUserDialog = null;

	/**
	 * Stays null until the user information call succeeds. isUserAllowedAccess,
	 * getPatientInformation and onShowAboutDialog all dereference it, so they must only run after
	 * that.
	 */
	private AwivUserInformation awivUserInformation = null;

	/**
	 * This is the entry point method.
	 */
	public void onModuleLoad()
	{
		// Injects Awiv.css once, before any widget is built, so its styles apply from the first
		// render.
		GlobalResources globalResources = GWT.create(GlobalResources.class);
		globalResources.css().ensureInjected();

		Window.enableScrolling(false);
		Window.setMargin("0px");

		mainLayout = new VLayout();
		mainLayout.setWidth100();
		mainLayout.setHeight100();

		northLayout = new HLayout();
		northLayout.setHeight(NORTH_HEIGHT);

		VLayout vLayout = new VLayout();
		mastHead = new Masthead(this, this, this, this);
		vLayout.addMember(mastHead);

		northLayout.addMember(vLayout);

		tabArea = new TabArea(this);

		southLayout = new HLayout();
		southLayout.setMembers(tabArea);

		mainLayout.addMember(northLayout);
		mainLayout.addMember(southLayout);

		// add the main layout to the root panel
		RootLayoutPanel.get().add(mainLayout);
		// make sure uncaught exceptions are handled
		GWT.setUncaughtExceptionHandler(this);
		// make sure browser window resize does not trigger redraw of window
		mainLayout.setRedrawOnResize(false);
		// receive alert when user closes the window
		Window.addWindowClosingHandler(this);
		
		// Deferred so that onModuleLoad returns and the layout is attached first. Any warning or
		// login dialog then shows over the rendered page.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand()
	      {
	        public void execute()
	        {
	        	authenticateUser();
	        }
	      });
	}
	
	/**
	 * Determine if user can be automatically authenticated or if they must be manually entered
	 */
	private void authenticateUser()
	{
		// require SSL
		if(!AwivConstants.sslHttpProtocol.equalsIgnoreCase(Window.Location.getProtocol()))
		{
			// Over plain http nothing else loads. Any button on the warning redirects, because the
			// callback ignores the value.
			SC.warn("The VistA Imaging AWIV requires a secure connection, click OK to redirect with SSL", new BooleanCallback()
			{
				public void execute(Boolean value)
				{
					Window.Location.assign(AwivHelper.getSslUrl());
				}
			});
			
			return;
		}
		
		// A non-empty "user" cookie only decides whether to ask the server. If the server answers
		// with AwivUserNotLoggedInException, onFailure comes back to this method.
		String userCookie = Cookies.getCookie(AwivConstants.userCookieName);

		// if the user cookie is present, retrieve information about the user
		if(userCookie != null && userCookie.length() > 0)
		{
			loadUserInformation();
		}
		// otherwise display dialog to specify user and site information
		else
		{
			// The siteNumber query parameter is passed as the dialog's default and may be null.
			authenticateUserDialog = new AuthenticateUserDialog(this, getSpecifiedSiteNumber());
			authenticateUserDialog.show();
		}
	}
	
	/**
	 * Retrieve information about the user from the AWIV Imaging service.
	 */
	private void loadUserInformation()
	{
		final com.smartgwt.client.widgets.Window waitDialog = new com.smartgwt.client.widgets.Window();
		waitDialog.setWidth(360);
		waitDialog.setHeight(115);
		waitDialog.setTitle("Loading User Information");
		waitDialog.setShowMinimizeButton(false);
		waitDialog.setShowCloseButton(false);
		waitDialog.setIsModal(true);
		waitDialog.setShowModalMask(true);
		waitDialog.centerInPage();
		Label label = new Label("Please wait while loading user information");
		label.setHeight100();
		label.setPadding(5);
		label.setValign(VerticalAlignment.TOP);
		waitDialog.addItem(label);
		
		waitDialog.show();
		
		// A new id for each call so this log line can be matched with the server side of the same
		// request.
		final String transactionId = UUID.uuid();
		logger.info("Retrieving user information with transaction Id '" + transactionId + "'.");
		
		UserServiceDao.userServiceDao.getUserInformation(transactionId, new AsyncCallback<AwivUserInformation>()
		{
			@Override
			public void onSuccess(AwivUserInformation userInformation)
			{
				waitDialog.hide();
							
				// Must come before isUserAllowedAccess, which reads the field set here. It also
				// stores the server information that the session timer below reads for its
				// timeout.
				setUserInformation(userInformation);
				
				// alert user if the are insufficient permissions to access AWIV data
				if(!isUserAllowedAccess())
				{
					logger.warning("User does not have sufficient permissions to access AWIV, alerting user and logging out.");
					// Neither the timer nor the patient lookup below runs, and logout happens when
					// the dialog is dismissed.
					SC.warn(AwivHelper.getInsufficientPermissionsWarningMessage(), 
							new BooleanCallback()
							{
								@Override
								public void execute(Boolean value)
								{
									// log user out
									OnLogoutUser();
								}
							});
					return;
				}
								
				// enable session timer if applicable
				AwivHelper.resetSessionTimer();
				
				// if a patient was specified, retrieve information about the patient
				if(isPatientSpecified())
				{					
					// The patient cookie takes precedence over both authentication types.
					String icn = getSpecifiedPatientIcn();
					logger.info("Patient Id '" + icn + "' has been specified, will only allow viewing this patient.");
					// Removed so a later reload does not lock the user onto this patient again.
					// The ICN is already held in the local variable.
					Cookies.removeCookie(AwivConstants.patientCookieName);
					
					getPatientInformation(icn);
				}
				// otherwise if the user is authenticated against claims, display the patient site lookup
				// so they can select the site and patient themselves
				else if(userInformation.isClaimsAuthentication())
				{
					logger.info("User is authenticated to the claims system, will request the user select a site to lookup patient");
					tabArea.displayPatientSiteLookup();
				}
				// otherwise they are authenticated against a VistA site, perform the patient lookup against that site
				else
				{
					logger.info("User is authenticated to VistA site, patient lookup will be done against site '" + userInformation.getPatientLookupSiteNumber() + "'.");
					tabArea.displayPatientSelectionTab();
				}
			} 
			
			@Override
			public void onFailure(Throwable error)
			{
				waitDialog.hide();
				// Only errors the shared handler does not take, because it returned false, are
				// logged and acted on here.
				if( ! AwivExceptionHandler.handleServiceException(error))
				{
					logger.log(Level.SEVERE, "Error retriving user information, " + error.getMessage());
					// if the user is not logged in, display the credential dialog
					if(error instanceof AwivUserNotLoggedInException)
					{
						AwivHelper.clearUserCookie();
						authenticateUser();
					}
				}
			}});	
	}
	
	/**
	 * If the user is a CLAIMS user call will return true,
	 * otherwise the user must have the necessary security keys
	 */
	private boolean isUserAllowedAccess()
	{
		// if user is CLAIMS user then they are allowed access
		if(this.awivUserInformation.isClaimsAuthentication())
		{
			return true;
		}
		
		// if the user has the necessary keys then they are allowed access
		return awivUserInformation.userHasNecessaryKeys();
	}
	
	/**
	 * Return true if a patient is specified using the `patient` cookie
	 * 
	 * @return
	 */
	private boolean isPatientSpecified()
	{
		// A missing cookie (null) and an empty one both mean no patient was specified.
		String patientIcn = getSpecifiedPatientIcn();
		if(patientIcn != null && patientIcn.length() > 0)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Return the ICN of the patient specified in the `patient` cookie
	 * @return
	 */
	private String getSpecifiedPatientIcn()
	{
		return Cookies.getCookie(AwivConstants.patientCookieName);				
	}
	
	/**
	 * Return the site number stored in the URL query string,
	 * used as the default in the user dialog
	 * @return
	 */
	private String getSpecifiedSiteNumber()
	{
		// Null when the URL has no siteNumber parameter.
		return Window.Location.getParameter("siteNumber");
	}
	
	/**
	 * Make call to retrieve patient information from AWIV Imaging
	 * @param patientIcn - 
	 */
	private void getPatientInformation(final String patientIcn)
	{
		String transactionId = UUID.uuid();
		// Lookups always go to the user's patient lookup site, not the login site.
		String siteNumber = awivUserInformation.getPatientLookupSiteNumber();
		logger.info("Retrieving patient information  for patient '" + patientIcn + "' with transaction Id '" + transactionId + "'.");
		
		WaitDialog.displayWaitDialog("Loading Patient Information", "Loading patient information");
		
		PatientLookupServiceDao.patientLookupServiceDao.getPatientInformation(
				transactionId, 
				siteNumber, 
				patientIcn, 
				new AsyncCallback<Patient>()
				{
					@Override
					public void onFailure(Throwable error)
					{
						WaitDialog.hideWaitDialog();
						if( ! AwivExceptionHandler.handleServiceException(error))
						{
							logger.log(Level.SEVERE, "Error retriving patient information, " + error.getMessage());
							SC.warn("Error finding information for patient '" + patientIcn + "' from site '" + awivUserInformation.getPatientLookupSiteNumber() + "'.");
						}
					}

					@Override
					public void onSuccess(Patient patient)
					{
						WaitDialog.hideWaitDialog();
						logger.info("Got information about patient");
						// false: a patient given through the cookie is shown without the option to
						// close it.
						onPatientSelected(patient, false);
					}
					
				}					
		);
	}

	/**
	 * Store the information about the logged in user retrieved from the AWIV Imaging service
	 * @param awivUserInformation
	 */
	private void setUserInformation(AwivUserInformation awivUserInformation)
	{
		this.awivUserInformation = awivUserInformation;
		tabArea.setAwivUserInformation(this.awivUserInformation);
		mastHead.setUserInformation(awivUserInformation);
		
		// Sets the idle timeout before onSuccess resets the session timer. Otherwise the timer
		// would use the 20-minute default.
		AwivHelper.setAwivServerInformation(awivUserInformation.getAwivServerInformation());
				
		logger.info("Received user information from site '" + this.awivUserInformation.getSiteName() + " [" + this.awivUserInformation.getSiteNumber() + "].");
		// Keys may be null or empty. Both cases take the "no security keys" branch.
		if(awivUserInformation.getKeys() != null && awivUserInformation.getKeys().length > 0)
		{
			for( String key : this.awivUserInformation.getKeys() )
			{
				logger.info("User has key [" + key + "]");
			}
		}
		else
		{
			logger.info("User has no security keys");
		}
	}
	
	/**
	 * Event method called when patient is selected
	 */
	@Override
	public void onPatientSelected(Patient patient, boolean canClosePatient)
	{
		// if the user can view patients
		if(AwivHelper.canUserViewPatients(this.awivUserInformation))
		{
			// If the user may not view patients, the selection is ignored without any message.
			tabArea.displayPatient(patient, canClosePatient);
		}
	}
	
	/**
	 * Event method called when user wishes to view the current log
	 */
	public void OnDisplayLog(boolean visible)
	{
		tabArea.displayLog(visible);
	}
	
	/**
	 * Event method that displays select patient area
	 */
	public void OnShowPatientSelect()
	{
		tabArea.displayPatientSelectionTab();
	}
	
	/**
	 * Event handler that alerts and writes to the log any uncaught exceptions
	 */
	@Override
	public void onUncaughtException(Throwable error)
	{
		String msg = "UncaughtException: " + error.getMessage();
		if (error.getCause() != null)
		{
			msg += "<br>" + error.getCause().toString();
		}

		// The alert blocks until dismissed. The error is logged only after that.
		Window.alert(msg);
		logger.log(Level.SEVERE, msg, error);

	}
	
	/**
	 * Event method called when user wishes to log out
	 */
	@Override
	public void OnLogoutUser()
	{
		AwivHelper.logout();
	}
	
	/**
	 * Event method called when user closes main browser
	 */
	@Override
	public void onWindowClosing(Window.ClosingEvent closingEvent)
	{						
		// attempt to close any open viewer windows when user navigates from AWIV or refreshes
		try
		{
			// Any exception is swallowed so leaving the page is never blocked. If this call
			// throws, the cookie clear below is skipped.
			AwivViewerManager.closeAwivViewer();
			
			// clear the user cookie so they must log in again when they return
			AwivHelper.clearUserCookie();
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Display the about message box
	 */
	public void onShowAboutDialog()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<b>VistA Imaging AWIV</b>");
		sb.append("<br>");
		// Requires user information to be loaded, since the server information is read from it.
		sb.append("Version: " + this.awivUserInformation.getAwivServerInformation().getServerVersion());			
		
		if(AwivHelper.isDebugMode())
		{
			sb.append("<br>");
			sb.append("GWT Version: " + GWT.getVersion());
			sb.append("<br>");
			sb.append("SmartGWT Version: " + Version.getVersion());			
		}
						
		SC.say("About", sb.toString());			
	}
	
	/**
	 * Event method called when user is authenticated
	 */
	@Override
	public void onUserAuthenticated()
	{
		// destroy the dialog now that the user is authenticated
		authenticateUserDialog.destroy();
		
		// authenticateUserDialog is non-null only when the manual login path created it.
		loadUserInformation();
	}

	// interface that allows for the CSS styles in Awiv.css to be made available
	// anywhere on the page.
	interface GlobalResources extends ClientBundle
	{
		/**
		 * NotStrict lets Awiv.css class names exist without matching accessor methods. This
		 * interface declares none.
		 */
		@CssResource.NotStrict
		@ClientBundle.Source("Awiv.css")
		CssResource css();

	}
}
