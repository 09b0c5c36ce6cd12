/*
 * Base for tasks that store one named property value in the current model. The value lives in a
 * property set named "UserInput", attached as an extension property to the model's UserInput
 * entity. getUserInput finds that entity or creates it. setPropertyValue creates the set if
 * needed, writes the value and marks the model modified. getPropertyValue returns null when the
 * model, the set or the property is missing. Task identity depends only on the property class and
 * the property name.
 */
package com.renlerex.saf.plugins.checkingplugin.userinputtask;

import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.renlerex.UserInput;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

public abstract class UserInputTask
       extends PluginTask
{
    private static final long serialVersionUID = 7721699948026396361L;

    /**
     * The key under which the value is stored in the property set. An empty name is the default
     * until setPropertyName is called.
     */
    private String propertyName = "";
    /**
     * Fixed by each subclass constructor; it is the class of the property created in the model.
     */
    private final Class<? extends Property<?>> propertyClass;
    private static final String PSET_NAME = "UserInput";

    public UserInputTask( Class<? extends Property<?>> clazz )
    {
        this.propertyClass = clazz;
    }

    protected void setPropertyValue( Object value )
    {
        // Requires a current model; without one, getUserInput returns null.
        UserInput userInput = getUserInput();
        PropertySet userInputPropertySet =
                (PropertySet) userInput.getExtensionProperty( PSET_NAME );
        if ( userInputPropertySet == null )
        {
            userInputPropertySet = new PropertySet( userInput );
            // The set is created lazily on the first write, so reads before any write return null.
            userInput.addExtensionProperty( PSET_NAME, userInputPropertySet );
        }
        userInputPropertySet.setValue( getPropertyName(), this.propertyClass, value, true );
        ProductModelHandlingPlugin.getInstance().setModelModified( true );
    }

    public Object getPropertyValue()
    {
        UserInput userInput = getUserInput();
        if ( userInput != null )
        {
            PropertySet userInputPropertySet =
                    (PropertySet) userInput.getExtensionProperty( PSET_NAME );
            if ( userInputPropertySet != null &&
                 userInputPropertySet.getProperty( this.propertyName ) != null )
            {
                // Only the property's value is returned, not the property object.
                return userInputPropertySet.getProperty( this.propertyName ).getValue();
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    private UserInput getUserInput()
    {
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        // Takes the model's existing UserInput if there is one. Otherwise it creates and adds a
        // new one and flags the model as modified, which means even a read through
        // getPropertyValue can change the model.
        UserInput userInput = model != null ? model.find( UserInput.class ) : null;
        if ( userInput == null && model != null )
        {
            userInput = new UserInput();
            model.add( userInput );
            ProductModelHandlingPlugin.getInstance().setModelModified( true );
        }
        return userInput;
    }

    @Override
    protected void set( PluginTask other )
    {
        super.set( other );
        // The cast requires other to be a UserInputTask. The property class is not copied, since
        // it is final and fixed by the constructor.
        setPropertyName( ( (UserInputTask) other ).getPropertyName() );
    }

    public final String getPropertyName()
    {
        return this.propertyName;
    }

    public final void setPropertyName( String pname )
    {
        this.propertyName = pname;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // The hash uses the same two fields as equals: property class and property name.
        result = prime * result
                + ( ( this.propertyClass == null ) ? 0 : this.propertyClass.hashCode() );
        result = prime * result + ( ( this.propertyName == null ) ? 0 : this.propertyName.hashCode() );
        return result;
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( this == obj )
            return true;
        if ( obj == null )
            return false;
        if ( getClass() != obj.getClass() )
            return false;
        UserInputTask other = (UserInputTask) obj;
        if ( this.propertyClass == null )
        {
            if ( other.propertyClass != null )
                return false;
        }
        else if ( !this.propertyClass.equals( other.propertyClass ) )
            return false;
        if ( this.propertyName == null )
        {
            if ( other.propertyName != null )
                return false;
        }
        else if ( !this.propertyName.equals( other.propertyName ) )
            return false;
        return true;
    }
}
