/*
 * Represents one expected ruleset, identified by its file name, as a task in the plugin task list.
 * Its completion and a guidance dialog both come from that ruleset's checking state. getStatus
 * classifies the ruleset found through ExpectedRuleSets into a RuleSetStatus holding a severity,
 * localized text and an optional problem rule; a null severity means the task is complete.
 * plugInChanged recomputes completion on model and checking events, and clicking the task opens
 * RulesetTaskWizard, whose action button opens, checks or shows the results of the ruleset.
 * Equality and hash code depend only on the file name.
 */
package com.renlerex.saf.plugins.checkingplugin;

import com.renlerex.resource.Resource;
import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintControlInterface;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.ConstraintResultsEnumeration;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PlugInInterface;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.core.ui.HtmlEditorPanel;
import com.renlerex.saf.plugins.checkingplugin.ui.CheckingViewPanel;
import com.renlerex.saf.plugins.itoplugin.report.ExpectedRuleSets;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.actions.OpenRecommendedFilesAction;
import com.renlerex.saf.plugins.roleplugin.RolePlugin;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

/**
 * Plugin task representing a ruleset.
 */
public class RulesetPluginTask extends PluginTask
{
    private static final long serialVersionUID = 7766541332085280029L;

    /**
     * The name taken from the ruleset resource; it is the key for equality, hashing and every
     * ruleset lookup in this class.
     */
    private String rulesetFileName;
    /**
     * Display name captured at construction and used in the localized task name and in the
     * fallback description.
     */
    private String rulesetName;

    /**
     * Dialog used when user clicks plugin task. Gives checking status and
     * instructions.
     */
    private final class RulesetTaskWizard extends OkCancelDialog implements ActionListener {

        private static final long serialVersionUID = 1L;

        /**
         * Button action used when the ruleset is found and checked but its status still has a
         * severity; it jumps to the checking view with the problem rule selected.
         */
        private class ShowResultsViewAction extends AbstractPluginAction<PlugInInterface>
        {
            private static final long serialVersionUID = 1L;

            protected ShowResultsViewAction()
            {
                super(CheckingPlugin.getInstance(), "ShowResultsViewAction", 1);
                setEnabled(true);
            }

            public void performAction(ActionEvent e)
            {
                // The wizard is hidden before the layout switch so the checking view is what
                // remains in front.
                RulesetTaskWizard.this.setVisible(false);
                showCheckingView(status.getProblemRule());
            }

            /**
             * Plugin events are ignored; the action stays enabled.
             */
            public void reactToPluginEvent(PluginStateChangedEvent event)
            {
            }
        }


        /**
         * Wraps the plugin's design-check action, copying its name, description and icon, so the
         * button looks like that action but first brings up the checking view.
         */
        private class CheckAction extends AbstractSafAction
        {
            private static final long serialVersionUID = 1L;
            private final AbstractSafAction checkDesignAction;

            CheckAction(AbstractSafAction action)
            {
                super((String) action.getValue(Action.NAME),
                      (String) action.getValue(Action.SHORT_DESCRIPTION),
                      (Icon) action.getValue(Action.SMALL_ICON), 1);
                checkDesignAction = action;
                setEnabled(true);
            }

            public void performAction(ActionEvent e)
            {
                // The checking view is shown before the wrapped check runs; if the status has no
                // problem rule, nothing is selected.
                showCheckingView(status.getProblemRule());
                checkDesignAction.actionPerformed(e);
            }
        }


        /**
         * Chosen only when the user has a role and a ruleset file with the expected name was found
         * but not loaded; it opens that resource through the plugin's open action and shows the
         * checking view with the opened model.
         */
        private class OpenFoundRulesetAction extends AbstractSafAction
        {
            private static final long serialVersionUID = 1L;

            private final Resource resource;

            protected OpenFoundRulesetAction(Resource resource)
            {
                super("RulesetPluginTask.OpenFoundRulesetAction", CheckingPlugin.getInstance().getResources(), 1);
                this.resource = resource;
                setEnabled(true);
            }

