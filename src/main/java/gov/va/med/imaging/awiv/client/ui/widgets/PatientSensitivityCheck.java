/*
 * Runs a sensitivity check in two steps. checkSensitivePatient asks the server for the patient's
 * level at the user's lookup site under a new transaction id. displayPatientSensitivityWarning
 * then turns that level into a dialog, or into no dialog. Every path ends in exactly one call to
 * the completion event, except a failure that AwivExceptionHandler reports as handled.
 */
package gov.va.med.imaging.awiv.client.ui.widgets;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.SC;

import gov.va.med.imaging.awiv.business.AwivPatientSensitivity;
import gov.va.med.imaging.awiv.business.AwivUserInformation;
import gov.va.med.imaging.awiv.business.Patient;
import gov.va.med.imaging.awiv.business.UUID;
import gov.va.med.imaging.awiv.client.AwivHelper;
import gov.va.med.imaging.awiv.client.dao.PatientLookupServiceDao;
import gov.va.med.imaging.awiv.client.events.PatientSensitivityCheckCompleteEvent;
import gov.va.med.imaging.awiv.client.ui.widgets.dialogs.WaitDialog;

import java.util.logging.Logger;

/**
 * Checks whether the user may see a sensitive patient. By code: 0 allowed, 1 warned then allowed,
 * 2 warned and asked, 3 or more refused.
 */
public class PatientSensitivityCheck
{
	/**
	 * Uses the root logger.
	 */
	private static Logger logger = Logger.getLogger("");

	public static void checkSensitivePatient(AwivUserInformation awivUserInformation, Patient patient, 
			final PatientSensitivityCheckCompleteEvent event)
	{
		String transactionId = UUID.uuid();
		logger.info("Checking sensitivity of patient '" + patient.getIcn() + "' at site '" + awivUserInformation.getPatientLookupSiteNumber() + "' with transaction Id '" + transactionId + "'.");
		// The dialog opens before the request, and each callback hides it first.
		WaitDialog.displayWaitDialog("Checking Patient", "Checking patient sensitivity");
		PatientLookupServiceDao.patientLookupServiceDao.getPatientSensitivity(
				transactionId, 
				awivUserInformation.getPatientLookupSiteNumber(), 
				patient.getIcn(), 
				new AsyncCallback<AwivPatientSensitivity>()
				{
					@Override
					public void onSuccess(AwivPatientSensitivity awivPatientSensitivity)
					{
						WaitDialog.hideWaitDialog();
						displayPatientSensitivityWarning(awivPatientSensitivity, event);
					}

					@Override
					public void onFailure(Throwable caught)
					{
						WaitDialog.hideWaitDialog();
						logger.severe("Error checking patient sensitivity, " + caught.getMessage());
						// When the handler reports the error as handled, no completion event is
						// sent from here.
						if(!AwivExceptionHandler.handleServiceException(caught))
						{
							AwivHelper.displayErrorMessage("Error checking patient sensitivity", caught);
							// Refuses with code 0 because no level was received.
							event.onPatientSensitivityCheckComplete(false, 0);
						}
					}
				});
	}

	public static void displayPatientSensitivityWarning(AwivPatientSensitivity awivPatientSensitivity, 
			final PatientSensitivityCheckCompleteEvent event)
	{
		final int code = awivPatientSensitivity.getCode();
		String message = awivPatientSensitivity.getWarningMessage();
		// No dialog here; a negative code passes through as given, so -1 gives (true, -1).
		if(code <= 0)
		{
			event.onPatientSensitivityCheckComplete(true, code);
		}
		else if(code == 1)
		{
			// Continues once the message is dismissed, whatever value the dialog returns.
			SC.say("Restricted Record", message, new BooleanCallback()
			{
				public void execute(Boolean value)
				{
					event.onPatientSensitivityCheckComplete(true, code);
				}});
		}
		else if(code == 2)
		{
			SC.ask("Restricted Record", message + "<br><br>Do you want to continue?", new BooleanCallback()
			{
				public void execute(Boolean value)
				{
					// A null or false value refuses, so answering no gives (false, 2).
					event.onPatientSensitivityCheckComplete(Boolean.TRUE.equals(value), code);
				}});
		}
		else
		{
			// Codes of 3 and above always end as (false, code) after the warning closes; 3 gives
			// (false, 3).
			SC.warn(message, new BooleanCallback()
			{
				public void execute(Boolean value)
				{
					event.onPatientSensitivityCheckComplete(false, code);
				}});
		}
	}
}
