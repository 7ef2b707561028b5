/*
 * Builds the page header from a title, a user label and a row of four buttons that stay hidden
 * until setUserInformation runs. Each button forwards its click to the matching event given to the
 * constructor. The log button also keeps the shown or hidden state itself and changes its own
 * title.
 */
package gov.va.med.imaging.awiv.client.ui.widgets;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;

import gov.va.med.imaging.awiv.business.AwivUserInformation;
import gov.va.med.imaging.awiv.client.events.AboutDialogEvent;
import gov.va.med.imaging.awiv.client.events.LogVisibleEvent;
import gov.va.med.imaging.awiv.client.events.ShowPatientSelectEvent;
import gov.va.med.imaging.awiv.client.events.UserLogoutEvent;

/**
 * The top of the page: the title, the logged in user and the actions, shown once the user is
 * loaded.
 */
public class Masthead
extends HLayout
{
	private final Label userLabel = new Label();
	private final HLayout actions = new HLayout(4);
	/**
	 * Starts false to match the initial "Show Log" title.
	 */
	private boolean logVisible = false;

	public Masthead(final ShowPatientSelectEvent showPatientSelectEvent, final LogVisibleEvent logVisibleEvent, 
			final AboutDialogEvent aboutDialogEvent, final UserLogoutEvent userLogoutEvent)
	{
		setHeight(58);
		setWidth100();
		setPadding(6);
		setMembersMargin(10);

		Label title = new Label("VistA Imaging AWIV");
		title.setStyleName("Masthead-Title");
		title.setWidth(220);
		title.setWrap(false);

		userLabel.setStyleName("Masthead-User");
		userLabel.setWidth100();
		userLabel.setAlign(Alignment.RIGHT);
		userLabel.setValign(VerticalAlignment.CENTER);

		final IButton logButton = new IButton("Show Log");
		logButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				// Flips first so the listener gets the new state: the first click sets true, shows
				// "Hide Log" and sends true.
				logVisible = !logVisible;
				logButton.setTitle(logVisible ? "Hide Log" : "Show Log");
				logVisibleEvent.OnDisplayLog(logVisible);
			}
		});
		// Room for four buttons of 104 each, 416 in all.
		actions.setWidth(4 * 104);
		actions.setLayoutAlign(VerticalAlignment.CENTER);
		actions.setHeight(24);
		// The buttons appear in this order, with the log button second.
		actions.setMembers(button("Select Patient", new ClickHandler()
			{
				public void onClick(ClickEvent event)
				{
					showPatientSelectEvent.OnShowPatientSelect();
				}
			}), logButton, button("About", new ClickHandler()
			{
				public void onClick(ClickEvent event)
				{
					aboutDialogEvent.onShowAboutDialog();
				}
			}), button("Logout", new ClickHandler()
			{
				public void onClick(ClickEvent event)
				{
					userLogoutEvent.OnLogoutUser();
				}
			}));
		// Hidden so that no action is offered before a user is known.
		actions.setVisible(false);
		setMembers(title, userLabel, actions);
	}

	private static IButton button(String title, ClickHandler clickHandler)
	{
		IButton button = new IButton(title);
		button.addClickHandler(clickHandler);
		return button;
	}

	public void setUserInformation(AwivUserInformation awivUserInformation)
	{
		// Both parts are HTML escaped before the <br> joins them. For a name of "USER,ONE" at site
		// "Alpha", number "500", the label shows USER,ONE above Alpha [500]; null values print as
		// "null".
		userLabel.setContents(SafeHtmlUtils.htmlEscape(String.valueOf(awivUserInformation.getName())) + "<br>" + 
			SafeHtmlUtils.htmlEscape(awivUserInformation.getSiteName() + " [" + awivUserInformation.getSiteNumber() + "]"));
		actions.setVisible(true);
	}
}
