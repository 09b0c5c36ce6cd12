/*
 * Holds a component class, a property name and a property value as a fixed key, with a counter
 * that getLocalizedClass and the getters leave alone. getLocalizedClass turns the class into a
 * display name through SEntity.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SEntity;

/**
 * Counts the components of one class that have one value of one property.
 */
class TypeClassCollector
{
    private final Class<? extends Entity> componentClass;
    private final String property;
    private final String type;
    /**
     * Starts at zero and changes only through addOne, so it equals the number of addOne calls so
     * far.
     */
    private int count = 0;

    TypeClassCollector(Class<? extends Entity> componentClass, String property, String type)
    {
        this.componentClass = componentClass;
        this.property = property;
        this.type = type;
    }

    void addOne()
    {
        count++;
    }

    int getCount()
    {
        return count;
    }

    Class<? extends Entity> getComponentClass()
    {
        return componentClass;
    }

    String getLocalizedClass()
    {
        return SEntity.getLocalizedClassName(componentClass);
    }

    String getProperty()
    {
        return property;
    }

    String getType()
    {
        return type;
    }
}
