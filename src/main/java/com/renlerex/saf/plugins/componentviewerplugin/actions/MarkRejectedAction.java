package com.renlerex.saf.plugins.componentviewerplugin.actions;

import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.saf.plugins.componentviewerplugin.ui.DefaultComponentViewFactory;

/**
 * Applies rejected decision state to selected rows
 */
public class MarkRejectedAction extends ApplyDecisionStateAction {

    private static final long serialVersionUID = 1L;

    /**
     * Constructs the action
     *
     * @param table The table containing the issues
     */
    public MarkRejectedAction(DefaultComponentViewFactory.ComponentIssuesTable table) {
        // Sets every selected row to REJECTED; the key is looked up in the checking plugin's
        // resources by the superclass.
        super("ConstraintResultsPanel.DECISIONREJECT", DecisionState.REJECTED, table);
    }
}
