package com.renlerex.sae.util;

import java.util.Objects;

/**
 * An abstract class to convert external & internal values.
 */
public abstract class UnitConverter {

	private double offset = 0.0D;
	private double coefficient = 1.0D;
	String unitName;

	/**
	 * Leaves an identity conversion with no unit name.
	 */
	protected UnitConverter() {
	}

	public UnitConverter(double coefficient, double offset, String unitName) {
		this.coefficient = coefficient;
		this.offset = offset;
		this.unitName = unitName;
	}

	public final double getExternalValue(double internalValue) {
		// With coefficient 2 and offset 1, an internal 3 gives an external 7.
		return offset + internalValue * coefficient;
	}

	public final double getInternalValue(double externalValue) {
		// Divides by coefficient, so a zero coefficient yields infinity or NaN.
		return (externalValue - offset) / coefficient;
	}

	public String toString() {
		return unitName;
	}

	public boolean equals(Object object) {
		if (object instanceof UnitConverter) {
			UnitConverter converter = (UnitConverter) object;
			// unitName is compared by its text, so equal text held in a different String instance
			// matches.
			return (converter.coefficient == coefficient
					&& converter.offset == offset && Objects.equals(converter.unitName, unitName));
		}
		else {
			return false;
		}
	}

	public int hashCode() {
		return Objects.hashCode(unitName);
	}

	public abstract UnitConverter getConverterByUnitName(String unitName);

}
