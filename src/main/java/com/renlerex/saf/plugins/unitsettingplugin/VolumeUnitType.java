/*
 * Defines the fixed set of volume units as static singletons, each with a coefficient that turns a
 * value in that unit into cubic meters. At construction each instance takes a sequence number from
 * a static counter, and these numbers follow the order in which the constants are declared, the
 * same order as ALL_VOLUME_UNITS. Deserialization maps the stored number back through that array
 * to the matching singleton. Lookup by reference name searches only VOLUME_UNITS.
 */
package com.renlerex.saf.plugins.unitsettingplugin;

import java.io.ObjectStreamException;

/**
 * Defines the internal volume unit types. Internal volume value is given in
 * cubic meters.
 * 
 */
public class VolumeUnitType extends UnitType {

	// Serial version UID.
	static final long serialVersionUID = 9029322325358007147L;

	// Preference key for volume unit decimals.
	static final String DECIMAL_PREFERENCE_KEY = "volume_unit_decimals";

	public static String PREFERENCE_KEY = "volume_unit";

	/**
	 * Unit strings begin with a space, so when VolumeFormat.parse appends the unit to bare input
	 * such as "2", the result reads "2 m3".
	 */
	public static final VolumeUnitType CUBIC_METER = new VolumeUnitType(
			"UnitType.CUBIC_METER",
			" m3",
			1,
			true);

	/**
	 * The coefficient is 0.3048 cubed, about 0.0283168, so 2 cu ft gives about 0.0566 m3
	 * internally.
	 */
	public static final VolumeUnitType CUBIC_FEET = new VolumeUnitType(
			"UnitType.CUBIC_FEET",
			" cu ft",
			(VolumeUnitType.FT_TO_M * VolumeUnitType.FT_TO_M * VolumeUnitType.FT_TO_M),
			false);

	public static final VolumeUnitType CUBIC_INCHES = new VolumeUnitType(
			"UnitType.CUBIC_INCHES",
			" cu in",
			(VolumeUnitType.IN_TO_M * VolumeUnitType.IN_TO_M * VolumeUnitType.IN_TO_M),
			false);

	public static final VolumeUnitType LITER = new VolumeUnitType("UnitType.LITER", " l", 0.001,
			true);

	public static final VolumeUnitType GALLON = new VolumeUnitType(
			"UnitType.GALLON",
			" gal",
			VolumeUnitType.GALLON_TO_M,
			false);

	public static final VolumeUnitType CUBIC_MILLIMETER = new VolumeUnitType(
			"UnitType.CUBIC_MILLIMETER",
			" mm3",
			0.000000001,
			true);

	public static final VolumeUnitType CUBIC_CENTIMETER = new VolumeUnitType(
			"UnitType.CUBIC_CENTIMETER",
			" cm3",
			0.000001,
			true);

	/**
	 * Has the same unit text and coefficient as CUBIC_METER but its own reference name, so it
	 * shows up separately in the unit lists.
	 */
	public static final VolumeUnitType CUBIC_METER_OR_LITER = new VolumeUnitType(
			"UnitType.CUBIC_METER_OR_LITER",
			" m3",
			1,
			true);

	public static final VolumeUnitType CUBIC_YARD = new VolumeUnitType(
			"UnitType.CUBIC_YARD",
			" cu yd",
			VolumeUnitType.YD_TO_M * VolumeUnitType.YD_TO_M * VolumeUnitType.YD_TO_M,
			false);

	/**
	 * Volume Units.
	 */
	public static final VolumeUnitType[] VOLUME_UNITS = { CUBIC_METER,
			CUBIC_FEET,
			CUBIC_INCHES,
			CUBIC_METER_OR_LITER,
			LITER,
			CUBIC_YARD,
			GALLON
	};

	/**
	 * All Volume Units.
	 */
	public static final VolumeUnitType[] ALL_VOLUME_UNITS = { CUBIC_METER,
			CUBIC_FEET,
			CUBIC_INCHES,
			LITER,
			GALLON,
			CUBIC_MILLIMETER,
			CUBIC_CENTIMETER,
			CUBIC_METER_OR_LITER,
			CUBIC_YARD,
	};

	protected VolumeUnitType(String unitName, String unit, double coefficient, boolean isSiUnit) {
		super(unitName, unit, coefficient, isSiUnit);
		index = currentIndex++;
	}

	/**
	 * Searches VOLUME_UNITS only, so the reference names of CUBIC_MILLIMETER and CUBIC_CENTIMETER
	 * return null. A null argument throws NullPointerException.
	 */
	public static VolumeUnitType getUnitByReferenceName(String referenceName) {
		for (int i = 0; i < VOLUME_UNITS.length; i++) {
			if (referenceName.equals(VOLUME_UNITS[i].getReferenceName())) {
				return VOLUME_UNITS[i];
			}
		}
		return null;
	}

	// Serialization saves the index of a volume unit
	private int index = 0;
	private static int currentIndex = 0;

	/**
	 * Defines the object to replace when reading from the Object Stream.
	 * 
	 * @return the object to replace this object.
	 * @throws ObjectStreamException
	 */
	private Object readResolve() throws ObjectStreamException {
		// Returning the constant makes a deserialized unit the same object as its singleton; an
		// index outside the array yields CUBIC_METER.
		return (index < ALL_VOLUME_UNITS.length ? ALL_VOLUME_UNITS[index] : CUBIC_METER);
	}

	@Override
	public UnitFormat<?> getFormat() {
		// Every volume unit returns the plugin's shared volume format, whatever unit that format
		// is set to.
		return UnitSettingPlugin.getInstance().getVolumeFormat();
	}
}
