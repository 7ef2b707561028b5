package gov.va.med.imaging.awiv.client.ui.widgets;

/**
 * Interface which tabs implement to specify a creation index in order to allow control
 * over the order in which nested navigation tabs are displayed. SmartGwt normally displays
 * them in the order in which they are created.
 *
 */
public interface AwivTab
{
	/**
	 * Position among sibling tabs, independent of the order the tabs are built.
	 */
	public int getCreationIndex();
}
