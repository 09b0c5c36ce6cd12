package com.renlerex.saf.core.settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Boolean setting implementation. Setting can have child settings.
 */
public class BooleanSetting extends AbstractSetting<Boolean>
{
  /**
   * Only stored here; this class never enables or disables the children itself.
   */
  private final ArrayList<Setting> childSettings = new ArrayList<>();

  public BooleanSetting(String key, boolean defaultValue)
  {
    super(key, defaultValue);
  }

  /**
   * Adds settings which are dependent on this setting.
   * 
   * @param settings child settings
   */
  public void addChildSettings(Setting... settings)
  {
    Collections.addAll(childSettings, settings);
  }

  public List<Setting> getChildSettings()
  {
    // Read-only view that still shows children added later.
    return Collections.unmodifiableList(childSettings);
  }
}
