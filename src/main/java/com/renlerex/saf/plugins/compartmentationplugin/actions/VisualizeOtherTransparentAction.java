package com.renlerex.saf.plugins.compartmentationplugin.actions;

import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.saf.plugins.compartmentationplugin.CompartmentationPlugin;

import javax.swing.ImageIcon;

/**
 * This action toggles whether other components are visualized transparently.
 */
public class VisualizeOtherTransparentAction
    extends AbstractToggleAction
{
    private static final long serialVersionUID = 1L;

    private final CompartmentationPlugin plugin;

    /**
     * Creates a new action for toggling transparent visualization of other components.
     *
     * @param plugin the plugin for the action
     */
    public VisualizeOtherTransparentAction(CompartmentationPlugin plugin)
    {
        // The icon path comes from resources and is resolved relative to this class. If the
        // resource is missing, getResource returns null and ImageIcon construction fails.
        super(new ImageIcon(VisualizeOtherTransparentAction.class.getResource((plugin.getResources().getString(
            "VisualizeOtherTransparentAction.SMALL_ICON")))),
              plugin.getResources().getString("VisualizeOtherTransparentAction.ENABLED.SHORT_DESCRIPTION"),
              plugin.getResources().getString("VisualizeOtherTransparentAction.DISABLED.SHORT_DESCRIPTION"));

        this.plugin = plugin;

        // The action starts disabled.
        setEnabled(false);
    }

    @Override
    public void buttonSelectedStateChanged(boolean isSelected)
    {
        // isSelected is not read here. Every toggle, in either direction, just asks the panel to
        // redraw its selection.
        plugin.getPanel().visualizeSelected();
    }
}
