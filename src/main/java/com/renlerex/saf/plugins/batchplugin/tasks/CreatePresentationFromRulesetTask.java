/*
 * For each open ruleset that has problems, creates a presentation named after the ruleset's
 * display name and converts that ruleset's problems into it. A ruleset and a model must both be
 * open; otherwise the task logs an error and returns before creating anything.
 */
package com.renlerex.saf.plugins.batchplugin.tasks;

import com.renlerex.sae.greenox.ConstraintControlInterface;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.Entity;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.actions.ConvertToPresentationAction;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.presentationplugin.Presentation;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.actions.NewPresentationAction;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CreatePresentationFromRulesetTask extends BatchTask
{
    private static final Logger LOG =
            LoggerFactory.getLogger(CreatePresentationFromRulesetTask.class);

    @Override
    public void run()
    {
        if (CheckingPlugin.getInstance().getModels().size() == 0)
        {
            LOG.error("Could not create presentation. No ruleset open.");
            return;
        }
        if (!ProductModelHandlingPlugin.getInstance().isModel())
        {
            LOG.error("Could not create presentation. No model open.");
            return;
        }
        
        // Get current rulesets.
        ArrayList<ConstraintControlInterface> ruleSets = new ArrayList<ConstraintControlInterface>();
        // The loop runs over this copied list, not over the plugin's own collection.
        ruleSets.addAll(CheckingPlugin.getInstance().getModels());

        NewPresentationAction newAction = PresentationPlugin.getInstance().getNewPresentationAction();
        for (ConstraintControlInterface ruleset : ruleSets)
        {
            // Each ruleset is assumed to be an Entity; any other type throws ClassCastException.
            Entity entity = (Entity) ruleset;
            ArrayList<ProblemStateInterface> problems = new ArrayList<ProblemStateInterface>();
            // findProblems adds to the given list. If the list stays empty, no presentation is
            // made for this ruleset.
            ConvertToPresentationAction.findProblems(entity, problems);

            if (!problems.isEmpty())
            {
                // Create presentation.
                String presentationName = entity.getDisplayName();
                Presentation presentation = newAction.createNewPresentation(presentationName, "",
                                                                            false);
                // If createNewPresentation returns null, conversion is skipped for this ruleset.
                if (presentation != null)
                {
                    ArrayList<ConstraintControlInterface> ruleSet =
                            new ArrayList<ConstraintControlInterface>();
                    // The conversion gets a one-element list, so each presentation is given only
                    // this ruleset together with its own problems.
                    ruleSet.add(ruleset);
                    ConvertToPresentationAction.convertToPresentation(presentation, ruleSet,
                                                                      problems);
                }
            }
        }
        
        LOG.info("Presentation created.");
    }
}
