/*
 * Base for entity filters that compare a named property against a stored value, leaving the
 * comparison itself to subclasses. It finds the property's reflective field by name among the item
 * fields of the entity class and builds a prototype property of that field's type. Both are cached
 * lazily and dropped whenever the property name or entity class changes.
 */
package com.renlerex.sae.redox;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public abstract class PropertyComparisonFilter extends WithClassFilter<Entity> implements EntityFilterInterface 
{
	static final long serialVersionUID = 8654927134146733276L;
    
    private String propertyName;
    protected Object value;
    protected boolean calculateValue = false;
    
    private transient Field propertyField = null;
    private Property property = null;  
    
    public PropertyComparisonFilter()
    {
        super(Entity.class);
        propertyName ="index";
        // With no arguments the filter targets a property named index with value 1 and
        // calculateValue on.
        value =new Integer(1);
        calculateValue = true;
    }
    
    public PropertyComparisonFilter(String p_propertyName, Object p_value, boolean p_calculateValue)
    {
        super(Entity.class);
        this.propertyName =p_propertyName;
        this.value = p_value;  
        this.calculateValue = p_calculateValue;
    }
    
    protected Field getPropertyField()
    {
        // Only a successful lookup is cached; when no field matches, the search repeats on every
        // call and returns null.
        if (propertyField == null)
        {
            Field[] propertyFields = Entity.getItemFields(getEntityClass(),
                    true);
            for (int i = 0; i < propertyFields.length; i++)
            {
                if (propertyFields[i].getName().equals(propertyName))
                {
                    propertyField = propertyFields[i];
                    break;
                }
            }
        }
        return propertyField;
    }
    
    @SuppressWarnings("unchecked")
	private Property getPropertyObject()
	{
		// Builds the prototype through the field type's public constructor taking an Entity,
		// passing a null parent; any reflection failure is printed and leaves null, so the next
		// call tries again.
		if (property != null)
			return property;
		else if (getPropertyField() != null)
		{
			try
			{
				Constructor constructor = propertyField.getType()
						.getConstructor(new Class[] { Entity.class });
				Object[] args =
				{
					null
				};
				property = (Property)constructor.newInstance(args);
			} catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			} catch (InvocationTargetException e)
			{
				e.printStackTrace();
			} catch (IllegalAccessException e)
			{
				e.printStackTrace();
			} catch (InstantiationException e)
			{
				e.printStackTrace();
			}
		}
		return property;
	}


    public void setProperty(String p_propertyName) 
    {
        // Caches are reset only when the name actually differs.
        if (!this.propertyName.equals(p_propertyName))
        {
            this.propertyName = p_propertyName;
            propertyField = null;
            property = null;
        }
    }
    
    public String getProperty() 
    {
        return propertyName;
    }
    
    public void setValue(Object p_value)
    {
        this.value = p_value;
    }
    
    public String getValue() 
    {
        // Assumes a non-null value; a null value throws NullPointerException.
        return value.toString();
    }
   
    @Override
    public void setEntityClass(Class clazz) 
    {
        // The field lookup depends on the entity class, so both caches are dropped.
        super.setEntityClass(clazz);
        propertyField = null;
        property = null;
        
    }
}
