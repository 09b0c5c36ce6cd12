/*
 * A menu action that closes every model held by a model-handling plugin, one at a time, through
 * that plugin's own close action. The work runs on the calling thread, and each model gets the
 * same checks as a single close. The action enables itself only while at least one model is open
 * and the plugin allows model actions.
 */
package com.renlerex.saf.plugins.modelhandling.actions;

import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;
import com.renlerex.sai.pmi.IModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Action to close all models
 */
@SuppressWarnings("serial")
public final class CloseAllModelsAction<T extends IModel> extends AbstractPluginAction<ModelHandlingPlugin<T>> {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new CloseAllModelsAction
     */
    public CloseAllModelsAction(ModelHandlingPlugin<T> plugin) {
        super(plugin, "CloseAllModelsAction.NAME", "CloseAllModelsAction.SHORT_DESCRIPTION",
                "CloseAllModelsAction.SMALL_ICON", 0);
    }

    /** {@inheritDoc} */
    @Override
    public void performAction(ActionEvent evt) {
        ModelHandlingPlugin<T> modelHandlingPlugin = getPlugin();
        CloseModelAction<T> closeModelAction = modelHandlingPlugin.getCloseAction();

        // The event source is used when it is a component; otherwise the application frame is
        // used.
        Component parent = evt.getSource() instanceof Component ? (Component) evt.getSource() :
                Application.getApplication().getFrame();
        // The parent is widened to its enclosing frame, so any dialogs raised while closing have a
        // frame as their owner.
        parent = JOptionPane.getFrameForComponent(parent);

        // Copy the list, since closing a model removes it from the plugin's list
        List<T> models = new ArrayList<>(modelHandlingPlugin.getModels());
        for (T model : models) {
            // Each model goes through closeModel(parent, model), so the forced-close check and any
            // listener veto apply per model, and a vetoed model stays open.
            closeModelAction.closeModel(parent, model);
        }
    }

    @Override
    public void reactToPluginEvent(PluginStateChangedEvent evt) {
        ModelHandlingPlugin<?> plugin = getPlugin();
        // The action is enabled only with at least one open model and model actions permitted.
        boolean isEnabled = plugin.getModels().size() > 0 && plugin.canModelActionsBeEnabled();
        setEnabled(isEnabled);
    }
}
