package gov.va.med.imaging.awiv.server;

import gov.va.med.imaging.awiv.business.AwivAuthenticationSitesInformation;
import gov.va.med.imaging.awiv.business.AwivServerInformation;
import gov.va.med.imaging.awiv.business.AwivSite;
import gov.va.med.imaging.awiv.business.AwivUserInformation;
import gov.va.med.imaging.awiv.business.AwivWelcomeMessage;
import gov.va.med.imaging.awiv.client.UserSessionService;
import gov.va.med.imaging.awiv.client.ui.widgets.AwivConstants;
import gov.va.med.imaging.awiv.exceptions.AwivCredentialsExpiredException;
import gov.va.med.imaging.awiv.exceptions.AwivInvalidUserCredentialsException;
import gov.va.med.imaging.awiv.exceptions.AwivMethodException;
import gov.va.med.imaging.awiv.exceptions.AwivUserNotLoggedInException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;

/**
 * STAND-IN for the imaging server's user session service: logs users of the stand-in data in at
 * a site and keeps them in the HTTP session.
 */
public class UserSessionServiceImpl
extends StubBackend
implements UserSessionService
{
	private static final long serialVersionUID = 1L;

	public UserSessionServiceImpl()
	{
		super(false);
	}

	@Override
	public Boolean logout()
	{
		HttpSession session = getThreadLocalRequest().getSession(false);
		if(session != null)
		{
			session.invalidate();
		}
		return true;
	}

	@Override
	public Boolean isSessionStillActive()
	{
		return loggedInUser(getThreadLocalRequest()) != null;
	}

	@Override
	public AwivUserInformation getUserInformation(String transactionId) throws AwivUserNotLoggedInException
	{
		AwivUserInformation user = loggedInUser(getThreadLocalRequest());
		if(user == null)
		{
			throw new AwivUserNotLoggedInException("No user is logged in");
		}
		return user;
	}

	@Override
	public AwivAuthenticationSitesInformation getUserAuthenticationSites(String transactionId)
	{
		AwivSite[] sites = new AwivSite[data.sites.size()];
		for(int i = 0; i < sites.length; i++)
		{
			sites[i] = awivSite(data.sites.get(i));
		}
		return new AwivAuthenticationSitesInformation(data.server, sites);
	}

	@Override
	public AwivWelcomeMessage getWelcomeMessage(String transactionId, String siteNumber) throws AwivMethodException
	{
		Site site = site(siteNumber);
		delay(site);
		return new AwivWelcomeMessage(site.welcomeMessage);
	}

	@Override
	public Boolean authenticateUser(String transactionId, String siteNumber, String accessCode, String verifyCode) 
			throws AwivInvalidUserCredentialsException, AwivCredentialsExpiredException, AwivMethodException
	{
		Site site = site(siteNumber);
		for(User user : data.users)
		{
			if(user.siteNumber.equals(siteNumber) && user.accessCode.equals(accessCode) && user.verifyCode.equals(verifyCode))
			{
				if(user.expired)
				{
					throw new AwivCredentialsExpiredException("The verify code has expired");
				}
				AwivServerInformation server = site.server == null ? data.server : site.server;
				AwivUserInformation userInformation = new AwivUserInformation(user.name, site.siteName, siteNumber, user.keys, 
					AwivConstants.claimsServerSiteNumber.equals(siteNumber), server);
				HttpSession session = getThreadLocalRequest().getSession(true);
				session.setAttribute("user", userInformation);
				// a minute past the idle time after which the client warns, so the user can answer
				session.setMaxInactiveInterval(server.getIdleTimeoutMinutes() * 60 + 60);
				try
				{
					Cookie cookie = new Cookie(AwivConstants.userCookieName, URLEncoder.encode(user.name, "UTF-8"));
					cookie.setPath("/Awiv");
					getThreadLocalResponse().addCookie(cookie);
				}
				catch(UnsupportedEncodingException e)
				{
					throw new AwivMethodException(e.getMessage());
				}
				return true;
			}
		}
		throw new AwivInvalidUserCredentialsException("Invalid access or verify code");
	}
}
