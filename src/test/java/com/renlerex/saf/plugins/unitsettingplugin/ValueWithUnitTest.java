/*
 * Checks that lengths, areas, volumes and angles typed as text are read into millimetres, square
 * metres, cubic metres and radians by the formats, ValueWithUnitField and ValueWithUnitCompiler.
 * The default locale is set to the UK for the whole class and restored afterwards, since the typed
 * texts use a point for decimals and a comma for thousands.
 */
package com.renlerex.saf.plugins.unitsettingplugin;

import static org.junit.Assert.assertEquals;

import java.text.ParseException;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Values typed with or without their unit are read into internal units (mm, m2, m3, rad). */
public class ValueWithUnitTest
{
	private static Locale locale;

	@BeforeClass
	public static void english()
	{
		locale = Locale.getDefault();
		Locale.setDefault(Locale.UK);
	}

	@AfterClass
	public static void restore()
	{
		Locale.setDefault(locale);
	}

	@Test
	public void aLengthTypedInTheFieldIsReadInMillimetres() throws ParseException
	{
		ValueWithUnitField field =
			new ValueWithUnitField(new LengthFormat(LengthUnitType.METER, true, DecimalType.DECIMAL_2));
		// Text without a unit is read in the field's unit, metres, so 2.5 gives 2500 mm; a typed
		// unit such as mm overrides it.
		field.setText("2.5");
		field.commitEdit();
		assertEquals(2500.0, field.getDoubleValue(), 1e-9);
		field.setText("1,200 mm");
		field.commitEdit();
		assertEquals(1200.0, field.getDoubleValue(), 1e-9);
	}

	@Test
	public void partsFractionsAndUnitsAddUp() throws Exception
	{
		LengthFormat feet = new LengthFormat(LengthUnitType.FEET_AND_FRACTIONAL_INCHES, true,
			DecimalType.DECIMAL_2, FractionType.FRACTION_16);
		// Five feet and 3.5 inches: 1524 + 88.9 = 1612.9 mm.
		double length = 5 * 304.8 + 3.5 * 25.4;
		assertEquals("5'-3 1/2\"", feet.format(length));
		assertEquals(length, feet.parse("5'-3 1/2"), 1e-9);
		LengthFormat metres = new LengthFormat(LengthUnitType.METER, true, DecimalType.DECIMAL_2);
		assertEquals(1234500.0, metres.parse(metres.format(1234500.0)), 1e-9);
		// The sign applies to the whole sum of the parts, 1000 + 200 mm.
		assertEquals(-1200.0, ValueWithUnitCompiler.parseLength("-1 m 20 cm"), 1e-9);
		// One square foot is 0.09290304 m2.
		assertEquals(12 * 0.09290304, new AreaFormat(AreaUnitType.SQUARE_METER, true).parse("12 sq ft"), 1e-12);
		assertEquals(0.25, new VolumeFormat(VolumeUnitType.CUBIC_METER, true).parse("250 l"), 1e-12);
		assertEquals(Math.PI / 2, new AngleFormat(DecimalType.DECIMAL_1).parse("90"), 1e-12);
	}

	@Test
	public void aFractionBelowOneUnitIsReadBack() throws Exception
	{
		LengthFormat feet = new LengthFormat(LengthUnitType.FEET_AND_FRACTIONAL_INCHES, true,
			DecimalType.DECIMAL_2, FractionType.FRACTION_16);
		assertEquals("1/2\"", feet.format(12.7));
		assertEquals(12.7, feet.parse("1/2\""), 1e-9);
	}

	@Test(expected = ParseException.class)
	public void aLengthUnitIsNoArea() throws ParseException
	{
		ValueWithUnitCompiler.parseArea("3 m");
	}
}
