/*
 * Shows the settings panel of one constraint inside a scroll pane and keeps the checking plugin
 * informed when its parameters change. Each parameter change resets the constraint's checked
 * state, marks its owning constraint model as modified and fires a PARAMETERS_CHANGED event.
 * Commit, cancel and setEditable all act on the single component held in the scroll pane's
 * viewport, and setConstraint commits pending edits before it swaps that component. A nested
 * toolbar action opens a dialog holding the constraint's severity filters and severity parameters.
 */
package com.renlerex.saf.plugins.checkingplugin.ui;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.ConstraintSettingsPanel;
import com.renlerex.sae.greenox.DefaultConstraintSettingsPanel;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.ParameterChangedEvent;
import com.renlerex.sae.ui.ParameterChangedListener;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.ui.Theme;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.CheckingPluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.CheckingPluginStateEventTypes;
import com.renlerex.saf.plugins.checkingplugin.actions.CancelParameterAction;
import com.renlerex.saf.plugins.checkingplugin.rule.RuleParameter;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * The (constraint) parameters panels enables the user to specify parameters for a constraint check.
 */
public class ConstraintParameterPanel
    extends JPanel
    implements ParameterChangedListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Action shows severity parameters.
     */
    private final class ShowSeverityParametersAction
        extends AbstractPluginAction<CheckingPlugin>
        implements ParameterChangedListener
    {
        private static final long serialVersionUID = 1L;

        /**
         * The most recently shown dialog.
         */
        private SeverityParametersDialog dialog;

        /**
         * Flag for figuring out if the user made any changes in parameters.
         */
        private boolean parametersChanged;

        private ShowSeverityParametersAction()
        {
            super(CheckingPlugin.getInstance(),
                "ConstraintParameterPanel.ShowSeverityParametersAction",
                1);
        }

        /**
         * Dialog for setting severity parameters.
         */
        private final class SeverityParametersDialog
            extends OkCancelDialog
        {
            private static final long serialVersionUID = 1L;

            /**
             * Assigned in getCustomComponent. performAction reads it right after the dialog is
             * constructed, so it must be set by then.
             */
            private DefaultConstraintSettingsPanel settingPanel;

            public SeverityParametersDialog(Window owner)
            {
                super(owner,
                    CheckingPlugin.getInstance().getString(
                        "ConstraintParameterPanel.SeverityParametersDialog.Title"));
                initialize();
            }

            @Override
            protected JComponent getCustomComponent()
            {
                // Reads the outer panel's current constraint, which must be non-null.
                // setConstraint enables this action only while a constraint is set.
                settingPanel = new DefaultConstraintSettingsPanel(ConstraintParameterPanel.this.constraint, true);
                RuleParameter[] parameters = ConstraintParameterPanel.this.constraint.getSeverityParameters();
                settingPanel.addParameter( ConstraintParameterPanel.this.constraint.getMajorSeverityFilter(), false);
                // The second argument is true only for the entry added last. With no severity
                // parameters the minor filter is last and gets true; with two parameters only
                // index 1 gets true.
                settingPanel.addParameter(ConstraintParameterPanel.this.constraint.getMinorSeverityFilter(), parameters.length == 0);
                for (int i = 0 ; i < parameters.length ; i++) {
                    // Assumes every returned severity parameter is also a ConstraintParameter; any
                    // other type throws ClassCastException.
                    ConstraintParameter parameter = (ConstraintParameter)parameters[i];
                    settingPanel.addParameter(parameter, i == parameters.length - 1);
                }
                return settingPanel;
            }
        }

        @Override
        public void performAction(ActionEvent e)
        {
            Window owner = getWindowComponentFromEvent(e);
            // Kept in a field so that cancelParameterValues can also revert the most recently
            // shown dialog.
            dialog = new SeverityParametersDialog(owner);
            Ui.setLocationRelativeToComponent(dialog, owner, 0.5, 0.5, true);
            // Cleared before the dialog opens, so only edits made in this dialog count.
            parametersChanged = false;
            // The outer panel marks the model modified and fires the event; this action only
            // records that something changed.
            dialog.settingPanel.addConstraintParameterChangedListener(
                ConstraintParameterPanel.this);
            dialog.settingPanel.addConstraintParameterChangedListener(this);
            dialog.settingPanel.setEditable(true);
            dialog.setVisible(true);
            // Both listeners are detached once setVisible returns, and the pressed button is read
            // afterwards.
            dialog.settingPanel.removeConstraintParameterChangedListener(
                ConstraintParameterPanel.this);
            dialog.settingPanel.removeConstraintParameterChangedListener(this);

            // Values are reverted only when something changed and Cancel was pressed. OK, or
            // Cancel with no edits, instead resets the constraint's checked state.
            if (parametersChanged && dialog.getButton() == OkCancelDialog.CANCEL_BUTTON) {
                dialog.settingPanel.cancelParameterValues();
            } else {
                // Make sure that the constraint is not considered checked anymore
                ConstraintParameterPanel.this.constraint.resetChecked();
            }
        }

        @Override
        public void reactToPluginEvent(PluginStateChangedEvent event)
        {
            // not used
        }

        @Override
        public void parameterChanged(ParameterChangedEvent e)
        {
            // Read by performAction after the dialog closes.
            parametersChanged = true;
        }
    }

    /**
     * The constraint these parameters point to. Can be null.
     */
    private Constraint constraint = null;

    /**
     * Panel for setting the parameters.
     */
    private final JScrollPane scrollSettingPanel = new JScrollPane();

    /**
     * The toolbar for the view.
     */
    private JToolBar toolBar = null;

    /**
     * Action to cancel parameters back to the original values.
     */
    private final CancelParameterAction cancelAction = new CancelParameterAction();

    /**
     * Action to show severity parameters dialog.
     */
    private final ShowSeverityParametersAction showSeverityParametersAction =
        new ShowSeverityParametersAction();

    /**
     * The constructor
     */
    public ConstraintParameterPanel()
    {
        super(new BorderLayout());

        // Half the theme padding on every side; for example, a padding of 8 gives a 4-pixel empty
        // border.
        int viewPadding = Theme.getPadding() / 2;
        setBorder(BorderFactory.createEmptyBorder(
            viewPadding, viewPadding, viewPadding, viewPadding));
        // Scrolls 10 pixels per wheel or arrow step.
        scrollSettingPanel.getVerticalScrollBar().setUnitIncrement(10);
        scrollSettingPanel.setBorder(null);
        addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                // Losing focus commits any pending edits to the constraint.
                ConstraintParameterPanel.this.commitParameterValues();
            }
        });
    }

    /**
     * This is used to set the constraint of interest. The constraint can be null, so the
     * parameters panel can also be emptied using this method.
     *
     * @param constraint The constraint to be set. Can be null.
     */
    public synchronized void setConstraint(final Constraint constraint)
    {
        // Commit any changes if there are open editors in the panel
        if (this.constraint != null && this.constraint.hasSettingsPanel())
            commitParameterValues();
        // The previous constraint was committed above before it is replaced here.
        this.constraint = constraint;
        // The severity dialog needs a constraint, so the action is disabled for null.
        showSeverityParametersAction.setEnabled(constraint != null);
        if (this.constraint != null && this.constraint.hasSettingsPanel()) {
            ConstraintSettingsPanel csp = this.constraint.getSettingsPanel();
            csp.addConstraintParameterChangedListener(this);
            add(scrollSettingPanel, BorderLayout.CENTER);
            // The viewport is cleared first, so it holds at most one component; commit, cancel and
            // setEditable all read index 0.
            scrollSettingPanel.getViewport().removeAll();
            scrollSettingPanel.getViewport().add(csp, null);
            // A freshly shown panel has no pending edits to cancel.
            cancelAction.setEnabled(false);
        } else {
            // With no constraint, or one without a settings panel, the whole panel is emptied,
            // including the scroll pane.
            scrollSettingPanel.getViewport().removeAll();
            removeAll();
        }
        // Children were added or removed, so the layout and painting must be refreshed.
        revalidate();
        repaint();
    }

    /**
     * Commits parameter values to the checked constraint.
     */
    void commitParameterValues()
    {
        // The cancel action's enabled state acts as the pending-edit flag. Nothing is committed
        // while it is disabled or the viewport is empty, and it is disabled again after
        // committing.
        if (cancelAction.isEnabled() && scrollSettingPanel.getViewport().getComponentCount() > 0) {
            ConstraintSettingsPanel panel = (ConstraintSettingsPanel)
                scrollSettingPanel.getViewport().getComponent(0);
            if (panel != null)
                panel.setConstraintValues();
            cancelAction.setEnabled(false);
        }
    }

    /**
     * Cancel all changes made to the parameters.
     */
    void cancelParameterValues()
    {
        // Nothing to revert when no settings panel is shown.
        if (scrollSettingPanel.getViewport().getComponentCount() == 0)
            return;
        ConstraintSettingsPanel panel =
            (ConstraintSettingsPanel) scrollSettingPanel.getViewport().getComponent(0);
        if (panel != null) {
            panel.cancelParameterValues();
            // Also reverts the last severity dialog's panel, even if that dialog is already
            // closed.
            if (showSeverityParametersAction.dialog != null)
                showSeverityParametersAction.dialog.settingPanel.cancelParameterValues();
        }
    }

    /**
     * @see com.renlerex.sae.ui.ParameterChangedListener#parameterChanged(
     *      com.renlerex.sae.ui.ParameterChangedEvent)
     */
    @Override
    public void parameterChanged(final ParameterChangedEvent e)
    {
        // Skipped when there is no constraint or no owning model. The model is cast to
        // ConstraintModel, so any other model type throws ClassCastException.
        if (constraint != null && constraint.getModel() != null) {
            constraint.resetChecked();
            ((ConstraintModel) constraint.getModel()).setParametersModified(true);

            // The event carries the owning constraint model so that listeners know which model
            // changed.
            CheckingPlugin.getInstance().firePlugInStateChangedEvent(
                new CheckingPluginStateChangedEvent(this, CheckingPlugin.getInstance(),
                    (ConstraintModel) constraint.getModel(),
                    CheckingPluginStateEventTypes.PARAMETERS_CHANGED));
        }
    }

    /**
     * @return The undo action that can be used to cancel parameter changes.
     */
    public CancelParameterAction getCancelParameterAction()
    {
        return cancelAction;
    }

    /**
     * @return The toolbar for the constraint parameters view.
     */
    public JToolBar getToolBar()
    {
        // Built lazily once; the same instance is returned afterwards, and
        // ConstraintAndConstraintModelParameterPanel hands it to the view.
        if (toolBar == null) {
            String toolBarName =
                CheckingPlugin.getInstance().getResources().getString(
                    "ConstraintParametersView.NAME");
            toolBar = new DefaultViewToolBar(toolBarName);
            toolBar.add(cancelAction);
            toolBar.add(showSeverityParametersAction);
        }
        return toolBar;
    }

    /**
     * Notifies the panel whether it should be editable.
     *
     * @param editable whether the setting panel should be editable or not
     */
    public void setEditable(boolean editable)
    {
        // Does nothing while no settings panel is shown.
        if (scrollSettingPanel.getViewport().getComponentCount() > 0) {
            ConstraintSettingsPanel panel = (ConstraintSettingsPanel)
                scrollSettingPanel.getViewport().getComponent(0);
            panel.setEditable(editable);
        }
    }
}
