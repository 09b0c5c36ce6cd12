/*
 * Save-as action for SModel models. Saving first stops any running design check and goes ahead
 * only if that succeeds. The enabled state follows the model-checking plugin's busy state and
 * space grouping events, and falls back to the base rules for all other events.
 */
package com.renlerex.modelchecker.plugins.modelhandling.actions;

import com.renlerex.modelchecker.core.ModelChecker;
import com.renlerex.modelchecker.plugins.modelhandling.SMCModelHandlingPlugin;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.modelhandling.actions.SaveAsModelAction;
import com.renlerex.saf.plugins.spacegroupingplugin.SpaceGroupingPluginStateChangedEvent;
import com.renlerex.saf.plugins.spacegroupingplugin.SpaceGroupingPluginStateEventTypes;

import java.awt.Component;
import java.io.File;

public final class SaveAsSMCModelAction extends SaveAsModelAction<SModel>
{
    private static final long serialVersionUID = 1L;

    public SaveAsSMCModelAction(SMCModelHandlingPlugin plugin, boolean addAcceleratorToTooltip)
    {
        super(plugin, addAcceleratorToTooltip);
    }

    @Override
    public boolean saveAsModel(SModel model, File outFile, Component parentComponent)
    {
        boolean done = false;

        // stopChecking is called even when no check is running. Its result gates the save, so a
        // false return leaves the model unsaved and returns false.
        done = CheckingPlugin.getInstance().getCheckDesignAction().stopChecking(this, true);

        if (done) {
            done = super.saveAsModel(model, outFile, parentComponent);
        }

        return done;
    }

    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
        // Busy is tested before the event type, so no event can enable saving while the checking
        // plugin is busy.
        if (ModelChecker.getModelCheckingPlugin().isBusy()) {
            setEnabled(false);
        } else if (event instanceof SpaceGroupingPluginStateChangedEvent) {
            SpaceGroupingPluginStateChangedEvent sgpgce = (SpaceGroupingPluginStateChangedEvent) event;

            // Any space grouping event decides the state on its own: GROUPING_DONE enables the
            // action, every other grouping event type disables it, and the base handler is not
            // consulted.
            setEnabled((sgpgce.getType().equals(SpaceGroupingPluginStateEventTypes.GROUPING_DONE)));
        } else {
            super.reactToPluginEvent(event);
        }
    }
}
