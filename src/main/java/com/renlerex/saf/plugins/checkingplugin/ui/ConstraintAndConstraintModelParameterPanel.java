package com.renlerex.saf.plugins.checkingplugin.ui;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintControlInterface;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.redox.Session;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.core.ViewPanel;
import com.renlerex.saf.core.ui.PluginTaskEditorPanel;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.CheckingPluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.CheckingPluginStateEventTypes;
import com.renlerex.saf.plugins.checkingplugin.ConstraintParametersView;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Constraint and constraint model parameter panels combined into one card layout.
 */
public final class ConstraintAndConstraintModelParameterPanel extends ViewPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Card names are the enum constants' toString values, so showCard and addCard must both use
     * toString to match.
     */
    private enum Cards
    {
        CONSTRAINT,
        CONSTRAINT_MODEL,
        EMPTY_PANEL
    }

    private final ConstraintParameterPanel constraintParameterPanel;

    private final ConstraintModelPluginTaskEditorPanel pluginTaskEditorPanel;

    /**
     * {@link PluginTask}s are shown only for rule sets.
     */
    private final boolean showRuleSetTasks;

    /**
     * Plugin task editor panel that notifies the results view panel about changes to the
     * {@link PluginTask}s and modifications of a {@link ConstraintModel}.
     */
    private final class ConstraintModelPluginTaskEditorPanel extends PluginTaskEditorPanel
    {
        private static final long serialVersionUID = 1L;

        private ConstraintModel cm;

        @Override
        protected void tasksChanged(List<PluginTask> tasks)
        {
            // Nothing to update when no constraint model is set
            if (cm != null) {
                cm.setPluginTasks(tasks);

                // Inform the results view panel about changed parameters
                CheckingPlugin cp = CheckingPlugin.getInstance();
                cp.firePlugInStateChangedEvent(
                    new CheckingPluginStateChangedEvent(this, cp, cm,
                        CheckingPluginStateEventTypes.PARAMETERS_CHANGED));
            }
        }

        @Override
        protected void taskChanged(PluginTask currentTask)
        {
            // Nothing to update when no constraint model is set
            if (cm != null) {
                CheckingPlugin cp = CheckingPlugin.getInstance();

                // A single task edit only flags the model as modified. The model's task list is
                // not replaced here, unlike in tasksChanged.
                cm.setParametersModified(true);

                // Inform the results view panel about changed parameters
                cp.firePlugInStateChangedEvent(
                    new CheckingPluginStateChangedEvent(this, cp, cm,
                        CheckingPluginStateEventTypes.PARAMETERS_CHANGED));
            }
        }

        private void setTasks(ConstraintModel cm, boolean editable)
        {
            // Stored before the tasks are handed on, so any later tasksChanged or taskChanged call
            // targets this model.
            this.cm = cm;

            if (cm != null) {
                // A fresh set per call, so defaults left over from an earlier model never mix in
                // and duplicates collapse.
                Collection<PluginTask> defaults = new HashSet<>();
                cm.getDefaultPluginTasks(defaults);
                setTasks(cm.getPluginTasks(), defaults, editable);
            } else {
                // With no model, both task and default lists are empty, and the callbacks above do
                // nothing because cm is null.
                List<PluginTask> emptyList = Collections.emptyList();
                setTasks(emptyList, emptyList, editable);
            }
        }
    }

    /**
     * Creates the combined settings panels.
     *
     * @param view  Constraint parameters view
     * @param showParametersForLockedCsets  Show constraint parameters also for locked constraint
     *                                      sets
     * @param showRuleSetTasks  Show the task editor also for rule sets
     */
    public ConstraintAndConstraintModelParameterPanel(
        ConstraintParametersView view,
        boolean showParametersForLockedCsets,
        boolean showRuleSetTasks)
    {
        super(view);

        constraintParameterPanel =
            new ConstraintParameterPanel();
        pluginTaskEditorPanel =
            new ConstraintModelPluginTaskEditorPanel();

        this.showRuleSetTasks = showRuleSetTasks;

        // The view gets a toolbar at construction, before the first set call decides whether to
        // keep it.
        view.setToolBar(constraintParameterPanel.getToolBar());

        addCard(constraintParameterPanel, Cards.CONSTRAINT.toString());
        addCard(pluginTaskEditorPanel, Cards.CONSTRAINT_MODEL.toString());
        // Blank card shown for null items and for models that get no task editor.
        addCard(new JPanel(), Cards.EMPTY_PANEL.toString());
    }

    /**
     * Sets the current item for the constraint and constraint model parameters panel.
     * @param item a constraint or constraint model, or null
     * @param editable whether item should be editable
     */
    public void set(ConstraintControlInterface item, boolean editable)
    {
        JToolBar toolbar = null;
        // A viewer session forces read-only whatever the caller passes.
        editable &= !Session.isViewer();

        // An item that is neither Constraint, ConstraintModel nor null leaves the current card
        // showing, and the toolbar is still cleared.
        if (item instanceof Constraint) {
            showCard(Cards.CONSTRAINT.toString());
            toolbar = constraintParameterPanel.getToolBar();
            constraintParameterPanel.setConstraint((Constraint) item);
            constraintParameterPanel.setEditable(editable);

        } else if (item instanceof ConstraintModel) {
            String card = Cards.EMPTY_PANEL.toString();

            // Show {@link PluginTask}s only for rule sets
            if (showRuleSetTasks) {
                ConstraintModel cm = (ConstraintModel) item;
                // Only a model whose own parent model is not a ConstraintModel gets the task
                // editor. Nested models, and every model when showRuleSetTasks is false, fall back
                // to the blank card.
                if (!(cm.getModel() instanceof ConstraintModel)) {
                    setTasks(cm, editable);
                    card = Cards.CONSTRAINT_MODEL.toString();
                }
            }
            showCard(card);
        } else if (item == null) {
            showCard(Cards.EMPTY_PANEL.toString());
        }
        // Only an editable constraint keeps a toolbar. Models and null always clear the view's
        // toolbar, because the toolbar stays null for them.
        if (!editable) {
            toolbar = null;
        }
        ((ConstraintParametersView) getView()).setToolBar(toolbar);
    }

    /**
     * Sets the current constraint model set for the plugin task panel
     * @param cm constraint model
     * @param editable whether ruleset should be editable
     */
    public void setTasks(ConstraintModel cm, boolean editable)
    {
        pluginTaskEditorPanel.setTasks(cm, editable);
    }

    /**
     * Cancels parameters from the constraint parameter panel.
     * @see ConstraintParameterPanel#cancelParameterValues()
     */
    public void cancelParameters()
    {
        constraintParameterPanel.cancelParameterValues();
    }

    /**
     * @return the constraint parameter panel
     */
    public ConstraintParameterPanel getConstraintParameterPanel()
    {
        return constraintParameterPanel;
    }

    /**
     * Commits the edited parameter values to the constraint.
     *
     * @see ConstraintParameterPanel#commitParameterValues()
     */
    public void commitParameterValues()
    {
        constraintParameterPanel.commitParameterValues();
    }
}
