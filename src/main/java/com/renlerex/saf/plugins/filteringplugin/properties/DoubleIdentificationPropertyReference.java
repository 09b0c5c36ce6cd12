/*
 * Double property reference whose values come from an identification type rather than through the
 * inherited lookup. Each value is rounded in the internal unit of the quantity type given to the
 * constructor. Equality and the display name follow the type.
 */
package com.renlerex.saf.plugins.filteringplugin.properties;

import com.renlerex.sae.redox.Entity;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingUtils;

/**
 * Property reference for double identification properties, returning their values rounded
 * in the internal unit.
 * All other functionality is inherited from {@link DoublePropertyReference}.
 * 
 */
public class DoubleIdentificationPropertyReference extends DoublePropertyReference
{
    private static final long serialVersionUID = -3315081469532729021L;

    private final IdentificationType type;

    public DoubleIdentificationPropertyReference(IdentificationType type, int quantityType)
    {
        // Null goes to the first superclass argument; getValue below reads only the type, not
        // anything passed up.
        super(null, quantityType);
        this.type = type;
    }

    public IdentificationType getType()
    {
        return type;
    }

    /**
     * Two such references are equal when their types are equal; any other object is compared by
     * the inherited equals.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof DoubleIdentificationPropertyReference)
        {
            return ((DoubleIdentificationPropertyReference)obj).type.equals(type);
        }
        return super.equals(obj);
    }

    @Override
    public Object getValue(Entity entity)
    {
        // The cast expects type.getValue to return a Double or null; any other type throws
        // ClassCastException.
        return UnitSettingUtils.getRoundedInternalValue((Double)type.getValue(entity), getQuantityType());
    }

    @Override
    public String toString()
    {
        // Shown in the table under the identification type's name.
        return type.getName();
    }

}
