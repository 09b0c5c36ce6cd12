package com.renlerex.sae.cad;

import java.util.ResourceBundle;

/**
 * Texts of the CAD link, from the bundle com.renlerex.sae.cad.Cad3DResources.
 */
public final class Cad3DResources
{
    private static final String BUNDLE_NAME = Cad3DResources.class.getName();

    private Cad3DResources()
    {
    }

    public static String getString(String key)
    {
        return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
    }
}
