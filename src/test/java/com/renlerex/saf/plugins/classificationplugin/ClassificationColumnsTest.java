/*
 * Gives a wall a property set with a date, a number and a text value, then reads each back through
 * a PropertySetClassificationColumn and matches it against rule cells. The date and area cells are
 * written by DateConstraints and NumericConstraints through formatValue, so the column must parse
 * the same text those classes produce. The text cell is a plain name pattern.
 */
package com.renlerex.saf.plugins.classificationplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renlerex.sae.redox.DateProperty;
import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.filteringplugin.properties.PropertySetPropertyReference;
import com.renlerex.saf.plugins.unitsettingplugin.AreaFormat;

import java.text.DateFormat;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * Cells of classification rules on property set columns: dates and numbers are conditions typed
 * with the operators' signs, other values are name patterns.
 */
public class ClassificationColumnsTest
{
	private static PropertySetClassificationColumn column(String property, Class<?> quantityType)
	{
		// The reference matches property sets named Pset_Wall*, which finds the set added as
		// Pset_WallCustom. The quantity type decides how the column reads and compares the value.
		return new PropertySetClassificationColumn(new PropertySetPropertyReference("Pset_Wall*", property, quantityType));
	}

	@Test
	public void ruleCellsMatchTheComponentsDatesAreasAndNames()
	{
		SWall wall = new SWall();
		PropertySet pset = new PropertySet(null);
		wall.addExtensionProperty("Pset_WallCustom", pset);
		// The stored time carries hours and minutes, while the constraint days below are at
		// midnight.
		pset.setValue("Installed", DateProperty.class, new GregorianCalendar(2020, 5, 15, 14, 30).getTime(), false);
		pset.setValue("NetArea", DoubleProperty.class, 12.5, false);
		pset.setValue("FireRating", StringProperty.class, "EI60", false);

		PropertySetClassificationColumn installed = column("Installed", DateFormat.class);
		Object date = installed.getValue(wall);
		String year2020 = new DateConstraints(Operators.GREATER, Operators.AT_MOST,
			new GregorianCalendar(2019, 11, 31).getTime(), new GregorianCalendar(2020, 11, 31).getTime()).formatValue();
		// GregorianCalendar months count from zero. This lower bound is the first day of the month
		// after the stored day's month, so the stored date fails it.
		String fromJuly = new DateConstraints(Operators.AT_LEAST, null, new GregorianCalendar(2020, 6, 1).getTime(), null).formatValue();
		// EQUALS at midnight still matches a time later that same day, so dates compare by day.
		String onTheDay = new DateConstraints(Operators.EQUALS, null, new GregorianCalendar(2020, 5, 15).getTime(), null).formatValue();
		assertEquals(DateConstraints.class, installed.getColumnClass());
		assertTrue(year2020, installed.matchesValue(date, year2020));
		assertFalse(fromJuly, installed.matchesValue(date, fromJuly));
		assertTrue(onTheDay, installed.matchesValue(date, onTheDay));

		PropertySetClassificationColumn area = column("NetArea", AreaFormat.class);
		// Read with AreaFormat, 12.5 is not below 10 but does lie in 10 ≤ X < 20.
		String small = new NumericConstraints(Operators.SMALLER, null, 10.0, null).formatValue(AreaFormat.class);
		String medium = new NumericConstraints(Operators.SMALLER, Operators.AT_LEAST, 20.0, 10.0).formatValue(AreaFormat.class);
		assertFalse(small, area.matchesValue(area.getValue(wall), small));
		assertTrue(medium, area.matchesValue(area.getValue(wall), medium));

		PropertySetClassificationColumn rating = column("FireRating", String.class);
		// The pattern ignores case and its * matches any remaining text, so EI60 matches ei* but
		// not EI30.
		assertTrue(rating.matchesValue(rating.getValue(wall), "ei*"));
		assertFalse(rating.matchesValue(rating.getValue(wall), "EI30"));
		// A * pattern matches even a null value.
		assertTrue(rating.matchesValue(null, "*"));
	}
}
