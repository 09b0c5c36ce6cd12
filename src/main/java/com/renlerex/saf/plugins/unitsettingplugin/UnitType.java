package com.renlerex.saf.plugins.unitsettingplugin;

import java.io.Serializable;

/**
 * Defines the Renlerex Model Checker internal unit types for lengths, areas and
 * volumes. Internal value is defined in meters.
 * 
 */
public abstract class UnitType implements Serializable {

	// Serial version UID for UnitType.
	static final long serialVersionUID = -7574346054825763987L;

	// Unit type properties
	protected static final double FT_TO_MM = 304.8;
	protected static final double IN_TO_MM = 25.4;
	protected static final double GALLON_TO_M = 0.0037854;
	protected static final double FT_TO_M = 0.3048;
	protected static final double IN_TO_M = 0.0254;
	protected static final double YD_TO_M = 0.9144;

	// The unit is decimal in default case.
	private boolean isDecimal = true;

	// The unit is not integer in default case.
	private boolean isInteger = false;

	// Reference name for the resource.
	private String referenceName = null;

	// Actual name of the unit.
	private String name = null;

	// The unit ("m" for example)
	private String unit = null;

	// The coefficient is utilized as a multiplier for converting a given value
	// into the base unit of the system.
	private double coefficient = 1.0;

	private final boolean isSIUnit;

	/**
	 * Constructs an instance of UnitType.
	 * 
	 * @param referenceName
	 * @param unit
	 * @param coefficient
	 *            Can not be zero.
	 * @param isSIUnit
	 *            true if the unit is an SI unit.
	 */
	protected UnitType(String referenceName, String unit, double coefficient, boolean isSIUnit) {
		// Defaults to a decimal, non-integer unit.
		this(referenceName, unit, coefficient, true, false, isSIUnit);
	}

	/**
	 * Constructs an instance of UnitType.
	 * 
	 * @param referenceName
	 * @param unit
	 * @param coefficient
	 *            Can not be zero.
	 * @param isDecimal
	 *            true if the unit always handles decimals.
	 * @param isInteger
	 *            true if the unit is by default an integer.
	 * @param isSIUnit
	 *            true if the unit is an SI unit.
	 */
	protected UnitType(
			String referenceName,
			String unit,
			double coefficient,
			boolean isDecimal,
			boolean isInteger,
			boolean isSIUnit) {
		this.referenceName = referenceName;

		this.unit = unit;
		this.coefficient = coefficient;

		this.isDecimal = isDecimal;
		this.isInteger = isInteger;

		this.isSIUnit = isSIUnit;
	}

	/**
	 * @return the coefficient which is used as a multiplier for converting a
	 *         given value into the base unit of the system.
	 */
	public final double getCoefficient() {
		return coefficient;
	}

	/**
	 * Converts the given internal value into the unit represented by this Unit
	 * Type.
	 * 
	 * @param internalValue
	 *            Internal value of the unit
	 * @return The given internal value converted into the external value of the
	 *         unit.
	 */
	public final double getExternalValue(double internalValue) {
		// The coefficient converts external to internal, so external = internal / coefficient.
		// With FT_TO_M, an internal 0.6096 m gives 2 ft. A zero coefficient gives infinite or NaN
		// results.
		return internalValue / coefficient;
	}

	/**
	 * Converts the given value of the unit represented by this Unit Type into
	 * the internal value.
	 * 
	 * @param externalValue
	 *            Value of the unit
	 * @return The given value in this unit converted into internal value.
	 */
	public final double getInternalValue(double externalValue) {
		// The inverse of getExternalValue: 2 ft times 0.3048 gives 0.6096 m.
		return externalValue * coefficient;
	}

	/**
	 * Returns true if the unit is an SI unit.
	 * 
	 * @return
	 */
	public boolean isSIUnit() {
		return isSIUnit;
	}

	/**
	 * Rounds the given internal value.
	 * 
	 * @param internalValue
	 * @return Rounded internal value.
	 */
	public double getRoundedInternalValue(double internalValue) {
		double rounded = internalValue;
		// Infinite and NaN values are returned unrounded.
		if (!Double.isInfinite(internalValue) && !Double.isNaN(internalValue)) {
			if (isDecimal) {
				rounded = getFormat().getRoundedInternalValue(internalValue, this);
			} else {
				// Non-decimal units round by formatting and parsing back, so the result keeps only
				// what the format displays. If parsing fails, the trace is printed and the
				// unrounded value is returned.
				UnitFormat<?> format = getFormat();
				String formatted = format.format(internalValue);
				try {
					rounded = format.parse(formatted);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return rounded;
	}

	/**
	 * @returns matching UnitFormat for this UnitType.
	 */
	public abstract UnitFormat<?> getFormat();

	/**
	 * @returns true if the format of this Unit is decimal type.
	 */
	public final boolean isDecimal() {
		return isDecimal;
	}

	/**
	 * @returns true if the format of this Unit is integer type.
	 */
	public final boolean isInteger() {
		return isInteger;
	}

	/**
	 * @returns unit for this UnitType.
	 */
	public String getUnit() {
		return unit;
	}

	/**
	 * Getter for the name of the unit.
	 * 
	 * @return name of the unit.
	 */
	public String getName() {
		// Resolved from plugin resources on the first call and cached. referenceName is the
		// resource key.
		if (name == null) {
			name = UnitSettingPlugin.getInstance().getResources().getString(referenceName);
		}
		return name;
	}

	/**
	 * Gets the reference name of the unit.
	 * 
	 * @return referenceName of the unit.
	 */
	public String getReferenceName() {
		return referenceName;
	}

	@Override
	public String toString() {
		return getName();
	}
}
