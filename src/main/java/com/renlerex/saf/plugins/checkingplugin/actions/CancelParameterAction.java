package com.renlerex.saf.plugins.checkingplugin.actions;

import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.CheckingPluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.CheckingPluginStateEventTypes;

import java.awt.event.ActionEvent;

/**
 * Produces an action that cancels the changes the user has done in the parameter table to the
 * set of current parameter values.
 */
public final class CancelParameterAction extends AbstractPluginAction<CheckingPlugin>
{
    private static final long serialVersionUID = 1L;

    /**
     * Constructs and gets the cancel action
     */
    public CancelParameterAction()
    {
        // Enabled only once a parameter change is reported; starts out as the superclass leaves
        // it.
        super(CheckingPlugin.getInstance(), "CancelParameterAction", 1);
    }

    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
        // Other event types never disable the action; only performing the cancel does.
        if (event instanceof CheckingPluginStateChangedEvent) {
            CheckingPluginStateChangedEvent cpscEvent = (CheckingPluginStateChangedEvent)event;
            if (cpscEvent.getType().equals(CheckingPluginStateEventTypes.PARAMETERS_CHANGED)) {
                setEnabled(true);
            }
        }
    }

    @Override
    public void performAction(ActionEvent event)
    {
        CheckingPlugin cp = getPlugin();
        cp.getParametersView().cancelParameterValues();
        // Stays disabled until the next PARAMETERS_CHANGED event, so there is nothing to cancel
        // twice.
        setEnabled(false);
    }
}
