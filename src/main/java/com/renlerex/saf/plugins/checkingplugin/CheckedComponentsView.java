/*
 * A view whose panel lists checked components and is refreshed from plugin state events. A change
 * of the selected result pushes the event's constraint results into the panel, while the end of a
 * checking run, a decision change, or a model being opened, closed or modified reloads the
 * checking plugin's current results. Hyperlink events only trigger a repaint. The panel is created
 * before the toolbar because the toolbar comes from that panel.
 */
package com.renlerex.saf.plugins.checkingplugin;

import com.renlerex.sae.greenox.ConstraintControlInterface;
import com.renlerex.saf.core.DefaultView;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.ui.CheckedComponentsViewPanel;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.util.Collection;

import javax.swing.ImageIcon;

/**
 * The {@code CheckedComponentsView} shows the components of the selected checking results.
 */
public class CheckedComponentsView
    extends DefaultView
{
    public CheckedComponentsView()
    {
        super("CHECKED_COMPONENTS_VIEW",
            CheckingPlugin.getInstance().getString("CheckedComponentsView.NAME"), 1);

        // The icon path is looked up as a localized string and resolved relative to this class.
        setIcon(new ImageIcon(
            CheckedComponentsView.class.getResource(
                CheckingPlugin.getInstance().getString("CheckedComponentsView.SMALL_ICON"))));

        setViewPanel(new CheckedComponentsViewPanel(this));
        // The cast relies on getViewPanel returning the panel just set.
        CheckedComponentsViewPanel panel = (CheckedComponentsViewPanel) getViewPanel();
        setToolBar(panel.createToolBar());
    }

    public void update(PluginStateChangedEvent aEvent)
    {
        if (aEvent instanceof CheckingPluginStateChangedEvent) {
            CheckingPluginStateEventTypes type =
                ((CheckingPluginStateChangedEvent) aEvent).getType();
            if (type == CheckingPluginStateEventTypes.SELECTED_RESULT_CHANGED) {
                Collection<ConstraintControlInterface> changed =
                    ((CheckingPluginStateChangedEvent) aEvent).getChangedObject();
                CheckedComponentsViewPanel ccvp = (CheckedComponentsViewPanel) getViewPanel();
                // Shows only the results carried by the event, not the plugin's full current set.
                ccvp.set(changed);
            }
            else if (type == CheckingPluginStateEventTypes.CHECKING_ENDED
                || type == CheckingPluginStateEventTypes.DECISION_CHANGED) {
                updateCurrentResultsToViewPanel();
            }
        }
        else if (aEvent instanceof ModelHandlingPluginStateChangedEvent
            && aEvent.getPlugin() == ProductModelHandlingPlugin.getInstance()) {
            // Only events from the product model handling plugin count; events from other model
            // handling plugins are ignored.
            ModelHandlingPluginStateChangedEvent<?> mhpsce =
                (ModelHandlingPluginStateChangedEvent<?>) aEvent;
            if (mhpsce.getPlugin() == ProductModelHandlingPlugin.getInstance()) {
                if (mhpsce.getType() == ModelHandlingPluginStateEventTypes.MODEL_CLOSED
                    || mhpsce.getType() == ModelHandlingPluginStateEventTypes.MODEL_OPENED
                    || mhpsce.getType() == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED) {
                    updateCurrentResultsToViewPanel();
                }
            }
        }
        else if (aEvent instanceof HyperlinkPluginStateChangedEvent) {
            // Hyperlink state changes need no new data, only a redraw.
            getViewPanel().repaint();
        }
    }

    /**
     * Updates current results to {@link CheckedComponentsViewPanel}.
     */
    private void updateCurrentResultsToViewPanel()
    {
        // Replaces the panel content with the plugin's full current constraint results.
        Collection<ConstraintControlInterface> ccis =
            CheckingPlugin.getInstance().getCurrentConstraintResult();
        CheckedComponentsViewPanel ccvp = (CheckedComponentsViewPanel) getViewPanel();
        ccvp.set(ccis);
    }
}
