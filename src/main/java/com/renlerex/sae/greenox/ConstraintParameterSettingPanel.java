package com.renlerex.sae.greenox;

import com.renlerex.sae.ui.ParameterChangedEvent;
import com.renlerex.sae.ui.ParameterChangedListener;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Class for panels used in setting a parameter. The panel contains at least two components: the component
 * for displaying/editing the name of the parameter, and the component for displaying/editing the value
 * of the parameter.
 * Derived classes can contain other components too.
 *
 */
public abstract class ConstraintParameterSettingPanel<T extends ConstraintParameter>
{
    
    /**
     * Component for displaying/editing the name of the parameter. It is <code>null</code> before created.
     */
    private Component nameComponent = null;
    
    /**
     * Flag telling whether the panel should show the name component (typically a label showing the parameter 
     * name). Default value is <code>true</code>.
     */
    private boolean showNameComponent = true;
    
    /**
     * Component for displaying/editing the value of the parameter. It is <code>null</code> before created.
     */
    private Component valueComponent;
    
    /**
     * Flag telling whether the value component is outdated. For example, this flag is set whenever the parameter
     * value is changed.
     */
    private boolean valueIsOutdated;
    
    /** Currently saved parameter which is used in case cancel is selected after modifying the parameter.  */
    private Object originalValue;
    
    /** The parameter which this panel is created for */
    protected T parameter;
    
    /** Listeners registered for listening to parameter changes. */
    private transient Vector<ParameterChangedListener> constraintParameterChangedListeners;

    
    /**
     * Constructor.
     *
     * @param parameter the parameter the panel is corresponding to.
     */
    public ConstraintParameterSettingPanel( T parameter )
    {
        // The clone is taken once, at construction, so cancel restores the value as it was when
        // the panel was made. The parameter must not be null.
        setOriginalValue( parameter.cloneValue() );
        this.parameter = parameter;
    }
    
    
    /**
     * Creates a component for displaying/editing the name of the parameter.
     * The default is to create a label showing the parameter name and description.
     *
     */
    protected Component createNameComponent()
    {
        // The tooltip is set only for a non-empty description.
        JLabel label = new JLabel( getParameter().getName() );
        String description = parameter.getDescription();
        
        if ( description != null && description.length() != 0 )
        {
            label.setToolTipText( description );
        }
        
        return label;
    }
    
    
    
    
    /**
     * Creates a component for displaying/editing the value of the parameter.
     * This method is invoked when {@link #getValueComponent()} is called for the first time, so it is never called again.
     *
     */
    protected abstract Component createValueComponent();
    
    
    /**
     * Updates the value component using the given value.
     * This method is invoked when {@link #getValueComponent()} is called, if the
     * current value is outdated.
     *
     * @param value the value to set to the value component.
     */
    protected abstract void updateValue( Object value );
    
    /**
     * Set the flag telling whether the value component is outdated to the given value.
     *
     * @param isOutDated the value to set to the flag.
     */
    final void setValueIsOutdated( boolean isOutDated )
    {
        // Package-private. ConstraintParameter.setValue sets it when the value changes.
        valueIsOutdated = isOutDated;
    }
    
    
    /**
     * Gets the component for displaying/editing the name of the parameter.
     * The default is to create a label showing the parameter name and description.
     * The component is created by overriding {@link #createNameComponent()}.
     *
     */
    public Component getNameComponent()
    {
        // Created on first request and then reused.
        if ( nameComponent == null )
        {
            nameComponent = createNameComponent();
        }
        
        return nameComponent;
    }
    
    
    /**
     * Gets the component for displaying/editing the value of the parameter.
     *
     * @return the component for displaying/editing the value of the parameter.
     */
    public Component getValueComponent()
    {
        // Creating the component does not clear the outdated flag, so the next call runs
        // updateValue with the current parameter value.
        if ( valueComponent == null )
        {
            valueComponent = createValueComponent();
        }
        else if ( valueIsOutdated )
        {
            updateValue( parameter.getValue() );
            valueIsOutdated = false;
        }
        
        return valueComponent;
    }
    
    
    /**
     * Defines to which {@link GridBagConstraints} constant the layout
     * fill policy is set.
     *
     * @return the {@link GridBagConstraints} constant for the layout fill policy.
     */
    public int getLayoutFillPolicy()
    {
        // Subclasses override this to change how the value component fills its layout cell.
        return GridBagConstraints.HORIZONTAL;
    }
    
