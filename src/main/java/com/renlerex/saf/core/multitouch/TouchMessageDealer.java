package com.renlerex.saf.core.multitouch;

import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.ApplicationFrame;

import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * this class is to deal with touch message from native
 */
public final class TouchMessageDealer extends Thread
{
    /**
     * Created lazily on the first getInstance call and shared after that.
     */
    private static TouchMessageDealer instance = null;
    public static TouchMessageDealer getInstance()
    {
        if (instance == null)
        {
            instance = new TouchMessageDealer();
        }
        return instance;
    }

    private static final boolean isAvailable;
    private static final boolean logMessages = Boolean.getBoolean("logtouch");
    public static boolean isAvailable() {
        return isAvailable;
    }

    /**
     * The native library is loaded only on Windows. It must match the VM's bitness, so the 64-bit
     * or 32-bit build is picked accordingly.
     */
    static
    {
        boolean loaded = false;
        try
        {
            if (Utils.isWindows)
            {
                if (Utils.is64BitVM)
                {
                    System.loadLibrary("Touch64");
                }
                else
                {
                    System.loadLibrary("Touch32");
                }
                loaded = true;
            }
        }
        catch (Throwable e)
        {
            System.err.println("Failed to initialize multi touch interface: " + e.getMessage());
        }

        isAvailable = loaded;
        if (isAvailable)
        {
            System.out.println("Multi touch interface initialized.");
            if (logMessages) System.out.println("Logging multi touch messages.");
        }
    }


    /**
     * The timestamp makes the title differ per launch. The native side is given this title and the
     * AWT frame window class name so it can find this process's frame.
     */
    private final static String title = "RenlerexModelChecker" + System.currentTimeMillis();
    private final static String className = "SunAwtFrame";

    /**
     * The listeners that are interested in multi-touch events
     */
    private final Vector<MultiTouchEventListener> listeners = new Vector<MultiTouchEventListener>();

    /**
     * Register a listener to listen to multi-touch events
     * and have the capability to consume the event
     * @param listener MultiTouchEventListener
     */
    public void addMultiTouchEventListener(MultiTouchEventListener listener)
    {
        // Listeners are ignored when the native library did not load, and a listener already
        // registered is not added twice.
        if (isAvailable && !listeners.contains(listener)) listeners.add(listener);
    }

    private ApplicationFrame applicationFrame;

    public ApplicationFrame getApplicationFrame()
    {
        return applicationFrame;
    }

    /** Called by native code to dispatch a touch message.
     *  The method must be fast, so do no work other than placing the message on the EDT.
     *
     * @param jsonMsg JSON message
     */
    public void dispatchMsg(String jsonMsg)
    {
        if (logMessages) System.out.println(jsonMsg);

        // This runs on the native caller's thread. Parsing and listener calls are deferred to the
        // EDT so listeners always run on the Swing thread.
        SwingUtilities.invokeLater(new TouchGestureRunnable(jsonMsg));
    }

    private final class TouchGestureRunnable implements Runnable
    {
        private final String jsonMsg;

        private TouchGestureRunnable(String jsonMsg)
        {
            this.jsonMsg = jsonMsg;
        }

        public void run()
        {
            // convert jsonMsg to TouchGesture
            TouchGesture t = convertJsonToGesture(jsonMsg);

            if(null != t)
            {
                // distribute events
                for(int i = listeners.size()-1; i >= 0; --i)
                {
                    listeners.get(i).onTouchEvent(t);
                }
            }
        }
    }

    /**
     * Convert jsonMsg to GestureType
     * @param jsonMsg Original message sent from native touch
     * @return TouchGesture
     */
    private TouchGesture convertJsonToGesture(String jsonMsg)
    {
        // Only Windows messages are parsed. Elsewhere, or when parsing throws, null is returned
        // and run() drops the message.
        TouchGesture g = null;
        if (Utils.isWindows)
        {
            try
            {
                g = new WindowsGesture(jsonMsg);
            }
            catch (Exception e)
            {
                return null;
            }
        }
        return g;
    }
    /**
     * Called by native code to dispatch an error message from the native touch SDK.
     * @param errorMsg Error message
     */
    public void dispatchError(String errorMsg)
    {
        System.err.println("Error:"+errorMsg);
    }

    private TouchMessageDealer()
    {
        super("TouchMessageDealer");
    }

    public native void startListening(String wndTitle, String className);

    @Override
    public void run()
    {
        // The frame is created, titled and packed so that its native window exists before notify
        // wakes any thread waiting on this object. Listening then starts with the same title.
        applicationFrame = new ApplicationFrame();

        // These methods must be called so that the launcher can find the proper window.
        applicationFrame.setTitle(title);
        applicationFrame.pack();
        synchronized (this)
        {
            notify();
        }
        // All touch messages will be sent to the AWT EDT.
        startListening(title, className);
    }
}
