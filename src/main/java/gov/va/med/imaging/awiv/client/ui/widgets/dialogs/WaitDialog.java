/*
 * Keeps at most one modal, uncloseable wait window, which is held in a static field so any caller
 * can hide it.
 */
package gov.va.med.imaging.awiv.client.ui.widgets.dialogs;

import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.Window;

/**
 * The one modal window that asks the user to wait for a server call.
 */
public class WaitDialog
{
	/**
	 * This is null whenever no wait window is shown.
	 */
	private static Window waitDialog = null;

	public static void displayWaitDialog(String title, String message)
	{
		// Any window already shown is destroyed first, so a second display replaces the first
		// rather than stacking on it.
		hideWaitDialog();
		waitDialog = new Window();
		waitDialog.setWidth(360);
		waitDialog.setHeight(115);
		waitDialog.setTitle(title);
		waitDialog.setShowMinimizeButton(false);
		waitDialog.setShowCloseButton(false);
		waitDialog.setIsModal(true);
		waitDialog.setShowModalMask(true);
		waitDialog.centerInPage();
		Label label = new Label(message);
		label.setHeight100();
		label.setPadding(5);
		label.setValign(VerticalAlignment.TOP);
		waitDialog.addItem(label);
		waitDialog.show();
	}

	public static void hideWaitDialog()
	{
		// Calling this when nothing is shown does nothing, which lets both success and failure
		// paths call it without checking.
		if(waitDialog != null)
		{
			waitDialog.destroy();
			waitDialog = null;
		}
	}
}
