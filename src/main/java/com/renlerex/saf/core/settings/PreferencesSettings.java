/*
 * Persists settings in the java.util.prefs user node for the given class's package. It picks the
 * typed Preferences call from the setting's concrete class. save writes the committed value; load
 * reads it back with the setting's default as fallback and goes through setValue, so commit
 * listeners fire and numeric values are clamped. Enums are kept by selected index and colors as
 * packed ints.
 */
package com.renlerex.saf.core.settings;

import java.util.prefs.Preferences;

/**
 * Provides settings save and load logic for Preferences backed key-value pairs for
 * {@link Settings} objects.
 */
public final class PreferencesSettings extends Settings
{
  private final Preferences preferences;

  public PreferencesSettings(Class<?> nodeClass)
  {
    // All classes in one package share this node, so keys must not collide across them.
    this.preferences = Preferences.userNodeForPackage(nodeClass);
  }

  public PreferencesSettings(Class<?> nodeClass, Setting... settings)
  {
    this(nodeClass);
    for (Setting setting : settings)
    {
      addSetting(setting);
    }
    // Loading runs only after every setting is added; Settings.load skips read-only settings, so
    // they keep their defaults.
    load();
  }

  @Override
  public void save(Setting setting)
  {
    String key = setting.getKey().toString();
    if (setting instanceof DoubleSetting)
    {
      preferences.putDouble(key, ((DoubleSetting)setting).getValue());
    }
    else if (setting instanceof IntSetting)
    {
      preferences.putInt(key, ((IntSetting)setting).getValue());
    }
    else if (setting instanceof StringSetting)
    {
      preferences.put(key, ((StringSetting)setting).getValue());
    }
    else if (setting instanceof EnumSetting)
    {
      // Stores the selected position rather than a name.
      preferences.putInt(key, ((EnumSetting<?>)setting).getSelectedIndex());
    }
    else if (setting instanceof BooleanSetting)
    {
      preferences.putBoolean(key, ((BooleanSetting)setting).getValue());
    }
    else if (setting instanceof ColorSetting)
    {
      preferences.putInt(key, ((ColorSetting)setting).getIntValue());
    }
    else
    {
      // Unknown types are reported on standard error without a trailing newline, and nothing is
      // stored.
      System.err.print("Unsupported setting Class: " + setting.getClass());
    }
  }

  @Override
  public void load(Setting setting)
  {
    String key = setting.getKey().toString();
    // A stored double outside the setting's range is clamped by DoubleSetting.setValue on load.
    if (setting instanceof DoubleSetting)
    {
      ((DoubleSetting)setting).setValue(preferences.getDouble(key,
          ((DoubleSetting)setting).getDefaultValue()));
    }
    else if (setting instanceof IntSetting)
    {
      ((IntSetting)setting)
          .setValue(preferences.getInt(key, ((IntSetting)setting).getDefaultValue()));
    }
    else if (setting instanceof StringSetting)
    {
      ((StringSetting)setting).setValue(preferences.get(key,
          ((StringSetting)setting).getDefaultValue()));
    }
    else if (setting instanceof EnumSetting)
    {
      ((EnumSetting<?>)setting)
          .setSelectedIndex(preferences.getInt(key,
              ((EnumSetting<?>)setting).getDefaultSelectedIndex()));
    }
    else if (setting instanceof BooleanSetting)
    {
      ((BooleanSetting)setting).setValue(preferences.getBoolean(key,
          ((BooleanSetting)setting).getDefaultValue()));
    }
    else if (setting instanceof ColorSetting)
    {
      ((ColorSetting)setting).setValue(preferences.getInt(key,
          ((ColorSetting)setting).getDefaultIntValue()));
    }
    else
    {
      // Unknown types keep their current value.
      System.err.print("Unsupported setting Class: " + setting.getClass());
    }
  }
}
