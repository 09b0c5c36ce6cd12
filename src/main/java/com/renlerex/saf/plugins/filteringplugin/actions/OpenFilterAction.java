/*
 * Action that delegates to the bound panel's openFilterFile. Both its description and its icon
 * come from keys in the filtering plugin's resource bundle, unlike the add and remove actions,
 * which set their icon from a path. It starts disabled.
 */
package com.renlerex.saf.plugins.filteringplugin.actions;

import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.filteringplugin.ui.FilterPanelInterface;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class OpenFilterAction extends AbstractSafAction
{
    private static final long serialVersionUID = 1L;
    private static ResourceBundle res = FilteringPlugin.getInstance().getResources();
    private FilterPanelInterface viewPanel;

    public OpenFilterAction(FilterPanelInterface viewPanel)
    {
        super(null, "FilteringViewPanel.OpenFilter.DESCRIPTION", "FilteringViewPanel.OpenFilter.ICON", res,
            1);
        this.viewPanel = viewPanel;

        this.setEnabled(false);
    }

    @Override
    public void performAction(ActionEvent e)
    {
        // All file handling is left to the panel; this action holds no state beyond the panel
        // reference.
        viewPanel.openFilterFile();
    }
}
