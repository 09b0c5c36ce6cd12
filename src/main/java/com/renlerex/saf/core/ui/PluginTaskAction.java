package com.renlerex.saf.core.ui;

import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.PluginTask;

import java.awt.event.ActionEvent;

/**
 * Action that runs a plugin task when performed.
 */
public class PluginTaskAction extends AbstractSafAction
{
    private static final long serialVersionUID = 1L;

    private final PluginTask task;

    /**
     * Creates an action for the given task, enabled only while the task is not complete.
     */
    public PluginTaskAction(PluginTask task)
    {
        // The action shows the task's own name, description and icon.
        super(task.getName(), task.getDescription(), task.getIcon(), 1);
        this.task = task;
        // Enabled state is read only once, here. A task that completes later leaves the action
        // enabled.
        setEnabled(!task.isComplete());
    }

    /**
     * Passes the action event on to the plugin task.
     */
    @Override
    public void performAction(ActionEvent e)
    {
        task.actionPerformed(e);
    }
}
