/*
 * Builds one wall in a model, gives it a type coded W300 and two property sets, then reads it
 * through property set and identification columns. Each assertion creates a fresh column and reads
 * the same wall.
 */
package com.renlerex.saf.plugins.itoplugin.data;

import static org.junit.Assert.assertEquals;

import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.SDefinesByType;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import org.junit.Test;

/**
 * The values takeoff columns read from each component: property set columns by name patterns, one
 * value or all matching ones, identification columns as the viewer shows them.
 */
public class ItoColumnsTest
{
	/**
	 * Adds a property set under the given name to the wall, holding a Width double and a
	 * FireRating string; called twice so that the pattern Pset_* matches two sets.
	 */
	private static void pset(SWall wall, String name, double width, String fireRating)
	{
		PropertySet pset = new PropertySet(null);
		wall.addExtensionProperty(name, pset);
		pset.setValue("Width", DoubleProperty.class, width, false);
		pset.setValue("FireRating", StringProperty.class, fireRating, false);
	}

	@Test
	public void columnsReadTheComponentsValues()
	{
		SModel model = new SModel("Takeoff");
		SWall wall = new SWall();
		model.add(wall);
		SType type = new SType();
		model.add(type);
		type.code.setValue("W300");
		// This relation is what lets the identification column find the type code W300 for the
		// wall.
		type.relate(SDefinesByType.class, wall);
		pset(wall, "Pset_WallCommon", 200.0, "EI60");
		pset(wall, "Pset_Custom", 250.0, "EI30");

		assertEquals(200.0, new PropertySetColumn("Pset_WallCommon", "Width", LengthFormat.class).getValue(wall));
		// Compared as sets, so the test does not depend on the order in which the two matching
		// sets are read.
		assertEquals(new HashSet<Object>(Arrays.asList(200.0, 250.0)), new HashSet<Object>(
			(Collection<?>) new PropertySetColumn("Pset_*", "Width", LengthFormat.class).getValue(wall)));
		// With String as the format, the matches come back as one string joined by ", ", such as
		// "EI60, EI30"; the next line splits it and compares it as a set.
		String ratings = (String) new PropertySetColumn("Pset_*", "FireRating", String.class).getValue(wall);
		assertEquals(new HashSet<String>(Arrays.asList("EI60", "EI30")), new HashSet<String>(Arrays.asList(ratings.split(", "))));
		assertEquals("W300", new IdentificationTypeColumn(IdentificationType.CONSTRUCTION_TYPE_NAME).getValue(wall));
	}
}
