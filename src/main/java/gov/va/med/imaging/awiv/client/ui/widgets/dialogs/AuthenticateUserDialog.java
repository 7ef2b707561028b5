/*
 * A modal login window: it loads the authentication sites from the server, lets the user pick one,
 * fetches that site's welcome message, and then sends the access and verify codes to that site.
 * The constructor only builds the widgets and defers the site load. Once the sites arrive they
 * fill both lookup maps and the drop-down. Confirming a site calls loadWelcomeMessage, which sets
 * selectedSite, and its reply reveals the code fields. loginUser reads selectedSite and, on
 * success, fires the event passed to the constructor. selectedSite is shared by the welcome and
 * login paths, and the welcome callbacks use it to ignore replies for a site that is no longer
 * current.
 */
package gov.va.med.imaging.awiv.client.ui.widgets.dialogs;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.TitleOrientation;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.PasswordItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.KeyPressEvent;
import com.smartgwt.client.widgets.form.fields.events.KeyPressHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;

import gov.va.med.imaging.awiv.business.AwivAuthenticationSitesInformation;
import gov.va.med.imaging.awiv.business.AwivSite;
import gov.va.med.imaging.awiv.business.AwivWelcomeMessage;
import gov.va.med.imaging.awiv.business.UUID;
import gov.va.med.imaging.awiv.client.AwivHelper;
import gov.va.med.imaging.awiv.client.dao.UserAuthenticationDao;
import gov.va.med.imaging.awiv.client.events.UserAuthenticatedEvent;
import gov.va.med.imaging.awiv.client.ui.widgets.AwivConstants;
import gov.va.med.imaging.awiv.client.ui.widgets.AwivExceptionHandler;
import gov.va.med.imaging.awiv.exceptions.AwivCredentialsExpiredException;
import gov.va.med.imaging.awiv.exceptions.AwivInvalidUserCredentialsException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * The login dialog.
 * This dialog lets a user pick an authentication site from the VistA sites configured for the AWIV
 * and authenticate there with access and verify codes.
 *
 */
