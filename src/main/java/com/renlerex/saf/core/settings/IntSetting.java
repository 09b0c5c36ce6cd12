/*
 * Integer setting that clamps committed and edit values into [min, max]. It counts as a slider
 * when either tick spacing is nonzero.
 */
package com.renlerex.saf.core.settings;

/**
 * Integer setting implementation with min/max limits and optional slider ticks.
 */
public class IntSetting extends AbstractSetting<Integer>
{
  private final int min;
  private final int max;
  private final int majorTics;
  private final int minorTics;
  private final boolean isSlider;

  public IntSetting(String key, int defaultValue)
  {
    // The lower bound is -Integer.MAX_VALUE, which is -2147483647, not Integer.MIN_VALUE.
    this(key, defaultValue, -Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  public IntSetting(String key, int defaultValue, int min, int max)
  {
    this(key, defaultValue, min, max, 0, 0);
  }

  public IntSetting(String key,
                    int defaultValue,
                    int min,
                    int max,
                    int majorTics,
                    int minorTics)
  {
    super(key, defaultValue);
    this.min = min;
    this.max = max;
    this.majorTics = majorTics;
    this.minorTics = minorTics;
    // Ticks (0, 0) give a plain field; (10, 0) or (0, 5) turn on slider mode.
    this.isSlider = (majorTics != 0 || minorTics != 0);
  }

  @Override
  public void setValue(Integer value)
  {
    // With min 1 and max 10, 15 stores 10 and 0 stores 1; a null value throws NullPointerException
    // on unboxing.
    super.setValue(Math.min(max, Math.max(min, value)));
  }

  @Override
  public void setEditValue(Integer editValue)
  {
    super.setEditValue(Math.min(max, Math.max(min, editValue)));
  }

  public int getMax()
  {
    return max;
  }

  public int getMin()
  {
    return min;
  }

  public boolean isSlider()
  {
    return isSlider;
  }

  public int getMajorTics()
  {
    return majorTics;
  }

  public int getMinorTics()
  {
    return minorTics;
  }
}
