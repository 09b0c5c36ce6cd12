/*
 * Shows a plugin task window with a localized title and hides itself as soon as its task panel
 * reports that a task was activated, by listening for that panel's TASK_ACTIVATED property change.
 */
package com.renlerex.saf.core.ui;

import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PluginTask;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import javax.swing.Action;

/**
 * The dialog window for running plugin tasks.
 */
public class PluginTaskDialog extends PluginTaskWindow implements PropertyChangeListener
{
    private static final long serialVersionUID = 1L;

    public PluginTaskDialog(Window parent, String description, Collection<PluginTask> tasks,
        Action... actions)
    {
        super(parent, Application.getResources().getString("PluginTaskDialog.TITLE"), tasks,
            description, actions);

        // Hide the dialog once a task has been activated
        getPluginTaskPanel().addPropertyChangeListener("TASK_ACTIVATED",
            this);
        // Width is fixed at 500 pixels, while the height follows the preferred layout height.
        setSize(500, getPreferredSize().height);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Only the TASK_ACTIVATED change hides the dialog, and it is hidden, not disposed.
        if ("TASK_ACTIVATED".equals(evt.getPropertyName()))
        {
            this.setVisible(false);
        }
    }
}
