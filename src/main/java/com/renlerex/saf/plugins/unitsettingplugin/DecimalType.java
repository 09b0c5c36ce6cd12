package com.renlerex.saf.plugins.unitsettingplugin;

/**
 * DecimalTypes. Number of decimals to use in the UI. Rarely need to be changed. Changing these can
 * be delegated to preference pages. No more than 6 decimals. All possible decimal types are
 * included as constants.
 */

public class DecimalType
{

    /**
     * Both defaults are overwritten by the only constructor.
     */
    private int decimals = 2;
    private String decimalName = null;

    /**
     * Create decimal type using number of decimals
     * 
     * @param decimals number of decimals
     */

    private DecimalType(int decimals)
    {
        // The name is the digit string "0" to "6". It serves as both toString and the lookup key.
        this.decimals = decimals;
        decimalName = Integer.toString(decimals);
    }

    /**
     * Decimal value zero
     */
    public static final DecimalType DECIMAL_0 = new DecimalType(0);
    /**
     * Decimal value one
     */
    public static final DecimalType DECIMAL_1 = new DecimalType(1);
    /**
     * Decimal value two
     */
    public static final DecimalType DECIMAL_2 = new DecimalType(2);
    /**
     * Decimal value three
     */
    public static final DecimalType DECIMAL_3 = new DecimalType(3);
    /**
     * Decimal value four
     */
    public static final DecimalType DECIMAL_4 = new DecimalType(4);
    /**
     * Decimal value five
     */
    public static final DecimalType DECIMAL_5 = new DecimalType(5);
    /**
     * Decimal value six
     */
    public static final DecimalType DECIMAL_6 = new DecimalType(6);

    /**
     * List of decimal types when "0", "1", "2", "3", "4", "5", and "6" are allowed.
     */
    public final static DecimalType[] DECIMALS = {DECIMAL_0, DECIMAL_1, DECIMAL_2, DECIMAL_3,
        DECIMAL_4, DECIMAL_5, DECIMAL_6};

    /**
     * The number of decimals for this type.
     * 
     * @return The number of decimals for this type.
     */
    public int getDecimals()
    {
        return decimals;
    }

    @Override
    public String toString()
    {
        return decimalName;
    }

    /**
     * Get DecimalType by decimalName stored into DecimalType enumeration class
     * 
     * @param decimalName key of wanted DecimalType
     * @return decimal type object, or null if decimalName was not found.
     */
    public static DecimalType getDecimalTypeByDecimalName(String decimalName)
    {
        // A null name throws NullPointerException. A name outside "0" to "6" returns null.
        for (int i = 0; i < DECIMALS.length; i++)
        {
            if (decimalName.equals(DECIMALS[i].toString()))
            {
                return DECIMALS[i];
            }
        }
        return null;
    }

}
