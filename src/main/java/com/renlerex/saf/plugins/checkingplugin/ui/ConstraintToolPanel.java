package com.renlerex.saf.plugins.checkingplugin.ui;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintControlInterface;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.ConstraintResultsEnumeration;
import com.renlerex.sae.greenox.ConstraintToolsPanel;
import com.renlerex.saf.core.IView;
import com.renlerex.saf.core.ViewPanel;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.ConstraintToolsView;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Panel for rendering a Constraint pane.
 */
public class ConstraintToolPanel extends ViewPanel {

        /**
         * Versioning number for serialization support.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Scroll settings panel.
         */
        private final JScrollPane scrollSettingPanel = new JScrollPane();

        /**
         * Tag for unsynchronized card.
         */
        private static final String UNSYNC_CARD = "EMPTY_CARD_WITH_TEXT";

        /**
         * Tag for tools card.
         */
        private static final String TOOLS_CARD = "TOOLS";

        /**
         * Constructor for ContraintToolPanel.
         *
         * @param view The reference to associate ConstraintToolPanel with.
         */
        public ConstraintToolPanel(IView view) {
                // The cards are added in order: empty, unsynced, tools. Which one is visible is
                // decided later by selectCorrectCard.
                super(view);

                // Set initial properties for the scroll pane.
                scrollSettingPanel.setBorder(null);
                scrollSettingPanel.setOpaque(false);
                // Each scroll step moves the settings panel 10 pixels.
                scrollSettingPanel.getVerticalScrollBar().setUnitIncrement(10);

                // Add the empty card.
                addCard(getEmptyPanel(), "NO_MODEL");

                // Add the unsynced card.
                addCard(createUnsyncCard(), UNSYNC_CARD);

                // Add the tools card.
                addCard(scrollSettingPanel, TOOLS_CARD);
        }

        /**
         * Creates a panel with empty card and information text.
         *
         * @return Panel with card and information text.
         */
        private JScrollPane createUnsyncCard() {

                String text = CheckingPlugin.getInstance().getString(
                        "ConstraintToolPanel.RulesetDisabledMessage");

                JTextPane textPane = new JTextPane();
                textPane.setEditable(false);
                // The text pane takes the panel's background so the read-only message blends into
                // the card.
                textPane.setBackground(getBackground());
                textPane.setText(text);

                JScrollPane scrollPane = new JScrollPane(textPane);
                scrollPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                scrollPane.setOpaque(false);
                return scrollPane;
        }

        /**
         * Checks if there is a tools panel available to the wanted constraint and shows it if one is
         * available. Otherwise shows an empty panel.
         *
         * @param result The results which are shown in the table.
         */
        public void set(ConstraintControlInterface result) {

                // This stays true unless a tools panel is installed, so every other path clears
                // the viewport and the tool bar.
                boolean remove = true;

                if (result instanceof Constraint) {
                        Constraint constraint = (Constraint) result;
                        // A tools panel is installed only when the constraint has one, has a
                        // target model, is not BLOCKED, and the results are in sync.
                        if (constraint.hasToolsPanel() &&
                            constraint.getTargetModel() != null &&
                            constraint.getResult() != ConstraintResultsEnumeration.BLOCKED &&
                            CheckingPlugin.getInstance().isResultsInSync()) {

                                ConstraintToolsPanel ctp = constraint.getToolsPanel();
                                // The viewport holds a single view, so adding the tools panel
                                // replaces the previous one.
                                scrollSettingPanel.getViewport().add(ctp);
                                ctp.revalidate();
                                ((ConstraintToolsView) getView()).setToolBar(ctp.getToolBar());
                                remove = false;
                        }
                }

                // No tools panel to show: clear the old panel and the tool bar before repainting.
                if (remove) {
                        scrollSettingPanel.getViewport().removeAll();
                        ((ConstraintToolsView) getView()).setToolBar(null);
                }

                revalidate();
                repaint();

                // The result must be null, a ConstraintModel or a Constraint. A ConstraintModel
                // selects the empty card.
                selectCorrectCard((result instanceof ConstraintModel ?
                        null : (Constraint) result));
        }

        /**
         * Selects card to be displayed based on the given constraint. Also, takes into account the
         * synchronized state of the current result tree. If the constraint is <code>null</code> or
         * not checked, the blank card is shown. If the results are not synchronized, the information
         * card is shown. Otherwise the tools card is shown.
         *
         * @param constraint {@link Constraint} to base the card selection on.
         */
        private void selectCorrectCard(Constraint constraint) {
                // A checked constraint can show the tools card even when no tools panel was
                // installed, leaving the viewport empty.
                final boolean isChecked = (constraint != null && constraint.isChecked());
                String card = "NO_MODEL";
                if (isChecked) {
                        card = (CheckingPlugin.getInstance().isResultsInSync() ? TOOLS_CARD
                                : UNSYNC_CARD);
                }
                showCard(card);
        }
}
