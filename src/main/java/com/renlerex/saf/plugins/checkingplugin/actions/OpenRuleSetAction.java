package com.renlerex.saf.plugins.checkingplugin.actions;

import com.renlerex.resource.Resource;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.actions.OpenModelAction;

import java.io.File;

/**
 * Opens rule set files and attaches each loaded rule set to the current product model.
 */
public final class OpenRuleSetAction
    extends OpenModelAction<ConstraintModel>
{

    private static final long serialVersionUID = 1L;

    /**
     * Constructs a OpenRuleSetAction
     * 
     * @param plugin the parent plugin
     */
    public OpenRuleSetAction(CheckingPlugin plugin)
    {
        super(plugin);
        // Multi-selection is switched on for the inherited open logic.
        this.isMultiSelection = true;
        setEnabled(false);
    }

    /**
     * Opens a rule set from the given file and adds it to the current product model, if there is
     * one that has not been deleted. The product model is marked as modified.
     * 
     * @param file the file to open
     * @param setCurrent true if the read model will be set as the current model, false otherwise
     * @return the loaded rule set
     */
    @Override
    public ConstraintModel openModel(File file, boolean setCurrent)
    {
        ConstraintModel model = super.openModel(file, setCurrent);
        SModel pm = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        // An absent or deleted product model does not receive the rule set.
        if (pm != null && !pm.isDeleted()) {
            pm.add(model);
        }
        // The product model is marked modified even when the rule set was not added to it.
        ProductModelHandlingPlugin.getInstance().setModelModified(true);
        return model;
    }

    /**
     * Opens a rule set from the given resource and adds it to the current product model, if there
     * is one that has not been deleted. The product model is marked as modified.
     * 
     * @param resource the resource to open
     * @param setCurrent true if the read model will be set as the current model, false otherwise
     * @return the loaded rule set
     */
    @Override
    public ConstraintModel openModel(Resource resource, boolean setCurrent)
    {
        ConstraintModel model = super.openModel(resource, setCurrent);
        SModel pm = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        // Same rule as the file variant: only a present, non-deleted product model receives the
        // rule set.
        if (pm != null && !pm.isDeleted()) {
            pm.add(model);
        }
        ProductModelHandlingPlugin.getInstance().setModelModified(true);
        return model;
    }

    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
        super.reactToPluginEvent(event);
        if (isEnabled()) {
            // Narrows the superclass result: the action stays disabled while no product model is
            // current.
            setEnabled(ProductModelHandlingPlugin.getInstance().getCurrentModel() != null);
        }
    }
}
