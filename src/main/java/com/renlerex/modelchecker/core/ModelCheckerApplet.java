package com.renlerex.modelchecker.core;

import com.renlerex.modelviewer.Java3dClassLoader;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.swing.JApplet;
import javax.swing.JOptionPane;

/**
 * Applet for ModelChecker. On Mac OS the application is loaded through a
 * {@link Java3dClassLoader}; elsewhere the context class loader is used.
 */
public class ModelCheckerApplet extends JApplet
{
	private static final long serialVersionUID = 1L;

	/**
	 * Builds the launch arguments and system properties from the applet parameters
	 * and starts the application.
	 */
	@Override
	public void start()
	{
		super.start();
		try
		{
			ArrayList<String> arguments = new ArrayList<>();
			// The applet always starts without the start dialog.
			arguments.add("-nostartdialog");

			String layoutURL = getParameter("Layout");
			if (layoutURL != null && layoutURL.trim().length() > 0)
				arguments.add("-Layout=" + layoutURL.trim());

			String hostNames = getParameter("licenseserverhostnames");
			// Blank host names are skipped, but "plugins" is only skipped when null, so an empty
			// value still sets saf.plugins.
			if (hostNames != null && hostNames.trim().length() > 0) System.setProperty("licenseserverhostnames", hostNames.trim());

			String plugins = getParameter("plugins");
			if (plugins != null) System.setProperty("saf.plugins", plugins);

			main(arguments.toArray(new String[arguments.size()]));
		}
		catch (Exception e)
		{
			// Any failure during launch is reported with its message in a dialog; for the
			// reflective call the message of the underlying cause is shown.
			Throwable cause = (e instanceof InvocationTargetException && e.getCause() != null) ? e.getCause() : e;
			String message = cause.getMessage() != null ? cause.getMessage() : cause.toString();
			JOptionPane.showMessageDialog(null, message, "Cannot Start Applet",
				JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	public static void main(String[] args) throws ClassNotFoundException, SecurityException,
			NegativeArraySizeException, NoSuchMethodException, IllegalArgumentException,
			IllegalAccessException, InvocationTargetException
	{
		String os = System.getProperty("os.name");
		ClassLoader classLoader;
		if (os.startsWith("Mac OS"))
		{
			classLoader = new Java3dClassLoader(ModelCheckerApplet.class);
			// On Mac OS the context class loader is replaced so later lookups by this thread also
			// go through the Java3dClassLoader.
			Thread.currentThread().setContextClassLoader(classLoader);
		}
		else
		{
			classLoader = Thread.currentThread().getContextClassLoader();
		}

		// Loaded by name so that the application class comes from the chosen class loader
		String applicationClassName = "com.renlerex.modelchecker.core.ModelChecker";
		Class<?> applicationClass = classLoader.loadClass(applicationClassName);
		// The parameter type is String[].class, matching the standard main(String[]) signature.
		Method applicationClassMain = applicationClass.getMethod("main", new Class[]
		{ Array.newInstance(String.class, 0).getClass() });
		// The receiver is null because main is static; args is wrapped in Object[] so it is passed
		// as the single String[] argument.
		applicationClassMain.invoke(null, new Object[]
		{ args });
	}
}
