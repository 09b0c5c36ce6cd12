/*
 * Action that calls the bound panel's saveFilterToFile when performed. Its description and icon
 * come from resource bundle keys of the filtering plugin, and it starts disabled until something
 * else enables it.
 */
package com.renlerex.saf.plugins.filteringplugin.actions;

import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.filteringplugin.ui.FilterPanelInterface;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class SaveFilterAsAction extends AbstractSafAction
{
    private static final long serialVersionUID = 1L;
    private static ResourceBundle res = FilteringPlugin.getInstance().getResources();
    private FilterPanelInterface viewPanel;

    public SaveFilterAsAction(FilterPanelInterface viewPanel)
    {
        super(null, "FilteringViewPanel.SaveAsFilter.DESCRIPTION", "FilteringViewPanel.SaveAsFilter.ICON", res,
            1);

        this.viewPanel = viewPanel;

        this.setEnabled(false);
    }

    @Override
    public void performAction(ActionEvent e)
    {
        // Choosing the file and writing it are left to the panel; this action passes no data of
        // its own.
        viewPanel.saveFilterToFile();
    }
}
