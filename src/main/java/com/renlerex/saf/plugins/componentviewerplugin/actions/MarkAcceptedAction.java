package com.renlerex.saf.plugins.componentviewerplugin.actions;

import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.saf.plugins.componentviewerplugin.ui.DefaultComponentViewFactory;

/**
 * Applies accepted decision state to selected rows.
 */
public class MarkAcceptedAction extends ApplyDecisionStateAction {

    private static final long serialVersionUID = 1L;

    /**
     * Constructs the action
     *
     * @param table The table containing the issues
     */
    public MarkAcceptedAction(DefaultComponentViewFactory.ComponentIssuesTable table) {
        // Sets every selected row to ACCEPTED; the key is looked up in the checking plugin's
        // resources by the superclass.
        super("ConstraintResultsPanel.DECISIONACCEPT", DecisionState.ACCEPTED, table);
    }
}
