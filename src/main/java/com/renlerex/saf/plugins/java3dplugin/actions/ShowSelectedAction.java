/*
 * An action that hides every component of the current model except the selected ones in the 3D
 * view, triggered by Ctrl+Shift+S on key release. performAction queues one shared
 * HideNonSelectedTask with the visualizer and then unselects markup. The task clears existing
 * visualizations and highlights, then makes each SEntity visible exactly when it is in the
 * selection.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.sai.pmi.IModel;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Set;

import javax.swing.Action;
import javax.swing.KeyStroke;

final class ShowSelectedAction extends ThreeDViewAction
{
    private static final long serialVersionUID = 1L;

    protected ShowSelectedAction(ThreeDView view)
    {
        super(view, "ShowSelectedAction", 0);
        this.putValue(Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, true));
    }

    /**
     * This task will hide all components except those currently selected in the model.
     */
    private static class HideNonSelectedTask extends VisualizationTask
    {
        @Override
        public void visualize(VisualizationInterface visualization)
        {
            // Clearing happens before the model check, so with no model loaded the existing
            // visualizations and highlights are still dropped.
            visualization.clearVisualizations();
            visualization.resetHighlighted();
            IModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
            if (model == null) {
                return;
            }
            // The selection is read when the visualizer runs the task, not when the action fires.
            Set selection = SelectionPlugin.getInstance().getSelection();

            for (Enumeration<?> componentEnumeration = model.getComponents(); componentEnumeration.hasMoreElements();) {
                // Every component is cast to Entity, so the loop expects the model to enumerate
                // only entities.
                Entity comp = (Entity) componentEnumeration.nextElement();
                // Components that are not SEntity keep whatever visibility the clearing above left
                // them.
                if (comp instanceof SEntity) {
                    visualization.setVisible(comp, selection.contains(comp));
                }
            }
        }
    }

    /**
     * Shared across invocations; the task has no fields, so each run depends only on the current
     * model and selection.
     */
    private final HideNonSelectedTask hideNonSelectedTask = new HideNonSelectedTask();

    @Override
    public void performAction(ActionEvent actionEvent)
    {
        super.performAction(actionEvent);
        VisualizerInterface visualizer = VisualizationPlugin.getInstance().getVisualizer();
        visualizer.visualize(hideNonSelectedTask);
        MarkupAction.unselectMarkup();
    }
}
