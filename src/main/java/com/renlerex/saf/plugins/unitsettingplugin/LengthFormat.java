/*
 * Converts internal length values to text in a chosen length unit and parses user text back. Any
 * decimal or fraction setting left unset falls back to the plugin-wide length format. Parsing goes
 * through ValueWithUnitCompiler. Formatting hands each Double to inherited append helpers,
 * splitting the combined feet-and-inches unit into two parts.
 */
package com.renlerex.saf.plugins.unitsettingplugin;

import java.text.FieldPosition;

///////////////////////////////////////////////////////////////////////////////////////////////////
public class LengthFormat extends UnitFormat<LengthUnitType>
{
	// LengthFormat is the class that handles all Double (SAF internal) to String conversions and
	// vice versa for lengths. It should be used everywhere user is interacting with lengths.
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	public LengthFormat(LengthUnitType unit, boolean isZeroStartUnit)
	{
		// Decimal and fraction types stay null here, so both getters defer to the plugin's global
		// length format.
		this.unitType = unit;
		this.showUnit = isZeroStartUnit;
	}

	LengthFormat(LengthUnitType unit, boolean isZeroStartUnit, DecimalType decimals, FractionType fraction)
	{
		this.unitType = unit;
		this.showUnit = isZeroStartUnit;
		this.decimalType = decimals;
		this.fractionType = fraction;
	}

	public LengthFormat(LengthUnitType unit, boolean isZeroStartUnit, DecimalType decimals)
	{
		this.unitType = unit;
		this.showUnit = isZeroStartUnit;
		this.decimalType = decimals;
	}
	
	public LengthFormat(LengthUnitType unit, boolean isZeroStartUnit, FractionType fraction)
	{
		this.unitType = unit;
		this.showUnit = isZeroStartUnit;
		this.fractionType = fraction;
	}
	
	@Override
	public DecimalType getDecimalType()
	{
		// Null means use the global setting. It is read on each call, so later changes to the
		// global format take effect.
		return decimalType == null ? UnitSettingPlugin.getInstance().getLengthFormat().getDecimalType() : decimalType;
	}
	
	@Override
	public FractionType getFractionType()
	{
		return fractionType == null ? UnitSettingPlugin.getInstance().getLengthFormat().getFractionType() : fractionType;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	public void setUnitType(LengthUnitType type)
	{
		// A null type is ignored, keeping the previous unit.
		if (type != null)
			unitType = type;
	}
	
	@Override
	public LengthUnitType getUnitType()
	{
		return unitType;
	}
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public Double parse(String source) throws Exception
	{
		double result = 0.0;
		try
		{
			// Text that carries its own unit is parsed as it stands.
			result = ValueWithUnitCompiler.parseLength(source);
		} catch (Exception ex)
		{
			// If that throws, the current unit's suffix is appended and parsing is retried; for
			// example, with MILLIMETER, "25" becomes "25 mm". A second failure propagates to the
			// caller.
			result = ValueWithUnitCompiler.parseLength(source + unitType.getUnit());
		}
		return new Double(result);
	}
	
	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
	{
		// Anything other than a Double appends nothing, leaving toAppendTo unchanged.
		if (obj instanceof Double)
		{
			double internalValue = ((Double) obj).doubleValue();
			
			// Compared by identity, which still holds after deserialization because LengthUnitType
			// resolves to its shared constants.
			if (unitType == LengthUnitType.FEET_AND_FRACTIONAL_INCHES)
				appendUnitPlusUnit(internalValue, LengthUnitType.INTEGER_FEET, LengthUnitType.FRACTIONAL_INCHES, "-", toAppendTo);
			else
				appendNumberWithUnit(internalValue, unitType, toAppendTo);
		}
		return toAppendTo;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	public double getFormatValue(double internalValue)
	{
		return getFormatValue(internalValue, unitType);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	private static final long serialVersionUID = 4781309767170085491L;
	
	private LengthUnitType unitType;
}
