/*
 * Toolbar action that asks the bound filter panel to add a filter row when performed. Its
 * description comes from the filtering plugin's resource bundle, and its icon is set directly from
 * a fixed image path. It starts disabled, so something else has to enable it before it can fire.
 */
package com.renlerex.saf.plugins.filteringplugin.actions;

import com.renlerex.icons.Icons;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.filteringplugin.ui.FilterPanelInterface;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class AddFilterAction extends AbstractSafAction
{
    private static final long serialVersionUID = 1L;
    /**
     * Static, so the plugin's getInstance is called once, when this class is first loaded, and
     * every instance shares the bundle.
     */
    private static ResourceBundle res = FilteringPlugin.getInstance().getResources();
    private FilterPanelInterface viewPanel;

    public AddFilterAction(FilterPanelInterface viewPanel)
    {
        super(null, "FilteringViewPanel.AddsNewFilter", null, res, 1);

        this.viewPanel = viewPanel;

        putValue(SMALL_ICON, Icons.getIcon("/icons/table_controls/row_insert_before_16x16.png"));

        this.setEnabled(false);
    }

    @Override
    public void performAction(ActionEvent e)
    {
        viewPanel.addFilterRow();
    }
}
