package com.renlerex.sae.renlerex.construction.res;

import java.util.ResourceBundle;

/**
 * Provides access to construction model resource bundle for resolving localized strings.
 */
public class ConstructionRes
{
    /**
     * Loaded once when the class initializes. A missing bundle makes the class unusable.
     */
    private static final ResourceBundle CONSTRUCTION_BUNDLE = ResourceBundle.
            getBundle("com.renlerex.sae.renlerex.construction.res.construction");

    /**
     * Returns the resource bundle for resolving localized strings.
     *
     * @return the resource bundle containing localized strings
     */
    public static ResourceBundle getBundle()
    {
        return CONSTRUCTION_BUNDLE;
    }

    /**
     * Returns the localized string for given key.
     *
     * @param key the key for desired string
     * @return the localized string
     */
    public static String getString(String key)
    {
        // An unknown key throws MissingResourceException and does not return null.
        return CONSTRUCTION_BUNDLE.getString(key);
    }
}
