/*
 * Fixed set of column data types used as a serializable enumeration: nine shared instances, each
 * flagged with whether its values carry a unit and each numbered in creation order, so that
 * deserialization maps back to the same shared instance. convert turns a raw cell value into the
 * Java type stored for a column of this type. It chooses a branch by which instance it is called
 * on, and for the three unit-bearing types it either scales numbers through the unit or parses
 * strings through a shared format object.
 */
package com.renlerex.saf.plugins.externaldataplugin;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.saf.plugins.unitsettingplugin.AreaFormat;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.LengthUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.UnitType;
import com.renlerex.saf.plugins.unitsettingplugin.VolumeFormat;
import com.renlerex.saf.plugins.unitsettingplugin.VolumeUnitType;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Date;

/**
 * This is a class for enumerating the possible column type options.
 */
public class ColumnDataTypes
    implements Serializable
{
  private static final long serialVersionUID = -3515496325990190530L;

  /**
   * Declaration order fixes each instance's serialization index, from LENGTH at 0 to COLOR at 8,
   * and must match the order of ALL_COLUMN_DATA_TYPES, because readResolve looks instances up by
   * that index.
   */
  public static final ColumnDataTypes LENGTH = new ColumnDataTypes(true);
  public static final ColumnDataTypes AREA = new ColumnDataTypes(true);
  public static final ColumnDataTypes VOLUME = new ColumnDataTypes(true);
  public static final ColumnDataTypes BOOLEAN = new ColumnDataTypes(false);
  public static final ColumnDataTypes INTEGER = new ColumnDataTypes(false);
  public static final ColumnDataTypes STRING = new ColumnDataTypes(false);
  public static final ColumnDataTypes PERCENTAGE = new ColumnDataTypes(false);
  public static final ColumnDataTypes NUMBER = new ColumnDataTypes(false);
  public static final ColumnDataTypes COLOR = new ColumnDataTypes(false);

  /**
   * Shared parsers reused by every convert call; each is given the caller's unit just before
   * parsing, so that unit stays set on the format until the next call replaces it.
   */
  private static final LengthFormat lengthFormat = new LengthFormat(null, false);
  private static final AreaFormat areaFormat = new AreaFormat(null, false);
  private static final VolumeFormat volumeFormat = new VolumeFormat(null, false);

  /**
   * An array containing all the static final instances. This array allows easy retrieval of
   * default serializations instances.
   */
  private static final ColumnDataTypes[] ALL_COLUMN_DATA_TYPES =
      new ColumnDataTypes[] {LENGTH, AREA, VOLUME, BOOLEAN, INTEGER, STRING, PERCENTAGE, NUMBER,
          COLOR};

  private boolean hasUnit;

  /**
   * Creates a data type and assigns it the next serialization index.
   * 
   * @param hasUnit whether values of this type carry a unit
   */
  protected ColumnDataTypes(boolean hasUnit)
  {
    // Each new instance takes the next counter value, so the nine constants above receive 0 to 8
    // during class initialization.
    index = currentIndex++;
    this.hasUnit = hasUnit;
  }

  /**
   * Returns whether values of this type carry a unit.
   */
  public boolean hasUnit()
  {
    return hasUnit;
  }

  public Object convert(Object value, UnitType unit) throws Exception
  {
    // A null value yields null for every type, and any pairing of type and value not handled below
    // also falls through to null, for example COLOR given a String or LENGTH given a Boolean.
    if (value == null)
    {
      return null;
    }
    Object result = null;
    if (this == STRING)
    {
      result = value.toString();
    }
    else if (this == LENGTH)
    {
      if (value instanceof Number)
      {
        double doubleValue = ((Number) value).doubleValue();
        // Numbers are passed through the unit's getInternalValue and boxed as a Double.
        result = new Double(unit.getInternalValue(doubleValue));
      }
      else if (value instanceof String)
      {
        // The cast throws ClassCastException if unit is not a LengthUnitType; the area and volume
        // branches behave the same way with their own unit types.
        lengthFormat.setUnitType((LengthUnitType) unit);
        result = lengthFormat.parse((String) value);
      }
    }
    else if (this == AREA)
    {
      if (value instanceof Number)
      {
        double doubleValue = ((Number) value).doubleValue();
        result = new Double(unit.getInternalValue(doubleValue));
      }
      else if (value instanceof String)
      {
        areaFormat.setUnitType((AreaUnitType) unit);
        result = areaFormat.parse((String) value);
      }
    }
    else if (this == VOLUME)
    {
      if (value instanceof Number)
      {
        double doubleValue = ((Number) value).doubleValue();
        result = new Double(unit.getInternalValue(doubleValue));
      }
      else if (value instanceof String)
      {
        volumeFormat.setUnitType((VolumeUnitType) unit);
        result = volumeFormat.parse((String) value);
      }
    }
    else if (this == INTEGER)
    {
      if (value instanceof Number)
      {
        // Fractional numbers are truncated toward zero by intValue, so 3.7 becomes 3, while the
        // String "3.7" makes parseInt throw NumberFormatException.
        int intValue = ((Number) value).intValue();
        result = new Integer(intValue);
      }
      else if (value instanceof String)
      {
        int intValue = Integer.parseInt((String) value);
        result = new Integer(intValue);
      }
    }
    else if (this == PERCENTAGE || this == NUMBER)
    {
      if (value instanceof Date && this == NUMBER)
      {
        // Special case getting actual time.
        Date date = (Date) value;
        // A Date becomes its millisecond timestamp as a Double; PERCENTAGE skips this branch and
        // returns null for a Date.
        result = new Double(date.getTime());
      }
      else if (value instanceof Number)
      {
        result = new Double(((Number) value).doubleValue());
      }
      else if (value instanceof String)
      {
        // Throws NumberFormatException for text that does not parse as a decimal number.
        result = new Double((String) value);
      }
    }
    else if (this == BOOLEAN)
    {
      if (value instanceof Boolean)
      {
        result = value;
      }
      else if (value != null)
      {
        // Only a value equal to the plugin's localized true string becomes TRUE; every other
        // non-Boolean value, including any other string or any number, becomes FALSE.
        if (ExternalDataPlugin.getInstance().getString("ColumnDataTypes.BOOLEAN.TRUE").equals(
            value))
        {
          result = Boolean.TRUE;
        }
        else
        {
          result = Boolean.FALSE;
        }
      }
    }
    else if (this == COLOR)
    {
      if (value instanceof MaterialInfo)
      {
        result = value;
      }
    }
    return result;
  }

  private int index = 0;

  private static int currentIndex = 0;

  /**
   * Support serialization.
   * 
   * @return Global instance of this enumerated type.
   */
  private Object readResolve()
    throws ObjectStreamException
  {
    // Replaces a deserialized copy with the shared instance at the same index, so the identity
    // comparisons in convert still match; an index outside the array falls back to LENGTH.
    return index < ALL_COLUMN_DATA_TYPES.length ? ALL_COLUMN_DATA_TYPES[index] : LENGTH;
  }

}
