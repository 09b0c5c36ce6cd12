/*
 * Save action for SModel models with a Ctrl+S shortcut. It stops any running design check before
 * passing the save to the base class. Its enabled state mirrors the save-as action, except that
 * after a completed space grouping it also requires isModelEnabled().
 */
package com.renlerex.modelchecker.plugins.modelhandling.actions;

import com.renlerex.modelchecker.core.ModelChecker;
import com.renlerex.modelchecker.plugins.modelhandling.SMCModelHandlingPlugin;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.modelhandling.actions.SaveModelAction;
import com.renlerex.saf.plugins.spacegroupingplugin.SpaceGroupingPluginStateChangedEvent;
import com.renlerex.saf.plugins.spacegroupingplugin.SpaceGroupingPluginStateEventTypes;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.KeyStroke;

public final class SaveSMCModelAction extends SaveModelAction<SModel>
{
    private static final long serialVersionUID = 1L;


    public SaveSMCModelAction(SMCModelHandlingPlugin plugin, boolean addAcceleratorToTooltip)
    {
        super(plugin, addAcceleratorToTooltip);
        // The shortcut and its tooltip text are added only when isEnoughModules() holds. Otherwise
        // the action has no accelerator.
        if (isEnoughModules()) {
            // The third argument, true, binds the keystroke to key release rather than key press.
            putValue(ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, true));
            Ui.addAcceleratorToTooltip(this);
        }
    }

    @Override
    public boolean saveModel(SModel model, File outFile, Component parentComponent)
    {
        boolean done = false;

        // As in save-as, a false result from stopChecking skips the base save and is returned
        // unchanged.
        done = CheckingPlugin.getInstance().getCheckDesignAction().stopChecking(this, true);

        if (done) {
            done = super.saveModel(model, outFile, parentComponent);
        }

        return done;
    }

    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
        // The busy state is checked before the event type.
        if (ModelChecker.getModelCheckingPlugin().isBusy()) {
            setEnabled(false);
        } else if (event instanceof SpaceGroupingPluginStateChangedEvent) {
            SpaceGroupingPluginStateChangedEvent sgpgce = (SpaceGroupingPluginStateChangedEvent) event;

            // Example: a GROUPING_DONE event with isModelEnabled() false still disables the
            // action, and any other grouping type disables it regardless.
            setEnabled(
                (sgpgce.getType().equals(SpaceGroupingPluginStateEventTypes.GROUPING_DONE)) && isModelEnabled());
        } else {
            super.reactToPluginEvent(event);
        }
    }
}
