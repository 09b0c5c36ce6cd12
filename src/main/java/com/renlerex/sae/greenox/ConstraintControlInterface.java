package com.renlerex.sae.greenox;

import com.renlerex.sae.redox.Entity;
import com.renlerex.saf.core.PluginTask;

import java.util.Collection;

/**
 * This interface specifies the methods which are used to control the
 * constraint.
 *
 */
public interface ConstraintControlInterface
    extends ConstraintResultInterface
{
    /**
     * The constraint is actively enabled
     */
    public static final int ENABLED = 1;
    
    /**
     * The constraint is actively disabled
     */
    public static final int DISABLED = 0;
    
    /**
     * The constraint is partially enabled
     */
    public static final int PARTIALLY_ENABLED = -1;
    
    /**
     * Run the check for this constraint for specified entities
     *
     * @param entities Entities for which the check will be run
     * @return Results of the constraint check
     */
    public ConstraintResultsEnumeration runCheck( Collection<Entity> entities );
    
    /**
     * True if this constraint has been checked, false otherwise.
     *
     * @return has this constraint been checked
     */
    public boolean isChecked();
    
    /**
     * Set this constraint as not yet checked
     */
    public void resetChecked();
    
    /**
     * Progress of the checking.
     *
     * @return the progress of the checking
     */
    public double getProgress();
    
    /**
     * Sets the enable state of the constraint.
     *
     * @param state the new state of the constraint.
     */
    public void setEnabledState( int state );
    
    /**
     * Returns the state of the constraint.
     *
     * @see #ENABLED
     * @see #DISABLED
     * @see #PARTIALLY_ENABLED
     * @return the state of the constraint.
     */
    public int getEnabledState();
    
    /**
     * Stores all plugin task which are to be done where this constraint is used
     * @param taskList the list where to store the tasks.
     */
    public void getDefaultPluginTasks( Collection<PluginTask> taskList );
}
