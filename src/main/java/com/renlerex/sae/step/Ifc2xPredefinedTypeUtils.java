package com.renlerex.sae.step;

import com.renlerex.ifc.ifc.ENUMERATION;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.step.ifc2x.IFCTYPEOBJECT;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Copies the predefined type of IFC2x type objects.
 */
final class Ifc2xPredefinedTypeUtils
{
    private Ifc2xPredefinedTypeUtils()
    {
    }

    /**
     * Sets the PredefinedType of the type object, e.g. "SOLIDWALL", to the type; type objects
     * without one leave it unset.
     */
    static void importPredefinedType(IFCTYPEOBJECT ifcType, SType type)
    {
        try
        {
            Method getter = ifcType.getClass().getMethod("getPredefinedType");
            Object predefinedType = getter.invoke(ifcType);
            if (predefinedType instanceof ENUMERATION)
            {
                type.predefinedType.setValue(((ENUMERATION) predefinedType).getKey(), true);
            }
        }
        catch (NoSuchMethodException e)
        {
            // this kind of type object has no predefined type
        }
        catch (IllegalAccessException | InvocationTargetException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
