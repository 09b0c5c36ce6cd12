package com.renlerex.saf.plugins.checkingplugin.actions;

import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.InvolvesWithState;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.sai.pmi.IModel;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;

/**
 * Shows only a component and the entities involved in its problems in the 3D view, then opens its
 * issues tab.
 */
public class ShowIssueComponents
    extends AbstractPluginAction<CheckingPlugin>
{
    private static final long serialVersionUID = 1L;

    private SEntity component;

    /**
     * This class handles the visualization of the model.
     */
    private static class ShowOnlySelectedTask
        extends VisualizationTask
    {
        /**
         * Visibility set: components in it are shown and all other SEntity components are hidden.
         */
        private Set<Entity> selection;

        private ShowOnlySelectedTask(Set<Entity> entities)
        {
            selection = entities;
        }

        @Override
        public void visualize(VisualizationInterface v)
        {
            // Earlier visualizations and highlights are cleared, so the visibility set here is the
            // only effect of this task.
            v.clearVisualizations();
            v.resetHighlighted();
            IModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
            Enumeration<?> enu = model.getComponents();
            while (enu.hasMoreElements()) {
                Entity ent = (Entity)enu.nextElement();
                // Only SEntity components have their visibility set; other entities keep their
                // current state.
                if (ent instanceof SEntity) {
                    v.setVisible(ent, selection.contains(ent));
                }
            }
        }
    }

    /**
     * Constructs a new action that shows the components involved in the issues of a component.
     * All of the DecisionStates are Related to Entity in Redox, but for our purpose we require
     * only Problems.
     * 
     * @param component The component for which we show all its Problems.
     */
    public ShowIssueComponents(SEntity component)
    {
        super(CheckingPlugin.getInstance(), "ShowIssueComponents", 0);
        this.component = component;

        // The enabled state is fixed at construction: it needs a non-null component with at least
        // one related Problem. reactToPluginEvent never changes it.
        setEnabled(component != null
            && !component.getRelated(InvolvesWithState.class, false, Problem.class).isEmpty());
    }

    /**
     * Performs the action. Shows only the component and the entities involved in its Problems,
     * and opens the component in the issues tab.
     * 
     * @param e The action event.
     */
    @Override
    public void performAction(ActionEvent e)
    {
        SortedSet<Problem> problems =
            component.getRelated(InvolvesWithState.class, false, Problem.class);
        HashSet<Entity> involved = new HashSet<Entity>();
        if (!problems.isEmpty()) {
            for (Problem problem : problems) {
                // Entities in INFORMATION state are excluded from the involved set.
                Set<Entity> entities = problem.getEntitiesWithoutState(DecisionState.INFORMATION);
                involved.addAll(entities);
            }
        }
        // If the problems involve no entities outside INFORMATION state, nothing is shown, not
        // even the component itself.
        if (!involved.isEmpty()) {
            // The component is added so it stays visible next to the entities involved in its
            // problems.
            involved.add(component);
            ShowOnlySelectedTask visualizable = new ShowOnlySelectedTask(involved);
            VisualizationPlugin.getInstance().visualize(visualizable);
            showInfoWithIssuesTab();
        }
    }

    /**
     * Shows the component in the component viewer with the issues tab.
     */
    private void showInfoWithIssuesTab()
    {
        // When the component is already selected, the viewer is cleared first and the component is
        // then loaded again.
        if (component == ComponentViewerPlugin.getInstance().getSelectedComponent()) {
            ComponentViewerPlugin.getInstance().clearView();
        }
        ComponentViewerPlugin.getInstance().viewComponent(component, true,
            "DefaultComponentViewFactory.ISSUES_TAB");
    }

    /**
     * Empty method since we do not need to enable, disable, select or deselect as Entities are
     * selected in the model view.
     * 
     * @param event The plugin state changed event.
     */
    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {

    }
}
