package com.renlerex.saf.plugins.statusplugin;

import com.renlerex.saf.core.PluginStateChangedEvent;

/**
 * The {@link StatusPlugin} specific event which inherits the {@link PluginStateChangedEvent} and
 * provides additional functionality, such as returning the name of the task that is currently
 * running and it's progress.
 * 
 */
public class StatusPluginStateChangedEvent
    extends PluginStateChangedEvent
{
    private static final long serialVersionUID = 7692606834519127308L;

    /**
     * Fixed when the event is built, so later setStatus calls do not alter an event that was
     * already delivered.
     */
    private final String task;
    private final int progress;

    /**
     * StatusPluginStateChangedEvent is constructed with the current {@link StatusPlugin} instance
     * as sourcePlugin parameter.
     * 
     * @param statusPlugin current StatusPlugin instance
     * @param task task that is currently running
     * @param progress progress of the currently running task
     */
    public StatusPluginStateChangedEvent(StatusPlugin statusPlugin, String task, int progress)
    {
        // The status plugin fills both parameters of the base event.
        super(statusPlugin, statusPlugin);
        this.task = task;
        this.progress = progress;
    }

    /**
     * Returns the name of the task that is currently running.
     * 
     * @return name of the currently running task.
     */
    public String getTask()
    {
        return task;
    }

    /**
     * Returns the progress of the task that is currently running.
     * 
     * @return progress of the current task.
     */
    public int getProgress()
    {
        return progress;
    }

}
