package com.renlerex.saf.plugins.checkingplugin.ui;

import com.renlerex.sae.greenox.ComponentProblemState;
import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.Category;
import com.renlerex.sae.redox.Model;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.CheckingView;
import com.renlerex.saf.plugins.checkingplugin.ConstraintResultsView;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

public final class CheckingPluginUI
{
    /**
     * Selects the problem to viewer panel.
     * 
     * @param psi the problem.
     * @return true if the problem is found and selected, otherwise false.
     */
    public static boolean select(ProblemStateInterface psi)
    {
        // Null when the problem's model is not a ConstraintModel or no constraint in it holds the
        // problem; then nothing is switched or selected.
        Constraint constraint = getConstraint(psi);
        if (constraint != null) {
            String uniqueId = CheckingPlugin.getInstance().getResultsView().getUniqueId();
            Application.getApplication().getPerspective().getPerspectivePanel().switchToLayoutContainingView(uniqueId, false);
            makeTreeSelections(constraint, psi);
            return true;
        }
        return false;
    }

    /**
     * Selects the items in both trees. Selects the constraint from the hierarchical tree of
     * ConstraintsPanel and highlights the problemState in the ConstraintResultsPanel
     * @param constraint the constraint to select
     * @param psi the problem to highlight
     */
    public static void makeTreeSelections(Constraint constraint, final ProblemStateInterface psi)
    {
        try {
            CheckingView view = CheckingPlugin.getInstance().getCheckingView();
            // Viewing stays off from here until the delayed task runs, so the viewer does not
            // react while the constraint is being selected.
            ComponentViewerPlugin.getInstance().setViewingEnabled(false);
            ((CheckingViewPanel)view.getViewPanel()).select(constraint);
        } catch (Exception e) {
            // A failure here is only printed, and the delayed task is still scheduled, so viewing
            // is turned back on either way.
            e.printStackTrace();
        }

        // The problem selection must occur when the constraint has been selected
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run()
            {
                try {
                    ConstraintResultsView view = CheckingPlugin.getInstance().getResultsView();
                    ((ConstraintResultsPanel)view.getViewPanel()).select(psi);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // viewing must be enabled in all circumstances
                ComponentViewerPlugin.getInstance().setViewingEnabled(true);
            }
        };
        // The task runs once, 500 ms from now, on the Timer's own background thread rather than
        // the Swing event thread.
        timer.schedule(task, 500);
    }

    /**
     * Gets the constraint in which this problem appeared.
     * 
     * @param psi the state of problem
     * @return the constraint in which this problem appeared.
     */
    public static Constraint getConstraint(ProblemStateInterface psi)
    {
        Model model = psi.getModel();
        if (model instanceof ConstraintModel) {
            ConstraintModel cm = (ConstraintModel)model;
            // The first constraint in enumeration order that matches wins. A Problem matches
            // directly, a Category through the categories, and a ComponentProblemState through its
            // problem.
            Enumeration<Constraint> enu = cm.getEntities(Constraint.class);
            while (enu.hasMoreElements()) {
                Constraint constraint = enu.nextElement();
                Collection<Problem> problems = constraint.getProblems();
                if ((psi instanceof Problem) && problems.contains(psi)) {
                    return constraint;
                }
                if ((psi instanceof Category) && constraint.getCategories().contains(psi)) {
                    return constraint;
                }
                if ((psi instanceof ComponentProblemState)
                        && problems.contains(((ComponentProblemState)psi).getProblem())) {
                    return constraint;
                }
            }
        }
        return null;
    }
}
