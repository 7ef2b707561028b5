/*
 * The main tab set, holding the patient search, one patient tab and the log. addAwivTab orders
 * them by each tab's creation index. The search pane looks patients up at the site stored in
 * AwivUserInformation, and clicking a result passes the patient to PatientSelectedEvent. A caller
 * then shows that patient with displayPatient, which replaces any earlier patient tab and wires
 * study selection to the viewer. Everything logged to the root logger is collected into an escaped
 * HTML buffer, which the log tab shows when it is open.
 */
package gov.va.med.imaging.awiv.client.ui.widgets;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.KeyPressEvent;
import com.smartgwt.client.widgets.form.fields.events.KeyPressHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.RecordClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;
import com.smartgwt.client.widgets.tab.events.CloseClickHandler;
import com.smartgwt.client.widgets.tab.events.TabCloseClickEvent;

import gov.va.med.imaging.awiv.business.AwivAuthenticationSitesInformation;
import gov.va.med.imaging.awiv.business.AwivSite;
import gov.va.med.imaging.awiv.business.AwivStudy;
import gov.va.med.imaging.awiv.business.AwivUserInformation;
import gov.va.med.imaging.awiv.business.Patient;
import gov.va.med.imaging.awiv.business.UUID;
import gov.va.med.imaging.awiv.client.AwivHelper;
import gov.va.med.imaging.awiv.client.dao.PatientLookupServiceDao;
import gov.va.med.imaging.awiv.client.dao.UserAuthenticationDao;
import gov.va.med.imaging.awiv.client.events.PatientSelectedEvent;
import gov.va.med.imaging.awiv.client.events.StudySelectedEvent;
import gov.va.med.imaging.awiv.client.ui.widgets.dialogs.WaitDialog;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The tabs of the main page: the patient search, the selected patient and the log, each in the
 * place its creation index gives.
 */
