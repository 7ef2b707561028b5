package gov.va.med.imaging.awiv.client.ui.widgets;

/**
 * Shared names and values for the AWIV widgets: security keys, study classes, cookie names and
 * HTTP status codes.
 */
public class AwivConstants {

	public static final String magDispClinSecurityKey = "MAGDISP CLIN";			// User can view clinical images
	public static final String magDispAdminSecurityKey = "MAGDISP ADMIN";		// User can view administrative radiology images
	public static final String magReviewNcatSecurityKey = "MAG REVIEW NCAT";		// User can view images marked for review and/or NON-CATEGORIZED images
	public static final String magPatPhotoOnlySecurityKey = "MAG PAT PHOTO ONLY";	// User can view administrative photograph images
	public static final String magSystemSecurityKey = "MAG SYSTEM";				// User can view administrative documents, scanned documents and allocated images 
	public static final String magEditSecurityKey = "MAG EDIT";					// User can edit image properties (such as image type)
	public static final String magRoiSecurityKey = "MAG ROI";					// User can create redactions and annotations

	public static final String clinStudyClass = "CLIN";
	public static final String adminStudyClass = "ADMIN";
	
	/** Compare with JavaScriptMethods.getUserAgent() to detect Internet Explorer */
	public static final String ieUserAgent = "msie";
	public static final String claimsServerSiteNumber = "100";
	/**
	 * AwivExceptionHandler treats both this status and 401 as an expired session.
	 */
	public static final int httpStatusForbidden = 403;
	public static final int httpStatusUnauthorized = 401;

	public static final String enterButtonKeyName = "Enter";
	public static final int idleTimeout = 20;
	public static final String userCookieName = "user";
	public static final String sslHttpProtocol = "https:";
	public static final String defaultSslPort = "443";
	public static final String sslPortCookieName = "sslPort";
	
	// Cookies
	public static final String patientCookieName = "patient";
	public static final String awivParametersCookie = "awivParams";
	/**
	 * Two characters long, so any split or search on it must use the whole string.
	 */
	public static final String awivParametersDelimiter = "||";
	
	// Study Status
	public static final int objectStatusNeedsReview = 11;
}
