/*
 * Sets one fixed decision state on every issue selected in a component issues table, marks each
 * issue's model as modified and fires a decision-changed event for it through the checking plugin.
 * Subclasses supply only the resource key and the state. The constructor takes the action's icon
 * from that state. performAction turns component viewing off around the update loop, then turns it
 * back on and repaints the table.
 */
package com.renlerex.saf.plugins.componentviewerplugin.actions;

import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.Model;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.CheckingPluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.CheckingPluginStateEventTypes;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.componentviewerplugin.ui.DefaultComponentViewFactory;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Applies a decision state to the selected rows.
 */
public class ApplyDecisionStateAction extends AbstractSafAction {

    private static final long serialVersionUID = 1L;

    /**
     * Model column that holds the ProblemStateInterface object for a row; the cast in
     * performAction depends on that content.
     */
    private static final int ISSUES_COLUMN = 0;

    private final DecisionState state;
    private final DefaultComponentViewFactory.ComponentIssuesTable table;

    /**
     * Constructor for the Apply Decision State Action.
     *
     * @param nameKey The name key for the action
     * @param state The decision state to be applied
     * @param table The table containing issues
     */
    public ApplyDecisionStateAction(
        String nameKey,
        DecisionState state,
        DefaultComponentViewFactory.ComponentIssuesTable table) {
        // Passes the checking plugin's resources with the name key, not the component viewer
        // plugin's.
        super(nameKey, CheckingPlugin.getInstance().getResources(),
              1);
        this.state = state;
        this.table = table;
        final Icon icon = state.getIcon();
        putValue(SMALL_ICON, icon);
        setEnabled(true);
    }

    @Override
    public void performAction(ActionEvent e) {
        ComponentViewerPlugin.getInstance().setViewingEnabled(false);

        // An empty selection skips the loop, so only the viewing toggle and the repaint run.
        final int[] rows = table.getSelectedRows();
        for (int row : rows) {
            final ProblemStateInterface problem =
                (ProblemStateInterface) table.getModel().getValueAt(row, ISSUES_COLUMN);
            problem.setDecisionState(state);

            final Model model = problem.getModel();
            model.setModified();
            // Fires one event per selected row, so three selected rows fire three DECISION_CHANGED
            // events even when they share a model. The model must be a ConstraintModel or the cast
            // fails.
            CheckingPlugin.getInstance().firePlugInStateChangedEvent(
                new CheckingPluginStateChangedEvent(this, CheckingPlugin.getInstance(),
                                                    (ConstraintModel) model,
                                                    CheckingPluginStateEventTypes.DECISION_CHANGED));
        }
        ComponentViewerPlugin.getInstance().setViewingEnabled(true);
        // Redraws the rows so they show their new decision states.
        table.repaint();
    }
}