public class TabArea
extends TabSet
{
	/**
	 * This is the root logger; the handler added in the constructor sees this class's messages as
	 * well as those of every other class that logs through it.
	 */
	private static Logger logger = Logger.getLogger("");
	private final PatientSelectedEvent patientSelectedEvent;
	private AwivUserInformation awivUserInformation = null;
	private Tab patientSearchTab = null;
	private PatientStudiesTab patientStudiesTab = null;
	private Tab logTab = null;
	/**
	 * The buffer is only ever appended to, and it lives as long as this TabArea, so closing and
	 * reopening the log tab shows the full history.
	 */
	private final StringBuilder log = new StringBuilder();
	private final Label logLabel = new Label();
	/**
	 * The search pane is built from these shared fields, so the site lookup methods can change
	 * their visibility and enabled state before or after the pane exists.
	 */
	private final SelectItem siteItem = new SelectItem("site", "Patient Lookup Site");
	private final TextItem searchItem = new TextItem("patient", "Patient name, SSN or ICN");
	private final IButton searchButton = new IButton("Search");
	private final ListGrid patientsGrid = new ListGrid();

	/**
	 * A tab that carries a fixed creation index, which addAwivTab uses to place it.
	 */
	private static class IndexedTab
	extends Tab
	implements AwivTab
	{
		private final int creationIndex;

		IndexedTab(String title, int creationIndex)
		{
			super(title);
			this.creationIndex = creationIndex;
		}

		public int getCreationIndex()
		{
			return creationIndex;
		}
	}

	public TabArea(PatientSelectedEvent patientSelectedEvent)
	{
		this.patientSelectedEvent = patientSelectedEvent;
		setWidth100();
		setHeight100();
		// Panes survive when their tab is removed, which lets the same logLabel be put back in a
		// new log tab.
		setDestroyPanes(false);
		// The site choice is hidden by default and shown only by displayPatientSiteLookup.
		siteItem.setVisible(false);
		// the user closed the patient's tab: it is not removed again when the next patient is shown
		addCloseClickHandler(new CloseClickHandler()
		{
			public void onCloseClick(TabCloseClickEvent event)
			{
				if(event.getTab() == patientStudiesTab)
				{
					patientStudiesTab = null;
				}
			}
		});

		logLabel.setWidth100();
		logLabel.setHeight100();
		logLabel.setValign(VerticalAlignment.TOP);
		logLabel.setOverflow(Overflow.AUTO);
		// collects what is logged from the start, so the log tab shows it all when opened
		logger.addHandler(new Handler()
		{
			public void publish(LogRecord record)
			{
				// Each record's level and message are escaped before the line break is added,
				// since the label renders its contents as HTML.
				log.append(SafeHtmlUtils.htmlEscape(record.getLevel().getName() + ": " + record.getMessage())).append("<br>");
				logLabel.setContents(log.toString());
			}

			public void flush()
			{
			}

			public void close()
			{
			}
		});
	}

	public void setAwivUserInformation(AwivUserInformation awivUserInformation)
	{
		this.awivUserInformation = awivUserInformation;
	}

	/**
	 * Adds the tab after the tabs of lower creation index, and selects it.
	 */
	private void addAwivTab(Tab tab)
	{
		// The position is the number of existing indexed tabs with a lower creation index. For
		// example, adding a tab of index 2 beside Patient Search (1) and Log (3) counts one tab,
		// so it goes at position 1, between them. Tabs that are not AwivTab are not counted, and
		// the tab being added must implement AwivTab or the cast fails.
		int position = 0;
		for(Tab existing : getTabs())
		{
			if(existing instanceof AwivTab && ((AwivTab)existing).getCreationIndex() < ((AwivTab)tab).getCreationIndex())
			{
				position++;
			}
		}
		addTab(tab, position);
		selectTab(tab);
	}

	public void displayPatientSelectionTab()
	{
		// The pane is built only once, because createPatientSearchPane adds handlers to the shared
		// fields, and building it again would register them twice.
		if(patientSearchTab == null)
		{
			patientSearchTab = new IndexedTab("Patient Search", 1);
			patientSearchTab.setPane(createPatientSearchPane());
			addAwivTab(patientSearchTab);
		}
		selectTab(patientSearchTab);
	}

	/**
	 * The patient search with a choice of the site to look patients up at first.
	 */
	public void displayPatientSiteLookup()
	{
		// The search stays disabled until a site is chosen; the site's changed handler enables it
		// again.
		siteItem.setVisible(true);
		searchItem.setDisabled(true);
		searchButton.setDisabled(true);
		displayPatientSelectionTab();
		String transactionId = UUID.uuid();
		logger.info("Retrieving patient lookup sites with transaction Id '" + transactionId + "'.");
		UserAuthenticationDao.userAuthenticationDao.getUserAuthenticationSites(transactionId, 
			new AsyncCallback<AwivAuthenticationSitesInformation>()
			{
				public void onSuccess(AwivAuthenticationSitesInformation sitesInformation)
				{
					LinkedHashMap<String, String> sites = new LinkedHashMap<String, String>();
					for(AwivSite site : sitesInformation.getAwivSites())
					{
						// The value map is keyed by site number, which is what the changed handler
						// stores as the lookup site, while the site's toString is what the user
						// sees.
						sites.put(site.getSiteNumber(), site.toString());
					}
					siteItem.setValueMap(sites);
				}

				public void onFailure(Throwable caught)
				{
					logger.severe("Error loading patient lookup sites, " + caught.getMessage());
					if(!AwivExceptionHandler.handleServiceException(caught))
					{
						AwivHelper.displayErrorMessage("Error loading patient lookup sites", caught);
					}
				}
			});
	}

	private VLayout createPatientSearchPane()
	{
		// awivUserInformation must be set before the user changes the site or searches, because
		// both handlers read it.
		siteItem.setWrapTitle(false);
		siteItem.addChangedHandler(new ChangedHandler()
		{
			public void onChanged(ChangedEvent event)
			{
				awivUserInformation.setPatientLookupSiteNumber(siteItem.getValueAsString());
				logger.info("User selected patient lookup site '" + siteItem.getValueAsString() + "'.");
				// Results from the previous site are cleared when the site changes.
				patientsGrid.setData(new ListGridRecord[0]);
				searchItem.setDisabled(false);
				searchButton.setDisabled(false);
			}
		});
		searchItem.setWrapTitle(false);
		searchItem.addKeyPressHandler(new KeyPressHandler()
		{
			public void onKeyPress(KeyPressEvent event)
			{
				if(AwivConstants.enterButtonKeyName.equals(event.getKeyName()))
					searchPatients();
			}
		});
		DynamicForm form = new DynamicForm();
		form.setFields(siteItem, searchItem);
		searchButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				searchPatients();
			}
		});
		HLayout searchLayout = new HLayout(8);
		searchLayout.setHeight(50);
		searchLayout.setMembers(form, searchButton);

		patientsGrid.setEmptyMessage("Search for a patient, then click the patient to open");
		patientsGrid.setFields(new ListGridField("name", "Name"), new ListGridField("ssn", "SSN"), 
			new ListGridField("dateOfBirth", "Date of Birth"), new ListGridField("sex", "Sex"), new ListGridField("icn", "ICN"));
		patientsGrid.addRecordClickHandler(new RecordClickHandler()
		{
			public void onRecordClick(RecordClickEvent event)
			{
				// The click passes the Patient object that searchPatients stored on the row under
				// "patient", together with true.
				patientSelectedEvent.onPatientSelected((Patient)event.getRecord().getAttributeAsObject("patient"), true);
			}
		});
		VLayout layout = new VLayout(8);
		layout.setPadding(8);
		layout.setMembers(searchLayout, patientsGrid);
		return layout;
	}

	private void searchPatients()
	{
		String patientIdentifier = searchItem.getValueAsString();
		// A blank or whitespace-only entry makes no call; otherwise the trimmed text is sent.
		if(patientIdentifier == null || patientIdentifier.trim().length() == 0)
		{
			return;
		}
		String transactionId = UUID.uuid();
		logger.info("Searching for patient '" + patientIdentifier + "' at site '" + awivUserInformation.getPatientLookupSiteNumber() + "' with transaction Id '" + transactionId + "'.");
		// The wait dialog is hidden in both callbacks, so it closes whether the search succeeds or
		// fails.
		WaitDialog.displayWaitDialog("Searching", "Searching for patients");
		PatientLookupServiceDao.patientLookupServiceDao.search(transactionId, awivUserInformation.getPatientLookupSiteNumber(), 
			patientIdentifier.trim(), new AsyncCallback<Patient[]>()
			{
				public void onSuccess(Patient[] patients)
				{
					WaitDialog.hideWaitDialog();
					// Each result becomes a row of display fields, plus the Patient itself under
					// "patient" for the row click handler.
					ListGridRecord[] records = new ListGridRecord[patients.length];
					for(int i = 0; i < patients.length; i++)
					{
						records[i] = new ListGridRecord();
						records[i].setAttribute("name", patients[i].getName());
						records[i].setAttribute("ssn", patients[i].getSsn());
						records[i].setAttribute("dateOfBirth", patients[i].getDateOfBirth());
						records[i].setAttribute("sex", patients[i].getSex());
						records[i].setAttribute("icn", patients[i].getIcn());
						records[i].setAttribute("patient", patients[i]);
					}
					patientsGrid.setData(records);
				}

				public void onFailure(Throwable caught)
				{
					WaitDialog.hideWaitDialog();
					logger.severe("Error searching for patients, " + caught.getMessage());
					if(!AwivExceptionHandler.handleServiceException(caught))
					{
						AwivHelper.displayErrorMessage("Error searching for patients", caught);
					}
				}
			});
	}

	/**
	 * Shows the patient in a new patient tab, replacing the one shown; null only removes it.
	 */
	public void displayPatient(final Patient patient, boolean canClose)
	{
		// Any earlier patient tab is removed first, so at most one patient tab exists at a time.
		// Passing null stops after this removal.
		if(patientStudiesTab != null)
		{
			removeTab(patientStudiesTab);
			patientStudiesTab = null;
		}
		if(patient == null)
		{
			return;
		}
		// The patient and canClose go to the new tab, and the tab gets the same
		// PatientSelectedEvent that this TabArea received.
		patientStudiesTab = new PatientStudiesTab(awivUserInformation, patientSelectedEvent, canClose);
		patientStudiesTab.setStudySelectedEvent(new StudySelectedEvent()
		{
			public void onStudySelected(AwivStudy awivStudy)
			{
				// The checks run in order: a browser warning when the server is IE-only and the
				// browser is not IE, then the image class check, then opening the viewer. An empty
				// class list means no restriction; otherwise the study class must equal one of the
				// comma-separated entries exactly. For example, with "CLIN,CLIN/ADMIN,ADMIN/CLIN"
				// a study of class "ADMIN" gets the warning.
				String viewableImageClass = AwivHelper.getUserViewableImageClass(awivUserInformation);
				if(awivUserInformation.getAwivServerInformation().isIeOnly() && !AwivHelper.isBrowserIE())
				{
					AwivHelper.displayUnsupportedBrowserWarning();
				}
				else if(viewableImageClass.length() > 0 && !Arrays.asList(viewableImageClass.split(",")).contains(awivStudy.getStudyClass()))
				{
					AwivHelper.displayUnallowedToViewStudyWarning();
				}
				else
				{
					logger.info("Opening study '" + awivStudy.getId() + "' from site '" + awivStudy.getSiteNumber() + "' in the viewer.");
					AwivViewerManager.openAwivViewer(patient.getIcn(), awivStudy.getSiteNumber(), awivStudy.getId());
				}
			}
		});
		// shown first, so the tab is added with the patient's name as its title
		patientStudiesTab.displayPatient(patient);
		// This also selects the new patient tab.
		addAwivTab(patientStudiesTab);
	}

	public void displayLog(boolean visible)
	{
		// Asking to show the log when it is already shown, or to hide it when it is already
		// hidden, does nothing.
		if(visible && logTab == null)
		{
			logTab = new IndexedTab("Log", 3);
			logTab.setPane(logLabel);
			addAwivTab(logTab);
		}
		else if(!visible && logTab != null)
		{
			removeTab(logTab);
			logTab = null;
		}
	}
}
