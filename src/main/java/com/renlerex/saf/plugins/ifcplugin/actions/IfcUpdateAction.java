/*
 * Opens an IfcUpdateDialog for a set of SModels: the ones preset through setSelectedModels or,
 * when none were set, every SModel found in the current product model. A preset selection serves a
 * single performAction and is then cleared, so setSelectedModels must be called again before each
 * run that should be limited. reactToPluginEvent enables the action only while the Archicad flag
 * is off, a current model exists and model actions can be enabled, and it disables the action at
 * once on a model-closed event.
 */
package com.renlerex.saf.plugins.ifcplugin.actions;

import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.archicadplugin.ArchicadPlugin;
import com.renlerex.saf.plugins.ifcplugin.IfcPlugin;
import com.renlerex.saf.plugins.ifcplugin.ui.IfcUpdateDialog;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.awt.event.ActionEvent;

/**
 * The <code>IfcUpdateAction</code> should be used for updating an already imported IFC/CIF model
 * with a new one with different file.
 */
public class IfcUpdateAction
    extends AbstractPluginAction<IfcPlugin>
{
    private static final long serialVersionUID = 1L;
    /**
     * Selection for the next performAction only; null means all SModels of the current model are
     * offered.
     */
    private SModel[] models;

    /**
     * Creates a new <code>IfcUpdateAction</code>.
     *
     * @param ifcPlugin
     *            the <code>IfcPlugin</code>
     */
    public IfcUpdateAction(IfcPlugin ifcPlugin)
    {
        super(ifcPlugin, "IfcUpdateAction.NAME", "IfcUpdateAction.SHORT_DESCRIPTION",
            "IfcUpdateAction.SMALL_ICON", 1);

        // Starts disabled; the first plugin event decides whether a model is open and the action
        // may run.
        setEnabled(false);
    }

    @Override
    public void performAction(ActionEvent e)
    {
        SModel[] selectedModels = models;
        // With no preset selection, the dialog gets all SModels of the current model.
        if (selectedModels == null) {
            selectedModels = ProductModelHandlingPlugin.getInstance().getCurrentModel().findAll(
                SModel.class);
        }

        IfcUpdateDialog dialog = new IfcUpdateDialog(selectedModels);
        Ui.centerInContainer(dialog, getWindowComponentFromEvent(e));
        dialog.setVisible(true);

        // Clearing here makes the preset one-shot: the next run falls back to all models unless
        // setSelectedModels is called again first.
        models = null;
    }

    public void setSelectedModels(SModel[] models)
    {
        this.models = models;
    }

    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
        boolean isCurrentModel = ProductModelHandlingPlugin.getInstance().getCurrentModel() != null;
        boolean isNotBusy =
                ProductModelHandlingPlugin.getInstance().canModelActionsBeEnabled();
        // The Archicad flag overrides every other check.
        if (ArchicadPlugin.archicadInUse) {
            this.setEnabled(false);
        } else if (event instanceof ModelHandlingPluginStateChangedEvent
                && (ModelHandlingPlugin) event.getPlugin() == ProductModelHandlingPlugin.getInstance()) {
            // A MODEL_CLOSED event from the product model plugin disables the action without
            // consulting isCurrentModel or the busy state.
            if (((ModelHandlingPluginStateChangedEvent) event).getType()
                .equals(ModelHandlingPluginStateEventTypes.MODEL_CLOSED)) {
                this.setEnabled(false);
            } else {
                this.setEnabled(isNotBusy && isCurrentModel);
            }
        } else {
            this.setEnabled(isNotBusy && isCurrentModel);
        }
    }
}
