/*
 * Passes every option of the length, area, volume and angle converters through Java serialization
 * and expects the very same instance back, then checks conversions with worked values.
 */
package com.renlerex.sae.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.renlerex.sae.step.StepUnitConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/** Unit settings are stored in the model file and must come back as the same unit. */
public class UnitConverterTest
{
	/**
	 * Closing the output stream at the end of its try block flushes all bytes before they are read
	 * back.
	 */
	private static Object roundTrip(Object value) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(value);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
		{
			return in.readObject();
		}
	}

	@Test
	public void everyUnitSurvivesSerialization() throws Exception
	{
		// assertSame needs identity: deserializing must hand back the existing option, not an
		// equal copy.
		for (LengthUnitConverter unit : LengthUnitConverter.getConverterOptions())
			assertSame(unit, roundTrip(unit));
		for (AreaUnitConverter unit : AreaUnitConverter.getConverterOptions())
			assertSame(unit, roundTrip(unit));
		for (VolumeUnitConverter unit : VolumeUnitConverter.getConverterOptions())
			assertSame(unit, roundTrip(unit));
		for (AngleUnitConverter unit : AngleUnitConverter.getConverterOptions())
			assertSame(unit, roundTrip(unit));
	}

	@Test
	public void convertsInternalMillimetresToTheChosenUnit()
	{
		// Internal lengths are millimetres: 2500 mm is 2.5 m, and 254 mm / 25.4 is 10 in. Angles
		// are radians: π is 180°.
		assertEquals(2.5, LengthUnitConverter.METERS.getExternalValue(2500), 1e-9);
		assertEquals(10, LengthUnitConverter.INCHES.getExternalValue(254), 1e-9);
		assertEquals(2500, LengthUnitConverter.METERS.getInternalValue(2.5), 1e-9);
		assertEquals(180, AngleUnitConverter.DEGREES.getExternalValue(Math.PI), 1e-9);
		// The lookup by unit name is not limited to the receiver: METERS finds FEET by "ft".
		assertSame(LengthUnitConverter.FEET, LengthUnitConverter.METERS.getConverterByUnitName("ft"));
	}

	@Test
	public void convertsAreasVolumesAndOffsets()
	{
		// One internal area unit gives 1 / 0.3048² ≈ 10.7639 ft², and one volume unit 1 / 0.3048³
		// ≈ 35.3147 ft³, so here these units are square and cubic metres.
		assertEquals(10.7639, AreaUnitConverter.SQUAREFEET.getExternalValue(1), 1e-4);
		assertEquals(35.3147, VolumeUnitConverter.CUBICFEET.getExternalValue(1), 1e-4);
		StepUnitConverter converter = new StepUnitConverter(2, 1, "");
		// Only the round trip is checked: getInternalValue must undo getExternalValue, taking 3
		// back to 3.
		assertEquals(3, converter.getInternalValue(converter.getExternalValue(3)), 1e-9);
	}
}
