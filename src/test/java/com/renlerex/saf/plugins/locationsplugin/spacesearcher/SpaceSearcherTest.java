/*
 * Exercises the space searchers through small hand-made cases. The searcher that
 * SpaceSearcherFactory picks for a component sets a vertical tolerance from the height it is
 * given. Space groups are dropped once every member is found. polygonInsidePolygon classifies a
 * footprint against a space outline and its holes. WallSpaceSearcher and PolygonEndSegmentSearcher
 * judge spaces near a wall's ends. All polygons lie on the z = 0 plane.
 */
package com.renlerex.saf.plugins.locationsplugin.spacesearcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.vecmath.Point3d;

import org.junit.Test;

/**
 * The rules by which spaces are found for a component: search heights, footprint containment and
 * the ends of walls.
 */
public class SpaceSearcherTest
{
	private static Point p(double x, double y)
	{
		return new Point(x, y, 0);
	}

	private static Point[] rect(double x0, double y0, double x1, double y1)
	{
		return new Point[] { p(x0, y0), p(x1, y0), p(x1, y1), p(x0, y1) };
	}

	/**
	 * Runs along y = 100, the centre line of the 200-thick wall rectangle used further down.
	 */
	private static Point[] baseline()
	{
		return new Point[] { p(0, 100), p(4000, 100) };
	}

	@Test
	public void searchHeightFollowsTheComponent()
	{
		Point3d floor = new Point3d(0, 0, 0);
		// a column looks a third of its height up and down
		SpaceSearcher column = SpaceSearcherFactory.getSpaceSearcher(new SColumn());
		assertEquals(1000, column.getVerticalTolerance(floor, new Point3d(0, 0, 3000)), 1e-9);
		assertEquals(200, column.getVerticalTolerance(floor, new Point3d(0, 0, 600)), 1e-9);

		SWall wall = new SWall();
		new SModel("Walls").add(wall);
		SpaceSearcher beside = SpaceSearcherFactory.getSpaceSearcher(wall);
		// For the wall, 900 gives a third (300), but 3000 gives 500 rather than the column's 1000.
		assertEquals(500, beside.getVerticalTolerance(floor, new Point3d(0, 0, 3000)), 1e-9);
		assertEquals(300, beside.getVerticalTolerance(floor, new Point3d(0, 0, 900)), 1e-9);
	}

	@Test
	public void aGroupStaysWhenOnlySomeOfItsSpacesAreFound()
	{
		SModel model = new SModel("Spaces");
		SSpace group = new SSpace(), office = new SSpace(), storage = new SSpace();
		model.add(group);
		model.add(office);
		model.add(storage);
		group.relate(Groups.class, office);
		group.relate(Groups.class, storage);
		SpaceSearcher searcher = SpaceSearcherFactory.getSpaceSearcher(new SColumn());

		// Only one of the group's two members is present, so the group stays; below, with both
		// members present, the group is dropped and the members are kept.
		Set<SSpace> some = new HashSet<>(Arrays.asList(group, office));
		searcher.removeRedundantSpaceGroups(some);
		assertEquals(new HashSet<>(Arrays.asList(group, office)), some);

		Set<SSpace> all = new HashSet<>(Arrays.asList(group, office, storage));
		searcher.removeRedundantSpaceGroups(all);
		assertEquals(new HashSet<>(Arrays.asList(office, storage)), all);
	}

	@Test
	public void footprintInsideSpaceWithHole()
	{
		Point[] space = rect(0, 0, 5000, 4000);
		Point[] shaft = rect(1000, 1000, 2000, 2000);
		// A footprint clear of the shaft gives 'i'; one wholly in the shaft or wholly outside the
		// space gives 'o'; one crossing the shaft edge or the outer edge gives 'b'; one enclosing
		// the whole space gives 'e'.
		assertEquals('i', SpaceSearcher.polygonInsidePolygon(rect(3000, 1000, 3500, 1500), space, shaft));
		assertEquals('o', SpaceSearcher.polygonInsidePolygon(rect(1200, 1200, 1500, 1500), space, shaft));
		assertEquals('b', SpaceSearcher.polygonInsidePolygon(rect(1500, 1500, 2500, 2500), space, shaft));
		assertEquals('b', SpaceSearcher.polygonInsidePolygon(rect(4500, 0, 5500, 1000), space, shaft));
		assertEquals('o', SpaceSearcher.polygonInsidePolygon(rect(6000, 0, 7000, 1000), space, shaft));
		assertEquals('e', SpaceSearcher.polygonInsidePolygon(rect(-100, -100, 5100, 4100), space));
	}

	@Test
	public void spacesBeyondTheEndsOfAWall()
	{
		// the ends reach 30 into the wall
		assertTrue(WallSpaceSearcher.isFootprintAfterBaseline(rect(-3000, -2000, 20, 2000), baseline()));
		// Here the footprint overlaps the baseline's start by 50, more than the 30 allowed,
		// whereas the line above overlaps by 20; the far end repeats this with 3980 (20 into the
		// wall) and 3950 (50 into it).
		assertFalse(WallSpaceSearcher.isFootprintAfterBaseline(rect(-3000, -2000, 50, 2000), baseline()));
		assertTrue(WallSpaceSearcher.isFootprintAfterBaseline(rect(3980, -2000, 6000, 2000), baseline()));
		assertFalse(WallSpaceSearcher.isFootprintAfterBaseline(rect(3950, -2000, 6000, 2000), baseline()));
		assertFalse(WallSpaceSearcher.isFootprintAfterBaseline(rect(0, 200, 4000, 3000), baseline()));

		Point[] wall = rect(0, 0, 4000, 200);
		Point[][] ends = { { p(0, 200), p(0, 0) }, { p(4000, 0), p(4000, 200) } };
		// The first space stops 100 short of the left end only; the second lies 100 above the long
		// top side, within the distance of 200, so it is not close only at the ends.
		assertTrue(WallSpaceSearcher.isSpaceCloseToWallOnlyAtEndSegments(rect(-1000, -1000, -100, 1000), wall, ends, 200));
		assertFalse(WallSpaceSearcher.isSpaceCloseToWallOnlyAtEndSegments(rect(-1000, 300, 2000, 2000), wall, ends, 200));

		Point[] chamfered = { p(0, 0), p(4000, 0), p(3800, 200), p(200, 200) };
		assertTrue(WallSpaceSearcher.isRectangular(chamfered));
		// The chamfered outline is a trapezoid: it counts as rectangular under the default check
		// but not when false is passed.
		assertFalse(WallSpaceSearcher.isRectangular(chamfered, false));

		Point[] corner = { p(0, 0), p(3000, 0), p(3000, 200), p(200, 200), p(200, 3000), p(0, 3000) };
		assertFalse(WallSpaceSearcher.isRectangular(corner));
		// For the L-shaped corner, the end segments are the short closing edges of its two arms; a
		// plain rectangle yields null.
		Point[][] cornerEnds = new PolygonEndSegmentSearcher(corner).getEndSegments();
		assertArrayEquals(new Point[] { p(3000, 0), p(3000, 200) }, cornerEnds[0]);
		assertArrayEquals(new Point[] { p(200, 3000), p(0, 3000) }, cornerEnds[1]);
		assertNull(new PolygonEndSegmentSearcher(wall).getEndSegments());
	}
}
