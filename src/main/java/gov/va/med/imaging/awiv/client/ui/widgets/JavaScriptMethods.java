package gov.va.med.imaging.awiv.client.ui.widgets;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * Encapsulates JavaScript library methods.
 *
 */
public class JavaScriptMethods
{
	/**
	 * Reloads the parent window, so the whole page restarts even when the app runs inside a frame.
	 */
	public static native void reloadPage() /*-{
		$wnd.parent.location.reload();
	}-*/;
	
	/*
	 * Returns user agent string for the client's browser. This can be 
	 * used to display browser-specific content.
	 */
	public static native String getUserAgent()/*-{
		return navigator.userAgent;
	}-*/;
	
	/**
	 * Returns the opened window handle, or whatever window.open gives when the popup is blocked.
	 */
	public static native JavaScriptObject newWindow(String url, String windowName, String windowFeatures)/*-{
		return $wnd.open(url, windowName, windowFeatures)
	}-*/;
	
	/**
	 * Closes a window handle returned by newWindow, unless it is already closed.
	 */
	public static native void closeWindow(JavaScriptObject window)/*-{
		if(window && !window.closed) window.close();
	}-*/;
}
