/*
 * Lists a patient's studies, one row per StudyRecord, each row carrying its AwivStudy under
 * StudyRecord.awivStudyAttribute so that getStudy can read it back. Callers add and remove rows
 * with addStudies and removeStudies. Both a double-click and the "View Images" menu item pass the
 * study to the StudySelectedEvent. The other menu items fetch the study's details, report or
 * information asynchronously and show the result in a modal window titled with the patient's name.
 * setStudySelectedEvent and setPatient must therefore be called before the user acts on a row.
 */
package gov.va.med.imaging.awiv.client.ui.widgets;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.RecordDoubleClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordDoubleClickHandler;
import com.smartgwt.client.widgets.menu.Menu;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.menu.events.ClickHandler;
import com.smartgwt.client.widgets.menu.events.MenuItemClickEvent;

import gov.va.med.imaging.awiv.business.AwivStudy;
import gov.va.med.imaging.awiv.business.AwivStudyDetails;
import gov.va.med.imaging.awiv.business.AwivUserInformation;
import gov.va.med.imaging.awiv.business.Patient;
import gov.va.med.imaging.awiv.business.UUID;
import gov.va.med.imaging.awiv.client.AwivHelper;
import gov.va.med.imaging.awiv.client.dao.PatientStudyServiceDao;
import gov.va.med.imaging.awiv.client.events.StudySelectedEvent;
import gov.va.med.imaging.awiv.client.ui.data.StudyRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * The studies of the selected patient from every connected site. Double-clicking a study opens
 * it; its row menu also shows the study's report, details and information.
 */
