/*
 * Builds storeys at chosen heights in one shared building, wraps each as a LeadingFloor, and
 * checks two things: sorting orders them by rising elevation, and LogicalFloorSearcher groups the
 * sorted list under a height limit.
 */
package com.renlerex.saf.plugins.locationsplugin.logicalfloorsearcher;

import static org.junit.Assert.assertEquals;

import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Storeys of federated models that lie close in height fall into one logical floor.
 */
public class LogicalFloorSearcherTest
{
	private final SModel model = new SModel("Floors");
	private final SBuilding building = new SBuilding();

	/**
	 * Adds a new storey to the shared model, places it at the given z, and relates the building to
	 * it as its container.
	 */
	private LeadingFloor floor(double elevation)
	{
		SBuildingStorey storey = new SBuildingStorey();
		model.add(storey);
		TransformationMatrix placement = new TransformationMatrix();
		placement.setLocation(0, 0, elevation);
		storey.setCoordinateSystem(placement);
		building.relate(SContains.class, storey);
		return new LeadingFloor(storey);
	}

	@Test
	public void storeysWithinTheLimitOfTheGroupsFirstFloorShareALogicalFloor()
	{
		model.add(building);
		LeadingFloor ground = floor(0), groundStructure = floor(-50), mezzanine = floor(600), first = floor(3000),
			firstStructure = floor(3650), roof = floor(3800);
		roof.setUserRelated(true);
		List<LeadingFloor> floors = new ArrayList<>(Arrays.asList(first, roof, mezzanine, ground, firstStructure,
			groundStructure));
		Collections.sort(floors);
		assertEquals(Arrays.asList(groundStructure, ground, mezzanine, first, firstStructure, roof), floors);

		// With a limit of 700, 600 is 650 above -50 and joins the first group; 3000 opens a new
		// group that takes 3650 (650 above it) but not 3800 (800 above it).
		List<List<LeadingFloor>> groups = new LogicalFloorSearcher(700).getFloorElevationGroups(floors);
		assertEquals(Arrays.asList(Arrays.asList(groundStructure, ground, mezzanine),
			Arrays.asList(first, firstStructure), Arrays.asList(roof)), groups);
		// measured from the first floor of the group, not from the previous one
		assertEquals(Arrays.asList(mezzanine), new LogicalFloorSearcher(620).getFloorElevationGroups(floors).get(1));
	}
}
