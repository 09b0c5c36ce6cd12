/*
 * Collects settings under a key in insertion order. Settings.addSettingGroup copies its members
 * into the main map and records the group by its key.
 */
package com.renlerex.saf.core.settings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Class that represents a group of settings.
 */
public class SettingGroup
{
  private final Object key;
  private final ArrayList<Setting> settings = new ArrayList<>();

  public SettingGroup(Object key)
  {
    this.key = key;
  }

  public SettingGroup(Object key, Setting... settings)
  {
    this(key);
    Collections.addAll(this.settings, settings);
  }

  public void addSetting(Setting... settings)
  {
    // Duplicates are not filtered here.
    Collections.addAll(this.settings, settings);
  }

  public Object getKey()
  {
    return key;
  }

  public Collection<Setting> getSettings()
  {
    return Collections.unmodifiableList(settings);
  }

  public void addSettingChangeListener(SettingChangeListener listener)
  {
    // Only settings present at call time get the listener; settings added afterwards do not.
    for (Setting setting : getSettings())
    {
      setting.addSettingChangeListener(listener);
    }
  }
}
