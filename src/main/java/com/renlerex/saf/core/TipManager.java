package com.renlerex.saf.core;

import com.renlerex.saf.core.ui.CalloutDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.util.HashSet;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * Presents the user callouts pointing to certain components.
 */
public final class TipManager
{
    private static boolean isEnabled = false;
    private static final HashSet<String> textsShown = new HashSet<String>();

    public static boolean isEnabled()
    {
        return isEnabled;
    }

    public static void setEnabled(boolean enabled)
    {
        isEnabled = enabled;
        if (!enabled)
        {
            textsShown.clear();
        }
    }

    private static CalloutDialog dialog = null;

    /**
     * Starts a task that tries to show the next callout to the user.
     * 
     * This function should be called sparsely, because it walks through the whole component tree.
     * 
     * @see {@link #showNextCallout(Window, Component, boolean, boolean, Color)}
     * @see {@link #isEnabled()}
     */
    public static void showNextCallout()
    {
        showNextCallout(Application.getApplication().getFrame(), true);
    }

    /**
     * @see {@link #showNextCallout()}
     * @param actionMustBeEnabled
     *            Whether to show callouts from disabled GUI components.
     */
    public static void showNextCallout(Window window, boolean actionMustBeEnabled)
    {
        showNextCallout(window, window, actionMustBeEnabled, false, null);
    }

    /**
     * Shows the next callout from a component or one of its children.
     * 
     * @param window
     *            Window where the callout is shown.
     * @param component
     *            Component from which to show a callout. Show a callout from the part of the GUI
     *            that is visible. Should be the window when doing main callouts.
     * @param actionMustBeEnabled
     *            Whether or not to show callouts from disabled GUI components.
     * @param force
     *            Force showing a callout even if this feature is disabled. e.g. When the user wants
     *            a tip this can be called immediately to show a callout. Tips that have already
     *            been shown are not skipped.
     * @param callOutColor
     *            The background color to be used in the callout.
     * @see {@link #isEnabled()}
     */
    public static void showNextCallout(
            Window window, Component component, boolean actionMustBeEnabled,
            boolean force, Color callOutColor)
    {
        if (isEnabled || force)
        {
            CalloutRunnable runnable =  new CalloutRunnable(window, component, actionMustBeEnabled,
                    force, callOutColor);
            SwingUtilities.invokeLater(runnable);
        }
    }

    private static final class CalloutRunnable implements Runnable
    {
        private final Window window;
        private final Component component;
        private final boolean actionMustBeEnabled;
        private final boolean force;
        private final Color color;

        private CalloutRunnable(
                Window window, Component component, boolean actionMustBeEnabled,
                boolean force, Color color)
        {
            this.window = window;
            this.component = component;
            this.actionMustBeEnabled = actionMustBeEnabled;
            this.force = force;
            this.color = color;
        }

        @Override
        public void run()
        {
            if (TipManager.dialog != null && TipManager.dialog.isShowing())
            {
                TipManager.dialog.setVisible(false);
                TipManager.dialog = null;
            }
            TreeSet<Callout> callouts = new TreeSet<Callout>();
            getCalloutComponents(component, callouts, actionMustBeEnabled, !force);
            if (!callouts.isEmpty())
            {
                Callout callout = callouts.first();
                Point location = callout.component.getLocation();
                SwingUtilities.convertPointToScreen(location, callout.component.getParent());
                location.x += callout.location.x;
                location.y += callout.location.y;
                Window w = window;
                if (w == null)
                {
                    w = SwingUtilities.getWindowAncestor(component);
                }
                if (w == null)
                {
                    w = Application.getApplication().getFrame();
                }
                TipManager.dialog = CalloutDialog.createCalloutDialog(
                        w, callout.text, location, color, !force);
                if (dialog != null)
                {
                    dialog.setVisible(true);
                    textsShown.add(callout.text);
                }
                else
                {
                    // No callout dialog could be created. Disable callouts.
                    setEnabled(false);
                }
            }
        }
    }

    private static void getCalloutComponents(Component component, TreeSet<Callout> callouts,
                    boolean actionMustBeEnabled, boolean checkTextsShown)
    {
        if (component != null && component.isVisible())
        {
            if (component instanceof TipInterface)
            {
                TipInterface tipInterface = (TipInterface)component;
                if (!actionMustBeEnabled || component.isEnabled())
                {
                    String text = tipInterface.getTip();
                    if (text != null && (!checkTextsShown || !textsShown.contains(text)))
                    {
                        int order = tipInterface.getTipPriority();
                        Point tipLocation = tipInterface.getTipLocation();
                        callouts.add(new Callout(order, text, component, tipLocation));
                    }
                }
            }
            else if (component instanceof AbstractButton)
            {
                Action action = ((AbstractButton)component).getAction();
                if (action instanceof TipInterface && (!actionMustBeEnabled || action.isEnabled()))
                {
                    TipInterface tipInterface = (TipInterface)action;
                    String text = tipInterface.getTip();
                    if (text != null && (!checkTextsShown || !textsShown.contains(text)))
                    {
                        int order = tipInterface.getTipPriority();
                        Point tipLocation = tipInterface.getTipLocation();
                        callouts.add(new Callout(order, text, component, tipLocation));
                    }
                }
            }
            else if (component instanceof Container)
            {
                for (Component child : ((Container)component).getComponents())
                {
                    getCalloutComponents(child, callouts, actionMustBeEnabled, checkTextsShown);
                }
            }
        }
    }

    private static class Callout implements Comparable<Callout>
    {
        private final int order;
        private final String text;
        private final Component component;
        private final Point location;

        private Callout(int order, String text, Component component, Point location)
        {
            // Null point for the location is considered to be the center of the callout target component.
            this.location = location == null
                    ? new Point(component.getWidth() / 2, component.getHeight() / 2)
                    : location;
            this.order = order;
            this.text = text;
            this.component = component;
        }

        @Override
        public int compareTo(Callout other)
        {
            return order - other.order;
        }

        /**
         * Only compare the text and order. It is these that make the callout unique.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj == null)
            {
                return false;
            }
            Callout other = (Callout)obj;
            if (order != other.order)
            {
                return false;
            }
            if (text == null)
            {
                if (other.text != null)
                {
                    return false;
                }
            }
            else if (!text.equals(other.text))
            {
                return false;
            }
            return true;
        }
    }
}
