package com.renlerex.saf.plugins.unitsettingplugin;

import java.io.ObjectStreamException;

/**
 * The basic units where areas are formatted. All possible units should have identity constants in
 * this file.
 */
public class AreaUnitType
    extends UnitType
{

    static final long serialVersionUID = -6691906122446951653L;

    /**
     * Property key for Renlerex Preferences.
     */
    static final String PREFERENCE_KEY = "area_unit";

    /**
     * Property key for Renlerex Preferences.
     */
    static final String DECIMAL_PREFERENCE_KEY = "area_unit_decimals";

    /**
     * Each coefficient is square meters per unit. For example, 1 sq ft = 0.3048² = 0.09290304 m2.
     */
    public static final AreaUnitType SQUARE_MILLIMETER = new AreaUnitType(
        "UnitType.SQUARE_MILLIMETER", " mm2", 1e-6, true);

    public static final AreaUnitType SQUARE_CENTIMETER = new AreaUnitType(
        "UnitType.SQUARE_CENTIMETER", " cm2", 1e-4, true);

    public static final AreaUnitType SQUARE_METER = new AreaUnitType("UnitType.SQUARE_METER",
        " m2", 1.0, true);

    public static final AreaUnitType SQUARE_FEET = new AreaUnitType("UnitType.SQUARE_FEET",
        " sq ft", 0.09290304, false);

    public static final AreaUnitType SQUARE_INCHES = new AreaUnitType("UnitType.SQUARE_INCHES",
        " sq in", 0.00064516, false);

    public static final AreaUnitType SQUARE_YARD = new AreaUnitType("UnitType.SQUARE_YARD",
        " sq yd", 0.83612736, false);

    /**
     * Area units which are available for user to select for real show.
     */
    public final static AreaUnitType[] AREA_UNITS = {SQUARE_METER, SQUARE_YARD, SQUARE_FEET,
        SQUARE_INCHES};

    /**
     * Needed for preferences save.
     */
    public final static AreaUnitType[] ALL_AREA_UNITS = {SQUARE_MILLIMETER, SQUARE_CENTIMETER,
        SQUARE_METER, SQUARE_FEET, SQUARE_INCHES, SQUARE_YARD};

    /**
     * Construct an area unit type
     * 
     * @param unitName type name
     * @param unit unit
     * @param coefficient coefficient used to convert area to square meters
     * @param isSiUnit whether the unit is an SI unit
     */
    protected AreaUnitType(String unitName, String unit, double coefficient, boolean isSiUnit)
    {
        super(unitName, unit, coefficient, isSiUnit);
        // The index follows declaration order, from SQUARE_MILLIMETER = 0 to SQUARE_YARD = 5.
        // ALL_AREA_UNITS lists the constants in the same order, and readResolve depends on that. A
        // new constant must be placed in the matching position in both lists.
        index = currentIndex++;
    }

    /**
     * Get unit by it's name
     * 
     * @param referenceName key of wanted unit
     * @return unit
     */
    public static AreaUnitType getUnitByReferenceName(String referenceName)
    {
        // Only the selectable units are searched, so mm2 and cm2 names return null. A null
        // referenceName throws NullPointerException.
        for (int i = 0; i < AREA_UNITS.length; i++)
        {
            if (referenceName.equals(AREA_UNITS[i].getReferenceName()))
            {
                return AREA_UNITS[i];
            }
        }
        return null;
    }

    private int index = 0;
    /**
     * Static initializers run in textual order. This reset happens after the constants have taken
     * indices 0 to 5.
     */
    private static int currentIndex = 0;

    /**
     * Deserialization returns the shared constant, so comparing units by reference still holds. An
     * out-of-range index becomes SQUARE_METER.
     */
    private Object readResolve()
        throws ObjectStreamException
    {
        return index < ALL_AREA_UNITS.length ? ALL_AREA_UNITS[index] : SQUARE_METER;
    }

    @Override
    public UnitFormat getFormat()
    {
        return UnitSettingPlugin.getInstance().getAreaFormat();
    }

}
