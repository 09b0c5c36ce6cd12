package com.renlerex.saf.plugins.componentviewerplugin.actions;

import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.saf.plugins.componentviewerplugin.ui.DefaultComponentViewFactory;

/**
 * Applies cleared decision state to selected rows.
 */
public class UnmarkAction extends ApplyDecisionStateAction {

    private static final long serialVersionUID = 1L;

    /**
     * Constructs the action
     *
     * @param table The table containing the issues
     */
    public UnmarkAction(DefaultComponentViewFactory.ComponentIssuesTable table) {
        // UNDEFINED clears any earlier accept or reject decision on the selected rows.
        super("ConstraintResultsPanel.DECISIONNONE", DecisionState.UNDEFINED, table);
    }
}
