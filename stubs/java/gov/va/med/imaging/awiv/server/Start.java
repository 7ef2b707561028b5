package gov.va.med.imaging.awiv.server;

import gov.va.med.imaging.awiv.client.ui.widgets.AwivConstants;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the built application (target/Awiv) with the stand-in backend of stubs/ in Jetty, over
 * HTTPS on 8443 and HTTP on 8080, with a self-signed keystore made by keytool on first start.
 * Every response sets the sslPort cookie to the HTTPS port.
 */
public class Start
{
	public static void main(String[] args) throws Exception
	{
		start(8080, 8443).join();
	}

	public static Server start(int httpPort, final int httpsPort) throws Exception
	{
		File keystore = new File("target/awiv-keystore.p12");
		if(!keystore.exists())
		{
			new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "awiv", 
				"-keyalg", "RSA", "-keysize", "2048", "-validity", "365", "-dname", "CN=localhost", "-storetype", "PKCS12",
				"-storepass", "awivstub", "-keystore", keystore.getPath()).inheritIO().start().waitFor();
		}
		Server server = new Server();
		SslContextFactory.Server ssl = new SslContextFactory.Server();
		ssl.setKeyStorePath(keystore.getAbsolutePath());
		ssl.setKeyStorePassword("awivstub");
		HttpConfiguration httpsConfiguration = new HttpConfiguration();
		httpsConfiguration.addCustomizer(new SecureRequestCustomizer(false));
		ServerConnector https = new ServerConnector(server, new SslConnectionFactory(ssl, "http/1.1"), 
			new HttpConnectionFactory(httpsConfiguration));
		https.setPort(httpsPort);
		ServerConnector http = new ServerConnector(server);
		http.setPort(httpPort);
		server.addConnector(http);
		server.addConnector(https);

		WebAppContext webapp = new WebAppContext("target/Awiv", "/Awiv");
		// the stand-in classes come from the classpath, so a test in the same JVM sees their state
		webapp.setParentLoaderPriority(true);
		HandlerWrapper sslPortCookie = new HandlerWrapper()
		{
			@Override
			public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) 
					throws IOException, ServletException
			{
				response.addHeader("Set-Cookie", AwivConstants.sslPortCookieName + "=" + httpsPort + "; Path=/");
				super.handle(target, baseRequest, request, response);
			}
		};
		sslPortCookie.setHandler(webapp);
		server.setHandler(sslPortCookie);
		server.start();
		return server;
	}
}
