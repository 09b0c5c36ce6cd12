/*
 * Extends the current selection of an issues table to every row whose problem maps to the same
 * constraint as the first selected row. It also reports whether a multi-row selection stays within
 * one constraint. Both methods find a row's constraint by passing the problem object in column
 * zero to CheckingPluginUI.getConstraint.
 */
package com.renlerex.saf.plugins.componentviewerplugin.actions;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.plugins.checkingplugin.ui.CheckingPluginUI;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.componentviewerplugin.ui.DefaultComponentViewFactory;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.ListSelectionModel;

/**
 * Selects all rows from the results table that correspond to the rule of the active row.
 **/
public class SelectResultsFromSameRuleAction extends AbstractSafAction {

    private static final long serialVersionUID = 1L;

    /**
     * Column that holds the ProblemStateInterface object; the loop in performAction reads the same
     * column with a literal 0.
     */
    private static final int ISSUES_COLUMN = 0;

    private final DefaultComponentViewFactory.ComponentIssuesTable table;

    /**
     * Constructor for Select Results From Same Rule Action
     *
     * @param table The table containing the constraint results
     */
    public SelectResultsFromSameRuleAction(DefaultComponentViewFactory.ComponentIssuesTable table) {
        super("SelectResultsFromSameRuleAction", ComponentViewerPlugin.getInstance().getResources(),
              1);
        this.table = table;
        setEnabled(true);
    }

    @Override
    public void performAction(ActionEvent e) {
        // getSelectedRow returns the first selected row, so that row's rule decides what gets
        // added; a selected row is required.
        final int row = table.getSelectedRow();
        final ProblemStateInterface problem =
            (ProblemStateInterface) table.getModel().getValueAt(row, ISSUES_COLUMN);
        final Constraint activeRule = CheckingPluginUI.getConstraint(problem);

        // Suspend all selection events while adding selection indices
        final ListSelectionModel selectionModel = table.getSelectionModel();
        selectionModel.setValueIsAdjusting(true);
        final int numberOfRows = table.getRowCount();
        for (int i = 0; i < numberOfRows; i++) {
            // Rows that are already selected are skipped and stay selected, so the result is the
            // old selection plus the matching rows.
            if (!selectionModel.isSelectedIndex(i)) {
                final ProblemStateInterface prob = (ProblemStateInterface) table.getValueAt(i, 0);
                final Constraint rule = CheckingPluginUI.getConstraint(prob);
                // This is an identity comparison: rows match only when getConstraint returns the
                // very same Constraint object.
                if (activeRule == rule) {
                    selectionModel.addSelectionInterval(i, i);
                }
            }
        }
        // Clearing the flag ends the batch of additions. It has to come after the loop, or
        // listeners would keep seeing a selection that is still adjusting.
        selectionModel.setValueIsAdjusting(false);
    }

    /**
     * Returns true if all selected rows belong to the same rule
     */
    public boolean isOneRuleInSelection() {
        final int[] selectedRows = table.getSelectedRows();
        // Zero or one selected row skips the check and returns true.
        if (selectedRows.length > 1) {
            final ArrayList<Constraint> constraints = new ArrayList<>(2);
            for (int row : selectedRows) {
                final ProblemStateInterface problem =
                    (ProblemStateInterface) table.getModel().getValueAt(row, ISSUES_COLUMN);
                Constraint constraint = CheckingPluginUI.getConstraint(problem);
                // The first constraint is always added, and any later one that is not equal to an
                // earlier one ends the check. Example: rules A, A, B build [A], then [A, A], then
                // return false on B.
                if (!constraints.isEmpty() && !constraints.contains(constraint)) {
                    return false;
                }
                constraints.add(constraint);
            }
        }
        return true;
    }
}
