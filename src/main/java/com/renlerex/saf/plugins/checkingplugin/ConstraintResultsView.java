/*
 * Shows the problems found for one selected rule result in a ConstraintResultsPanel and keeps that
 * panel in step with plugin events. The constructor builds the panel, the icon and the toolbar,
 * and every toolbar action comes from the panel. update then swaps the panel's shown result or
 * repaints it as checking, model and hyperlink events arrive. As a ProblemStateInterfaceSelector
 * the view hands out the problem states selected in the panel's tree table, and compareTo orders
 * it among other selectors by priority.
 */
package com.renlerex.saf.plugins.checkingplugin;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintControlInterface;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.ComboButtonBar;
import com.renlerex.saf.core.DefaultView;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.ui.ConstraintResultsPanel;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.presentationplugin.ProblemStateInterfaceSelector;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * View, which contains information on the problems related to the selected rule.
 */
public class ConstraintResultsView extends DefaultView implements ProblemStateInterfaceSelector, Comparable<ProblemStateInterfaceSelector>
{
    ComboButtonBar visualizationCbb = new ComboButtonBar(ComboButtonBar.ICON_TEXT);
    // This priority defines the order of the selectors.
    private static final int selectorPriority = 3;
    
    public ConstraintResultsView()
    {
        // The display name is read from the plugin's resource bundle under
        // ConstraintResultView.NAME, the same key used again below for the toolbar title.
        super("CONSTRAINT_RESULT_VIEW", 
                CheckingPlugin.getInstance().getResources().getString("ConstraintResultView.NAME"),
                0);
        
        ResourceBundle res = CheckingPlugin.getInstance().getResources();
        // The bundle value is a resource path resolved relative to the CheckingPlugin class, so
        // the icon file has to be reachable through that class.
        String name = res.getString("ConstraintResultView.SMALL_ICON");
        URL url = CheckingPlugin.class.getResource(name);
        ImageIcon icon = new ImageIcon(url);
        setIcon(icon);
        
        // The panel receives this view and supplies every toolbar action below, so it must exist
        // before the toolbar is filled.
        ConstraintResultsPanel crp = new ConstraintResultsPanel(this);
        setViewPanel(crp);
        
        // Result view toolbar panel stuff.
        
        name = res.getString("ConstraintResultView.NAME");
        DefaultViewToolBar tb = new DefaultViewToolBar(name);
        // In viewer sessions the toolbar keeps only its title; the filtering, visualization and
        // selection actions are added only outside viewer sessions.
        if (!Session.isViewer())
        {
            tb.addSeparator();
            
            // Actions to define element selection
            
            ComboButtonBar selectionCbb = new ComboButtonBar(ComboButtonBar.ICON_TEXT);
            Action[] selectionActions = {
                            crp.getFilterWithSectioningAction(),
                            crp.getFilterWithSelectionAction(),
                            crp.getFilterWithSomeSelectionAction(),
                            crp.getNoFilteringAction()};
            selectionCbb.setActions(selectionActions);
            // No filtering is the action shown as selected when the view opens.
            selectionCbb.setSelectedAction(crp.getNoFilteringAction());
            tb.add(selectionCbb);
            
            // Actions to define visualization mode for selected element.
            
            ComboButtonBar visualizationCbb = new ComboButtonBar(ComboButtonBar.ICON_TEXT);
            Action[] visualizationActions = {
                            crp.getAutomaticVisualizationAction(),
                            crp.getTransparentVisualizationAction(),
                            crp.getNoVisualizationAction()};
            visualizationCbb.setActions(visualizationActions);
            tb.add(visualizationCbb);
            
            // Actions to manipulate component selection

            tb.addSeparator();
            // These three actions work on the component selection and sit after a separator, apart
            // from the two combo bars.
            tb.add(crp.getAddComponentsToSelectionAction());
            tb.add(crp.getRemoveComponentFromSelectionAction());
            tb.add(crp.getSetComponentsToSelectionAction());
        }
        setToolBar(tb);
    }


