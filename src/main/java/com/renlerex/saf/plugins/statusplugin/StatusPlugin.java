package com.renlerex.saf.plugins.statusplugin;

import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginStateChangedEvent;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BoundedRangeModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This PlugIn keeps track of the status of the currently running task and it's progress if
 * available. This PlugIn can be also used to keep track of the overall system status.
 * <p>
 * Informs listeners about changes in the status of the system. These events can be for example
 * progress of a running task.
 * 
 */
public class StatusPlugin
    extends DefaultPlugIn
    implements ChangeListener
{
    /**
     * Created lazily by getInstance; every caller of getInstance shares this one instance.
     */
    private static StatusPlugin INSTANCE;

    private String task;
    private int progress;
    private BoundedRangeModel model;

    /**
     * Get the instance of the {@link StatusPlugin}.
     * 
     * @return the instance of the {@link StatusPlugin}.
     */
    public static StatusPlugin getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new StatusPlugin();
        }

        return INSTANCE;
    }

    @Override
    public ResourceBundle initResources(Locale currentLocale)
    {
        return null;
    }

    @Override
    public void exit()
        throws PlugInExitException
    {
        // Nothing needs to be done.
    }

    @Override
    public void update(PluginStateChangedEvent event)
    {
        // Nothing needs to be done.
    }

    /**
     * Method to set task to be displayed in the status bar and a model to be observed for progress
     * of the task.
     * 
     * @param task name of the task that is running
     * @param model {@link BoundedRangeModel} that tracks the change in the progress of the task.
     */
    public void setStatus(String task, BoundedRangeModel model)
    {
        // The task is replaced before the model is checked. A null model still changes the task,
        // then throws NullPointerException at addChangeListener.
        this.task = task;
        // Only a different, previously registered model is detached. This stops its later changes
        // from overwriting the progress of the new task.
        if (this.model != null && this.model != model)
        {
            this.model.removeChangeListener(this);
        }
        this.model = model;
        model.addChangeListener(this);
    }

    /**
     * Method to set task to be displayed in the status bar and set the progress. This can be used
     * if the progress of the task is otherwise taken care of.
     * 
     * @param task name of the task that is running
     * @param progress progress of the task
     */
    public void setStatus(String task, int progress)
    {
        // An event fires only on a change. The task is compared by reference, so an equal but
        // distinct String still counts as a change.
        boolean changed = this.task != task || this.progress != progress;
        this.task = task;
        this.progress = progress;
        if (changed)
        {
            // The fields are stored before the event is fired. Listeners that call getTask or
            // getProgress during the event see the new values.
            firePlugInStateChangedEvent(new StatusPluginStateChangedEvent(this, task, progress));
        }
    }

    /**
     * Returns name of the task that is currently running.
     * 
     * @return name of the currently running task
     */
    public String getTask()
    {
        return task;
    }

    /**
     * Returns the progress of the task that is currently running.
     * 
     * @return progress of the currently running task.
     */
    public float getProgress()
    {
        // The int is widened to float, so the result never has a fractional part.
        return progress;
    }

    @Override
    public void stateChanged(ChangeEvent e)
    {
        if (e.getSource() instanceof BoundedRangeModel)
        {
            BoundedRangeModel model = (BoundedRangeModel)e.getSource();
            // Maps the model to a percentage with integer division. For example, min 10, max 60
            // and value 35 give 100 * 25 / 50 = 50. The task is kept and only the progress
            // changes.
            int value = model.getValue() - model.getMinimum();
            int range = model.getMaximum() - model.getMinimum();
            if (range != 0)
            {
                setStatus(task, 100 * value / range);
            }
        }
    }

}
