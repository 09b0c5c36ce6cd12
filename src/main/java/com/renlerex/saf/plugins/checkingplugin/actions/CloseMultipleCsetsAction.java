/*
 * Closes the rule sets selected in the checking view. performAction reads the selection and closes
 * it on a SwingWorker thread. Before the inherited closeModels runs, the user confirms losing
 * checking results if any selected rule set is checked; otherwise saving modified files is
 * offered. reactToPluginEvent narrows the inherited enabled state to when only root nodes are
 * selected.
 */
package com.renlerex.saf.plugins.checkingplugin.actions;

import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.ui.CheckingViewPanel;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.actions.CloseModelAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;

public class CloseMultipleCsetsAction
    extends CloseModelAction<ConstraintModel>
{
    private static final long serialVersionUID = 1L;

    public CloseMultipleCsetsAction(CheckingPlugin plugin)
    {
        super(plugin, 1);
    }

    @Override
    public void performAction(ActionEvent event)
    {
        // The parent window is taken from the event before the worker starts and is used for every
        // dialog shown while closing.
        final Component parent = getWindowComponentFromEvent(event);

        SwingWorker worker = new SwingWorker("Close models")
        {
            @Override
            public Object construct()
            {
                CheckingViewPanel checkingPanel =
                    (CheckingViewPanel) CheckingPlugin.getInstance().getCheckingView()
                        .getViewPanel();
                Collection<ConstraintModel> models = checkingPanel.getSelectedRulesets();
                closeModels(parent, models);
                return null;
            }
        };
        worker.start();
    }

    /**
     * Method for closing of rule sets. If any of the rule sets is checked, confirmation request
     * appears to user; otherwise saving of modified rule sets is offered.
     */
    private void closeModels(Component parent, Collection<ConstraintModel> models)
    {
        Vector<ConstraintModel> checkedModels = getCheckedModels(models);
        // Taken from the plugin as a whole, not filtered to the selected rule sets.
        Vector<ConstraintModel> modifiedModels = ((ModelHandlingPlugin)plugin).getModifiedFiles();
        boolean doClose = true;

        // A checked rule set takes precedence: once the warning is shown, the save dialog is
        // skipped even if files are modified; doClose is always true when the else branch is
        // reached.
        if (checkedModels.size() > 0) {
            doClose = warnUserAboutLosingCheckingResults(parent, checkedModels);
        }

        else if (doClose && modifiedModels.size() > 0) {
            doClose = ((ModelHandlingPlugin)plugin).launchSavingDialog(modifiedModels, parent);
        }

        if (doClose) {
            // Nothing is closed if the user declined either dialog.
            super.closeModels(models.toArray(new ConstraintModel[models.size()]));
        }
    }

    private boolean warnUserAboutLosingCheckingResults(Component parent,
        Vector<ConstraintModel> checkedModels)
    {
        ResourceBundle res = getPlugin().getResources();
        String prompt = null;
        String title = null;
        // One checked rule set gets a singular message naming it; more get a list of names
        // followed by the plural text.
        if (checkedModels.size() == 1) {
            prompt = res.getString("CloseModelAction.RULE_SET_IS_CHECKED");
            prompt = MessageFormat.format(prompt, checkedModels.get(0).getDisplayName());
            title = res.getString("CloseModelAction.RULE_SET_IS_CHECKED_TITLE");

        }
        else { // Multiple rule sets.
            prompt = res.getString("CloseModelAction.CHECKED_RULESETS");
            String message = getCheckedModelsList(checkedModels);

            prompt = MessageFormat.format(prompt, message)
                + res.getString("CloseModelAction.RULE_SETS_ARE_CHECKED");
            title = res.getString("CloseModelAction.RULE_SETS_ARE_CHECKED_TITLE");
        }

        int option =
            JOptionPane.showConfirmDialog(
                parent, prompt, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

        // Only OK closes; Cancel or closing the dialog keeps the rule sets open.
        return option == JOptionPane.OK_OPTION;
    }

    /**
     * Names are sorted and each starts on a new line; at most 15 are listed. For example, 20 names
     * give 15 lines and then "...", while exactly 15 give no "...".
     */
    private String getCheckedModelsList(Vector<ConstraintModel> checkedModels)
    {
        ArrayList<String> rulesetNames = new ArrayList<>();
        for (ConstraintModel ruleSet : checkedModels) {
            rulesetNames.add(ruleSet.getDisplayName());
        }
        Collections.sort(rulesetNames);

        StringBuffer message = new StringBuffer();
        int count = 0;
        for (String name : rulesetNames) {
            if (count < 15) {
                message.append("\n" + name);
            }
            else if (count == 15) {
                message.append("\n...");
                break;
            }
            ++count;
        }
        return message.toString();
    }

    /**
     * Keeps the input order; the result is empty when no rule set is checked.
     */
    private Vector<ConstraintModel> getCheckedModels(Collection<ConstraintModel> models)
    {
        Vector<ConstraintModel> checkedModels = new Vector<>();
        for (ConstraintModel ruleSet : models) {
            if (ruleSet.isChecked()) {
                checkedModels.add(ruleSet);
            }
        }

        return checkedModels;
    }

    /**
     * The inherited logic decides first, and this can only disable, never enable, the action.
     */
    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
        super.reactToPluginEvent(event);
        if (isEnabled()) {
            CheckingViewPanel checkingPanel =
                (CheckingViewPanel) CheckingPlugin.getInstance().getCheckingView().getViewPanel();
            setEnabled(checkingPanel.isOnlyRootsSelected());
        }
    }
}
