/*
 * Collects a numeric value as a double property through UserInputTask. Unlike its sibling tasks,
 * it keeps the value in its own field. getPropertyValue is overridden to return that field, and
 * the Double overload of setPropertyValue only updates it. commit is the one step that writes the
 * field to the model. propertyClass here is a separate setting, by default LengthFormat, from the
 * DoubleProperty class stored in the model.
 */
package com.renlerex.saf.plugins.checkingplugin.userinputtask;

import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.ui.CommitablePanel;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.userinputtask.ui.NumericInputTaskEditorPanel;
import com.renlerex.saf.plugins.checkingplugin.userinputtask.ui.NumericInputTaskWizard;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.Icon;

public class NumericInputTask
       extends UserInputTask
{
    private static final long serialVersionUID = -65828225207763585L;
    /**
     * The pending value, read back by getPropertyValue and checkIsComplete instead of the model.
     */
    private Double value = null;
    /**
     * This is independent of the base class's private property class, which stays DoubleProperty
     * for the stored model property.
     */
    private Class<?> propertyClass = LengthFormat.class;

    public NumericInputTask()
    {
        super( DoubleProperty.class );
    }

    public void commit()
    {
        // The super call is needed: without it, the Double argument would select this class's
        // setPropertyValue(Double) overload, which only sets the field and never writes the model.
        super.setPropertyValue( this.value );
    }

    @Override
    public CommitablePanel getCustomPanel()
    {
        return new NumericInputTaskEditorPanel( this );
    }

    @Override
    public void plugInChanged( PluginStateChangedEvent changeEvent )
    {
        // NOP
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        NumericInputTaskWizard numericTaskDialog = new NumericInputTaskWizard( this );
        Ui.centerInContainer( numericTaskDialog, Application.getApplication().getFrame() );
        numericTaskDialog.setVisible( true );
    }

    @Override
    public Icon getIcon()
    {
        return CheckingPlugin.getInstance().getCheckingView().getIcon();
    }

    @Override
    public boolean isEditable()
    {
        return true;
    }

    @Override
    public String getType()
    {
        return CheckingPlugin.getInstance().getString( "NumericInputTask.TYPE" );
    }

    @Override
    protected String getDefaultName()
    {
        return CheckingPlugin.getInstance().getString( "NumericInputTask.Name" );
    }

    @Override
    protected String getDefaultDescription()
    {
        return CheckingPlugin.getInstance().getString( "NumericInputTask.Description" );
    }

    @Override
    protected int getDefaultSortPriority()
    {
        return 500;
    }

    @Override
    public void checkIsComplete()
    {
        // Because getPropertyValue reads the local field, completeness reflects the uncommitted
        // value. This method only ever marks the task complete; a null value leaves the flag
        // unchanged.
        if ( getPropertyValue() != null )
        {
            setComplete( true );
        }
    }

    @Override
    public PluginTask clone( Map<Entity, Entity> oldToNewRuleMap )
    {
        NumericInputTask copy = new NumericInputTask();
        copy.set( this );
        // This resolves to the Double overload, so only the copy's field is set and the model is
        // not touched.
        copy.setPropertyValue( getPropertyValue() );
        copy.setPropertyClass( getPropertyClass() );
        return copy;
    }

    @Override
    public Double getPropertyValue()
    {
        return this.value;
    }

    /**
     * This overload takes precedence over the base method for Double arguments. It does not mark
     * the model modified.
     */
    public void setPropertyValue( Double value )
    {
        this.value = value;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        // Equal tasks must have equal values, and the hash covers the value to match.
        result = prime * result + ( ( this.value == null ) ? 0 : this.value.hashCode() );
        return result;
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( this == obj )
            return true;
        if ( !super.equals( obj ) )
            return false;
        if ( getClass() != obj.getClass() )
            return false;
        NumericInputTask other = (NumericInputTask) obj;
        if ( this.value == null )
        {
            if ( other.value != null )
                return false;
        }
        else if ( !this.value.equals( other.value ) )
            return false;
        return true;
    }

    public Class<?> getPropertyClass()
    {
        return this.propertyClass;
    }

    public void setPropertyClass( Class<?> propertyClass )
    {
        this.propertyClass = propertyClass;
    }
}
