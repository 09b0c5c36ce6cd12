/*
 * Builds the Filtering view around a FilteringViewPanel and puts the panel's actions on the view's
 * tool bar in three groups: adding and removing rows, opening and saving filter files, and
 * changing the selection basket. The view and the panel are tied together both ways, since the
 * panel is built with the view. update repeats the two panel refreshes the constructor ends with.
 */
package com.renlerex.saf.plugins.filteringplugin;

import com.renlerex.icons.Icons;
import com.renlerex.saf.core.DefaultView;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.filteringplugin.ui.FilteringViewPanel;

/**
 * The Filtering view: the filter table of the FilteringViewPanel with its tool bar.
 */
public final class FilteringView extends DefaultView
{
    private final FilteringViewPanel panel;

    public FilteringView()
    {
        super("FILTERING_PLUGIN_VIEW", FilteringPlugin.getInstance().getString("FilteringPlugin.NAME"), 0);
        setIcon(Icons.getIcon("/icons/file/filter_16x16.png"));

        panel = new FilteringViewPanel(this);

        DefaultViewToolBar toolBar = new DefaultViewToolBar(getName());
        toolBar.add(panel.getAddFilterAction());
        toolBar.add(panel.getRemoveFilterAction());
        toolBar.addSeparator();
        toolBar.add(panel.getOpenFilterAction());
        toolBar.add(panel.getSaveFilterAsAction());
        toolBar.addSeparator();
        toolBar.add(panel.getAddToSelectionAction());
        toolBar.add(panel.getRemoveFromSelectionAction());
        toolBar.add(panel.getSetSelectionAction());
        setToolBar(toolBar);

        // Remove starts disabled. It is set before the panel is installed and filled.
        panel.getRemoveFilterAction().setEnabled(false);
        setViewPanel(panel);
        // The panel is installed in the view before its filters are refreshed and its buttons are
        // enabled, which is the same order update relies on.
        panel.updateFilters();
        panel.setButtonsEnabled();
    }

    /**
     * Shows the table when a model is open and refits the filters' target values to it.
     */
    public void update(PluginStateChangedEvent event)
    {
        // The event is not read, so any plugin state change leads to the same full refresh.
        panel.updateFilters();
        panel.setButtonsEnabled();
    }
}
