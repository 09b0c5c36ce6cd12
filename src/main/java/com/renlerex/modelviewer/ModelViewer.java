package com.renlerex.modelviewer;

import java.applet.Applet;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JOptionPane;

/**
 * SMC model viewer applet.
 */
public final class ModelViewer extends Applet
{
    private static final long serialVersionUID = 1L;

    /**
     * This method will be called by a browser every time the applet is viewed.
     */
    @Override
    public void start()
    {
        // Browsers call this on each view, so the application launches again every time. Failures
        // become an error dialog instead of being thrown out of start.
        super.start();
        try {
            main(new String[0]);
        } catch (
            Exception e) {
            Throwable cause = e instanceof InvocationTargetException
                && e.getCause() != null ? e.getCause() : e;
            JOptionPane.showMessageDialog(null,
                cause.getMessage() != null ? cause.getMessage() : cause.toString(),
                "Cannot Start Applet", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }

    /**
     * Main method for running Renlerex Model Checker in Model Viewer mode
     *
     * @param args original command line arguments. The argument for setting the mode to only view
     *        an existing model is added to this array.
     *
     * @throws ClassNotFoundException if there is an error during the loading of the classes.
     * @throws SecurityException if calling or accessing the main method in ModelChecker is not
     *         allowed.
     * @throws NegativeArraySizeException if the array used for the ModelChecker parameters has
     *         negative size.
     * @throws NoSuchMethodException if the ModelChecker does not have proper main-method.
     * @throws IllegalArgumentException if the parameter array is not the proper type.
     * @throws IllegalAccessException if the member is inaccessible.
     * @throws InvocationTargetException if the Renlerex Model Checker throws an exception while
     *         running.
     */
    public static void main(String[] args)
        throws ClassNotFoundException,
            SecurityException,
            NegativeArraySizeException,
            NoSuchMethodException,
            IllegalArgumentException,
            IllegalAccessException,
            InvocationTargetException
    {
        // Use the old MergeSort
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

        // On Mac OS X, load the application through Java3dClassLoader so that the Java 3D
        // native libraries and the classes depending on them come from the same classloader.
        String os = System.getProperty("os.name");
        // Chooses the loader used for the application class and everything it loads.
        ClassLoader classLoader;
        if (os.startsWith("Mac OS")) {
            classLoader = new Java3dClassLoader(ModelViewer.class);
            // Also set as the context loader, so code that resolves classes through the thread
            // context sees the same loader as ModelChecker.
            Thread.currentThread().setContextClassLoader(classLoader);
        } else {// Renlerex Model Checker, itself, is loaded using the default classloader.
            classLoader = Thread.currentThread().getContextClassLoader();
        }

        // The class is loaded by name, not referenced directly. A direct reference would resolve
        // through ModelViewer's own defining loader and bypass the loader chosen above.
        final String applicationClassName = "com.renlerex.modelchecker.core.ModelChecker";

        // Load ModelChecker class using the classloader.
        Class applicationClass = classLoader.loadClass(applicationClassName);
        // Array.newInstance(String.class, 0).getClass() is String[].class, so this finds the
        // public main(String[]).
        Method applicationClassMain =
            applicationClass.getMethod("main", Array.newInstance(String.class, 0).getClass());

        // Add the Model Viewer mode launch parameter to the ModelChecker input parameter array.
        String[] appArgs = new String[args.length + 1];
        // Caller arguments are kept and "-viewer" is appended last: {"a"} becomes {"a",
        // "-viewer"}, and the empty array from start becomes {"-viewer"}.
        System.arraycopy(args, 0, appArgs, 0, args.length);
        appArgs[appArgs.length - 1] = "-viewer";
        // The null receiver works because main is static. The (Object) cast passes the array as
        // one argument instead of spreading it as varargs. Exceptions thrown inside ModelChecker
        // arrive wrapped in InvocationTargetException.
        applicationClassMain.invoke(null, (Object) appArgs);
    }
}
