/*
 * Double setting that clamps committed and edit values into [min, max] and keeps an optional
 * Format class for callers.
 */
package com.renlerex.saf.core.settings;

import java.text.Format;

/**
 * Double setting implementation that can set the floating point value and the min/max for the
 * setting values.
 */
public class DoubleSetting extends AbstractSetting<Double>
{
  private final Class<? extends Format> format;
  private final double min;
  private final double max;

  public DoubleSetting(String key, double defaultValue)
  {
    this(key, defaultValue, null);
  }

  public DoubleSetting(String key, double defaultValue, Class<? extends Format> format)
  {
    // The lower bound is -Double.MAX_VALUE because Double.MIN_VALUE is the smallest positive
    // double.
    this(key, defaultValue, -Double.MAX_VALUE, Double.MAX_VALUE, format);
  }

  public DoubleSetting(String key,
                       double defaultValue,
                       double min,
                       double max,
                       Class<? extends Format> format)
  {
    // The default value goes to the superclass without clamping.
    super(key, defaultValue);
    this.min = min;
    this.max = max;
    this.format = format;
  }

  @Override
  public void setValue(Double value)
  {
    // With min 0 and max 1, 1.5 stores 1.0 and -0.2 stores 0.0; a null value throws
    // NullPointerException on unboxing.
    super.setValue(Math.min(max, Math.max(min, value)));
  }

  @Override
  public void setEditValue(Double editValue)
  {
    super.setEditValue(Math.min(max, Math.max(min, editValue)));
  }

  public Class<? extends Format> getFormat()
  {
    return format;
  }

  public double getMax()
  {
    return max;
  }

  public double getMin()
  {
    return min;
  }
}
