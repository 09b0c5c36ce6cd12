/*
 * Holds a STEP real token as a double, which a unit converter can turn into internal units;
 * equality compares the double.
 */
package com.renlerex.ifc.ifc;

import com.renlerex.ifc.units.UnitConverter;

public class REAL extends EXPRESS_SIMPLE {

	protected double value;

	public REAL(String token) {
		value = Double.parseDouble(token);
	}

	public double getValue() {
		return value;
	}

	public double getValue(UnitConverter converter) {
		// The file value goes through the given converter; the plain getValue keeps the file's
		// unit.
		return converter.getInternalValue(value);
	}

	@Override
	public String getStringValue() {
		return Double.toString(value);
	}

	@Override
	public boolean equals(Object o) {
		// Only the exact same class counts, so a subclass instance never equals a REAL.
		return o != null && o.getClass() == getClass() && ((REAL) o).value == value;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(value);
	}
}