            public void performAction(ActionEvent e)
            {
                ConstraintModel ruleset = CheckingPlugin.getInstance().getOpenAction().openModel(resource);
                showCheckingView(ruleset);
            }
        }

        /**
         * Created lazily by getActionButton so the same button and listener are reused on every
         * call.
         */
        private JButton actionButton = null;

        /**
         * Computed once when the wizard is built and never refreshed while the dialog exists; each
         * click on the task builds a new wizard instead.
         */
        private final RuleSetStatus status;

        public RulesetTaskWizard()
        {
            super(Application.getApplication().getFrame(), CheckingPlugin.getInstance().getString("RulesetWizard.TITLE"));

            // Assigned before initialize so the overridden builders getCustomComponent and
            // getButtons can read it.
            status = getStatus(rulesetFileName);
            initialize();
            pack();
            setResizable(false);
        }

        /**
         * Returns the buttons to be shown at the bottom of dialog. Overrides
         * method in superclass.
         */
        protected Vector<JButton> getButtons()
        {
            Vector<JButton> buttons = new Vector<JButton>();
            // A complete task offers only OK; an incomplete one offers the status-dependent action
            // button plus Cancel.
            if (RulesetPluginTask.this.isComplete()) {
                buttons.add(getOkButton());
            } else {
                buttons.add(getActionButton());
                buttons.add(getCancelButton());
            }
            return buttons;
        }

        /**
         * Returns panel with ruleset information and labels explaining what to
         * do next. Overrides the method in superclass.
         */
        protected JComponent getCustomComponent()
        {
            JPanel panel = new JPanel(new GridBagLayout());
            // Single-column grid: each row gets the next gridy, stretches horizontally, anchors
            // west and starts with a 5-pixel top inset.
            GridBagConstraints gbc =
                    new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                           GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0);

            JLabel nameLabel = new JLabel(RulesetPluginTask.this.getIcon(), JLabel.LEFT);
            nameLabel.setText(RulesetPluginTask.this.getName());

            panel.add(nameLabel, gbc);
            // The description row appears only if the ruleset is among the plugin's open models;
            // after it, the insets also gain a 5-pixel bottom gap for the status row.
            if (RulesetPluginTask.this.getRuleset() != null) {
                gbc.gridy++;
                HtmlEditorPanel descriptionPanel = new HtmlEditorPanel(false, true);
                descriptionPanel.setText(RulesetPluginTask.this.getDescription());
                panel.add(descriptionPanel, gbc);
                gbc.insets = new Insets(5, 0, 5, 0);
            }

            gbc.gridy ++;
            // The status row fills both directions, unlike the rows above it.
            gbc.fill = GridBagConstraints.BOTH;

            JTextPane statusPane = new JTextPane();
            String statusText = status.getStatusText();
            statusPane.setEditable(false);
            Font font = statusPane.getFont().deriveFont(Font.BOLD);
            statusPane.setFont(font);
            statusPane.setOpaque(false);
            panel.add(statusPane, gbc);
            // The preferred size is computed for a fixed 500-pixel width before the text is set,
            // so the pane wraps to a predictable height.
            statusPane.setPreferredSize(resizeStatusTextpane(500, statusPane.getFontMetrics(font), statusText));
            statusPane.setText(statusText);
            statusPane.revalidate();

            return panel;
        }

        /**
         * Gives how big space the comment needs.
         */
        private Dimension resizeStatusTextpane(int width, FontMetrics fontMetrics, String text)
        {
            int maxHeight = 0;
            int commentWidth = 0;
            // Empty status text yields a height of 0.
            if (text.length() > 0) {
                commentWidth = fontMetrics.stringWidth(text);
                // Assumes the text wraps every width pixels; integer division rounds down, so one
                // extra line is added. Example: a 1200-pixel string at width 500 with a 16-pixel
                // line height gives (1 + 2) * 16 + 7 = 55.
                maxHeight = (1 +  commentWidth / width) * fontMetrics.getHeight() + 7;
            }
            return new Dimension(width, maxHeight);
        }

