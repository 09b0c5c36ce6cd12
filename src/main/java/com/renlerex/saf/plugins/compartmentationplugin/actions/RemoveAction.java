package com.renlerex.saf.plugins.compartmentationplugin.actions;

import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.compartmentationplugin.CompartmentationPlugin;

import java.awt.event.ActionEvent;

/**
 * This action removes the selected compartmentations.
 */
public final class RemoveAction
    extends AbstractPluginAction<CompartmentationPlugin>
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new <code>RemoveAction</code>
     *
     * @param plugin The plugin this action belongs to.
     */
    public RemoveAction(CompartmentationPlugin plugin)
    {
        super(plugin, "RemoveAction", 1);
    }

    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
    }

    @Override
    public void performAction(final ActionEvent e)
    {
        // Removal is driven entirely by the panel's current selection. This action checks nothing
        // itself and ignores the event.
        getPlugin().getPanel().removeSelected();
    }
}
