/*
 * A toggle that attaches the footprints control panel to the east side of the 3D canvas while
 * selected and removes it when deselected. Selecting first brings the footprint node up to date,
 * and the first toggle with a canvas and node present resets the node's toggles once. The action
 * listens to its own property changes so that disabling it also deselects it.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.saf.core.ui.Theme;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.nodes.FootprintNode;
import com.renlerex.saf.plugins.java3dplugin.ui.CanvasPanel;
import com.renlerex.saf.plugins.java3dplugin.ui.FootprintsControlPanel;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * An action for showing the control panel for Footprints
 *
 */
final class ShowFootprintsAction extends AbstractToggleAction implements PropertyChangeListener {

    private static final long serialVersionUID = 1L;

    private final ThreeDView view;

    private boolean isFirstTime = true;

    ShowFootprintsAction(ThreeDView view) {
        super("ShowFootprintsAction", Java3dPlugin.getInstance().getResources(), 0);
        this.view = view;
        addPropertyChangeListener(this);
		// Outside the compact layout, the large icon is used as the toolbar icon when one exists.
		if (!Theme.isCompactLayout() && getLargeIcon() != null) {
			putValue(SMALL_ICON, getLargeIcon());
		}
    }

    @Override
    public void buttonSelectedStateChanged(boolean isPressed) {
        Java3dPlugin plugin = Java3dPlugin.getInstance();
        FootprintNode fpNode = plugin.getSceneModel().getFootPrintNode();
        CanvasPanel canvasPanel = view.getCanvasPanel();

        // Without a canvas panel or footprint node the toggle changes nothing, and isFirstTime
        // stays set.
        if (canvasPanel != null && fpNode != null) {
            FootprintsControlPanel controlPanel = plugin.getFootprintControlPanel();

            if (isPressed) {
                if (!fpNode.isUpToDate()) {
                    fpNode.update();
                }

                canvasPanel.add(controlPanel, BorderLayout.EAST);
                canvasPanel.revalidate();
                canvasPanel.repaint();

            } else {
                canvasPanel.remove(controlPanel);
            }

            if (isFirstTime && fpNode != null) {
                fpNode.resetToggles(true);
                isFirstTime = false;
            }

            canvasPanel.revalidate();
        }
    }

    /**
     * {@inheritDoc}
     * 
     * Deselects the action when it gets disabled.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("enabled".equals(evt.getPropertyName())) {
            // Only a change to disabled triggers deselection; enabling leaves the state alone.
            if (Boolean.FALSE.equals(evt.getNewValue())) {
                setSelected(false);
            }
        }
    }

    @Override
    protected void setIconsAndTooltips(boolean selected) {
        // Only the tooltip follows the selection state; the icons are not changed here.
        putValue(SHORT_DESCRIPTION, selected ? enableTooltip : disableTooltip);
    }
}
