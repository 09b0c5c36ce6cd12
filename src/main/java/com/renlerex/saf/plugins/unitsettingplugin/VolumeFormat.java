package com.renlerex.saf.plugins.unitsettingplugin;

import java.text.FieldPosition;

/**
 * Handles the formatting of double values to String and String to double by
 * showing the value as volume and using the rules of the specific volume.
 * 
 */
public class VolumeFormat extends UnitFormat<VolumeUnitType> {

	// Serial version UID.
	private static final long serialVersionUID = 1L;

	/**
	 * Can be replaced through setUnitType, which ignores null.
	 */
	private VolumeUnitType unitType;

	/**
	 * VolumeFormat constructor with given UnitType and boolean to show or hide
	 * unit.
	 * 
	 * @param unitType
	 *            Preferred UnitType for the value.
	 * @param showUnit
	 *            Showing the unit text is optional.
	 */
	public VolumeFormat(VolumeUnitType unitType, boolean showUnit) {
		this.unitType = unitType;
		this.showUnit = showUnit;
	}

	/**
	 * VolumeFormat constructor with all the settings needed.
	 * 
	 * @param unitType
	 *            Preferred UnitType for the value.
	 * @param showUnit
	 *            Showing the unit text is optional.
	 * @param decimalType
	 *            Preferred DecimalType for the value.
	 * @param fractionType
	 *            Preferred FractionType for the value.
	 * 
	 */
	VolumeFormat(VolumeUnitType unitType, boolean showUnit, DecimalType decimalType, FractionType fractionType) {
		this.unitType = unitType;
		this.showUnit = showUnit;
		this.decimalType = decimalType;
		this.fractionType = fractionType;
	}

	/**
	 * VolumeFormat constructor with given UnitType, DecimalType and boolean to
	 * show or hide unit.
	 * 
	 * @param unitType
	 *            Preferred UnitType for the value.
	 * @param showUnit
	 *            Showing the unit text is optional.
	 * @param decimalType
	 *            Preferred DecimalType for the value.
	 * 
	 */
	public VolumeFormat(VolumeUnitType unitType, boolean showUnit, DecimalType decimalType) {
		this.unitType = unitType;
		this.showUnit = showUnit;
		this.decimalType = decimalType;
	}

	/**
	 * VolumeFormat constructor with given UnitType, FractionType and boolean to
	 * show or hide unit.
	 * 
	 * @param unitType
	 *            Preferred UnitType for the value.
	 * @param showUnit
	 *            Showing the unit text is optional.
	 * @param fractionType
	 *            Preferred FractionType for the value.
	 * 
	 */
	public VolumeFormat(VolumeUnitType unitType, boolean showUnit, FractionType fractionType) {
		this.unitType = unitType;
		this.showUnit = showUnit;
		this.fractionType = fractionType;
	}

	@Override
	public DecimalType getDecimalType() {
		// An unset decimal type follows the plugin-wide volume format, so changes to that setting
		// apply here too. Constructors without a decimalType leave it unset.
		if (decimalType == null) {
			return UnitSettingPlugin.getInstance().getVolumeFormat().getDecimalType();
		}
		return decimalType;
	}

	@Override
	public FractionType getFractionType() {
		// Unset fraction types follow the same plugin-wide fallback.
		if (fractionType == null) {
			return UnitSettingPlugin.getInstance().getVolumeFormat().getFractionType();
		}
		return fractionType;
	}

	/**
	 * Set the preferred UnitType for this VolumeFormat.
	 * 
	 * @param unitType Preferred UnitType, ignored if null
	 */
	public void setUnitType(VolumeUnitType unitType) {
		if (unitType != null) {
			this.unitType = unitType;
		}
	}

	@Override
	public VolumeUnitType getUnitType() {
		return unitType;
	}

	@Override
	public Double parse(String source) throws Exception {
		double result = 0;
		try {
			// Input is first parsed as typed. If that fails, this format's unit is appended, so a
			// bare "2" with CUBIC_FEET is read as "2 cu ft". Unit strings begin with a space for
			// this reason. If the second attempt fails, its exception propagates.
			result = ValueWithUnitCompiler.parseVolume(source);
		} catch (Exception e) {
			result = ValueWithUnitCompiler.parseVolume(source + unitType.getUnit());
		}
		return new Double(result);
	}

	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		// Only Double values are written; anything else leaves the buffer unchanged.
		if (obj instanceof Double) {
			double internalValue = ((Double) obj).doubleValue();
			appendNumberWithUnit(internalValue, this.unitType, toAppendTo);
		}
		return toAppendTo;
	}

	public double getFormatValue(double internalValue) {
		return getFormatValue(internalValue, this.unitType);
	}
}
