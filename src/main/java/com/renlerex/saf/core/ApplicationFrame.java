/*
 * Runs the main window, which shows one perspective's panel at a time and keeps its location,
 * size, extended state and screen ID in user preferences. A component listener writes the state on
 * every move and resize, and each call to setVisible(true) reads it back. When no matching screen
 * or usable size is stored, it falls back to a maximized 1024x750 frame.
 */
package com.renlerex.saf.core;

import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.ui.PerspectivePanel;

import java.awt.Color;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

/**
 * The application's main frame.
 */
public class ApplicationFrame extends JFrame
    {
    private static final long serialVersionUID = 1L;

    private static final String FRAME_TOP_X = "frame_top_x";
    private static final String FRAME_TOP_Y = "frame_top_y";
    private static final String FRAME_WIDTH = "frame_width";
    private static final String FRAME_HEIGHT = "frame_height";
    private static final String FRAME_STATE = "frame_state";
    private static final String FRAME_DEVICE = "frame_device";

    /**
     * Preferences node for the running application's package, so Application.getApplication() must
     * already return an instance when the frame is built.
     */
    private Preferences preferences = Preferences.userNodeForPackage(Application.getApplication().getClass());

    /**
     * Creates a new instance of this class.
     */
    public ApplicationFrame()
        {
        setIconImages(Arrays.asList(Ui.getFrameIcons()));

        // Saves state on each move or resize, so stored bounds follow the user's last layout.
        addComponentListener(new WindowMoveFollower());
        
        Color background = getBackground();
        setBackground(background.brighter());
        }

    /**
     * Changes the perspective in this frame.
     * 
     * @param perspective
     *            the new perspective for the frame
     */
    public void setPerspective(Perspective perspective)
        {
        PerspectivePanel perspectivePanel = perspective.getPerspectivePanel();
        // Owned windows are hidden before the content swap so none stay open over the new
        // perspective.
        Window[] windows = getOwnedWindows();
        for (int i = 0; i < windows.length; i++)
            windows[i].setVisible(false);
        setContentPane(perspectivePanel);
        // Lays out the newly installed pane.
        validate();

        setTitle(perspective.getLongName());
        }

    @Override
    protected void processWindowEvent(WindowEvent e)
        {
        // Closing goes to the application's exit routine and the superclass handler is not called,
        // so the frame is not disposed here.
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
            Application.getApplication().exit();
        }

    /* (non-Javadoc)
     * @see java.awt.Frame#setExtendedState(int)
     */
    @Override
    public synchronized void setExtendedState(int state)
        {
        Point location = getLocation();

        // Only a change to fully maximized saves the current location, size and prior state,
        // before super applies it, so the unmaximized bounds stay in preferences.
        if((state & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH)
            {
            Preferences preferences = Preferences.userNodeForPackage(Application.getApplication().getClass());
            preferences.putInt(FRAME_TOP_X, location.x);
            preferences.putInt(FRAME_TOP_Y, location.y);
            preferences.putInt(FRAME_WIDTH, getWidth());
            preferences.putInt(FRAME_HEIGHT, getHeight());
            preferences.putInt(FRAME_STATE, getExtendedState());
            }

        super.setExtendedState(state);
        }

    /* (non-Javadoc)
     * @see java.awt.Component#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean visible)
        {
        if (visible)
            {
            restoreState();
            validate();
            }
        // super.setVisible runs only while the frame is hidden, so on an already visible frame
        // this call does not hide it.
        if (!isVisible())
            {
            super.setVisible(visible);
            }
        }

    private void restoreState()
        {
        // Saved values apply only if the stored screen ID matches a screen present now; otherwise
        // defaults are used.
        String deviceId = preferences.get(FRAME_DEVICE, null);
        boolean restored = false;
        if (deviceId != null)
            {
            GraphicsDevice[] screenDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
            boolean screenExists = false;
            for (int i = 0; !screenExists && i < screenDevices.length; i++)
                {
                if (deviceId.equals(screenDevices[i].getIDstring()))
                    screenExists = true;
                }
            if (screenExists)
                {
                int topX = preferences.getInt(FRAME_TOP_X, -1);
                int topY = preferences.getInt(FRAME_TOP_Y, -1);
                int width = preferences.getInt(FRAME_WIDTH, -1);
                int height = preferences.getInt(FRAME_HEIGHT, -1);
                int state = preferences.getInt(FRAME_STATE, -1);

                // Never restore the application in iconified state.
                if ((state & ICONIFIED) != 0)
                    state = state ^ ICONIFIED;

                // A width or height of 100 or less, including the -1 default for a missing key,
                // counts as unusable and falls through to the defaults.
                if (width > 100 && height > 100)
                    {
                    setSize(width, height);
                    try
                        {
                        // The location is applied only if the saved top-left corner lies inside
                        // the screen area; any exception leaves the frame where it is.
                        if (Ui.getMaximumScreenRectangle().contains(topX, topY))
                            setLocation(topX, topY);
                        }
                    catch (Exception e)
                        {
                        // the location is not set
                        }
                    // Goes through the override above, so a maximized state also writes the
                    // just-restored bounds back.
                    setExtendedState(state);
                    restored = true;
                    }
                }
            }
        if (!restored)
            {
            setSize(1024, 750);
            setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);
            }
        }

    private void storeState()
        {
        Point location = getLocation();
        String deviceName = getGraphicsConfiguration().getDevice().getIDstring();
        int state = getExtendedState();

        // Bounds are only stored while showing and not maximized
        if (isShowing() && ((state & JFrame.MAXIMIZED_BOTH) == 0))
            {
            int topX = location.x;
            int topY = location.y;
            int width = getWidth();
            int height = getHeight();
            preferences.putInt(FRAME_TOP_X, topX);
            preferences.putInt(FRAME_TOP_Y, topY);
            preferences.putInt(FRAME_WIDTH, width);
            preferences.putInt(FRAME_HEIGHT, height);
            }

        // State and screen ID are always written, even when bounds are skipped, so a maximized
        // frame reopens maximized on the same screen.
        preferences.putInt(FRAME_STATE, state);
        preferences.put(FRAME_DEVICE, deviceName);
        }

    private class WindowMoveFollower extends ComponentAdapter
        {
        @Override
        public void componentMoved(ComponentEvent aEvent)
            {
            storeState();
            }

        @Override
        public void componentResized(ComponentEvent aEvent)
            {
            storeState();
            }
        }
    }
