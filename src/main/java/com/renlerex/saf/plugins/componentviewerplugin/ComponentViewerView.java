/*
 * Dockable view that holds the component viewer panel and lets an undocked window borrow the
 * panel's name label and return it later. It relies on the plugin's getView having installed a
 * DefaultComponentViewerPanel.
 */
package com.renlerex.saf.plugins.componentviewerplugin;

import com.renlerex.saf.core.DefaultView;
import com.renlerex.saf.core.UndockedViewComponentSwitcher;
import com.renlerex.saf.plugins.componentviewerplugin.ui.DefaultComponentViewerPanel;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JLabel;

public class ComponentViewerView extends DefaultView implements UndockedViewComponentSwitcher
{
    public ComponentViewerView(ResourceBundle bundle)
    {
        super(
            "COMPONENT_VIEWER_PLUGIN_VIEW", //$NON-NLS-1$
            bundle.getString("ComponentViewerView.NAME"),
            0);
    }

    private DefaultComponentViewerPanel getPanel()
    {
        // The cast holds only after the plugin has set a ViewPanel wrapping a
        // DefaultComponentViewerPanel.
        return (DefaultComponentViewerPanel)this.getViewPanel().getPanel();
    }

    /*
     * (non-Javadoc)
     * @see com.renlerex.saf.core.UndockedViewComponentSwitcher#getComponentToSwitch
     */
    @Override
    public JLabel getComponentToSwitch()
    {
        return getPanel().getNameLabel();
    }

    /*
     * (non-Javadoc)
     * @see com.renlerex.saf.core.UndockedViewComponentSwitcher#restoreComponentPosition
     */
    @Override
    public void restoreComponentPosition()
    {
        // Resets the label's border and adds it back to the panel's north area.
        JLabel nameLabel = getComponentToSwitch();
        nameLabel.setBorder(DefaultComponentViewerPanel.NAME_LABEL_BORDER);
        getPanel().add(nameLabel, BorderLayout.NORTH);
    }
}
