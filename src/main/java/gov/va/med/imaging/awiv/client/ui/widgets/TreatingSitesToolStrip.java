/*
 * Full-width, 40-pixel-high toolbar holding the site buttons; it scrolls when the buttons
 * overflow.
 */
package gov.va.med.imaging.awiv.client.ui.widgets;

import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.widgets.toolbar.ToolStrip;

public class TreatingSitesToolStrip
extends ToolStrip
{

	public TreatingSitesToolStrip()
	{
		setWidth100();
		setHeight(40);
		setOverflow(Overflow.SCROLL);
	}
}