    /**
     * Cancels the changes made to a component related to the parameter
     */
    public void cancel()
    {
        // Nothing is restored if no original value was recorded.
        if ( getOriginalValue() != null )
        {
            if ( parameter instanceof EnumerationParameter )
            {
                EnumerationParameter enumParam = ( EnumerationParameter ) parameter;
                // The renderer is read before the value is restored and set back afterwards, so it
                // survives the restore.
                Object renderer = enumParam.getRenderer();
                parameter.setValue( getOriginalValue() );
                
                if ( renderer != null )
                {
                    ( ( EnumerationParameter ) parameter ).setRenderer( renderer );
                }
            }
            else
            {
                parameter.setValue( getOriginalValue() );
            }
        
            // setValue marked the component outdated, so this call refreshes it before the UI is
            // updated.
            Component valueComponent = getValueComponent();
            
            if ( valueComponent instanceof JComponent )
            {
                JComponent jcomp = ( JComponent ) valueComponent;
                
                jcomp.updateUI();
            }
        }
    }
    
    
    /**
     * Gets the {@link ConstraintParameter} related to this setting panel.
     *
     * @return the {@link ConstraintParameter} related to this setting panel.
     */
    public T getParameter()
    {
        return parameter;
    }
    
    
    /**
     * Notifies parameter change to the constraint parameter change listeners.
     * This method should be called after committing the change done to the parameter.
     *
     */
    public void notifyParameterChange()
    {
        fireParameterChanged( new ParameterChangedEvent( this, getParameter() ) );
    }
    
    
    /**
     * Removes the given parameter change listener from the listener list.
     *
     * @param l the parameter change listener to be removed.
     */
    public synchronized void removeConstraintParameterChangedListener( ParameterChangedListener l )
    {
        // Copy-on-write: a modified clone replaces the vector, so a dispatch already iterating the
        // old vector is not affected.
        if ( constraintParameterChangedListeners != null && 
             constraintParameterChangedListeners.contains( l ) )
        {
            Vector<ParameterChangedListener> v = ( Vector<ParameterChangedListener> )
                constraintParameterChangedListeners.clone();
            
            v.removeElement( l );
            constraintParameterChangedListeners = v;
        }
    }
    
    
    /**
     * Adds a listener to listen to parameter changes done for this parameter.
     *
     * @param l the parameter change listener which the events are sent to.
     */
    public synchronized void addConstraintParameterChangedListener( ParameterChangedListener l )
    {
        // Same copy-on-write scheme. Adding a listener that is already present leaves the vector
        // unchanged.
        Vector<ParameterChangedListener> v = ( constraintParameterChangedListeners == null ) 
            ? new Vector<ParameterChangedListener>( 2 ) 
            : ( Vector<ParameterChangedListener> ) constraintParameterChangedListeners.clone(); 
    
        if ( !v.contains( l ) )
        {
            v.addElement( l );
            constraintParameterChangedListeners = v;
        }
    }
    
    
    /**
     * Sends a {@link ParameterChangedEvent} to all the {@link ParameterChangedListener}s registered
     * to listen to the panels parameter changes.
     *
     * @param e the parameter changed event which is send.
     */
    protected void fireParameterChanged( ParameterChangedEvent e )
    {
        if ( constraintParameterChangedListeners != null )
        {
            // The reference is read once. Listeners added or removed during dispatch go into a new
            // vector and do not change this loop.
            Vector< ? extends ParameterChangedListener> listeners = 
                constraintParameterChangedListeners; 

            int count = listeners.size();
            
            for ( int i = 0; i < count; i++ )
            {
                listeners.elementAt( i ).parameterChanged( e );
            }
        }
    }
    
    
    /**
     * Enables/disables the panels components.
     *
     * @param enabled <code>true</code> if the components are enabled, <code>false</code> otherwise.
     */
    public void setEnabled( boolean enabled )
    {
        // This creates the name and value components if they do not exist yet.
        getNameComponent().setEnabled( enabled );
        getValueComponent().setEnabled( enabled );
    }
    
    
    /**
     * Indicates whether the panels components are enabled or not.
     *
     * @return <code>true</code> if the components are enabled, <code>false</code> otherwise.
     */
    public boolean isEnabled()
    {
        // Only the name component's state is reported. setEnabled keeps both components in step.
        return getNameComponent().isEnabled();
    }


    /**
     * @return the showNameComponent
     */
    public boolean isShowNameComponent()
    {
        return showNameComponent;
    }


    /**
     * @param showNameComponent the showNameComponent to set
     */
    public void setShowNameComponent( boolean showNameComponent )
    {
        this.showNameComponent = showNameComponent;
    }
    
    /**
     * sets the original value of the parameter.
     * @param originalValue The original value
     */
    public void setOriginalValue( Object originalValue )
    {
        this.originalValue = originalValue;
    }
    
    /**
     * @return the original value of the parameter.
     */
    public Object getOriginalValue()
    {
        return originalValue;
    }
}
