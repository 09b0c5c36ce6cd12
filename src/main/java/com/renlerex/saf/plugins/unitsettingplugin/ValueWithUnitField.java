package com.renlerex.saf.plugins.unitsettingplugin;

import java.text.Format;

import javax.swing.JFormattedTextField;

/**
 * A text field for a number typed with or without its unit. The given format (a UnitFormat such as
 * LengthFormat, or any number format) shows the value and reads it back in internal units.
 */
public class ValueWithUnitField extends JFormattedTextField
{
    private static final long serialVersionUID = 1L;

    public ValueWithUnitField(Format format)
    {
        super(format);
    }

    /**
     * @return the value, or null when it is not a number
     */
    public Double getDouble()
    {
        Object value = getValue();
        return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : null;
    }

    /**
     * @return the value, 0 when it is not a number
     */
    public double getDoubleValue()
    {
        Object value = getValue();
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0;
    }
}
