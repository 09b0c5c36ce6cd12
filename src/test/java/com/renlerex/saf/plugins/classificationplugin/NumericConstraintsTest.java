/*
 * Calls NumericConstraints.matches with a raw value, a condition text and a quantity type. It
 * covers a range, inequality, a bound written left of X, and text with no unit.
 */
package com.renlerex.saf.plugins.classificationplugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;

import org.junit.Test;

/** Numeric classification conditions are typed with the operators' own signs and a length unit. */
public class NumericConstraintsTest
{
	@Test
	public void lengthConditionsTypedWithOperatorSignsClassifyValues()
	{
		// The range uses the ≤ sign. With LengthFormat, 5000 reads as 5 m, which meets the closed
		// upper bound, and 0 fails the open lower bound.
		String range = "0 m < X \u2264 5 m";
		assertTrue(NumericConstraints.matches(5000.0, range, LengthFormat.class));
		assertFalse(NumericConstraints.matches(5100.0, range, LengthFormat.class));
		assertFalse(NumericConstraints.matches(0.0, range, LengthFormat.class));
		// With the ≠ sign, 200 passes and 3000 fails, because 3000 reads as 3 m.
		assertTrue(NumericConstraints.matches(200.0, "\u2260 3 m", LengthFormat.class));
		assertFalse(NumericConstraints.matches(3000.0, "\u2260 3 m", LengthFormat.class));
	}

	@Test
	public void lengthConditionWithValueLeftOfPlaceholderClassifiesValues()
	{
		// With the bound written left of X, "1 m < X" still means X above 1 m, so 2000 passes and
		// 500 fails.
		assertTrue(NumericConstraints.matches(2000.0, "1 m < X", LengthFormat.class));
		assertFalse(NumericConstraints.matches(500.0, "1 m < X", LengthFormat.class));
	}

	@Test
	public void sameConditionTextIsReadWithEachQuantityTypesFormat()
	{
		// With no unit, "< 1" read through LengthFormat puts 500 below 1, while read as a plain
		// Double 500 is not below 1.
		assertTrue(NumericConstraints.matches(500.0, "< 1", LengthFormat.class));
		assertFalse(NumericConstraints.matches(500.0, "< 1", Double.class));
	}
}
