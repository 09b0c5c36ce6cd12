package com.renlerex.sae.step.res;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the IFC import.
 */
public class Ifc2xInterfaceMessages
{
    private static final ResourceBundle RESOURCE_BUNDLE =
            ResourceBundle.getBundle("com.renlerex.sae.step.res.Ifc2xInterfaceMessages");

    private Ifc2xInterfaceMessages()
    {
    }

    /**
     * @return the text of the key, or !key! if the bundle has none
     */
    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            return '!' + key + '!';
        }
    }
}