    /**
     * Dispatches first by event class and then by event type; any event matching none of the
     * branches leaves the panel untouched.
     */
    public void update(PluginStateChangedEvent event)
    {
        if (event instanceof CheckingPluginStateChangedEvent)
        {
            CheckingPluginStateEventTypes type = 
                    ((CheckingPluginStateChangedEvent) event).getType();
            
            if (type == CheckingPluginStateEventTypes.SELECTED_RESULT_CHANGED)
            {
                // The event carries the newly selected result, which the panel shows directly.
                ConstraintControlInterface changed = 
                        ((CheckingPluginStateChangedEvent) event).first();
                ((ConstraintResultsPanel) getViewPanel()).set(changed);
                
            }
            else if (type == CheckingPluginStateEventTypes.CHECKING_STARTED)
            {
                // A rule that already reports itself as checked keeps its results visible while
                // the new check runs, and an empty panel with no constraint is left alone.
                Constraint current = ((ConstraintResultsPanel) getViewPanel()).getConstraint();
                if (current != null && !current.isChecked())
                {
                    
                    // Clear the shown results if the shown rule is not checked.
                    ((ConstraintResultsPanel) getViewPanel()).set(null);
                }
            }
            else if (type == CheckingPluginStateEventTypes.CHECKING_ENDED)
            {
                // After a check the panel switches to the plugin's first constraint result rather
                // than keeping the earlier selection.
                ConstraintControlInterface ccis = 
                        CheckingPlugin.getInstance().getFirstConstraintResult();
                ((ConstraintResultsPanel) getViewPanel()).set(ccis);
            }            
            else if (type == CheckingPluginStateEventTypes.DECISION_CHANGED)
            {
                ((ConstraintResultsPanel) getViewPanel()).repaint();
            }
        }
        else if (event instanceof ModelHandlingPluginStateChangedEvent)
        {
            ModelHandlingPluginStateEventTypes type = 
                    ((ModelHandlingPluginStateChangedEvent) event).getType();
            // The same event class can come from two plugins, so the sender decides the reaction:
            // the product model handler can clear the panel, while the checking plugin reloads it.
            if (event.getPlugin() == ProductModelHandlingPlugin.getInstance())
            {
                if ((type == ModelHandlingPluginStateEventTypes.MODEL_CLOSED)
                        || (type == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED))
                {
                    // Closing or modifying a product model clears the panel only when SModel is
                    // among the classes represented in the affected models.
                    if (((ModelHandlingPluginStateChangedEvent) event).
                            isClassRepresentedInModels(SModel.class))
                    {
                        ((ConstraintResultsPanel) getViewPanel()).set(null);
                    }
                }
            }
            else if (event.getPlugin() == CheckingPlugin.getInstance())
            {
                if ((type == ModelHandlingPluginStateEventTypes.MODEL_OPENED)
                        || (type == ModelHandlingPluginStateEventTypes.MODEL_CLOSED))
                {
                    // Opening or closing a model in the checking plugin reloads the first
                    // constraint result, the same as after a finished check.
                    ConstraintControlInterface ccis = 
                            CheckingPlugin.getInstance().getFirstConstraintResult();
                    ((ConstraintResultsPanel) getViewPanel()).set(ccis);
                }
            }
        }
        else if (event instanceof HyperlinkPluginStateChangedEvent)
        {
            // Hyperlink changes only need a repaint; the shown result stays as it is.
            getViewPanel().repaint();
        }
    }
    
    @Override
    public ProblemStateInterface[] getSelectedPsis()
    {
        ArrayList<ProblemStateInterface> psis = 
                ((ConstraintResultsPanel) getViewPanel()).getConstraintTreeTable()
                .getSelectedPsis(true);
        // An empty selection yields null instead of an empty array, so callers must check for
        // null; otherwise toArray returns an array exactly as long as the list.
        if (psis.size() > 0)
        {
            return psis.toArray(new ProblemStateInterface[1]);
        }
        return null;
    }
    
    @Override
    public int compareTo(ProblemStateInterfaceSelector o)
    {
        // Sorts by ascending priority: against a selector reporting 5 this view gives 3 - 5 = -2
        // and so comes first.
        return getPriority() - o.getPriority();
    }
    
    @Override
    public int getPriority()
    {
        // Every instance reports the same class-wide value.
        return selectorPriority;
    }
}
