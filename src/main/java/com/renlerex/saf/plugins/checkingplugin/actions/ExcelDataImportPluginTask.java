/*
 * Represents a task that asks the user to fill one table parameter of a rule from external data,
 * tracked through the parameter's data-source requirement map. It counts as complete once any
 * table cell holds a value, recomputed on parameter edits and on data-source events. Running it
 * opens a dialog offering to show the rule's parameters. When a data source is already linked, the
 * dialog also offers update and remove actions. Both the task and the dialog listen on the
 * requirement map and, after a created, updated or removed solution, select the rule and show the
 * parameters view. Serialization drops the parameter of a deleted rule, and clone rebinds to the
 * copied rule's parameter by its name ID.
 */
package com.renlerex.saf.plugins.checkingplugin.actions;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintControlInterface;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.ConstraintParameterSettingPanel;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.ParameterChangedEvent;
import com.renlerex.sae.ui.ParameterChangedListener;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PlugInStateChangedListener;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.core.TipManager;
import com.renlerex.saf.core.ui.HtmlEditorPanel;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.rule.Rule;
import com.renlerex.saf.plugins.checkingplugin.ui.CheckingViewPanel;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirementSolutionMap;
import com.renlerex.saf.plugins.externaldataplugin.ExternalDataPlugin;
import com.renlerex.saf.plugins.externaldataplugin.ExternalDataPluginStateChangedEvent;
import com.renlerex.saf.plugins.externaldataplugin.ExternalDataPluginStateEventTypes;
import com.renlerex.saf.plugins.externaldataplugin.actions.DataSourceAction;
import com.renlerex.saf.plugins.externaldataplugin.actions.RemoveDataSourceAction;
import com.renlerex.saf.plugins.externaldataplugin.actions.UpdateDataSourceAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ExcelDataImportPluginTask extends PluginTask implements ParameterChangedListener
{
    private static final long serialVersionUID = -2891287593656427347L;

    /**
     * May be null, for example after writeObject dropped it for a deleted rule; most task methods
     * check for null before using it.
     */
    private TableParameter parameter;

    /**
     * Option dialog shown by actionPerformed; it listens on the same requirement map as the task
     * and closes itself on the first plugin event.
     */
    private class ImportOptionDialog extends OkCancelDialog implements PlugInStateChangedListener
    {
        private static final long serialVersionUID = 1L;
        private final DataSourceRequirementSolutionMap reqMap;
        /**
         * Button order: show parameters first, then any data-source actions, then cancel.
         */
        private Vector<JButton> buttons;
        /**
         * Resource key of an extra note shown under the description, or null for no note.
         */
        private String key;

        private final class ShowParametersAction extends AbstractSafAction
        {
            private static final long serialVersionUID = 1L;

            private ShowParametersAction()
            {
                // The tooltip names the rule, and the icon is the one the parameters view uses.
                super("ExcelDataImportPluginTask.ShowParametersAction", CheckingPlugin
                    .getInstance().getResources(), 1);
                putValue(Action.SMALL_ICON, CheckingPlugin.getInstance().getParametersView().getIcon());
                Constraint rule = (Constraint)parameter.getRule();
                putValue(Action.SHORT_DESCRIPTION, CheckingPlugin
                    .getInstance().getString("ExcelDataImportPluginTask.ShowParametersAction.SHORT_DESCRIPTION", rule.getName()));
                setEnabled(true);
            }
            @Override
            public void performAction(ActionEvent e)
            {
                // Selects the rule in the checking view, opens the parameters view, hides the
                // dialog, then points a callout at the parameter's value field after a delay.
                CheckingPlugin cp = CheckingPlugin.getInstance();
                CheckingViewPanel vp = (CheckingViewPanel)cp.getCheckingView().getViewPanel();
                Rule rule = parameter.getRule();
                vp.select((ConstraintControlInterface)rule);
                Application.getApplication().getPerspective().showView(cp.getParametersView());
                // make sure the field is visible:
                ImportOptionDialog.this.setVisible(false);
                // java.util.Timer runs the callout on its own background thread.
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run()
                    {
                        Component panel = parameter.getSettingParameterPanel().getValueComponent();
                        TipManager.showNextCallout(null, panel, true, true, null);
                    }
                };
                // The delay is 100 ms when the value field is already showing, and 1000 ms
                // otherwise, while the parameters view comes up.
                long time = parameter.getSettingParameterPanel().getValueComponent().isShowing() ? 100L : 1000L;
                timer.schedule(task, time);
            }
        }

        public ImportOptionDialog(Window owner, DataSourceRequirementSolutionMap reqMap, String key,
                DataSourceAction... actions)
        {
            super(owner, "");
            this.reqMap = reqMap;
            this.key = key;
            buttons = new Vector<JButton>(actions.length + 1);
            buttons.add(new JButton(new ShowParametersAction()));
            for (DataSourceAction action : actions) {
                // Each data-source action is enabled before it is wrapped in a button.
                action.setEnabled(true);
                JButton button = new JButton(action);
                buttons.add(button);
            }
            buttons.add(getCancelButton());
            // Registered here and removed in plugInChanged on the first event, or in
            // actionPerformed once the dialog closes, so the dialog reacts at most once.
            reqMap.addPluginListener(this);
            // getCustomComponent and getButtons read key and buttons, which are both assigned
            // before initialize runs.
            initialize();
        }

        @Override
        protected JComponent getCustomComponent()
        {
            // Layout: the task's icon and name on top, its description in the centre, and the
            // optional note below, with a background matching the content panel.
            JPanel panel = new JPanel(new BorderLayout(10, 10));
            JLabel nameLabel = new JLabel(ExcelDataImportPluginTask.this.getIcon(), JLabel.LEFT);
            nameLabel.setText(ExcelDataImportPluginTask.this.getName());
            panel.add(nameLabel, BorderLayout.NORTH);
            HtmlEditorPanel descriptionPanel = new HtmlEditorPanel(false, true);
            descriptionPanel.setText(ExcelDataImportPluginTask.this.getDescription());
            panel.add(descriptionPanel, BorderLayout.CENTER);
            if (key != null) {
                HtmlEditorPanel textPanel = new HtmlEditorPanel(false, true);
                textPanel.setText(CheckingPlugin.getInstance().getString(key));
                textPanel.setEditable(false);
                Color bg = getContentPanel().getBackground();
                textPanel.setBackground(bg);
                panel.add(textPanel, BorderLayout.SOUTH);
            }
            return panel;
        }

        @Override
        protected Vector<JButton> getButtons()
        {
            return buttons;
        }

        /**
         * The first event hides the dialog and unregisters it, whatever its type. Only a removed
         * or updated solution shows a message with the parameter name and then selects the rule;
         * other event types just close the dialog.
         */
        public void plugInChanged(PluginStateChangedEvent changeEvent)
        {
            setVisible(false);
            reqMap.removePluginListener(this);
            if (! (changeEvent instanceof ExternalDataPluginStateChangedEvent)) {
                return;
            }
            ExternalDataPluginStateEventTypes type = ((ExternalDataPluginStateChangedEvent)changeEvent)
                .getEventType();
            boolean focusRule = false;
            switch (type) {
                case DATA_SOURCE_SOLUTION_REMOVED:
                    JOptionPane.showMessageDialog(this, CheckingPlugin
                        .getInstance().getString("ExcelDataImportPluginTask.LinkToDataRemoved", parameter.getName()));
                    focusRule = true;
                    break;
                case DATA_SOURCE_SOLUTION_UPDATED:
                    JOptionPane.showMessageDialog(this, CheckingPlugin
                        .getInstance().getString("ExcelDataImportPluginTask.DataUpdated", parameter.getName()));
                    focusRule = true;
                    break;
                default:
                    break;
            }
            if (focusRule) {
                showResult();
            }
        }
    }
    
    public ExcelDataImportPluginTask(TableParameter parameter)
    {
        this.parameter = parameter;
    }

    @Override
    public PluginTask clone(Map<Entity, Entity> oldToNewRuleMap)
    {
        // Looks up the copy of this task's rule in the map and fetches the parameter with the same
        // name ID from it. Returns null when the parameter or rule is null, when the rule was not
        // copied, or when the copied parameter is not a TableParameter.
        Rule rule = parameter != null ? parameter.getRule() : null;
        if (rule != null) {
            Entity newRule = oldToNewRuleMap.get(rule);
            if (newRule != null) {
                String nameID = parameter.getNameID();
                ConstraintParameter newParameter = ((Constraint)newRule).getControlParameter(nameID);
                if (newParameter instanceof TableParameter) {
                    ExcelDataImportPluginTask copy = new ExcelDataImportPluginTask((TableParameter)newParameter);
                    // The new task's remaining task state is taken over from this one through set.
                    copy.set(this);
                    return copy;
                }
            }
        }
        return null;
    }


    public void parameterChanged(ParameterChangedEvent e)
    {
        setComplete(calculateCompleteness());
    }

    /**
     * A null parameter counts as complete. Otherwise the result is true as soon as any cell is
     * non-null, and both loops stop there. For example, in a 3x2 table whose only value sits at
     * row 1, column 0, the scan ends at that cell with true. A table with no rows gives false.
     */
    private boolean calculateCompleteness()
    {
        if (parameter == null) {
            return true;
        }
        boolean complete = false;
        DefaultTableParameterModel tm = parameter.getTableModel();
        for (int row = 0; !complete && row < tm.getRowCount(); row++) {
            for (int column = 0; !complete && column < tm.getColumnCount(); column++) {
                complete |= tm.getValueAt(row, column) != null;
            }
        }
        return complete;
    }

    public void plugInChanged(PluginStateChangedEvent changeEvent)
    {
        // The task-level listener ignores events with no parameter and events that are not
        // external-data events.
        if ((parameter == null) || !(changeEvent instanceof ExternalDataPluginStateChangedEvent)) {
            return;
        }
        ExternalDataPluginStateChangedEvent event = (ExternalDataPluginStateChangedEvent)changeEvent;
        ExternalDataPluginStateEventTypes type = event.getEventType();
        // Identity comparison: events from any other requirement map are ignored.
        if (event.getRequirementSolutionMap() != parameter.getDataSourceRequirementSolutionMap()) {
            // not for us
            return;
        }
        // Completeness is recomputed on every matching event, before the event type is examined.
        setComplete(calculateCompleteness());
        switch (type) {
            case DATA_SOURCE_SOLUTION_CREATED:
                // Only a newly created solution that is really attached to the parameter brings up
                // the result; updates and removals are handled by the open dialog.
                if (parameter.getDataSourceSolution() != null) {
                    showResult();
                }
                break;
            default:
                // do nothing
                break;
        }
    }

    /**
     * Selects the parameter's rule in the checking view and brings up the parameters view; does
     * nothing without a parameter.
     */
    private void showResult()
    {
        if (parameter != null) {
            CheckingPlugin cp = CheckingPlugin.getInstance();
            ((CheckingViewPanel)cp.getCheckingView().getViewPanel()).select((ConstraintControlInterface)parameter
                .getRule());
            Application.getApplication().getPerspective().showView(cp.getParametersView());
        }
    }


    /**
     * Runs only when the parameter and its requirement map exist. It registers this task as a map
     * listener, shows the option dialog, and removes both listeners once setVisible returns.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (parameter != null) {
            DataSourceRequirementSolutionMap reqMap = parameter.getDataSourceRequirementSolutionMap();
            if (reqMap != null) {
                parameter.getSettingParameterPanel();
                boolean isSolution = parameter.getDataSourceSolution() != null;
                // Update and remove actions are offered only when a data-source solution exists;
                // otherwise the dialog shows just the show-parameters and cancel buttons.
                DataSourceAction[] actions = isSolution ? new DataSourceAction[] {
                    new UpdateDataSourceAction(ExternalDataPlugin.getInstance(), reqMap),
                    new RemoveDataSourceAction(ExternalDataPlugin
                        .getInstance(), reqMap)
                } : new DataSourceAction[0];
                reqMap.addPluginListener(this);
                // The already-imported note is shown only when a solution exists.
                String key = isSolution ? "ExcelDataImportPluginTask.DataAlreadyImported" : null;
                ImportOptionDialog dlg = new ImportOptionDialog(Application.getApplication().getFrame(),
                    reqMap, key, actions);
                // Centres the dialog on the main frame.
                Ui.setLocationRelativeToComponent(dlg, Application.getApplication().getFrame(), 0.5, 0.5, true);
                dlg.setVisible(true);
                reqMap.removePluginListener(dlg);
                reqMap.removePluginListener(this);
            }
        }
    }

    @Override
    public Icon getIcon()
    {
        return CheckingPlugin.getInstance().getParametersView().getIcon();
    }

    @Override
    protected String getDefaultName()
    {
        Constraint rule = (Constraint)(parameter != null ? parameter.getRule() : null);
        String ruleName = rule != null ? rule.getName() : "";
        String name = parameter != null ? parameter.getName() : "";
        return CheckingPlugin.getInstance().getString("ExcelDataImportPluginTask.DefaultName", ruleName, name);
    }

    @Override
    protected String getDefaultDescription()
    {
        Constraint rule = (Constraint)(parameter != null ? parameter.getRule() : null);
        String ruleName = rule != null ? rule.getName() : "";
        String name = parameter != null ? parameter.getName() : "";
        return CheckingPlugin.getInstance()
            .getString("ExcelDataImportPluginTask.DefaultDesc", ruleName, name);
    }

    @Override
    protected int getDefaultSortPriority()
    {
        return 5500;
    }
    
    @Override
    public void checkIsComplete()
    {
        // Registers this task on the parameter's setting panel, so later edits reach
        // parameterChanged; completeness is not computed here.
        if (parameter != null) {
            ConstraintParameterSettingPanel<?> panel = parameter.getSettingParameterPanel();
            panel.addConstraintParameterChangedListener(this);
        }
    }
    
    private void writeObject(ObjectOutputStream stream) throws IOException
    {
        if (parameter != null) {
            Rule rule = parameter.getRule();
            // Setting the field to null changes this live instance too, so after writing, the task
            // no longer refers to the parameter in memory.
            if (rule == null || rule.isDeleted()) {
                // make sure we don't bring parameter with us when the containing rule
                // gets deleted:
                parameter = null;
            }
        }
        stream.defaultWriteObject();
    }
    
    @Override
    public String getType()
    {
        return CheckingPlugin.getInstance().getString("ExcelDataImportPluginTask.Type");
    }
    
    /**
     * The hash depends only on parameter, matching equals; a null parameter hashes to 31 (31 * 1 +
     * 0).
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((parameter == null) ? 0 : parameter.hashCode());
        return result;
    }

    /**
     * Two tasks are equal when they have the same runtime class and equal parameters, so two tasks
     * whose parameters are both null are equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ExcelDataImportPluginTask other = (ExcelDataImportPluginTask)obj;
        if (parameter == null) {
            if (other.parameter != null) {
                return false;
            }
        } else if (!parameter.equals(other.parameter)) {
            return false;
        }
        return true;
    }
    
}
