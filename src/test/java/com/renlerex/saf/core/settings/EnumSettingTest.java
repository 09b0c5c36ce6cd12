/*
 * Stores an EnumSetting in the user preferences node of this package under one key, which is
 * removed after each test so runs do not see each other's values. Constructing PreferencesSettings
 * with a setting loads it at once, and the second half of each test relies on that.
 */
package com.renlerex.saf.core.settings;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Test;

/**
 * A choice setting is stored by the index of its value and loaded back through the preferences
 * backend, telling its listeners.
 */
public class EnumSettingTest
{
    /**
     * PreferencesSettingsTest uses the same key in the same node; each test class removes it after
     * every test.
     */
    private static final String KEY = "framework-test-size";

    @After
    public void clear()
    {
        Preferences.userNodeForPackage(EnumSettingTest.class).remove(KEY);
    }

    @Test
    public void committedChoiceIsLoadedBackByItsIndex()
    {
        EnumSetting<String> size = new EnumSetting<String>(KEY, new String[] { "S", "M", "L" }, "M");
        PreferencesSettings settings = new PreferencesSettings(EnumSettingTest.class, size);
        final List<Setting> committed = new ArrayList<Setting>();
        size.addSettingChangeListener(new SettingChangeListener()
        {
            public void valueCommited(Setting setting)
            {
                committed.add(setting);
            }

            public void valueReseted(Setting setting)
            {
            }

            public void valueEdited(Setting setting)
            {
            }
        });
        size.setValue("L");
        settings.save();
        // Exactly one commit notice for this setting arrives across setValue and save.
        assertEquals(List.of(size), committed);

        EnumSetting<String> again = new EnumSetting<String>(KEY, new String[] { "S", "M", "L" }, "M");
        new PreferencesSettings(EnumSettingTest.class, again);
        assertEquals("L", again.getValue());
        // "L" is index 2 of S, M, L, and that index is what was stored.
        assertEquals(2, again.getSelectedIndex());
    }

    @Test
    public void storedIndexOutsideTheChoicesKeepsTheDefault()
    {
        // Index 5 is outside the valid range 0 to 1 for two choices, so loading keeps the default
        // "M".
        Preferences.userNodeForPackage(EnumSettingTest.class).putInt(KEY, 5);
        EnumSetting<String> size = new EnumSetting<String>(KEY, new String[] { "S", "M" }, "M");
        new PreferencesSettings(EnumSettingTest.class, size);
        assertEquals("M", size.getValue());
    }
}
