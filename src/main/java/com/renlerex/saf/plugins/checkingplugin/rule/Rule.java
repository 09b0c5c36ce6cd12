package com.renlerex.saf.plugins.checkingplugin.rule;

import java.util.ResourceBundle;

import javax.swing.Icon;

/**
 * The *_KEY constants are string keys. getString and getIcon each look up a value by key, and
 * getResourceBundle exposes the rule's bundle.
 */
public interface Rule
{
    public static final String NAME_KEY = "DEFAULT_NAME";
    public static final String DESCRIPTION_KEY = "DEFAULT_DESCRIPTION";

    public static final String AUTHOR_KEY = "AUTHOR";
    public static final String AUTHOR_TAG_KEY = "AUTHOR_TAG";
    public static final String UID_KEY = "UID";
    public static final String VERSION_KEY = "VERSION";
    public static final String RELEASE_DATE_KEY = "DATE";

    ResourceBundle getResourceBundle();

    /**
     * @return return the text of default rule description by key.
     */
    String getString(String key);

    /**
     * @return return the icon of default rule by key
     */
    Icon getIcon(String key);

    /**
     * @return Whether the rule is considered deleted
     */
    boolean isDeleted();
}
