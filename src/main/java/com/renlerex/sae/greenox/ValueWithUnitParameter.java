package com.renlerex.sae.greenox;

import com.renlerex.sae.util.LocalizedString;

/**
 * ValueWithUnitParameter is a parameter for value with unit. 
 */
public abstract class ValueWithUnitParameter
    extends ConstraintParameter
{

    static final long serialVersionUID = -3787428954041292468L;

    /**
     * Creates a parameter for the given rule.
     */
    public ValueWithUnitParameter(Constraint rule, String nameID)
    {
        super(rule, nameID);
    }
    
    public ValueWithUnitParameter(
            String nameID,
            LocalizedString displayName,
            LocalizedString displayDescription,
            Object value)
    {
        super(nameID, displayName, displayDescription, value);
    }

    /**
     * Sets the value as double. 
     * Numeric value will be converted to double.
     */
    @Override
    public void setValue(Object value)
    {
        // A Double is stored as is; any other Number is widened, for example Integer 3 becomes
        // 3.0. Anything else, including null, only prints a message and keeps the previous value.
        if (value instanceof Double) {
            super.setValue(value);
        } else if (value instanceof Number) {
            super.setValue(new Double(((Number) value).doubleValue()));
        } else {
            System.err.println("Not a valid type for ValueWithUnitParameter value!"); //$NON-NLS-1$
        }
    }
    
    public double getDoubleValue()
    {
        Double value = (Double) getValue();
        // A missing value reads as 0.0.
        return (value != null ? value.doubleValue() : 0.0);
    }
    
    /**
     * @return parameter type ConstraintParameterTypeEnumeration.VALUE_WITH_UNIT
     */
    @Override
    public ConstraintParameterTypeEnumeration getType()
    {
        return ConstraintParameterTypeEnumeration.VALUE_WITH_UNIT;
    }
    
    /**
     * Returns the value as a Double, or null if no value is available.
     * 
     * @return clone of value
     */
    @Override
    public Object cloneValue()
    {
        Object v = getValue();
        // A Double is returned unchanged, and other numbers are converted. A non-null value that
        // is not a Number makes the cast throw ClassCastException.
        if (v != null && !(v instanceof Double)) {
            v = new Double(((Number) v).doubleValue());
        }
        return v;
    }
}
