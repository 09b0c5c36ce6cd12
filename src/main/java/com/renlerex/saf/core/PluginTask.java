package com.renlerex.saf.core;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.ui.CommitablePanel;
import com.renlerex.saf.core.ui.PluginTaskAction;
import com.renlerex.saf.core.ui.PluginTaskWindow;

import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Abstract class which both plug-ins and the application can implement to define new tasks which
 * can be executed. This can vary from e.g. a single rule of a rule check to an analysis of some
 * kind.
 */
@SuppressWarnings("rawtypes")
public abstract class PluginTask
    implements PlugInStateChangedListener, // TODO: this is a bit of a hack. Fix at some point.
    ActionListener, Serializable, Comparable<PluginTask>
{
    /**
     * Unique serialVersionUID
     */
    private static final long serialVersionUID = -2949687097003215332L;

    private boolean isComplete = false;

    /**
     * Possibly user-modified name of the task (see isEditable()).
     */
    private String name = null;

    /**
     * Possibly user-modified description of the task (see isEditable()).
     */
    private String description = null;

    /**
     * Sort priority for ordering the tasks, e.g. inside a task tree.
     */
    private int sortPriority = 0;

    /**
     * @return true if task is complete.
     */
    public final boolean isComplete()
    {
        return isComplete;
    }

    /**
     * Mutator to set task's completeness state.
     * 
     * @param isComplete completeness state.
     */
    public final void setComplete(boolean isComplete)
    {
        // Setting the same value again skips the window lookup and repaint.
        if (this.isComplete != isComplete)
        {
            this.isComplete = isComplete;

            // Repaint the task window after changing the completeness state, if it is showing:
            PluginTaskWindow window =
                Application.getApplication().getPerspective().getPluginTaskWindow();
            if (window != null && window.isShowing())
            {
                window.repaint();
            }
        }
    }

    /**
     * @return Priority in which PluginTask:s are displayed within their own group.
     */
    public int getSortPriority()
    {
        // Zero or negative means unset. So setSortPriority(0) restores the default priority.
        if (sortPriority <= 0)
        {
            return getDefaultSortPriority();
        }
        return sortPriority;
    }

    /**
     * Sets the sort priority in which PluginTask:s are displayed within their own group.
     * 
     * @param sortPriority Value of priority to set. Positive values range typically on [1, 2^31-1].
     */
    public void setSortPriority(int sortPriority)
    {
        this.sortPriority = sortPriority;
    }

    /**
     * @return An icon to be used as a representation.
     */
    public abstract Icon getIcon();

    /**
     * Returns a custom panel which will be shown in the place of the properties panel in the plugin
     * tasks window of the SAF. If this panel is null, the plugin task does not have a custom panel.
     * 
     * @return A custom panel for the plugin task, or null if it does not have one.
     */
    public CommitablePanel getCustomPanel()
    {
        return null;
    }

    /**
     * @return The class name of the task.
     */
    public abstract String getType();

    /**
     * @return The default name of the task, which is used unless isEditable() returns true and
     * user-defined name is set.
     */
    protected abstract String getDefaultName();

    /**
     * @return The default description of the task, which is used unless isEditable() returns true
     * and user-defined description is set.
     */
    protected abstract String getDefaultDescription();

    /**
     * @return Default priority in which PluginTask:s are displayed within their own group.
     * @see Application Application's PluginTask:s for default priorities
     */
    protected abstract int getDefaultSortPriority();

    /**
     * Method to perform all necessary (potentially lengthy) checks to ensure tasks's completeness
     * state. This method shall be implementend so that once called, it checks the task's
     * completeness immediately, possible decorators or task windows shall not need to do so after
     * calling this method.
     */
    public abstract void checkIsComplete();

    /**
     * Returns a clone of the task. The clone is deep, i.e. even Redox entity references are
     * cloned/replaced using the given mapping.
     * 
     * @param entityMap The mapping for replacing Redox entity references in the cloned task with the
     * given counterparts. Should not be null. An empty map may be provided in case there is
     * no rules loaded in the project (e.g. in case of newly created project).
     * @return The clone of task.
     */
    @SuppressWarnings("unchecked")
    public abstract PluginTask clone(Map<Entity, Entity> entityMap);

    /**
     * Copies raw fields rather than getters, so stored user values carry over even when isEditable
     * is false. A null or empty source description leaves this task's description unchanged.
     */
    protected void set(PluginTask other)
    {
        setName(other.name);
        setDescription(other.description);
        setSortPriority(other.sortPriority);
    }

    /**
     * With false, getName and getDescription ignore stored user values and return the defaults.
     */
    public boolean isEditable()
    {
        return false;
    }

    /**
     * @return User-defined name if available and isEditable return true; otherwise default name.
     */
    public final String getName()
    {
        if (name != null && isEditable())
        {
            return name;
        }
        return getDefaultName();
    }

    /**
     * Sets name of plugin task.
     * 
     * @param taskName new name provided by user through GUI.
     */
    public final void setName(String taskName)
    {
        this.name = taskName;
    }

    /**
     * @return User-defined description if available and isEditable return true; otherwise default
     * description.
     */
    public final String getDescription()
    {
        if (description != null && isEditable())
        {
            return description;
        }
        return getDefaultDescription();
    }

    /**
     * Sets new description for plugin task.
     * 
     * @param description new description provided by user through GUI.
     */
    public final void setDescription(String description)
    {
        // Null or empty input is ignored, so a description once set cannot be cleared back to the
        // default.
        if (description != null && !description.isEmpty())
        {
            this.description = description;
        }
    }

    /**
     * Create and return the action object associated with this plugin task
     * 
     * @return created action object
     */
    public Action createAction()
    {
        return new PluginTaskAction(this);
    }

    /**
     * Two plugin tasks are the same, if they are of same class, have same sort priority and
     * (localized) name
     */
    @Override
    public int compareTo(PluginTask other)
    {
        int result = 0;
        if (getClass() == other.getClass())
        {
            // Same class: ordered by effective priority, with ties broken by the localized name.
            result = getSortPriority() - other.getSortPriority();
            if (result == 0)
            {
                result = getName().compareTo(other.getName());
            }
        }
        else
        {
            // Different classes compare only by default priority. Tasks of two classes with equal
            // defaults compare as 0.
            result = getDefaultSortPriority() - other.getDefaultSortPriority();
        }
        return result;
    }

    /**
     * Returns the plugin task name
     * 
     * @return the plugin task name
     */
    @Override
    public String toString()
    {
        return getName();
    }
}
