/*
 * Defines the status bar for this perspective: indicators appear in registration order, with an
 * updates-available panel placed after Task and kept hidden until a caller shows it through
 * getUpdatesAvailablePanel.
 */
package com.renlerex.modelchecker.core;

import com.renlerex.saf.core.PerspectiveStatus;

import javax.swing.JPanel;

public class SmcPerspectiveStatus extends PerspectiveStatus
{
    private JPanel updatesAvailablePanel = new JPanel();

    protected SmcPerspectiveStatus()
    {
        super(true);
        addIndicator("Task");
        addComponent("UpdatesAvailable", updatesAvailablePanel);
        addIndicator("Selected");
        addIndicator("SlideTrackingId");
        addIndicator("SlideStatus");
        addIndicator("Slide");
        addIndicator("Coordinates");
        addIndicator("Location");
        updatesAvailablePanel.setVisible(false);
    }

    public JPanel getUpdatesAvailablePanel()
    {
        return updatesAvailablePanel;
    }
}
