/*
 * Places storeys under buildings at given elevations, set through each storey's coordinate system,
 * then reads the calculated elevation, number, index, height and next storey. storey() sets the
 * placement's z to the elevation and relates the storey to its building with SContains, so each
 * storey belongs to one building. The storeys are created out of elevation order, so the results
 * cannot come from insertion order.
 */
package com.renlerex.sae.renlerex.construction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.renlerex.SContains;

import org.junit.Test;

/** Storey elevations, numbers and heights are calculated properties, worked out when read. */
public class StoreyCalculatorsTest
{
	private static SBuildingStorey storey(SModel model, SBuilding building, double elevation)
	{
		SBuildingStorey storey = new SBuildingStorey();
		model.add(storey);
		TransformationMatrix placement = new TransformationMatrix();
		placement.setLocation(0, 0, elevation);
		storey.setCoordinateSystem(placement);
		building.relate(SContains.class, storey);
		return storey;
	}

	@Test
	public void storeysAreNumberedFromTheGroundAndMeasuredToTheNext()
	{
		SModel model = new SModel("Storeys");
		SBuilding building = new SBuilding();
		model.add(building);
		// Added as 3000, -3000, 0: numbering follows elevation, giving -3000 the number -1, 0 the
		// number 0, and 3000 index 1.
		SBuildingStorey first = storey(model, building, 3000);
		SBuildingStorey basement = storey(model, building, -3000);
		SBuildingStorey ground = storey(model, building, 0);

		assertEquals(-3000, basement.bottomElevation.getDoubleValue(), 1e-9);
		assertEquals(-1, basement.number.getIntValue());
		assertEquals(0, ground.number.getIntValue());
		assertEquals(1, first.getIndex().getIntValue());
		// The basement's height is the 3000 from its own elevation, -3000, to the ground storey at
		// 0.
		assertEquals(3000, basement.height.getDoubleValue(), 1e-9);
	}

	@Test
	public void storeysLessThanOneUnitApartAreNumberedByElevation()
	{
		SModel model = new SModel("Mezzanine");
		SBuilding building = new SBuilding();
		model.add(building);
		SBuildingStorey ground = storey(model, building, 0);
		SBuildingStorey mezzanine = storey(model, building, 0.5);
		// Names are in reverse order to the elevations, yet numbering still follows elevation,
		// even for storeys only 0.5 apart.
		ground.name.setValue("B");
		mezzanine.name.setValue("A");

		assertEquals(0, ground.number.getIntValue());
		assertEquals(1, mezzanine.number.getIntValue());
	}

	@Test
	public void topStoreyHasNoNextStoreyInATallerBuilding()
	{
		SModel model = new SModel("Buildings");
		SBuilding low = new SBuilding();
		SBuilding high = new SBuilding();
		model.add(low);
		model.add(high);
		// The low building's top storey at 3000 has no next storey even though the other building
		// has one at 6000, so the search stays within the storey's own building.
		storey(model, low, 0);
		SBuildingStorey top = storey(model, low, 3000);
		storey(model, high, 0);
		storey(model, high, 3000);
		storey(model, high, 6000);

		assertNull(top.getNextStorey(true));
	}
}
