/*
 * Renders a constraint result tree-table cell as a row of five icon labels, or as a progress bar
 * while an unchecked constraint is running. getTableCellRendererComponent clears every label,
 * picks icons, a progress bar or an empty panel from the node's constraint state, and calls
 * setIcons to fill the labels. One panel and one label set serve every cell, so each call must
 * reset them before painting. setShowProgressBar decides whether running checks show their
 * progress.
 */
package com.renlerex.saf.plugins.checkingplugin.ui;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintControlInterface;
import com.renlerex.sae.greenox.ConstraintResultsEnumeration;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.ui.IObjectTreeTable;
import com.renlerex.sae.ui.IObjectTreeTableNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The default renderer for the cell in the table for the leaf.
 */
public class ConstraintResultTableCellRenderer extends DefaultTableCellRenderer {

        /**
         * Class version number for serialization support.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Progress bar to show if a check is undergoing.
         */
        private final JProgressBar progressBar = new JProgressBar(0, 100);

        /**
         * Component returned for icon cells; it copies the superclass component's background so
         * selection highlighting still shows.
         */
        private final JPanel iconPanel = new JPanel();
        private static final int N_ICONS = 5;
        /**
         * Slot i shows the severity at index i of IssueSeverity.ALL_PRIORITIES; setIcons may then
         * overwrite slots 3 and 4 with result or decision icons.
         */
        private final JLabel[] iconLabels = new JLabel[N_ICONS];

        /**
         * Showing the checking progress bar or not
         */

        private boolean showProgressBar = false;

        /**
         * Read only for unchecked constraints; when false, those rows show an empty icon panel
         * instead of progress.
         */
        public void setShowProgressBar(boolean showProgressBar)
        {
                this.showProgressBar = showProgressBar;
        }

        /**
         * Constructor.
         */

        public ConstraintResultTableCellRenderer() {
                progressBar.setForeground(Color.BLUE);
                progressBar.setOpaque(false);

                iconPanel.setLayout(new GridLayout(1, N_ICONS));
                iconPanel.setOpaque(true);

                for (int i = 0; i < N_ICONS; i++) {
                        JLabel label = new JLabel();
                        label.setOpaque(false);
                        label.setHorizontalAlignment(SwingConstants.CENTER);
                        iconLabels[i] = label;
                        iconPanel.add(label);
                }
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                       final boolean isSelected,
                                                       final boolean hasFocus, final int row,
                                                       final int column) {

                // Labels are shared across all cells, so icons set for the previous row must be
                // cleared here or they would reappear.
                for (int i = 0; i < N_ICONS; i++) {
                        iconLabels[i].setIcon(null);
                }

                if (value instanceof IObjectTreeTableNode) {
                        IObjectTreeTableNode node = (IObjectTreeTableNode) value;
                        // Assumes the table implements IObjectTreeTable and that the node's user
                        // object is a ConstraintControlInterface; either cast fails otherwise.
                        IObjectTreeTable treeTable = (IObjectTreeTable) table;

                        ConstraintControlInterface result =
                            (ConstraintControlInterface) node.getUserObject();

                        // Icons are drawn for checked gatekeepers that show issue results, for
                        // disabled entries, and for checked rows that are collapsed; a checked row
                        // that is expanded shows an empty panel.
                        if (isGatekeeperWhoseResultsShouldBeShown(result) ||
                                result.getEnabledState() == ConstraintControlInterface.DISABLED ||
                                (result.isChecked() && !treeTable.isExpanded(row))) {

                                setIcons(result);

                        } else if (showProgressBar && !result.isChecked()) {
                                double progress = result.getProgress();
                                if (progress > 0) {
                                // Progress is a fraction scaled to 0–100 and truncated, so 0.37
                                // gives 37 and 0.999 gives 99; zero progress skips this and falls
                                // through to the empty icon panel.
                                int iProgress = (int) (progress * 100);
                                progressBar.setValue(iProgress);
                                return progressBar;
                         }
                           }

                } else if (value instanceof ConstraintControlInterface) {
                        ConstraintControlInterface result = (ConstraintControlInterface) value;
                        setIcons(result);
                }

                // Called only for its selection and focus colouring; the returned component is
                // used just for its background.
                Component result = super.getTableCellRendererComponent(table, value, isSelected,
                                                                       hasFocus, row, column);

                iconPanel.setBackground(result.getBackground());

                return iconPanel;
        }

        private boolean isGatekeeperWhoseResultsShouldBeShown(ConstraintControlInterface result) {

                return (result instanceof Constraint &&
                        ((Constraint) result).isGateKeeper()) &&
                        result.isChecked() &&
                        ((Constraint) result).isShowIssuesResults();
        }

        private void setIcons(ConstraintControlInterface result) {

                ConstraintResultsEnumeration resultEnum = result.getResult();

                // Severity icons appear only for ISSUES, BLOCKED or ERROR results.
                if (resultEnum == ConstraintResultsEnumeration.ISSUES ||
                        resultEnum == ConstraintResultsEnumeration.BLOCKED
                        || resultEnum == ConstraintResultsEnumeration.ERROR) {
                        for (int i = 0; i < IssueSeverity.ALL_PRIORITIES.length; i++) {
                                IssueSeverity severity = IssueSeverity.ALL_PRIORITIES[i];
                                // A coloured icon marks a severity with undecided issues;
                                // otherwise a grey icon is used when hasState holds for that
                                // severity with a null decision.
                                if (result.hasState(severity, DecisionState.UNDEFINED)) {
                                        iconLabels[i].setIcon(severity.getIcon());
                                } else if (result.hasState(severity, null)) {
                                        iconLabels[i].setIcon(IssueSeverity.getGreyIcon());
                                }
                        }
                }

                // For a Constraint with ERROR or BLOCKED, slot 3 shows the result icon and
                // decision icons are skipped; an ERROR on a non-Constraint reaches the last branch
                // instead.
                if (result instanceof Constraint &&
                    (resultEnum == ConstraintResultsEnumeration.ERROR ||
                     resultEnum == ConstraintResultsEnumeration.BLOCKED)) {
                        iconLabels[3].setIcon(resultEnum.getIcon());
                } else if (resultEnum == ConstraintResultsEnumeration.PASSED||
                           resultEnum == ConstraintResultsEnumeration.IRRELEVANT||
                           resultEnum == ConstraintResultsEnumeration.GATE_CLOSED ) {

                           // Slot 4 shows the icon for passed, irrelevant or gate-closed results.
                           iconLabels[4].setIcon(resultEnum.getIcon());

                } else if (resultEnum == ConstraintResultsEnumeration.ISSUES ||
                        resultEnum == ConstraintResultsEnumeration.ERROR) {

                        // Rejected and accepted checks are independent, so both slot 3 and slot 4
                        // can be set.
                        if (result.hasState(null, DecisionState.REJECTED)) {
                                iconLabels[3].setIcon(DecisionState.REJECTED.getIcon());
                        }

                        if (result.hasState(null, DecisionState.ACCEPTED)) {
                                iconLabels[4].setIcon(DecisionState.ACCEPTED.getIcon());
                        }
                }
        }
}
