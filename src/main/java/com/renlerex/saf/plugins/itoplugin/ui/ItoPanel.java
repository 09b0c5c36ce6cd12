package com.renlerex.saf.plugins.itoplugin.ui;

import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.IView;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.core.ViewPanel;
import com.renlerex.saf.core.ui.ActionLabel;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.RulesetPluginTask;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.saf.plugins.itoplugin.data.ItoSettings;
import com.renlerex.saf.plugins.itoplugin.report.ExpectedRuleSets;
import com.renlerex.saf.plugins.itoplugin.report.ExpectedRuleSets.ExpectedRuleSetStatus;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The panel of the ito view containing the ito table and the warnings about the status of
 * expected rulesets.
 * 
 */
final class ItoPanel extends ViewPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * The ITO table.
     */
    private final ItoTable itoTable;

    /**
     * The panel that contains the table.
     */
    private JPanel itoPanel = null;

    /**
     * The panel where warnings are displayed to the user.
     */
    private JPanel warningPanel = new JPanel(new GridBagLayout());

    /**
     * Creates a panel for the ito view.
     * 
     * @param view
     *            the associated view
     */
    ItoPanel(ItoView view)
    {
        super(view);
        this.itoTable = new ItoTable(this);
        // These card names must match the ones passed to showCard in update.
        addCard(getEmptyPanel(), "NO_MODEL");
        addCard(getItoPanel(), "MODEL");
        // The table's auto-resize mode is recomputed every time this panel is resized.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e)
            {
                itoTable.updateAutoResizeMode();
            }
        });
    }

    /**
     * Updates the view according to the user's actions.
     */
    void update()
    {
        ItoSettings itoSettings = ItoPlugin.getInstance().getCurrentModel();
        // Without a current model the empty card is shown, and the warning labels are left as they
        // were.
        if (itoSettings != null) {
            showCard("MODEL");
            updateWarnings(itoSettings);
        } else {
            showCard("NO_MODEL");
        }
    }

    /**
     * Returns the Ito table.
     * 
     * @return the Ito table
     */
    public ItoTable getTable()
    {
        return itoTable;
    }

    /**
     * Updates the warnings to the user about the completed rulesets of the current model.
     * 
     * @param itoSettings
     *            The settings of the current model.
     */
    private void updateWarnings(ItoSettings itoSettings)
    {
        boolean revalidate = false;

        // Old labels are removed on each update so warnings from earlier updates do not pile up.
        // The flag records that the layout changed.
        if (warningPanel.getComponentCount() > 0) {
            warningPanel.removeAll();
            revalidate = true;
        }

        int warningCount = 0;
        for (PluginTask task : itoSettings.getPluginTasks()) {

            // Only completed ruleset tasks can produce a warning. Incomplete tasks and other task
            // types are skipped.
            if (task instanceof RulesetPluginTask && task.isComplete()) {
                RulesetPluginTask rulesetTask = ((RulesetPluginTask) task);
                String fileName = rulesetTask.getRulesetFileName();

                ExpectedRuleSetStatus status = ExpectedRuleSets.getStatus(fileName);
                // A null status means the ruleset file name has no expected status, so no label is
                // added.
                if (status != null && status.shouldWarnUser()) {

                    JLabel warningLabel = createWarningLabel(status);

                    // gridy comes from the running count, so labels stack one per row in task
                    // order. A weightx of 1.0 stretches each label to the panel width.
                    GridBagConstraints labelConstraints = new GridBagConstraints(0, warningCount++, 1, 1, 1.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
                    warningPanel.add(warningLabel, labelConstraints);
                    revalidate = true;
                }
            }
        }
        // Layout is redone only when labels were removed or added. An update that finds the panel
        // empty and leaves it empty skips it.
        if (revalidate) {
            warningPanel.revalidate();
        }
    }

    /**
     * Creates a label that shows the given ruleset status. Clicking the label opens the checking
     * view.
     * 
     * @param status
     *            The ruleset status for the given ruleset.
     * @return the warning label
     */
    private JLabel createWarningLabel(ExpectedRuleSetStatus status)
    {
        JLabel warningLabel = new JLabel(status.getDescription());
        warningLabel.setToolTipText(status.getDescription());
        warningLabel.setIcon(status.getIcon());
        warningLabel.setBackground(Color.WHITE);
        // The white background is painted only because the label is made opaque.
        warningLabel.setOpaque(true);
        warningLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                IView view = CheckingPlugin.getInstance().getCheckingView();
                Application.getApplication().getPerspective().showView(view);
            }
        });
        return warningLabel;
    }

    /**
     * Return the panel containing the itoTable.
     * 
     * @return the non-null panel containing the table
     */
    private JPanel getItoPanel()
    {
        // The panel is built once, so later calls return the same panel and never add warningPanel
        // a second time.
        if (itoPanel == null) {
            itoPanel = new JPanel(new GridBagLayout());
            GridBagConstraints tableConstraints = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
            itoPanel.add(Ui.createScrollPane(itoTable, -1, false), tableConstraints);
            // The constraints are reused for the second row. The table row keeps all vertical
            // weight, while the warnings row (weighty 0) gets only its preferred height below the
            // table.
            tableConstraints.gridy = 1;
            tableConstraints.weighty = 0;
            itoPanel.add(warningPanel, tableConstraints);
        }
        return itoPanel;
    }

    /**
     * Creates the empty panel which is shown when no model is open. The panel will contain two
     * action labels: one for creating a new empty ITO and the other for opening recommended ITO.
     * 
     * @return the empty panel
     */
    @Override
    protected JPanel createEmptyPanel()
    {
        // New
        ItoView view = (ItoView) getView();
        JPanel newPanel = ActionLabel.createActionLabelPanel(view.getNewAction());

        // Empty panel
        JPanel emptyPanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
            GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
        emptyPanel.add(newPanel, constraints);

        // Open recommended
        constraints.gridy++;
        // The second row takes all spare height, which keeps both action labels packed at the top.
        constraints.weighty = 1.0;
        JPanel recommendedPanel = ActionLabel.createActionLabelPanel(ItoPlugin.getInstance().getOpenRecommendedAction());
        emptyPanel.add(recommendedPanel, constraints);

        return emptyPanel;
    }
}
