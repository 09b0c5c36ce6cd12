/*
 * Keeps a Color setting and converts it to and from the packed int that preferences store.
 */
package com.renlerex.saf.core.settings;

import java.awt.Color;

/**
 * Setting for the {@link Color} class values.
 */
public class ColorSetting extends AbstractSetting<Color>
{
  public ColorSetting(String key, Color defaultValue)
  {
    super(key, defaultValue);
  }

  public int getIntValue()
  {
    return value.getRGB();
  }

  public void setValue(int value)
  {
    // Passing true keeps the alpha bits, so getIntValue round-trips.
    super.setValue(new Color(value, true));
  }

  public int getDefaultIntValue()
  {
    return defaultValue.getRGB();
  }
}
