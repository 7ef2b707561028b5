/*
 * Three connection states for a site; their declaration order sets their ordinals.
 */
package gov.va.med.imaging.awiv.client.ui.data;

/**
 * Whether the studies of a site are shown, being loaded, or not shown.
 */
public enum SiteConnectivityState
{
	disconnected, connecting, connected
}
