/*
 * Passes every resource lookup to the parent loader except the one for the JDK's Record class
 * file, for which it answers null as if the file were absent.
 */
package gov.va.med.imaging.awiv.build;

import java.net.URL;

/**
 * Build tool only: the system class loader of the GWT compiler's JVM (see pom.xml). On JDK 17 the
 * compiler would also see the JDK's java.lang.Record beside SmartGWT's Record and refuse SmartGWT's
 * sources as ambiguous, so the JDK class is hidden from it.
 */
public class GwtCompilerClassLoader
extends ClassLoader
{
	public GwtCompilerClassLoader(ClassLoader parent)
	{
		super(parent);
	}

	@Override
	public URL getResource(String name)
	{
		return "java/lang/Record.class".equals(name) ? null : super.getResource(name);
	}
}
