package com.renlerex.saf.core.settings;

/**
 * Settings class for strings.
 */
public class StringSetting extends AbstractSetting<String>
{
  /**
   * Only stored here; this class does not truncate or reject longer strings.
   */
  private final int maximumLength;

  public StringSetting(String key, String defaultValue)
  {
    super(key, defaultValue);
    // No practical length limit when none is given.
    this.maximumLength = Integer.MAX_VALUE;
  }

  public StringSetting(String key, String defaultValue, int maximumLength)
  {
    super(key, defaultValue);
    this.maximumLength = maximumLength;
  }

  /**
   * @param maximumLength maximum allowed length of the string
   * @param readonly whether the setting is read only
   */
  public StringSetting(String key, String defaultValue, int maximumLength, boolean readonly)
  {
    this(key, defaultValue, maximumLength);
    // Read-only also means Settings.load() skips this setting.
    this.setReadOnly(readonly);
  }

  public int getMaximumLength()
  {
    return maximumLength;
  }
}