        /**
         * Returns the action button at bottom of dialog. The button's action
         * depends on ruleset status. The dialog itself listens to the button.
         */
        private JButton getActionButton()
        {
            if (actionButton == null) {
                // When getAction returns null, the button is built without an action, and only
                // this dialog's listener reacts to clicks.
                actionButton = new JButton(getAction());

                // Must set listener so we can close dialog.
                actionButton.addActionListener(this);
            }
            return actionButton;
        }

        /**
         * Performs listener action by closing the dialog.
         */
        public void actionPerformed(ActionEvent e)
        {
            // Every click on the action button closes the dialog, whatever the wrapped action
            // does.
            setVisible(false);
        }

        /**
         * Returns the action associated with the action button.
         */
        private Action getAction()
        {
            // Follows the same lookup as getStatus. If the ruleset is not found, the button opens
            // it; if found but not checked, it runs the check; if checked with a non-null
            // severity, it shows the results; otherwise there is no action.
            ConstraintModel ruleSet = ExpectedRuleSets.findRuleSet(rulesetFileName);
            if (ruleSet == null) {

                // A ruleset file with the expected name may exist without being loaded; a user
                // with a role opens it directly instead of through the recommended-files action.
                Resource file = CheckingPlugin.getInstance().findRulesetWithFileName(rulesetFileName);
                if (RolePlugin.getInstance().isRole() && file != null) {
                    return new OpenFoundRulesetAction(file);
                }
                final OpenRecommendedFilesAction<ConstraintModel> openRecommendedAction = CheckingPlugin.getInstance().getOpenRecommendedAction();
                // The wrapper only forwards to the plugin's open-recommended action while carrying
                // this task's own name and description.
                Action wrapperAction = new AbstractAction() {

                    private static final long serialVersionUID = 1L;

                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        openRecommendedAction.actionPerformed(e);
                    }
                };
                if (file != null) {
                    // The found file is registered on the plugin's shared action when the button
                    // is built, not when it is clicked.
                    openRecommendedAction.setRecommendedFiles(file);
                }
                wrapperAction.putValue(Action.NAME, CheckingPlugin.getInstance().getString("RulesetPluginTask.OpenFoundRulesetAction.NAME"));
                wrapperAction.putValue(Action.SHORT_DESCRIPTION, CheckingPlugin.getInstance().getString("RulesetPluginTask.OpenFoundRulesetAction.SHORT_NAME"));
                return wrapperAction;

            } else if (!ruleSet.isChecked()) {
                return new CheckAction(CheckingPlugin.getInstance().getCheckDesignAction());
            } else if (status.severity != null) {
                return new ShowResultsViewAction();
            }
            // Default Action.
            return null;
        }
    }

    public RulesetPluginTask(Resource resource)
    {
        // The task is keyed by the resource name; the display name comes from opening the model
        // when the resource exists.
        this(resource.getName(), getDisplayName(resource));
    }

    /**
     * If the resource is missing, the display name falls back to the resource name. If opening
     * fails, the stack trace is printed and the result is the empty string; the same string is
     * returned if opening yields null.
     */
    private static String getDisplayName(Resource resource)
    {
        String displayName = "";
        if (resource.exists()) {
            try {
                ConstraintModel constraintModel = (ConstraintModel) Model.openModel(resource, false);
                if (constraintModel != null) {
                    displayName = constraintModel.getDisplayName();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            displayName = resource.getName();
        }
        return displayName;
    }

    /**
     * Used by the public constructor and by clone, so both paths set the same two fields.
     */
    private RulesetPluginTask(String fileName, String ruleSetName)
    {
        rulesetFileName = fileName;
        rulesetName = ruleSetName;
    }

    /**
     * Returns cloned task. Overrides superclass's cloning method.
     */
    public PluginTask clone(Map<Entity, Entity> oldToNewRuleMap)
    {
        // The copy gets the same file and display name, and then the superclass's set is called
        // with this task.
        RulesetPluginTask copy = new RulesetPluginTask(rulesetFileName, rulesetName);
        copy.set(this);
        return copy;
    }

    /**
     * Method performed when user clicks task in list. Shows the dialog with
     * checking status and instructions
     */
    public void actionPerformed(ActionEvent e)
    {
        // A new wizard with a freshly computed status is built on each click and centered on the
        // application frame.
        RulesetTaskWizard wizard = new RulesetTaskWizard();
        Ui.centerInContainer(wizard, Application.getApplication().getFrame());
        wizard.setVisible(true);
    }

    /**
     * Check if task is complete.
     */
    public void checkIsComplete()
    {
        // Complete exactly when getStatus yields a null severity. That covers passed results,
        // minor-only or rejected-only issues, and ISSUES or GATE_CLOSED results where no state
        // matches.
        setComplete(getStatus(rulesetFileName).severity == null);
    }

    /**
     * Return ruleset referenced by task.
     *
     * @return the ruleset or null if could no longer be found.
     */
    private ConstraintModel getRuleset()
    {
        // Searches only the plugin's open models, by file name, and returns the first match;
        // returns null when the name is null or nothing matches.
        if (rulesetFileName != null) {
            for (ConstraintModel cm : CheckingPlugin.getInstance().getModels()) {
                if (cm.getFile() != null && rulesetFileName.equals(cm.getFile().getName())) {
                    return cm;
                }
            }
        }
        return null;
    }

    /**
     * Check if the two tasks are the same. Overrides superclass's equality
     * method. Returns true if the ruleset file names are the same.
     */
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses a getClass comparison, so a subclass instance never equals a RulesetPluginTask.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final RulesetPluginTask other = (RulesetPluginTask)obj;
        // Two null file names count as equal; the display name and superclass state are ignored,
        // in line with hashCode.
        if (rulesetFileName == null) {
            if (other.rulesetFileName != null) {
                return false;
            }
        } else if (!rulesetFileName.equals(other.rulesetFileName)) {
            return false;
        }
        return true;
    }

    /**
     * Overrides superclass's default description method. Returns the rulesets
     * description.
     */
    protected String getDefaultDescription()
    {
        // Prefers the open ruleset's own description; otherwise returns a localized text filled
        // with the display name.
        ConstraintModel ruleset = getRuleset();
        if (ruleset != null) {
            return ruleset.getDescription();
        }
        return CheckingPlugin.getInstance().getString("RulesetPluginTask.Description", rulesetName);
    }

    /**
     * Overrides superclass's default name method. Returns the localized task
     * name containing the ruleset name.
     */
    protected String getDefaultName()
    {
        // Fills the localized task-name text with the display name captured at construction.
        return CheckingPlugin.getInstance().getString("RulesetPluginTask.Name", rulesetName);
    }

    /**
     * Shows checking view with the given control selected.
     *
     * @param cci
     *            control to be selected inside checking view. May be null.
     */
    private void showCheckingView(ConstraintControlInterface cci)
    {
        final CheckingView checkingView = CheckingPlugin.getInstance().getCheckingView();
        String uniqueId = checkingView.getUniqueId();
        // Switches the perspective to a layout containing the checking view, looked up by the
        // view's unique id.
        Application.getApplication().getPerspective().getPerspectivePanel().switchToLayoutContainingView(uniqueId, false);

        if (cci != null) {
            // The selection is deferred with invokeLater, so it runs on the Swing event thread
            // after the events already queued there.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run()
                {
                    ((CheckingViewPanel) checkingView.getViewPanel()).select(cci);
                }
            });
        }
    }

    /**
     * Status of a ruleset.
     */
    private static final class RuleSetStatus implements Serializable
    {
        private static final long serialVersionUID = 5073361945213506060L;

        /**
         * A null severity means the status does not block completion.
         */
        private final IssueSeverity severity;
        private final String status;
        private final ConstraintResultsEnumeration result;

        /**
         * Transient, so a deserialized status has no problem rule.
         */
        private transient Constraint problemRule;

        /**
         * Creates status object.
         *
         * @param severity
         *            severity of status
         * @param result
         *            result of ruleset
         * @param key
         *            key to localized version of status text.
         * @param args
         *            other texts needed in status text (for example ruleset
         *            name).
         */
        private RuleSetStatus(IssueSeverity severity, ConstraintResultsEnumeration result, String key, Object[] args)
        {
            this.severity = severity;
            this.result = result;
            // The key gets the prefix RulesetPluginTask.Status., and args fill the text's
            // placeholders, such as the file name and display name.
            status = CheckingPlugin.getInstance().getString("RulesetPluginTask.Status." + key, args);
        }

        /**
         * Returns the status text.
         */
        public String toString()
        {
            return status;
        }

        /**
         * Returns the status text.
         */
        public String getStatusText()
        {
            return status;
        }

        /**
         * Sets illegal rule.
         *
         * @param blockedRule
         *            illegal rule to set.
         */
        private void setProblemRule(Constraint blockedRule)
        {
            problemRule = blockedRule;
        }

        /**
         * Returns illegal rule.
         *
         * @return illegal rule.
         */
        private Constraint getProblemRule()
        {
            return problemRule;
        }
    }

    /**
     * Get status of the ruleset with given filename.
     */
    private RuleSetStatus getStatus(String fileName)
    {
        // Not found gives MAJOR RuleSetNotLoaded, and a null result gives MAJOR RuleSetNotChecked.
        // ISSUES or GATE_CLOSED take the first match of undecided MAJOR, undecided NORMAL,
        // undecided MINOR, or any REJECTED. BLOCKED gives MAJOR with the first blocked constraint,
        // and anything unmatched becomes RuleSetPassed.
        ConstraintModel ruleSet =  ExpectedRuleSets.findRuleSet(fileName);
        RuleSetStatus status = null;
        // args[1] is empty when no ruleset is found, so every status text can refer to two
        // arguments.
        Object[] args = {fileName, (ruleSet != null ? ruleSet.getDisplayName() : "")};

        if (ruleSet == null) {
            status = new RuleSetStatus(IssueSeverity.MAJOR, null, "RuleSetNotLoaded", args);
        } else {
            ConstraintResultsEnumeration result = ruleSet.getResult();
            if (result == null) {
                status = new RuleSetStatus(IssueSeverity.MAJOR, result, "RuleSetNotChecked", args);
            } else if (result == ConstraintResultsEnumeration.ISSUES || result == ConstraintResultsEnumeration.GATE_CLOSED) {
                // Only undecided MAJOR and NORMAL issues carry a severity and a problem rule that
                // the wizard can select.
                if (ruleSet.hasState(IssueSeverity.MAJOR, DecisionState.UNDEFINED)) {
                    status = new RuleSetStatus(IssueSeverity.MAJOR, result, "RuleSetHasMajorIssues", args);
                    status.setProblemRule(this.getProblemRule(ruleSet, IssueSeverity.MAJOR, DecisionState.UNDEFINED));
                } else if (ruleSet.hasState(IssueSeverity.NORMAL, DecisionState.UNDEFINED)) {
                    status = new RuleSetStatus(IssueSeverity.NORMAL, result, "RuleSetHasNormalIssues", args);
                    status.setProblemRule(this.getProblemRule(ruleSet, IssueSeverity.NORMAL, DecisionState.UNDEFINED));
                } else if (ruleSet.hasState(IssueSeverity.MINOR, DecisionState.UNDEFINED)) {
                    // Undecided minor issues get a null severity, so they do not keep the task
                    // incomplete.
                    status = new RuleSetStatus(null, result, "RuleSetHasMinorIssues", args);
                } else if (ruleSet.hasState(null, DecisionState.REJECTED)) {
                    // The stored result is replaced with REJECTED for this case, and the severity
                    // stays null.
                    status = new RuleSetStatus(null, ConstraintResultsEnumeration.REJECTED, "RuleSetHasRejectedIssues", args);
                }
            } else if (result == ConstraintResultsEnumeration.BLOCKED) {
                Constraint blockedRule = null;
                Enumeration<Constraint> enu = ruleSet.getEntities(Constraint.class);
                // Takes the first constraint whose own result is BLOCKED, in enumeration order.
                while (enu.hasMoreElements()) {
                    Constraint constraint = enu.nextElement();
                    if (constraint.getResult() == ConstraintResultsEnumeration.BLOCKED) {
                        blockedRule = constraint;
                        break;
                    }
                }
                // If no single constraint is BLOCKED, the status stays null and the ruleset is
                // reported as passed.
                if (blockedRule != null) {
                    // Adds the blocked rule's display name as a third text argument.
                    Object[] args2 = {args[0], args[1], blockedRule.getDisplayName()};
                    status = new RuleSetStatus(IssueSeverity.MAJOR, result, "RuleSetHasDependencies", args2);
                    status.setProblemRule(blockedRule);
                }
            }
        }
        if (status == null) {
            // The fallback covers every path that built no status, including result values not
            // tested above.
            status = new RuleSetStatus(null, ConstraintResultsEnumeration.PASSED, "RuleSetPassed", args);
        }
        return status;
    }

    /**
     * Returns first constraint that has the severity and state.
     *
     * @param ruleSet
     *            ruleset to search
     * @param severity
     *            severity of the constraint to search
     * @param state
     *            state of the constraint to search.
     */
    private Constraint getProblemRule(ConstraintModel ruleSet, IssueSeverity severity, DecisionState state)
    {
        // Returns the first constraint, in enumeration order, whose hasState matches both severity
        // and state; returns null if there is none.
        Enumeration<Constraint> enu = ruleSet.getEntities(Constraint.class);
        while (enu.hasMoreElements()) {
            Constraint constraint = enu.nextElement();
            if (constraint.hasState(severity, state)) {
                return constraint;
            }
        }
        return null;
    }

    /**
     * Returns the icon of the checking view.
     */
    public Icon getIcon()
    {
        // The task reuses the checking view's icon.
        return CheckingPlugin.getInstance().getCheckingView().getIcon();
    }

    /**
     * Getter for ruleset filename.
     *
     * @return ruleset filename
     */
    public String getRulesetFileName()
    {
        return rulesetFileName;
    }

    /**
     * Returns default value for the sort priority. Ruleset task.
     *
     * @return default value
     */
    protected int getDefaultSortPriority()
    {
        return 7000;
    }

    /**
     * Returns the type of the task.
     *
     * @return type of the task
     */
    public String getType()
    {
        return CheckingPlugin.getInstance().getString("RulesetPluginTask.TYPE");
    }

    /**
     * Returns the hashcode of the ruleset. Overrides superclass's hashcode method.
     *
     * @return hashcode of the ruleset file name.
     */
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Hashes only the file name, consistent with equals; a null name hashes to 31 * 1 + 0 =
        // 31.
        result = prime * result + ((rulesetFileName == null) ? 0 : rulesetFileName.hashCode());
        return result;
    }

    @Override
    public void plugInChanged(PluginStateChangedEvent changeEvent)
    {
        if (changeEvent instanceof ModelHandlingPluginStateChangedEvent) {
            ModelHandlingPluginStateEventTypes type = ((ModelHandlingPluginStateChangedEvent) changeEvent).getType();
            // Completion is recomputed when a model is opened, closed, deleted or saved under a
            // new name; MODEL_MODIFIED does not trigger it.
            if (type == ModelHandlingPluginStateEventTypes.MODEL_OPENED
             || type == ModelHandlingPluginStateEventTypes.MODEL_CLOSED
             || type == ModelHandlingPluginStateEventTypes.MODEL_DELETED
             || type == ModelHandlingPluginStateEventTypes.MODEL_SAVED_AS) {
                checkIsComplete();
            }
        } else if (changeEvent instanceof CheckingPluginStateChangedEvent) {
            CheckingPluginStateEventTypes type = ((CheckingPluginStateChangedEvent)changeEvent).getType();
            // Also recomputed when a decision changes or checking ends; other checking events
            // leave completion unchanged.
            if (type == CheckingPluginStateEventTypes.DECISION_CHANGED
             || type == CheckingPluginStateEventTypes.CHECKING_ENDED) {
                checkIsComplete();
            }
        }
    }
}
