package com.renlerex.saf.plugins.java3dplugin.views;

import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.DefaultView;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.ViewPanel;
import com.renlerex.saf.plugins.java3dplugin.Canvas;
import com.renlerex.saf.plugins.java3dplugin.EngineEventHandler;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.actions.ThreeDViewToolbar;
import com.renlerex.saf.plugins.java3dplugin.behaviors.BehaviorEventListener;
import com.renlerex.saf.plugins.java3dplugin.ui.CanvasPanel;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * 3D view.
 */
public final class ThreeDView
    extends DefaultView
{
    private final ViewPanel viewPanel;

    private CanvasPanel canvasPanel = null;

    private final ThreeDViewToolbar threeDViewToolbar;

    /**
     * Creates a new 3D view.
     *
     * @param plugin  the parent plugin
     */
    public ThreeDView(Java3dPlugin plugin)
    {
        super("3D_VIEW", plugin.getResources().getString("ThreeDView.NAME"), 0);

        setOpaqueView(false);
        viewPanel = new ViewPanel(this);
        viewPanel.setOpaque(false);
        setIcon(new ImageIcon(ThreeDView.class.getResource(plugin.getResources().
                getString("ThreeDView.SMALL_ICON"))));
        setViewPanel(viewPanel);

        // The listener reads threeDViewToolbar when an event fires, not when it is registered, so
        // it can be added before the field is assigned below.
        viewPanel.addHierarchyListener(new HierarchyListener()
        {
            @Override
            public void hierarchyChanged(HierarchyEvent e)
            {
                // Only showing changes matter here; parent and displayability changes are ignored.
                if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
                    // Make the 3D view toolbar invisible when the view panel is not showing
                    threeDViewToolbar.setVisible(viewPanel.isShowing());
                }
            }
        });
        threeDViewToolbar = new ThreeDViewToolbar(this);
    }

    /**
     * Sets the canvas panel to be shown in this window. If <code>null</code> is given, clears the
     * view and disables the toolbar.
     *
     * @param panel     canvas panel to be shown in this window.
     */
    public void setCanvasPanel(CanvasPanel panel)
    {
        // Setting the same panel again does nothing, so the view listener and behavior listeners
        // are not registered twice.
        if (canvasPanel != panel) {
            // The old panel must stop receiving view state changes before it is replaced.
            if (canvasPanel != null) {
                // Remove observer
                removeViewStateChangedListener(canvasPanel);
            }
            viewPanel.removeAll();
            canvasPanel = panel;
            if (canvasPanel != null) {
                viewPanel.setPanel(canvasPanel);

                // Revalidate the window so that the new canvas is laid out
                Window w = (Window) SwingUtilities.getRoot(viewPanel);
                if (w != null) {
                    w.validate();
                }
                getThreeDViewToolbar().setEnabled(true);
                threeDViewToolbar.mapActions(canvasPanel);
                // Behavior listeners are added on every panel change; without an engine event
                // handler the toolbar's behavior groups get no engine events.
                EngineEventHandler eventHandler = Java3dPlugin.getInstance().getEngine().
                        getEventHandler();
                if (eventHandler != null) {
                    for (BehaviorEventListener listener :
                            threeDViewToolbar.getBehaviorActionGroups()) {
                        eventHandler.addBehaviorEventListener(listener);
                    }
                }
                if (canvasPanel != null) {
                    addViewStateChangedListener(canvasPanel);
                }
            } else {
                getThreeDViewToolbar().setEnabled(false);
            }
        }
    }


    /**
     * Gets the <code>ThreeDViewToolbar</code> for this window.
     *
     * @return the toolbar
     */
    public ThreeDViewToolbar getThreeDViewToolbar()
    {
        return threeDViewToolbar;
    }


    /**
     * Gets the canvas panel shown in this window.
     *
     * @return canvas panel or <code>null</code> if none.
     */
    public CanvasPanel getCanvasPanel()
    {
        return canvasPanel;
    }


    public void update(PluginStateChangedEvent event)
    {
        // Disassociate from the canvas when the product model is closed
        if (event instanceof ModelHandlingPluginStateChangedEvent
                && (event.getPlugin() == ProductModelHandlingPlugin.getInstance())) {
            ModelHandlingPluginStateChangedEvent<?> mhpsce =
                    (ModelHandlingPluginStateChangedEvent<?>) event;
            if (mhpsce.getType().equals(ModelHandlingPluginStateEventTypes.MODEL_CLOSED)) {
                // Swing components are changed, so the work is posted to the event queue rather
                // than run on the caller's thread.
                Ui.runInEventQueue(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setCanvasPanel(null);
                        // Also clears the panel when no canvas was set, because setCanvasPanel
                        // does nothing in that case.
                        viewPanel.removeAll();
                    }
                });
            }
        }
    }


    public void requestFocus()
    {
        // Focus goes to the canvas itself; without a canvas this does nothing.
        if (canvasPanel != null) {
            Canvas canvas = canvasPanel.getCanvas();
            if (canvas != null) {
                canvas.requestFocus();
            }
        }
    }


    @Override
    public boolean isUndockable()
    {
        // Undocking is not offered on High Sierra or newer.
        return !Utils.isHighSierraOrNewer;
    }
}
