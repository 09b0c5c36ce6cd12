package com.renlerex.saf.plugins.filteringplugin.actions;

import com.renlerex.saf.plugins.filteringplugin.ui.FilterPanelInterface;
import com.renlerex.saf.plugins.selectionplugin.actions.SetToSelectionAction;

import java.awt.event.ActionEvent;
import java.util.Collection;

/**
 * Subclass of the selection plugin's set-to-selection action that sends the work to the filter
 * panel's setFiltersToSelectionBasket. It starts disabled.
 */
public class SetFilterToSelectionAction extends SetToSelectionAction
{
    private static final long serialVersionUID = 1L;
    private FilterPanelInterface viewPanel;

    public SetFilterToSelectionAction(final FilterPanelInterface viewPanel)
    {
        super();

        this.viewPanel = viewPanel;

        this.setEnabled(false);
    }

    @Override
    public void performAction(ActionEvent e)
    {
        viewPanel.setFiltersToSelectionBasket();
    }

    /**
     * Returns null, so no increment is supplied here; the panel call in performAction replaces the
     * inherited behaviour.
     */
    @Override
    public Collection getIncrement()
    {
        return null;
    }
}
