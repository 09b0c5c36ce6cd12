/*
 * Builds storeys and rectangular compartments in one model and checks
 * CompartmentationPlugin.getIntersectionCompartments and the fire-mark accessors. The compartment
 * helper adds a compartment to the model, relates it to a storey with SContains, and gives it a
 * profile 6000 deep from x0 to x1.
 */
package com.renlerex.saf.plugins.compartmentationplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SCompartment;
import com.renlerex.sae.renlerex.construction.SFireCompartment;
import com.renlerex.sae.renlerex.construction.SGrossAreaCompartment;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SWall;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/**
 * Compartments of a storey that a component lies in, and the fire marks on their walls.
 */
public class CompartmentationPluginTest
{
	private final SModel model = new SModel("Compartments");

	private <T extends SCompartment> T compartment(SBuildingStorey storey, T compartment, double x0, double x1)
	{
		model.add(compartment);
		storey.relate(SContains.class, compartment);
		compartment.profile.setValue(new Point[] { new Point(x0, 0, 0), new Point(x1, 0, 0),
			new Point(x1, 6000, 0), new Point(x0, 6000, 0) });
		return compartment;
	}

	@Test
	public void compartmentsOfTheStoreyCoveringTheGivenShare()
	{
		SBuildingStorey ground = new SBuildingStorey(), first = new SBuildingStorey();
		model.add(ground);
		model.add(first);
		SGrossAreaCompartment gross = compartment(ground, new SGrossAreaCompartment(), 0, 10000);
		SFireCompartment west = compartment(ground, new SFireCompartment(), 0, 7000);
		SFireCompartment east = compartment(ground, new SFireCompartment(), 7000, 10000);
		compartment(first, new SFireCompartment(), 0, 10000);

		CompartmentationPlugin plugin = CompartmentationPlugin.getInstance();
		// West covers 7000 of the gross compartment's 10000, that is 70%, and east covers 3000,
		// that is 30%, so a share of 0.5 keeps only west. The first storey's compartment overlaps
		// fully but belongs to another storey and is not returned.
		assertEquals(Arrays.asList(west), plugin.getIntersectionCompartments(gross, SFireCompartment.class, 0.5));
		assertEquals(new HashSet<>(Arrays.asList(west, east)),
			new HashSet<>(plugin.getIntersectionCompartments(gross, SFireCompartment.class, 0.25)));
		// Gross covers all of west, so even a share of 1.0 returns it.
		assertEquals(Arrays.asList(gross), plugin.getIntersectionCompartments(west, SGrossAreaCompartment.class, 1.0));

		SWall wall = new SWall();
		SColumn column = new SColumn();
		model.add(wall);
		model.add(column);
		// Each mark is set through one class and read through the other, so both classes share one
		// mark: the column set by the plugin is a fire wall, and the wall set by SFireCompartment
		// is a fire element.
		CompartmentationPlugin.setFireElement(column, true);
		SFireCompartment.setFireWall(wall, true);
		assertTrue(SFireCompartment.isFireWall(column));
		assertTrue(CompartmentationPlugin.isFireElement(wall));
		// Clearing the mark through the plugin also clears what SFireCompartment set.
		CompartmentationPlugin.setFireElement(wall, false);
		assertFalse(SFireCompartment.isFireWall(wall));
	}
}
