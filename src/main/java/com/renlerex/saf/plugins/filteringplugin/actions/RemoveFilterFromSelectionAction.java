package com.renlerex.saf.plugins.filteringplugin.actions;

import com.renlerex.saf.plugins.filteringplugin.ui.FilterPanelInterface;
import com.renlerex.saf.plugins.selectionplugin.actions.RemoveFromSelectionAction;

import java.awt.event.ActionEvent;
import java.util.Collection;

/**
 * Subclass of the selection plugin's remove-from-selection action that sends performAction to the
 * filter panel's removeFromSelectionBasket. It starts disabled.
 */
public class RemoveFilterFromSelectionAction extends RemoveFromSelectionAction
{
    private static final long serialVersionUID = 1L;
    private FilterPanelInterface viewPanel;

    public RemoveFilterFromSelectionAction(final FilterPanelInterface viewPanel)
    {
        super();

        this.viewPanel = viewPanel;

        this.setEnabled(false);
    }

    @Override
    public void performAction(ActionEvent e)
    {
        viewPanel.removeFromSelectionBasket();
    }

    /**
     * Null increment; the removal is done entirely by the panel call above.
     */
    @Override
    public Collection getIncrement()
    {
        return null;
    }
}
