package com.renlerex.saf.core.settings;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Class for providing SAF settings. For each setting object, one must implement save and load
 * methods.
 */
public abstract class Settings
{
  /**
   * Insertion order is kept so save and load visit settings in the order they were added.
   */
  private final LinkedHashMap<Object, Setting> settingsMap = new LinkedHashMap<>();
  private final LinkedHashMap<Object, SettingGroup> groupsMap = new LinkedHashMap<>();

  /**
   * Adds setting to this settings map.
   * 
   * @param setting settings to add
   */
  public void addSetting(Setting setting)
  {
    // An equal key replaces the earlier setting but keeps its original position in the order.
    settingsMap.put(setting.getKey(), setting);
  }

  /**
   * Add all settings to this settings map.
   * 
   * @param settings settings to add
   */
  public void addSettings(Setting... settings)
  {
    for (Setting setting : settings)
    {
      addSetting(setting);
    }
  }

  /**
   * Adds all settings to this settings map.
   * 
   * @param settings settings to add
   */
  public void addSettings(Collection<Setting> settings)
  {
    for (Setting setting : settings)
    {
      addSetting(setting);
    }
  }

  /**
   * Adds setting change listener for all settings, that are in this settings map.
   * 
   * @param listener listener to add
   */
  public void addSettingChangeListener(SettingChangeListener listener)
  {
    // A null listener is ignored. Settings added after this call do not receive the listener.
    if (listener != null)
    {
      for (Setting setting : settingsMap.values())
      {
        setting.addSettingChangeListener(listener);
      }
    }
  }

  public Setting getSetting(Object key)
  {
    return settingsMap.get(key);
  }

  /**
   * Adds setting group into settings and adds all of the setting into this settings map.
   * 
   * @param groups groups to add.
   */
  public void addSettingGroup(SettingGroup... groups)
  {
    // The group's settings are registered individually, so they are saved and loaded with the
    // rest.
    for (SettingGroup group : groups)
    {
      addSettings(group.getSettings());
      groupsMap.put(group.getKey(), group);
    }
  }

  public SettingGroup getSettingGroup(Object key)
  {
    return groupsMap.get(key);
  }

  public SettingGroup[] getSettingGroups()
  {
    Collection<SettingGroup> values = groupsMap.values();
    // Returned in the order the groups were first added.
    return values.toArray(new SettingGroup[values.size()]);
  }

  /**
   * Saves all settings
   */
  public void save()
  {
    // Read-only settings are saved as well, unlike in load().
    for (Setting setting : settingsMap.values())
    {
      save(setting);
    }
  }

  /**
   * Saves the setting change to the backend.
   * 
   * @param setting setting that's value has changed
   */
  public abstract void save(Setting setting);

  /**
   * Loads all settings that are not read only.
   */
  public void load()
  {
    for (Setting setting : settingsMap.values())
    {
      // Read-only settings keep their default or current value and are not overwritten from the
      // backend.
      if (!setting.isReadOnly())
      {
        load(setting);
      }
    }
  }

  /**
   * Loads the given setting from the backend.
   * 
   * @param setting setting to load
   */
  public abstract void load(Setting setting);
}
