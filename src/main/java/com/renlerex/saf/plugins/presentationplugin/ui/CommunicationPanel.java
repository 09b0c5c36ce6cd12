/*
 * Stacks the viewpoint panel, its button row and the comments panel into one column. An inner
 * GridBag panel holds the viewpoint panel at grid row 0 and its buttons at row 1. The outer layout
 * puts that inner panel at row 0 and the comments panel at row 1. The panel's name is read from
 * the plugin's resource strings.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class CommunicationPanel extends JPanel
{
    private static final long serialVersionUID = 1L;
    
    public CommunicationPanel(ViewPointPanel viewPointPanel, CommentsPanel commentsPanel)
    {
        setLayout(new GridBagLayout());
        
        setName(PresentationPlugin.getInstance().getString("CommunicationPanel.Name"));

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints labelPanelGbc = new GridBagConstraints();
        labelPanelGbc.insets = new Insets(5, 5, 5, 0);
        labelPanelGbc.anchor = GridBagConstraints.NORTHWEST;
        labelPanelGbc.gridy = 0;
            
        panel.add(viewPointPanel, labelPanelGbc);
        labelPanelGbc.gridy++;
        panel.add(viewPointPanel.getViewPointButtonPanel(), labelPanelGbc);
        
        // Both weights are 1 with horizontal fill, so each child stretches to the full width and
        // extra height is shared out while each child keeps its preferred height.
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 1, 
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0);
        add(panel, gbc);
        
        // GridBagLayout copies the constraints when a component is added, so reusing gbc with a
        // higher gridy affects only the comments panel.
        gbc.gridy++;
        add(commentsPanel, gbc);
    }
}
