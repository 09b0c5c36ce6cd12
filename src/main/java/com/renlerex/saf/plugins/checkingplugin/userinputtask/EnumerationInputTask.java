/*
 * Asks the user to pick one string from a fixed list of options and stores it as a string property
 * through UserInputTask. The wizard opened by actionPerformed and the editor panel both set
 * selectedValue. commit then writes it to the model. checkIsComplete marks the task complete only
 * when the stored value is one of the options. Options are copied on set and on clone, so tasks
 * never share a list.
 */
package com.renlerex.saf.plugins.checkingplugin.userinputtask;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.ui.CommitablePanel;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.userinputtask.ui.EnumerationInputTaskEditorPanel;
import com.renlerex.saf.plugins.checkingplugin.userinputtask.ui.EnumerationInputTaskWizard;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.Icon;

public class EnumerationInputTask
       extends UserInputTask
{
    private static final long serialVersionUID = 2354505839586378627L;

    /**
     * The task owns this list. The setter copies entries into it, while the getter returns the
     * live list, so callers can change the options directly.
     */
    private ArrayList<String> propertyValueOptions = new ArrayList<String>( 3 );
    /**
     * The pending choice, which reaches the model only through commit. It is not copied by clone
     * and not part of equals.
     */
    private String selectedValue = null;

    public EnumerationInputTask()
    {
        super( StringProperty.class );
    }

    public void commit()
    {
        // A null selection is written as well, and the base class marks the model modified.
        setPropertyValue( this.selectedValue );
    }

    @Override
    public CommitablePanel getCustomPanel()
    {
        return new EnumerationInputTaskEditorPanel( this );
    }

    @Override
    public void plugInChanged( PluginStateChangedEvent changeEvent )
    {
        // NOP
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        EnumerationInputTaskWizard enumTaskDialog = new EnumerationInputTaskWizard( this );
        // The dialog is centered over the application frame before it is shown.
        Ui.centerInContainer( enumTaskDialog, Application.getApplication().getFrame() );
        enumTaskDialog.setVisible( true );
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
        return CheckingPlugin.getInstance().getString( "EnumerationInputTask.TYPE" );
    }

    @Override
    protected String getDefaultName()
    {
        return CheckingPlugin.getInstance().getString( "EnumerationInputTask.Name" );
    }

    @Override
    protected String getDefaultDescription()
    {
        return CheckingPlugin.getInstance().getString( "EnumerationInputTask.Description" );
    }

    @Override
    protected int getDefaultSortPriority()
    {
        return 500;
    }

    @Override
    public void checkIsComplete()
    {
        Object propertyValue = getPropertyValue();
        // With no stored value or an empty option list, the completion flag is left unchanged. For
        // example, with options [A, B] and a stored "C", the task is marked incomplete.
        if ( propertyValue != null && !this.propertyValueOptions.isEmpty() )
        {
            setComplete( this.propertyValueOptions.contains( propertyValue ) );
        }
    }

    @Override
    public PluginTask clone( Map<Entity, Entity> oldToNewRuleMap )
    {
        EnumerationInputTask copy = new EnumerationInputTask();
        // set copies the base fields, including the property name. The options are copied into a
        // new list so the two tasks can change them independently.
        copy.set( this );
        copy.propertyValueOptions = new ArrayList<String>( this.propertyValueOptions );
        return copy;
    }

    public ArrayList<String> getPropertyValueOptions()
    {
        return this.propertyValueOptions;
    }

    public void setPropertyValueOptions( ArrayList<String> propertyValueOptions )
    {
        // Entries are copied rather than the list reference kept, so later changes to the caller's
        // list do not affect this task.
        this.propertyValueOptions.clear();
        this.propertyValueOptions.addAll( propertyValueOptions );
    }

    public String getSelectedValue()
    {
        return this.selectedValue;
    }

    public void setSelectedValue( String selectedValue )
    {
        this.selectedValue = selectedValue;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        // The hash covers the base fields plus the options, matching equals; selectedValue is
        // excluded from both.
        result = prime * result
                + ( ( this.propertyValueOptions == null ) ? 0 : this.propertyValueOptions.hashCode() );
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
        EnumerationInputTask other = (EnumerationInputTask) obj;
        if ( this.propertyValueOptions == null )
        {
            if ( other.propertyValueOptions != null )
                return false;
        }
        else if ( !this.propertyValueOptions.equals( other.propertyValueOptions ) )
            return false;
        return true;
    }
}
