package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ardor3d.bounding.BoundingBox;
import com.ardor3d.math.Ray3;
import com.ardor3d.math.Vector3;
import com.ardor3d.renderer.state.ClipState;
import com.ardor3d.scenegraph.Line;
import com.ardor3d.scenegraph.Mesh;
import com.ardor3d.scenegraph.Node;
import com.ardor3d.scenegraph.shape.Box;
import com.ardor3d.scenegraph.shape.Quad;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SWall;

import org.junit.Before;
import org.junit.Test;

/**
 * Picks on a wall standing on a slab, seen from above, with the flags the Ardor3D scene model passes:
 * 3 (closest component), 2 (all components), 7 (point within a segment), 22 (lines, as snapping to
 * footprint and drawing lines) and 3|4|8 (point and normal).
 */
public class PickResultsTest
{
	private final SWall wall = new SWall();
	private final SSlab slab = new SSlab();
	private final Node root = new Node();
	private final Ray3 down = ray(20, 310);

	private static Ray3 ray(double x, double y)
	{
		return new Ray3(new Vector3(x, y, 10000), new Vector3(0, 0, -1));
	}

	private void add(Mesh mesh, Object userData, double x, double y, double z)
	{
		mesh.setUserData(userData);
		mesh.setTranslation(x, y, z);
		mesh.setModelBound(new BoundingBox());
		root.attachChild(mesh);
	}

	@Before
	public void buildScene()
	{
		SModel model = new SModel("Picking");
		model.add(wall);
		model.add(slab);
		// The slab first, so the hits are not found in distance order.
		add(new Box("slab", new Vector3(), 3000, 3000, 100), slab, 0, 0, 0);
		add(new Box("wall", new Vector3(), 100, 2000, 800), wall, 0, 0, 1000);
		root.updateGeometricState(0);
	}

	@Test
	public void nearestComponentIsPickedAndAllHitsComeInDistanceOrder()
	{
		PickResults closest = new PickResults(3);
		closest.pickSpatial(root, down);
		assertEquals(1, closest.getNumber());
		assertSame(wall, closest.getClosest().getUserData());

		PickResults all = new PickResults(2);
		all.pickSpatial(root, down);
		assertEquals(4, all.getNumber());
		assertSame(wall, all.getIntersection(0).getUserData());
		assertSame(slab, all.getIntersection(3).getUserData());

		PickResults beside = new PickResults(3);
		beside.pickSpatial(root, ray(1000, 0));
		assertSame(slab, beside.getClosest().getUserData());

		// A segment from the eye that ends above the wall hits nothing.
		PickResults segment = new PickResults(7, 0.0, 8000.0 * 8000.0);
		segment.pickSpatial(root, down);
		assertNull(segment.getClosest());

		PickResults point = new PickResults(3 | 4 | 8);
		point.pickSpatial(root, ray(1000, 0));
		assertEquals(100, point.getClosest().getLocation().getZ(), 1e-9);
		assertEquals(1, Math.abs(point.getClosest().getNormalizedNormal().getZ()), 1e-9);
	}

	@Test
	public void clippedHitsAreSkipped()
	{
		ClipState clip = new ClipState();
		// Everything above z = 150 is cut away.
		clip.setClipPlaneEquation(0, 0, 0, -1, 150);
		clip.setEnableClipPlane(0, true);
		root.setRenderState(clip);

		PickResults results = new PickResults(3);
		results.pickSpatial(root, down);
		assertSame(slab, results.getClosest().getUserData());
	}

	@Test
	public void linesOverADrawingImageAreFoundWithinTheTolerance()
	{
		// A drawing: an image tile a little above its invisible picking line, as the drawing node
		// lays them out.
		Node drawing = new Node();
		Quad tile = new Quad("tile", 4000, 4000);
		tile.setTranslation(0, 0, 2005);
		tile.setModelBound(new BoundingBox());
		drawing.attachChild(tile);
		Line line = new Line("line", new Vector3[] {new Vector3(-1000, 300, 2000), new Vector3(1000, 300, 2000)},
			null, null, null);
		line.setModelBound(new BoundingBox());
		drawing.attachChild(line);
		drawing.updateGeometricState(0);
		// About 20 units at the drawing's distance.
		double tangentSqr = 0.002 * 0.002;

		PickResults near = new PickResults(22);
		near.pickSpatial(drawing, ray(0, 290), tangentSqr, 0.0);
		PickIntersection hit = near.getClosestIntersection();
		assertTrue(hit.hasEdge());
		assertEquals(300, hit.getLocation().getY(), 1e-9);
		assertEquals(-1000, hit.getEdge1().getX(), 1e-9);
		assertEquals(1000, hit.getEdge2().getX(), 1e-9);

		PickResults far = new PickResults(22);
		far.pickSpatial(drawing, ray(0, 0), tangentSqr, 0.0);
		assertFalse(far.getClosestIntersection().hasEdge());
	}
}
