package com.renlerex.saf.plugins.componentviewerplugin;

import com.renlerex.sae.redox.Property;

/**
 * A structure containing a {@link Property}, its value, and the value of the property in the 
 * property in the Type that the component is connected to. 
 * 
 */
public class PropertyValueAndInheritance
{

    /**
     * Enumeration on Property inheritance states:
     * <ul>
     * <li>Type, i.e. the property is defined identically in both the component's (Product) PSET 
     * and the Type's PSET.  
     * <li>Overridden, i.e. the property is defined differently in the component's (Product) PSET 
     * and the Type's PSET.  
     * <li>Instance, i.e. the property is not defined at the Type's PSET. 
     * </ul>
     */
    public static enum InheritanceState { Type, Instance, Overridden };
    private final Property<?> property;
    private final InheritanceState state;
    /**
     * Null when the type's property set has no property with this name, or when there is no type
     * property set at all.
     */
    private Property<?> typeProperty;
    
    /**
     * No argument is checked for null.
     */
    public PropertyValueAndInheritance(Property<?> property, Property<?> typeProperty,
        InheritanceState state)
    {
        this.property = property;
        this.typeProperty = typeProperty;
        this.state = state;
    }
    
    /**
     * @return the product level property
     */
    public Property<?> getProperty()
    {
        return this.property;
    }
    
    public InheritanceState getState()
    {
        return this.state;
    }
    
    /**
     * @return the type level property
     */
    public Property<?> getTypeProperty()
    {
        return this.typeProperty;
    }
    
    @Override
    public String toString()
    {
        // Empty string when the property or its value is null.
        return this.property != null && this.property.getValue() != null ?
            this.property.getValue().toString() : "";
    }

}
