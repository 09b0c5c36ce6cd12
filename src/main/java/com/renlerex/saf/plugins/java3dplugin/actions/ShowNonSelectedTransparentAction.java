/*
 * An action that keeps the current selection opaque and makes everything else transparent in the
 * 3D view, triggered by Ctrl+Shift+D on key release. performAction queues one shared
 * MakeNonSelectedTransparentTask with the visualizer and then unselects any markup. The task walks
 * every SEntity of the current model: it shows selected ones, makes other entities transparent,
 * and hides spaces and openings unless the scene already shows them. A progress monitor tracks the
 * walk and is closed in a finally block, even when the walk throws.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.ProgressMonitor;

public final class ShowNonSelectedTransparentAction extends ThreeDViewAction
{
    private static final long serialVersionUID = 1L;

    /**
     * One task instance is reused on every invocation; it has no fields, so each run depends only
     * on the current model, scene and selection.
     */
    private final MakeNonSelectedTransparentTask makeNonSelectedTransparentTask =
        new MakeNonSelectedTransparentTask();

    protected ShowNonSelectedTransparentAction(ThreeDView view)
    {
        super(view, "ShowNonSelectedTransparentAction", 0);
        this.putValue(Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, true));
    }

    @Override
    public void performAction(ActionEvent actionEvent)
    {
        // The superclass focuses the canvas and fires the selection property change before the
        // task is queued.
        super.performAction(actionEvent);
        VisualizerInterface visualizer = VisualizationPlugin.getInstance().getVisualizer();
        visualizer.visualize(makeNonSelectedTransparentTask);
        MarkupAction.unselectMarkup();
    }

    public static class MakeNonSelectedTransparentTask extends VisualizationTask
    {
        @Override
        public void visualize(VisualizationInterface visualization)
        {
            SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
            SceneModel sceneModel = Java3dPlugin.getInstance().getSceneModel();
            // With no model loaded or no scene model, the task returns at once and does not even
            // clear earlier visualizations.
            if (model == null || sceneModel == null) {
                return;
            }

            ProgressMonitor progressMonitor = null;
            try {
                Set<IComponent> componentSet = SelectionPlugin.getInstance().getSelection();
                Component parent = Application.getApplication().getFrame();
                // count all entities, SSpaces included, so that the progress does not exceed the maximum value
                int max = model.getComponentCount(SEntity.class, true);
                String message =
                    SelectionPlugin.getInstance().getResources().getString("SelectionActions.SETTING_TRANSPARENCY");
                // Progress advances by one for each enumerated entity, so a model with 40 entities
                // gives a range of 0 to 40, and the last entity sets progress to 40.
                progressMonitor = new ProgressMonitor(parent, message, "", 0, max);
                int progress = 0;

                // Earlier visualizations are cleared before any per-entity setting, so results
                // from a previous run do not carry over.
                visualization.clearVisualizations();
                // relatedEntities is scratch space that is cleared for each selected entity;
                // resetColors collects the entities whose colors are reset together after the
                // loop.
                Set<Entity> relatedEntities = new HashSet<Entity>();
                HashSet<SEntity> resetColors = new HashSet<SEntity>();
                for (Enumeration<SEntity> enumeration = model.getEntities(SEntity.class); enumeration
                    .hasMoreElements();) {
                    SEntity ent = enumeration.nextElement();

                    progress++;
                    progressMonitor.setProgress(progress);

                    // Three cases: a selected entity is shown; an unselected one becomes
                    // transparent unless it is a space or opening that the scene does not show, in
                    // which case it is hidden.
                    if (componentSet.contains(ent)) {
                        visualization.setVisible(ent, true);
                        // selected entities that take part in a decomposition get their colors reset
                        relatedEntities.clear();
                        // The two calls differ only in the boolean flag and add to the same set,
                        // so an entity on either side of a decomposes relation qualifies.
                        ent.getRelated(SDecomposes.class, false, Entity.class, 1, relatedEntities);
                        ent.getRelated(SDecomposes.class, true, Entity.class, 1, relatedEntities);
                        if (!relatedEntities.isEmpty()) {
                            resetColors.add(ent);
                        }
                    } else if (!(ent instanceof SSpace) && !(ent instanceof SOpening)
                        || sceneModel.isVisible(ent)) {
                        // spaces and openings are by default off and they should stay that way unless they
                        // are explicitly visible
                        visualization.setTransparent(ent);
                    } else {
                        visualization.setVisible(ent, false);
                    }
                }
                // Colors are reset only after every entity has had its visibility or transparency
                // set.
                visualization.resetColors(resetColors);
            } finally {
                // The monitor is still null if anything before its creation threw, such as the
                // selection lookup or the entity count.
                if (progressMonitor != null) {
                    progressMonitor.close();
                }
            }
        }
    }
}