public class AuthenticateUserDialog
extends Window
{
	private static Logger logger = Logger.getLogger("");
	private SelectItem selectSites = new SelectItem();
	private final Label welcomeMessageLabel = new Label();
	/**
	 * Keyed by site number and read only when a site number was passed to the constructor.
	 */
	private final Map<String, AwivSite> sitesById = new HashMap<String, AwivSite>();
	/**
	 * Keyed by the site's toString(), which is also the value shown in the drop-down, so a chosen
	 * entry maps straight back to its AwivSite. If two sites share a display string, the later one
	 * overwrites the earlier here and in the list.
	 */
	private final Map<String, AwivSite> sitesByName = new HashMap<String, AwivSite>();
	private final HLayout loginLayout = new HLayout();
	/**
	 * Stays null until a site is confirmed. It is set before the welcome request goes out, so the
	 * callbacks can tell whether their site is still the current one.
	 */
	private AwivSite selectedSite = null;
	private final UserAuthenticatedEvent userAuthenticatedEvent;
	/**
	 * May be null. When it matches a loaded site, that site is selected and its welcome message
	 * loaded without user action.
	 */
	private final String specifiedSiteNumber;
	private final PasswordItem accessCode = new PasswordItem();
	private final PasswordItem verifyCode = new PasswordItem();
	private final DynamicForm loginForm = new DynamicForm();
	/**
	 * Its disabled state doubles as the flag that a login request is in flight; see loginUser.
	 */
	private final IButton loginButton = new IButton("OK");
	/**
	 * Stays hidden unless the sites reply says the server is IE-only and this browser is not IE.
	 */
	private final Label browserWarning = new Label();
	    
	public AuthenticateUserDialog(UserAuthenticatedEvent userAuthenticatedEvent, String siteNumber)
	{
		super();

		this.userAuthenticatedEvent = userAuthenticatedEvent;
		this.specifiedSiteNumber = siteNumber;

		setWidth(550);
		setHeight(500);
		setAutoSize(true);
		setTitle("VistA Imaging AWIV - Login");
		// The icon URL is built from the current page's protocol and host, so the image comes from
		// the server that served the page.
		setHeaderIcon(com.google.gwt.user.client.Window.Location.getProtocol() + "//" + com.google.gwt.user.client.Window.Location.getHost() + "/Awiv/images/ccow_broken16.gif");
		setShowMinimizeButton(false);
		setShowCloseButton(false);
		setIsModal(true);
		setShowModalMask(true);
		centerInPage();
		
		
		Label introLabel = new Label();
		introLabel.setMargin(2);
		introLabel.setWidth100();
		introLabel.setHeight(20);
		introLabel.setAlign(Alignment.CENTER);
		introLabel.setContents(
			"Welcome to the VistA Imaging Advanced Web Image Viewer (AWIV)." +
			" This provides access to images stored at VA sites in VistA Imaging and images stored in the DoD." + 
			"<br><br>To begin select an authentication site from the list below." +
			" This must be a site at which you have an account (access and verify codes)."
		);
		
		DynamicForm form = new DynamicForm();
		
		form.setTitleOrientation(TitleOrientation.LEFT);
		form.setNumCols(2);

		selectSites.setTitle("Select Authentication Site");
		// Values typed into the list that are not among the loaded sites are not added, so
		// selectSite only sees known display strings or null.
		selectSites.setAddUnknownValues(false);
		selectSites.setTitleAlign(Alignment.RIGHT);
		selectSites.setWrapTitle(false);
		form.setFields(selectSites);
		
		
		welcomeMessageLabel.setContents("");
		welcomeMessageLabel.setWidth100();
		welcomeMessageLabel.setHeight(280);
		welcomeMessageLabel.setAlign(Alignment.CENTER);
		welcomeMessageLabel.setValign(VerticalAlignment.CENTER);
		welcomeMessageLabel.setOverflow(Overflow.AUTO);
		welcomeMessageLabel.setBorder("2px solid dimgray");
		
		IButton selectSiteButton = new IButton("OK");
		// Stays disabled until the user first changes the list.
		selectSiteButton.setDisabled(true);
		
		// Changing the list only enables OK and clears the codes and the welcome area; the new
		// site is not loaded until OK or Enter.
		selectSites.addChangedHandler(new ChangedHandler() {

		public void onChanged(ChangedEvent event)
		{
			selectSiteButton.setDisabled(false);
			clearWelcomeMessage();
		}});

		selectSites.addKeyPressHandler(new KeyPressHandler() {

			public void onKeyPress(KeyPressEvent event) {
				// Enter in the list confirms the site, just as the OK button does.
				if(AwivConstants.enterButtonKeyName.equals(event.getKeyName()))
					selectSite();
				
			}});

		loginForm.setWrapItemTitles(false);
		loginForm.setMargin(2);
		loginForm.setTitleOrientation(TitleOrientation.LEFT);
		accessCode.setTitle("Access Code");
		accessCode.setRequired(true);
		accessCode.setType("password");
		// Enter in either code field submits, the same as the login button; loginUser guards
		// against a double submit.
		accessCode.addKeyPressHandler(new KeyPressHandler() {

			public void onKeyPress(KeyPressEvent event) {
				if(AwivConstants.enterButtonKeyName.equals(event.getKeyName()))
					loginUser();
				
			}});
		verifyCode.setTitle("Verify Code");
		verifyCode.setRequired(true);
		verifyCode.setType("password");
		verifyCode.addKeyPressHandler(new KeyPressHandler() {

			public void onKeyPress(KeyPressEvent event) {
				if(AwivConstants.enterButtonKeyName.equals(event.getKeyName()))
					loginUser();
				
			}});
		loginForm.setFields(accessCode, verifyCode);

		selectSiteButton.addClickHandler(new ClickHandler() {

		public void onClick(ClickEvent event)
		{
			selectSite();
		}});

		loginButton.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {
				loginUser();
			}});
		
		browserWarning.setWidth100();
		browserWarning.setHeight(22);
		browserWarning.setStyleName("Browser-Warning");
		browserWarning.setContents(
				"WARNING: Your browser is not supported for viewing images. " +
					"You can continue to view patient studies however you will not be able to view images using the AWIV unless you are using Internet Explorer");
		browserWarning.setVisible(false);
		
		HLayout selectSiteLayout = new HLayout();
		selectSiteLayout.setMargin(2);
		selectSiteLayout.setWidth100();
		selectSiteLayout.setHeight(20);
		selectSiteLayout.addMember(form);
		selectSiteLayout.addMember(selectSiteButton);
	
		loginLayout.setWidth100();
		loginLayout.addMember(loginForm);
		loginLayout.addMember(loginButton);
		loginLayout.setMargin(2);

		VLayout layout = new VLayout();
		layout.setHeight100();
		layout.setWidth100();
		layout.addMember(introLabel);
		layout.addMember(selectSiteLayout);
		layout.addMember(welcomeMessageLabel);
		layout.addMember(loginLayout);
		layout.addMember(browserWarning);
		// The code fields stay hidden until a welcome message arrives for the selected site, so
		// loginUser only runs once selectedSite is set.
		loginLayout.setVisible(false);
		
		addItem(layout);

    	// Deferred so the site request and the focus change run after the constructor has finished
    	// building and adding the layout.
    	Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            public void execute () {
               // Start Loading Login Values
            	loadAuthenticationSites();
           	
            	// The list gets focus only when no site was passed in; otherwise the welcome reply
            	// for that site moves focus to the access code.
            	if(specifiedSiteNumber == null)
            		form.focusInItem(selectSites);
            }
          });
    }
	
	/**
	 * Looks up the list's current display string in sitesByName. A null value or an unknown name
	 * clears the welcome area and hides the code fields instead of loading a site.
	 */
	private void selectSite()
    {
    	Object value = selectSites.getValue();
    	if(value != null)
    	{
    	String siteName = value.toString();
    	logger.info("User selected site '" + siteName + "'.");
        AwivSite awivSite = sitesByName.get(siteName);
        if( awivSite != null )
        {
        	loadWelcomeMessage(awivSite);
        	// Focus is also set again when the welcome reply arrives.
        	setAccessCodeFocus();
        }
        else
        {
        	clearWelcomeMessage();
        }
    	}
    	else
    	{
    		clearWelcomeMessage();
    	}
    }

	
	/**
	 * Shared by site selection, the welcome reply and every login warning's close handler.
	 */
	private void setAccessCodeFocus()
	{
    	Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            public void execute () {
               // deferred so the focus is set once the current event is done
            	loginForm.focusInItem(accessCode);
            }});		
	}
    
	private void loginUser()
    {
    	// Blocks a second submission, by the button or Enter, while the request is out; only a
    	// failure enables it again.
    	if(loginButton.getDisabled())
    	{
    		return;
    	}
    	loginButton.setDisabled(true);
        // Each request gets a fresh transaction id, and it is logged so the call can be matched in
        // the logs.
        String transactionId = UUID.uuid();
        logger.info("Authenticating user to site '" + selectedSite.getSiteNumber() + "' with transaction Id '" + transactionId + "'.");
        UserAuthenticationDao.userAuthenticationDao.authenticateUser(
        	transactionId,
        	selectedSite.getSiteNumber(),
         	accessCode.getValueAsString(), 
         	verifyCode.getValueAsString(),
        	new AsyncCallback<Boolean>()
        {

			// On success the button is left disabled and only the constructor's event is fired.
			public void onSuccess(Boolean authenticated)
			{
				userAuthenticatedEvent.onUserAuthenticated();
			}

			public void onFailure(Throwable caught)
			{
				// Re-enabled before any message is shown so the user can retry after closing the
				// warning.
				loginButton.setDisabled(false);
				logger.severe("Error authenticating user, " + caught.getMessage());
				// When handleServiceException returns true, no message is shown here.
				if(!AwivExceptionHandler.handleServiceException(caught))
				{
					// Each of the three warnings clears both codes and refocuses the access code
					// once the user closes it.
					if(caught instanceof AwivInvalidUserCredentialsException)
					{
						SC.warn(
							"There was an error authenticating your access and verify codes with the specified site. <br>" +
							"This might have been caused by entering incorrect access and verify codes or selecting a site you do not have credentials at.",
							new BooleanCallback()
							{
								public void execute(Boolean value)
								{
									accessCode.setValue("");
									verifyCode.setValue("");
									setAccessCodeFocus();									
								}});
					}
					else if(caught instanceof AwivCredentialsExpiredException)
					{
						SC.warn(
								"Your verify code has expired." +
								" Please use another application (such as CPRS or VistA Imaging Clinical Display) to change your Verify code and then login again.",
								new BooleanCallback()
								{
									public void execute(Boolean value)
									{
										accessCode.setValue("");
										verifyCode.setValue("");
										setAccessCodeFocus();									
									}});						
					}
					else
					{
					SC.warn(
						"There was an error authenticating your access and verify codes with the specified site. <br>" +
						"Please try again, if the error persists contact your administrator." +
						"<br><br>" + caught.getMessage(),
						new BooleanCallback()
						{
							public void execute(Boolean value)
							{
								accessCode.setValue("");
								verifyCode.setValue("");
								setAccessCodeFocus();									
							}});
					}
				}
			}});
    }
    
    /**
     * Resets the codes whenever the site changes so codes typed for one site are not sent to
     * another. The label gets a single space rather than being emptied.
     */
    private void clearWelcomeMessage()
    {
    	accessCode.setValue("");
    	verifyCode.setValue("");
    	welcomeMessageLabel.setContents(" ");
    	loginLayout.setVisible(false);
    	
    }
    
    private void loadWelcomeMessage(final AwivSite awivSite)
    {
    	
    	// Set before the request, so a later selection replaces it and the replies for earlier
    	// sites are then dropped.
    	this.selectedSite = awivSite;
    	clearWelcomeMessage();
    	welcomeMessageLabel.setContents("Loading welcome message from site");
        String transactionId = UUID.uuid();
        logger.info("Retrieving welcome message from site '" + awivSite.getSiteNumber() + "' with transaction Id '" + transactionId + "'.");
        // The codes are cleared and the fields hidden while the request is out, and only the
        // success callback shows them again.
        UserAuthenticationDao.userAuthenticationDao.getWelcomeMessage(
        	transactionId,
        	awivSite.getSiteNumber(),
         	new AsyncCallback<AwivWelcomeMessage>()
        {
			public void onSuccess(AwivWelcomeMessage welcomeMessage)
			{
				// A late reply for a site the user has since left is dropped.
				if(awivSite != selectedSite)
				{
					return;
				}
				loginLayout.setVisible(true);

				welcomeMessageLabel.setContents(welcomeMessage.getWelcomeMessage());
				// This restores the list when the user changed it without confirming. For example,
				// the user confirms A, then picks B without pressing OK: the change handler hides
				// the fields, but A's reply still matches selectedSite, so the list is set back to
				// A and A's login fields are shown.
				selectSites.setValue(awivSite.toString());
		    	setAccessCodeFocus();
			}
			public void onFailure(Throwable caught)
			{
				logger.severe("Error loading welcome message, " + caught.getMessage());
				// The error is shown only if the shared handler did not take it and the site is
				// still the current one; the code fields stay hidden.
				if(!AwivExceptionHandler.handleServiceException(caught) && awivSite == selectedSite)
				{
					welcomeMessageLabel.setContents(
							"There was an error retrieving the welcome message from VistA, please try again.  " +
							"If the error persists please contact your system administrator." +
							"<hr/>Error Details:<br />" + caught.getMessage() );
				}
			}
        });
    }
    
    private void loadAuthenticationSites()
    {
    	               
    	// The wait dialog is hidden first thing in both callbacks.
    	WaitDialog.displayWaitDialog("Loading Authentication Sites", "Please wait while loading authentication sites");
    	
        String transactionId = UUID.uuid();
        logger.info("Retrieving list of user authentication lookup sites with transaction Id '" + transactionId + "'.");
        UserAuthenticationDao.userAuthenticationDao.getUserAuthenticationSites(
        	transactionId,
         	new AsyncCallback<AwivAuthenticationSitesInformation>()
        {

			public void onSuccess(AwivAuthenticationSitesInformation awivAuthenticationSitesInformation)
			{
		    	WaitDialog.hideWaitDialog();

		    	// Only indicate browser not supported if the AWIV only works with IE AND the browser is not IE
		    	browserWarning.setVisible(awivAuthenticationSitesInformation.getAwivServerInformation().isIeOnly() && !AwivHelper.isBrowserIE());

		    	// Both maps are cleared so that a repeated load does not keep sites from an
		    	// earlier reply.
		    	sitesById.clear();
			    sitesByName.clear();
        		// A LinkedHashMap keeps the sites in the order the server returned them, with each
        		// display string used as both key and label.
        		LinkedHashMap<String, String> linkedSites = new LinkedHashMap<String, String>();
		    	for(AwivSite awivSite : awivAuthenticationSitesInformation.getAwivSites())
		    	{
		        	sitesById.put(awivSite.getSiteNumber(), awivSite);
		        	sitesByName.put(awivSite.toString(), awivSite);
		        	linkedSites.put(awivSite.toString(), awivSite.toString());
			    }

		    	selectSites.setValueMap(linkedSites);

	        	// An unknown site number is skipped without a message. The list is then left empty
	        	// and nothing gets focus, because the deferred step skipped focusing it.
	        	if(specifiedSiteNumber != null)
	        	{

	        		AwivSite site = sitesById.get(specifiedSiteNumber);
	        		if(site != null)
	        		{
		        		// The list shows the passed-in site while its welcome message loads.
		        		selectSites.setValue(site.toString()); 
		        		loadWelcomeMessage(site);
	        		}
	        	}
			}

			public void onFailure(Throwable caught)
			{
		    	WaitDialog.hideWaitDialog();

				logger.severe("Error loading user authentication lookup sites, " + caught.getMessage());
				if(!AwivExceptionHandler.handleServiceException(caught))
				{
					AwivHelper.displayErrorMessage("Error loading authentication sites", caught);
				}
			}});

    }
}
