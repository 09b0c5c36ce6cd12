package com.renlerex.sae.step.ifc4import;

import com.renlerex.ifc.ifc.ENUMERATION;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.step.ifc4.IFCTYPEOBJECT;

import java.lang.reflect.Field;

/**
 * Copies the predefined type of IFC4 type objects.
 */
final class Ifc4PredefinedTypeUtils
{
    private Ifc4PredefinedTypeUtils()
    {
    }

    /**
     * Sets the PredefinedType attribute of the type object, e.g. "SOLIDWALL", to the type; type
     * objects without one leave it unset.
     */
    static void importPredefinedType(IFCTYPEOBJECT ifcType, SType type)
    {
        for (Class<?> c = ifcType.getClass(); c != IFCTYPEOBJECT.class; c = c.getSuperclass())
        {
            try
            {
                Field field = c.getDeclaredField("PredefinedType");
                field.setAccessible(true);
                Object predefinedType = field.get(ifcType);
                if (predefinedType instanceof ENUMERATION)
                {
                    type.predefinedType.setValue(((ENUMERATION) predefinedType).getKey(), true);
                }
                return;
            }
            catch (NoSuchFieldException e)
            {
                // declared higher up, if at all
            }
            catch (IllegalAccessException e)
            {
                throw new IllegalStateException(e);
            }
        }
    }
}
