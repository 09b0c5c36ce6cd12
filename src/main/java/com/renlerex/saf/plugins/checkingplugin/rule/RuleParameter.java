package com.renlerex.saf.plugins.checkingplugin.rule;

/**
 * A rule parameter together with the keys used to look up its texts.
 */
public interface RuleParameter
{
    /**
     * Key for the name of the parameter.
     */
    public static final String NAME_KEY = "NAME";


    /**
     * Key for the description of the parameter.
     */
    public static final String DESCRIPTION_KEY = "DESCRIPTION";


    /**
     * Key for the default value of the parameter.
     */
    public static final String DEFAULT_VALUE_KEY = "DEFAULT_VALUE";


    /**
     * Returns the default value of the parameter.
     * @return The default value.
     */
    public Object getDefaultValue();


    /**
     * Looks up a text of this parameter by key, such as NAME_KEY, DESCRIPTION_KEY or
     * DEFAULT_VALUE_KEY.
     */
    public String getString(String key);


    /**
     * Identifier matching the nameID given when the parameter was created.
     */
    public String getNameID();
}
