/*
 * Opens the viewer by writing the study's ids to a cookie and then opening a window. It keeps the
 * window handle so that closeAwivViewer can close it.
 */
package gov.va.med.imaging.awiv.client.ui.widgets;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.user.client.Cookies;

/**
 * Opens the image viewer for a study in its own window, and closes it again.
 */
public class AwivViewerManager
{
	private static JavaScriptObject awivViewer = null;

	/**
	 * The viewer reads the study to show from the awivParams cookie.
	 */
	public static void openAwivViewer(String patientIcn, String siteNumber, String studyId)
	{
		String parameters = patientIcn + AwivConstants.awivParametersDelimiter + siteNumber + 
			AwivConstants.awivParametersDelimiter + studyId;
		// With no expiry this is a session cookie, limited to path /Awiv and not marked secure.
		Cookies.setCookie(AwivConstants.awivParametersCookie, parameters, null, null, "/Awiv", false);
		awivViewer = JavaScriptMethods.newWindow("/Awiv/viewer.html", "AwivViewer", "width=1024,height=768,resizable=yes");
	}

	public static void closeAwivViewer()
	{
		if(awivViewer != null)
		{
			JavaScriptMethods.closeWindow(awivViewer);
			// Clearing the handle makes a second close do nothing.
			awivViewer = null;
		}
	}
}
