package com.renlerex.saf.core.settings;

import java.util.Arrays;

/**
 * Setting whose value is one of a fixed array of choices. The backend stores the index of the
 * value in the array.
 * 
 * @param <T> Choice type
 */
public class EnumSetting<T> extends AbstractSetting<T>
{
  private final T[] values;

  public EnumSetting(String key, T[] values, T defaultValue)
  {
    super(key, defaultValue);
    this.values = values;
  }

  public T[] getValues()
  {
    return values;
  }

  /**
   * @return Index of the value among the choices, -1 if it is not one of them
   */
  public int getSelectedIndex()
  {
    return Arrays.asList(values).indexOf(value);
  }

  /**
   * Commits the choice at the index. An index outside the choices, such as a stored index of a
   * longer list, leaves the value as it is.
   */
  public void setSelectedIndex(int index)
  {
    if (index >= 0 && index < values.length)
    {
      setValue(values[index]);
    }
  }

  public int getDefaultSelectedIndex()
  {
    return Arrays.asList(values).indexOf(defaultValue);
  }
}
