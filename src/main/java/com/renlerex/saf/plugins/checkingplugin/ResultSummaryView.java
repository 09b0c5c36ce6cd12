/*
 * Shows the checking plugin's constraint-control results in a summary panel and keeps that panel
 * in step with plugin events. The constructor builds the panel and then takes its toolbar from it.
 * update refills the same panel from one of two sources: the checking plugin's current result
 * collection, or the collection carried by a selection event.
 */
package com.renlerex.saf.plugins.checkingplugin;

import com.renlerex.sae.greenox.ConstraintControlInterface;
import com.renlerex.saf.core.DefaultView;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.ui.ResultSummaryViewPanel;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.util.Collection;

import javax.swing.ImageIcon;

/**
 * View that shows a brief summary of selected constraint controls.
 */
public final class ResultSummaryView
        extends DefaultView
{
    /**
     * Creates the result summary view.
     */
    public ResultSummaryView()
    {
        // Registers the view id and the view's localized name, which is looked up in the checking
        // plugin's resources.
        super("RESULT_SUMMARY_VIEW", CheckingPlugin.getInstance().getString("ResultSummaryView.NAME"), 1);

        setIcon(new ImageIcon(ResultSummaryView.class.getResource(CheckingPlugin.getInstance().getString("ResultSummaryView.SMALL_ICON"))));

        // The panel is handed this view, so the view has to be constructed before its panel.
        setViewPanel(new ResultSummaryViewPanel(this));

        // The toolbar comes from the panel itself, so setViewPanel must run first; getViewPanel is
        // cast back to the concrete panel type to reach createToolBar.
        ResultSummaryViewPanel panel = (ResultSummaryViewPanel) getViewPanel();
        setToolBar(panel.createToolBar());
    }

    /**
     * Reacts only to checking-plugin events and to model events from the product model-handling
     * plugin; any other event leaves the panel unchanged.
     */
    public void update(PluginStateChangedEvent event)
    {
        if (event instanceof CheckingPluginStateChangedEvent) {
            CheckingPluginStateEventTypes type = ((CheckingPluginStateChangedEvent) event).getType();
            // Decision changes and the end of checking both reload the plugin's full current
            // result rather than using the event payload.
            if (type == CheckingPluginStateEventTypes.DECISION_CHANGED
                    || type == CheckingPluginStateEventTypes.CHECKING_ENDED) {
                @SuppressWarnings("unchecked")
                Collection<ConstraintControlInterface> ccis = CheckingPlugin.getInstance().getCurrentConstraintResult();
                ResultSummaryViewPanel ccvp = (ResultSummaryViewPanel) getViewPanel();
                ccvp.set(ccis);
            } else if (type == CheckingPluginStateEventTypes.SELECTED_RESULT_CHANGED) {
                @SuppressWarnings("unchecked")
                Collection<ConstraintControlInterface> changed = ((CheckingPluginStateChangedEvent) event).getChangedObject();
                ResultSummaryViewPanel ccvp = (ResultSummaryViewPanel) getViewPanel();
                ccvp.set(changed);
            }
        } else if (event instanceof ModelHandlingPluginStateChangedEvent
                && event.getPlugin() == ProductModelHandlingPlugin.getInstance()) {
            ModelHandlingPluginStateChangedEvent<?> mhpsce = (ModelHandlingPluginStateChangedEvent<?>) event;
            if (mhpsce.getPlugin() == ProductModelHandlingPlugin.getInstance()) {
                // Only open, close and modify events refresh the panel here; other model event
                // types are ignored.
                if (mhpsce.getType() == ModelHandlingPluginStateEventTypes.MODEL_CLOSED
                        || mhpsce.getType() == ModelHandlingPluginStateEventTypes.MODEL_OPENED
                        || mhpsce.getType() == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED) {
                    // Refresh the panel with the current results after a model change.
                    ResultSummaryViewPanel ccvp = (ResultSummaryViewPanel) getViewPanel();
                    @SuppressWarnings("unchecked")
                    Collection<ConstraintControlInterface> ccis = CheckingPlugin.getInstance().getCurrentConstraintResult();
                    ccvp.set(ccis);
                }
            }
        }
    }
}
