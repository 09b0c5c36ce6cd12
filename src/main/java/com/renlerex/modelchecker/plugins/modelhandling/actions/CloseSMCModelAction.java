/*
 * Close action for SModel models that stays disabled while the Archicad plugin is in use or the
 * model-checking plugin is busy. While a design check is running it offers to save the modified
 * files and stops the check instead of closing. Otherwise the base class closes the model.
 */
package com.renlerex.modelchecker.plugins.modelhandling.actions;

import com.renlerex.modelchecker.core.ModelChecker;
import com.renlerex.modelchecker.plugins.modelhandling.SMCModelHandlingPlugin;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.archicadplugin.ArchicadPlugin;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.actions.CheckDesignAction;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.actions.CloseModelAction;

import java.awt.Component;

public final class CloseSMCModelAction extends CloseModelAction<SModel>
{
    private static final long serialVersionUID = 1L;

    public CloseSMCModelAction(SMCModelHandlingPlugin plugin)
    {
        super(plugin);

        // Starts disabled under Archicad, and reactToPluginEvent keeps it disabled on every later
        // event.
        if (ArchicadPlugin.archicadInUse) {
            setEnabled(false);
        }
    }

    @Override
    public void closeModel(Component parentComponent, SModel smodel, boolean showConfirmationDialog)
    {
        ProductModelHandlingPlugin mhPlugin = ProductModelHandlingPlugin.getInstance();
        CheckingPlugin cheiPlugin = CheckingPlugin.getInstance();
        CheckDesignAction checkDesignAction = cheiPlugin.getCheckDesignAction();

        // stop checking process, if it is running
        if (checkDesignAction.isChecking()) {
            // The dialog covers all modified files. Only when the user presses save is the check
            // stopped, and this branch does not call the base close.
            boolean savePressed = mhPlugin.launchSavingDialog(mhPlugin.getModifiedFiles(), parentComponent);
            if (savePressed) {
                // isChecking() is read again here, so the flag passed reflects whether the check
                // is still running after the dialog closed.
                checkDesignAction.stopChecking(this, checkDesignAction.isChecking());
            }
        } else {
            super.closeModel(parentComponent, smodel, showConfirmationDialog);
        }
    }

    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
        // Archicad use is tested first and then the busy state. Only when neither holds does the
        // base class set the enabled state from the event.
        if (ArchicadPlugin.archicadInUse) {
            setEnabled(false);
        } else if (ModelChecker.getModelCheckingPlugin().isBusy()) {
            setEnabled(false);
        } else {
            super.reactToPluginEvent(event);
        }
    }
}
