/*
 * For one property set of an entity, pairs each property with the same-named property in a
 * property set of the entity's related type. It labels the pair as Type when the values match,
 * Overridden when they differ, and Instance when the type has no such property or no matching set.
 */
package com.renlerex.saf.plugins.componentviewerplugin;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sai.pmi.IProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

public class PropertyValueAndInheritanceUtils
{

    private PropertySet propertySet;
    private Entity component;

    
    public PropertyValueAndInheritanceUtils(Entity component, PropertySet propertySet)
    {        
        this.component = component;
        this.propertySet = propertySet;
    }
      
    
    public List<PropertyValueAndInheritance> getPropertiesAndInheritances()      
    {
        ArrayList<PropertyValueAndInheritance> list = 
            new ArrayList<PropertyValueAndInheritance>();
        // The related types come as a sorted set, so when several exist, only the first is used.
        SortedSet<SType> related = component.getRelated(
            SType.DEFINES_BY_TYPE_RELATION, false, SType.class);
        
        SType type = related.isEmpty() ? null : related.first();
        
        PropertySet typePset = null;
        
        if(type != null)
        {
            // Looks up the type's extension property named like this property set. Any result that
            // is not a PropertySet is treated as no type set.
            IProperty property = type.getExtensionProperty(propertySet.getName());
            
            // At this point we don't want to take into account  
            // the original property of the PropertySet, 
            // but extension properties which define the same property set name
            if (property instanceof PropertySet)
            {
                typePset = (PropertySet) property;
            }
         
        }
        
        if (typePset != null)
        {
            
            Iterator<Property<?>> properties = propertySet.getProperties();
            
            while (properties.hasNext())
            {
                Property<?> property = properties.next();
                Property<?> typeProperty = typePset.getProperty(property.getName());
                
                
                PropertyValueAndInheritance.InheritanceState state;
                
                if (typeProperty == null)
                {
                    state = PropertyValueAndInheritance.InheritanceState.Instance;
                }
                
                else 
                {
                    Object typeValue = typeProperty.getValue();
                    Object propertyValue = property.getValue();
                    
                    // Values count as equal when both are null or when equals holds in either
                    // direction. For example, type 3.0 and instance 3.0 give Type, type 3.0 and
                    // instance 4.0 give Overridden, and a null on only one side gives Overridden.
                    if (typeValue == null && propertyValue == null || 
                        typeValue != null && typeValue.equals(propertyValue) ||
                        propertyValue != null && propertyValue.equals(typeValue))
                    {
                        state = PropertyValueAndInheritance.InheritanceState.Type;
                    }
                    else 
                    {
                        state = PropertyValueAndInheritance.InheritanceState.Overridden;
                    }
                }
                
                PropertyValueAndInheritance pValue = new PropertyValueAndInheritance(
                    property, typeProperty, state);
                list.add(pValue);
            }
        }
    
        else
        {
            // Without a type set, every property is Instance and has a null type property.
            Iterator<Property<?>> properties = propertySet.getProperties();
            while (properties.hasNext())
            {
                Property<?> property = properties.next();
                
                PropertyValueAndInheritance pValue = new PropertyValueAndInheritance(
                    property, null, PropertyValueAndInheritance.InheritanceState.Instance);
                list.add(pValue);
            }
        }
    
        // Order follows the property set's own iteration order; a set without properties yields an
        // empty list.
        return list;
    }
}
