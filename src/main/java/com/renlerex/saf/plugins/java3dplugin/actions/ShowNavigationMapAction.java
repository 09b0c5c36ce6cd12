/*
 * A toggle action that shows or hides the 3D view's navigation map and, as a behavior event
 * listener, passes mouse events to that map while it is visible. The toggle starts from the map's
 * static visibility query, and button presses set the map's visibility through the current scene
 * model. Mouse handling reports to the owning BehaviorActionGroup whether the map is using the
 * mouse. If a mouse event makes the map hide itself, the toggle is deselected so the button
 * matches the map. Key, wheel, touch and timing callbacks are ignored.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.saf.core.multitouch.TouchGesture;
import com.renlerex.saf.core.ui.Theme;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.behaviors.BehaviorEventListener;
import com.renlerex.saf.plugins.java3dplugin.ui.NavigationMap;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

final class ShowNavigationMapAction extends AbstractToggleAction implements BehaviorEventListener
{
    private static final long serialVersionUID = 1L;

    private final BehaviorActionGroup group;

    ShowNavigationMapAction(ThreeDView view, BehaviorActionGroup group)
    {
        super("ShowNavigationMapAction", Java3dPlugin.getInstance().getResources(), 0);
        this.group = group;
        // Starts the toggle in step with whatever the static visibility query reports at
        // construction time.
        setSelected(NavigationMap.isVisible());

        // In the non-compact layout the large icon also serves as the small icon, but only when a
        // large icon exists.
        if (!Theme.isCompactLayout() && getLargeIcon() != null) {
            putValue(SMALL_ICON, getLargeIcon());
        }
    }

    @Override
    public void buttonSelectedStateChanged(boolean isPressed)
    {
        // Presses are ignored while the action is disabled; with no scene model or no navigation
        // map, a press leaves the map untouched.
        if (isEnabled()) {
            SceneModel sceneModel = Java3dPlugin.getInstance().getSceneModel();
            if (sceneModel != null && sceneModel.getNavigationMap() != null) {
                sceneModel.getNavigationMap().setVisible(isPressed);
            }
        }
    }

    @Override
    protected void setIconsAndTooltips(boolean buttonSelected)
    {
        // The tooltip follows the new selected state; enableTooltip and disableTooltip are
        // inherited from the superclass.
        putValue(SHORT_DESCRIPTION, buttonSelected ? enableTooltip : disableTooltip);
    }

    @Override
    public void processElapsedTime(long globalTimehaseQueryTime, MouseEvent mouseEvent)
    {
    }

    @Override
    public void processKeyEvent(KeyEvent keyEvent, KeyEvent keyEvent2)
    {
    }

    @Override
    public void processTouchGesture(TouchGesture touchGesture)
    {
    }

    @Override
    public void processMouseEvent(MouseEvent mouseEvent, MouseEvent originalMouseEvent)
    {
        SceneModel sceneModel = Java3dPlugin.getInstance().getSceneModel();
        if (sceneModel != null) {
            NavigationMap navigationMap = sceneModel.getNavigationMap();
            // The map is consulted only while the static query says it is visible, and the call
            // below relies on the scene model returning a map in that case.
            if (NavigationMap.isVisible()) {
                // The map's boolean result says whether it is handling this mouse input, and that
                // result is passed to the group as its work-in-progress flag.
                boolean isInUse = navigationMap.processMouseEvent(mouseEvent, originalMouseEvent);
                group.setWorkInProgress(isInUse);
                if (!NavigationMap.isVisible()) {
                    // Set the button unselected also when the navigation map was hidden by the mouse event
                    setSelected(false);
                }
            } else {
                // A hidden map never holds the flag, so a true value left by an earlier event is
                // cleared here.
                group.setWorkInProgress(false);
            }
        }
    }

    @Override
    public void processMouseWheelEvent(MouseWheelEvent mouseWheelEvent)
    {
    }

    @Override
    public boolean isWorkInProgress()
    {
        // Always false; busy state is reported through the group instead.
        return false;
    }

    @Override
    public void listenerChanged()
    {
    }
}
