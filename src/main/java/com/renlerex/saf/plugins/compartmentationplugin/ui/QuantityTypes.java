/*
 * Holds the quantity property keys offered to the user, put in order by their localized display
 * names once, when the class is loaded.
 */
package com.renlerex.saf.plugins.compartmentationplugin.ui;

import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Quantity types, sorted by their localized names.
 */
public final class QuantityTypes {

	/**
	 * The order written here is not kept: the static block sorts this array in place, so the final
	 * order depends on the localized names at class load.
	 */
	public static final String[] VALUES = new String[] {
		"area",
		"areaOfDoors",
		"areaOfOpenings",
		"areaOfWindows",
		"bottomArea",
		"diameter",
		"grossArea",
		"height",
		"length",
		"perimeter",
		"perimeterOfOpenings",
		"profHeight",
		"profWidth",
		"skinArea",
		"thickness",
		"width",
		"volume",
		"frameLength",
		"minLength",
		"minHeight",
		"minThickness",
		"minArea",
		"minGrossArea",
		//From IdentificationTypes
		IdentificationType.BOUNDING_BOX_HEIGHT.getNameKey(),
		IdentificationType.BOUNDING_BOX_LENGTH.getNameKey(),
		IdentificationType.BOUNDING_BOX_WIDTH.getNameKey()
	};
	
	static {
		Arrays.sort(VALUES, new Comparator<String>() {
			@Override
			public int compare(String firstString, String secondString) {
				String firstName = getLocalizedName(firstString);
				String secondName = getLocalizedName(secondString);
				// String.compareTo orders by character code, so the sort is case-sensitive: a name
				// starting with an uppercase letter comes before any name starting with a
				// lowercase one.
				return firstName.compareTo(secondName);
			}
		});
	}

	/**
	 * Returns the localized name corresponding to a quantity field value.
	 * 
	 * @param fieldName Field name corresponding to the quantity type.
	 * @return Localized name.
	 */
	public static String getLocalizedName(String fieldName) {
		// Keys with the IdentificationType. prefix resolve through IdentificationType.getType and
		// its name; every other key is looked up as a construction property name.
		if (fieldName.startsWith("IdentificationType.")) {
			IdentificationType type = IdentificationType.getType(fieldName);
			return type.getName();
		} else {
			return ConstructionUtils.getPropertyLocalizedName(fieldName);
		}
	}
}