public class PatientStudiesListGrid
extends ListGrid
{
	/**
	 * This is the root logger, the same one TabArea gets with an empty name, so the messages
	 * logged here also show in TabArea's log tab.
	 */
	private static Logger logger = Logger.getLogger("");
	private final AwivUserInformation awivUserInformation;
	/**
	 * This stays null until setStudySelectedEvent is called, and a double-click or "View Images"
	 * dereferences it without a check.
	 */
	private StudySelectedEvent studySelectedEvent = null;
	/**
	 * This must be set before any study window opens, because showStudyWindow reads the patient's
	 * name for the window title.
	 */
	private Patient patient = null;

	public PatientStudiesListGrid(AwivUserInformation awivUserInformation)
	{
		this.awivUserInformation = awivUserInformation;
		setWidth100();
		setHeight100();
		setEmptyMessage("Select a site above to show its studies");
		setFields(new ListGridField("siteName", "Site"), new ListGridField("date", "Date"), 
				new ListGridField("description", "Description"), new ListGridField("studyClass", "Class"), 
				new ListGridField("imageCount", "Images"));
		// A double-click opens the study directly, without going through the context menu.
		addRecordDoubleClickHandler(new RecordDoubleClickHandler()
		{
			public void onRecordDoubleClick(RecordDoubleClickEvent event)
			{
				studySelectedEvent.onStudySelected(getStudy(event.getRecord()));
			}
		});
		// All four items share one handler path, and the title each item is given here is also the
		// key that menuItemClicked matches on.
		Menu menu = new Menu();
		menu.setItems(menuItem("View Images"), menuItem("Report"), menuItem("Details"), menuItem("Information"));
		setContextMenu(menu);
	}

	/**
	 * The title is captured by the click handler, so renaming an item here also means changing the
	 * string compared in menuItemClicked.
	 */
	private MenuItem menuItem(final String title)
	{
		MenuItem item = new MenuItem(title);
		item.addClickHandler(new ClickHandler()
		{
			public void onClick(MenuItemClickEvent event)
			{
				ListGridRecord record = getSelectedRecord();
				// When no row is selected, the click does nothing.
				if(record != null)
				{
					menuItemClicked(title, getStudy(record));
				}
			}
		});
		return item;
	}

	/**
	 * Dispatches on the menu title: "View Images" opens the study, "Details" fetches structured
	 * details, and "Report" fetches text. Any other title falls through to the study information
	 * call, so an unmatched title still makes a server call.
	 */
	private void menuItemClicked(final String title, AwivStudy study)
	{
		// Each action gets a fresh transaction id, which is logged here and sent with the service
		// call so the two can be matched.
		String transactionId = UUID.uuid();
		logger.info("Retrieving " + title + " of study '" + study.getId() + "' with transaction Id '" + transactionId + "'.");
		if("View Images".equals(title))
		{
			studySelectedEvent.onStudySelected(study);
		}
		else if("Details".equals(title))
		{
			PatientStudyServiceDao.patientStudyServiceDao.getStudyDetails(transactionId, study.getId(), 
				new StudyCallback<AwivStudyDetails>(title)
				{
					public void onSuccess(AwivStudyDetails details)
					{
						// Each field is escaped on its own before it is joined with the literal
						// line breaks, so the markup added here stays markup while field text
						// shows as text.
						showStudyWindow(title, "Procedure: " + escape(details.getProcedure()) + "<br>Specialty: " + escape(details.getSpecialty()) +
							"<br>Type: " + escape(details.getType()) + "<br>Origin: " + escape(details.getOrigin()));
					}
				});
		}
		else
		{
			// Report and information both return plain text, so one callback serves both and wraps
			// the escaped text in a pre block to keep its line layout.
			StudyCallback<String> callback = new StudyCallback<String>(title)
			{
				public void onSuccess(String text)
				{
					showStudyWindow(title, "<pre>" + escape(text) + "</pre>");
				}
			};
			if("Report".equals(title))
			{
				PatientStudyServiceDao.patientStudyServiceDao.getStudyReport(transactionId, study.getId(), callback);
			}
			else
			{
				PatientStudyServiceDao.patientStudyServiceDao.getStudyInformation(transactionId, study.getId(), callback);
			}
		}
	}

	/**
	 * Shares failure handling across the study calls; subclasses supply only onSuccess. The title
	 * is kept so that failure messages name the action that failed.
	 */
	private abstract class StudyCallback<T>
	implements AsyncCallback<T>
	{
		private final String title;

		StudyCallback(String title)
		{
			this.title = title;
		}

		public void onFailure(Throwable caught)
		{
			logger.severe("Error retrieving study " + title + ", " + caught.getMessage());
			// The shared service exception handler gets the first chance; the generic error
			// message is shown only when it reports that it did not handle the exception.
			if(!AwivExceptionHandler.handleServiceException(caught))
			{
				AwivHelper.displayErrorMessage("Error retrieving study " + title, caught);
			}
		}
	}

	/**
	 * String.valueOf turns a null into the text "null", so a missing field shows as that word
	 * rather than failing.
	 */
	private static String escape(String text)
	{
		return SafeHtmlUtils.htmlEscape(String.valueOf(text));
	}

	private void showStudyWindow(String title, String contents)
	{
		Window window = new Window();
		// The patient's name is escaped too, because the window title can render HTML.
		window.setTitle("Study " + title + " - " + escape(patient.getName()));
		window.setWidth(500);
		window.setHeight(350);
		window.setShowMinimizeButton(false);
		window.setIsModal(true);
		window.setShowModalMask(true);
		window.setCanDragResize(true);
		window.centerInPage();
		Label label = new Label(contents);
		label.setPadding(8);
		label.setOverflow(Overflow.AUTO);
		label.setValign(VerticalAlignment.TOP);
		label.setHeight100();
		window.addItem(label);
		window.show();
	}

	/**
	 * The cast assumes every row was built as a StudyRecord holding an AwivStudy under that
	 * attribute.
	 */
	private static AwivStudy getStudy(Record record)
	{
		return (AwivStudy)record.getAttributeAsObject(StudyRecord.awivStudyAttribute);
	}

	public void setStudySelectedEvent(StudySelectedEvent studySelectedEvent)
	{
		this.studySelectedEvent = studySelectedEvent;
	}

	public void setPatient(Patient patient)
	{
		this.patient = patient;
	}

	/**
	 * Adds the studies to those shown, leaving out studies that need review unless the user may
	 * see them.
	 */
	public void addStudies(StudyRecord[] records)
	{
		// The rows already shown are copied into a new list, the new ones are appended, and the
		// whole array is set again, so existing rows keep their order.
		List<ListGridRecord> shown = new ArrayList<ListGridRecord>(Arrays.asList(getRecords()));
		// Whether the user may see these studies is worked out once per call, not once per record.
		boolean canViewNeedsReview = AwivHelper.canUserViewNeedsReviewStudies(awivUserInformation);
		for(StudyRecord record : records)
		{
			// A study is left out only when the user lacks that permission and its status is the
			// needs-review status.
			if(canViewNeedsReview || getStudy(record).getStatus() != AwivConstants.objectStatusNeedsReview)
			{
				shown.add(record);
			}
		}
		setData(shown.toArray(new ListGridRecord[shown.size()]));
	}

	/**
	 * Removes rows by identity, so the records passed in must be the same objects that were given
	 * to addStudies. Records that were filtered out or never added are simply not found.
	 */
	public void removeStudies(StudyRecord[] records)
	{
		List<ListGridRecord> shown = new ArrayList<ListGridRecord>(Arrays.asList(getRecords()));
		for(StudyRecord record : records)
		{
			for(ListGridRecord row : shown)
			{
				// The underlying JavaScript objects are compared by reference, so a different
				// record with equal values would not match.
				if(row.getJsObj() == record.getJsObj())
				{
					shown.remove(row);
					// The loop stops right after the removal, which both limits removal to one row
					// per record and keeps the for-each from going on over a list that was just
					// changed.
					break;
				}
			}
		}
		setData(shown.toArray(new ListGridRecord[shown.size()]));
	}
}
