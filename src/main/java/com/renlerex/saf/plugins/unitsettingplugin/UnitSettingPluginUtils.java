/*
 * Rounding helpers that round half away from zero, either to a whole number or to a given number
 * of decimal digits, where negative digit counts round to tens, hundreds and so on.
 */
package com.renlerex.saf.plugins.unitsettingplugin;

public class UnitSettingPluginUtils
{
    
    /**
     * The scale is 10^digits, or 0.1^|digits| for negative digits, built by repeated
     * multiplication, so the result is only as exact as doubles allow. With digits 2, 1.2345
     * becomes 123.45 → 123 → 1.23. With digits -2, 1234 becomes about 12.34 → 12 → about 1200.
     */
    public static double round(double value, int digits)
    {
        double f = 10;        
        if (digits < 0) {
            f = 0.1;
            digits = -digits;
        }
        
        double mul = 1.0;
        for (int i = 0; i < digits; ++i) {
            mul *= f;
        }
        
        return round(value * mul) / mul;
    }

    public static double round(double value)
    {
        // Values are mirrored so halves round away from zero: 2.5 → 3, -2.5 → -3, -2.4 → -2.
        return (value < 0 ? -Math.floor(-value + 0.5) : Math.floor(value + 0.5));
    }

}
