/*
 * Holds a fixed set of shared volume converters, cubic meters and cubic feet. Each instance takes
 * an ordinal from a static counter when built, readResolve swaps a deserialized copy for the
 * shared instance at that ordinal, and getConverterByUnitName finds one by its unit text.
 */
package com.renlerex.sae.util;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Converts volume values between external and internal units.
 */
public class VolumeUnitConverter
extends UnitConverter
implements Serializable {

	/** Version id for serialization.*/
	static final long serialVersionUID = -6503180751151169983L;

	private static int nextOrdinal = 0;
	/**
	 * Ordinals follow construction order, so CUBICMETERS gets 0 and CUBICFEET gets 1, matching
	 * their VALS positions.
	 */
	private int ordinal = nextOrdinal++;

	private VolumeUnitConverter(double coefficient, double offset,
			String unitName) {
		super(coefficient, offset, unitName);
	}

	public static final VolumeUnitConverter CUBICMETERS
			= new VolumeUnitConverter(1.0d, 0.0d, "m3");

	public static final VolumeUnitConverter CUBICFEET = new VolumeUnitConverter(
			3.5314666721488584e+01d, 0.0d, "cft");

	public static VolumeUnitConverter[] getConverterOptions() {
		return VALS;
	}

	/**
	 * Declared after the constants so both are already built when the array is filled.
	 */
	private static final VolumeUnitConverter[] VALS = { CUBICMETERS,
			CUBICFEET };

	private Object readResolve() throws ObjectStreamException {
		// An ordinal outside VALS falls back to CUBICMETERS.
		return ordinal < VALS.length ? VALS[ordinal] : CUBICMETERS;
	}

	public UnitConverter getConverterByUnitName(String unitName) {
		for (int i = 0; i < VALS.length; i++) {
			if (VALS[i].toString().equals(unitName))
				return VALS[i];
		}
		// Any unmatched name, including null, gives null.
		return null;
	}
}
