package com.renlerex.saf.core.settings;

/**
 * All setting classes should implement this interface. Provides a base for generic key based
 * setting maps.
 */
public interface Setting
{
  /**
   * Gets the unique key for this setting.
   * 
   * @return settings unique key
   */
  Object getKey();

  /**
   * Adds {@link SettingChangeListener} when value which can be edited is changed.
   */
  void addSettingChangeListener(SettingChangeListener listener);

  /**
   * Returns true, if setting is hidden from the UI.
   */
  boolean isHidden();

  /**
   * Returns true, if setting is enabled (allowed/active) from UI.
   */
  boolean isEnabled();

  /**
   * Returns true, if setting is read only (value cannot be changed) from UI.
   */
  boolean isReadOnly();

  /**
   * @return <code>true</code> if custom strings should be used.
   */
  boolean isUseCustomStrings();

  /**
   * Sets whether or not custom strings should be used when getting names and descriptions.
   * Defaults to <code>false</code>.
   * 
   * @param useCustomStrings Whether or not custom strings should be used.
   */
  void setUseCustomStrings(boolean useCustomStrings);

  /**
   * Returns the description of this setting.
   * 
   * @return The description of this setting.
   */
  String getDescription();

  /**
   * Sets the description of this setting.
   */
  void setDescription(String description);

  /**
   * Returns a suitable name for this setting.
   * 
   * @return The name of this setting.
   */
  String getName();

  /**
   * Sets the name of this setting.
   */
  void setName(String name);
  
  /**
   * Check if restart is needed for the setting after modification
   * @return <code>true</code> if restart is required
   */
  boolean isRestartNeeded();
}
