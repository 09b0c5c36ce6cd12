/*
 * Checks LayoutPlugin's plan geometry, with coordinates in millimetres and areas from getArea in
 * square metres. It covers compartment areas with holes, the footprint of a beam along its route,
 * and growing or shrinking outlines. It also covers unions, filling small holes, straightening
 * nearly straight edges and placing a label rectangle. FootprintInfo is checked for how it sorts
 * wall shapes and measures their length and thickness.
 */
package com.renlerex.saf.plugins.layoutplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.geometry.profile.ArbitraryProfile;
import com.renlerex.sae.renlerex.construction.SFireCompartment;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SObject;
import com.renlerex.saf.plugins.layoutplugin.FootprintInfo.FootprintType;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

/**
 * Plan areas and footprints as the space, compartment and wall rules read them.
 */
public class LayoutPluginTest
{
	private static Point p(double x, double y)
	{
		return new Point(x, y, 0);
	}

	/**
	 * Corners run counter-clockwise when x1 > x0 and y1 > y0.
	 */
	private static Point[] rect(double x0, double y0, double x1, double y1)
	{
		return new Point[] { p(x0, y0), p(x1, y0), p(x1, y1), p(x0, y1) };
	}

	/** 4000 x 3000 with a 1000 x 1000 hole, 11 m2. */
	private static Area areaWithHole()
	{
		// 4000 x 3000 = 12e6 mm² less the 1e6 mm² hole gives 11 m².
		Area area = LayoutPlugin.polygonToArea(rect(0, 0, 4000, 3000));
		area.subtract(LayoutPlugin.polygonToArea(rect(1000, 1000, 2000, 2000)));
		return area;
	}

	@Test
	public void compartmentAreaIsItsOutlineLessItsHoles()
	{
		SFireCompartment compartment = new SFireCompartment();
		new SModel("Plan").add(compartment);
		// clockwise outline
		compartment.profile.setValue(new Point[] { p(0, 0), p(0, 4000), p(5000, 4000), p(5000, 0) });
		compartment.profileHoles.setValue(Collections.singletonList(rect(1000, 1000, 2000, 2000)));

		Area area = LayoutPlugin.getArea(compartment);
		// 5000 x 4000 = 20e6 mm² less the 1e6 mm² hole leaves 19 m².
		assertEquals(19.0, LayoutPlugin.getArea(area), 1e-9);
		// A second call returns the same Area instance, so the compartment's area is kept and not
		// rebuilt.
		assertSame(area, LayoutPlugin.getArea(compartment));
		assertEquals(1, LayoutPlugin.getNrOuterPaths(area));
		// The footprint comes back counter-clockwise even though the outline was given clockwise.
		assertTrue(GeomUtils2D.isCounterClockWise(LayoutPlugin.getFootprint(compartment)));
		assertEquals(1, LayoutPlugin.getFootprintHoles(compartment).length);
	}

	@Test
	public void horizontalExtrusionFootprintSpansItsRoute() throws Exception
	{
		// The constructor is not accessible here, so it is opened by reflection to build a 200 x
		// 300 rectangular profile.
		Constructor<ArbitraryProfile> constructor = ArbitraryProfile.class.getDeclaredConstructor(String.class,
			TransformationMatrix.class, Point[].class, Point[][].class);
		constructor.setAccessible(true);
		Extrusion beam = new Extrusion();
		beam.profile.setValue(constructor.newInstance("B", null, rect(-100, -150, 100, 150), null));
		// a straight route along local x, as a beam lying on the floor
		beam.route.setValue(new Point[] { p(0, 0), p(4000, 0) });
		SObject object = new SObject();
		new SModel("Beams").add(object);
		object.setGeometry(beam);

		// 4000 x 300 from x = 0
		Rectangle2D bounds = LayoutPlugin.polygonToArea(LayoutPlugin.getFootprint(object)).getBounds2D();
		assertEquals(0, bounds.getMinX(), 1e-9);
		assertEquals(4000, bounds.getWidth(), 1e-9);
		assertEquals(300, bounds.getHeight(), 1e-9);
	}

	@Test
	public void resizingMovesOutlinesOutAndHolesIn()
	{
		Area grown = areaWithHole();
		LayoutPlugin.resizeArea(grown, 100);
		// 4200 x 3200 less 800 x 800
		assertEquals(12.8, LayoutPlugin.getArea(grown), 1e-9);
		assertEquals(new Rectangle2D.Double(-100, -100, 4200, 3200), grown.getBounds2D());
		Area shrunk = areaWithHole();
		LayoutPlugin.resizeArea(shrunk, -100);
		// The outline shrinks to 3800 x 2800 = 10.64e6 and the hole grows to 1200 x 1200 = 1.44e6,
		// which gives 9.2.
		assertEquals(9.2, LayoutPlugin.getArea(shrunk), 1e-9);

		Point[] l = { p(0, 0), p(3000, 0), p(3000, 1000), p(1000, 1000), p(1000, 3000), p(0, 3000) };
		// The L covers 5 m². Moved out by 100 its arms are 1200 wide: 3200 x 1200 + 1200 x 2000 =
		// 6.24e6. Moved in by 100 they are 800 wide: 2800 x 800 + 800 x 2000 = 3.84e6.
		assertEquals(6.24, LayoutPlugin.getArea(LayoutPlugin.polygonToArea(l, 100)), 1e-9);
		assertEquals(3.84, LayoutPlugin.getArea(LayoutPlugin.polygonToArea(l, -100)), 1e-9);
		// the inner corner moves with the sides
		assertTrue(GeomUtils2D.epsilonEquals(LayoutPlugin.enlargePolygon(l, 100)[3], p(1100, 1100), 1e-9));
		assertArrayEquals(rect(-1, -1, 11, 6), LayoutPlugin.enlargePolygon(rect(0, 0, 10, 5), -1));
	}

	@Test
	public void unionHolesAndCleaning()
	{
		ArrayList<Area> squares = new ArrayList<>();
		// The first square is wrapped as an ImmutableArea, and its area is checked again after the
		// union to show the union left it at 0.25.
		ImmutableArea shared = new ImmutableArea(LayoutPlugin.polygonToArea(rect(0, 0, 500, 500)));
		squares.add(shared);
		// Four more 500 x 500 squares start at x = 1000, 2000, 3000 and 4000. None touches
		// another, so the union has 5 outer paths and 5 x 0.25 = 1.25 m².
		for (int i = 1; i < 5; i++)
		{
			squares.add(LayoutPlugin.polygonToArea(rect(i * 1000, 0, i * 1000 + 500, 500)));
		}
		Area union = new Area();
		LayoutPlugin.areaUnion(union, squares);
		assertEquals(5, LayoutPlugin.getNrOuterPaths(union));
		assertEquals(1.25, LayoutPlugin.getArea(union), 1e-9);
		assertEquals(0.25, LayoutPlugin.getArea(shared), 1e-9);

		Area keep = areaWithHole();
		// With a limit of 0.5e6 mm² the 1e6 mm² hole stays, so 11 m² remain. With 2e6 mm² it is
		// filled, giving 12 m².
		LayoutPlugin.removeHoles(keep, 0.5e6);
		assertEquals(11, LayoutPlugin.getArea(keep), 1e-9);
		Area filled = areaWithHole();
		LayoutPlugin.removeHoles(filled, 2e6);
		assertEquals(12, LayoutPlugin.getArea(filled), 1e-9);

		// The vertex at (1000, 1001) raises the top edge by 1 mm, which adds 1000 mm² to the 2000
		// x 1000 rectangle.
		Area bent = LayoutPlugin.polygonToArea(new Point[] { p(0, 0), p(2000, 0), p(2000, 1000), p(1000, 1001),
			p(0, 1000) });
		// A tolerance of 5 removes that bend, so the area becomes exactly 2 m² and the call
		// returns true. A second call finds nothing to change and returns false.
		assertTrue(LayoutPlugin.cleanArea(bent, 5));
		assertEquals(2, LayoutPlugin.getArea(bent), 1e-9);
		assertFalse(LayoutPlugin.cleanArea(bent, 5));
	}

	@Test
	public void labelRectangleKeepsClearOfHoleAndFollowsAlignment()
	{
		Area area = areaWithHole();
		// 2:1 fits as 2000 x 1000 above the hole or right of it
		Rectangle2D centered = LayoutPlugin.findLargestInscribedRectangle(area, 2, 1, 0.5, 0.5);
		// The width and height still keep the 2:1 ratio and stay just inside the 2000 x 1000 strip
		// above the hole.
		assertEquals(1980, centered.getWidth(), 1e-9);
		assertEquals(990, centered.getHeight(), 1e-9);
		assertTrue(area.contains(centered));
		assertEquals(2000, centered.getCenterX(), 30);
		// Alignment 0, 0 pushes the rectangle to the lower left, into the 4000 x 1000 strip below
		// the hole, which starts at the origin.
		Rectangle2D lowerLeft = LayoutPlugin.findLargestInscribedRectangle(area, 2, 1, 0, 0);
		assertEquals(0, lowerLeft.getMinX(), 1e-9);
		assertEquals(0, lowerLeft.getMinY(), 1e-9);
	}

	@Test
	public void footprintShapesGiveWallLengthAndThickness()
	{
		// The cosine and sine of 30 degrees turn each corner about the origin, so the wall lies at
		// an angle.
		double c = Math.cos(Math.PI / 6), s = Math.sin(Math.PI / 6);
		Point[] turned = rect(0, 0, 4000, 200);
		for (Point q : turned)
		{
			q.set(c * q.x - s * q.y, s * q.x + c * q.y, 0);
		}
		// After turning, the wall is still classed as a rectangle of 4000 x 200. The 100 passed in
		// comes back as the z of the length points.
		FootprintInfo wall = new FootprintInfo(turned, 100);
		assertEquals(FootprintType.RECTANGLE, wall.getType());
		assertEquals(4000, wall.getMaxLength(), 1e-6);
		assertEquals(200, wall.getMinThickness(), 1e-6);
		assertEquals(100, wall.getMaxLengthPoints()[0].z, 0);

		// The top edge runs from x = 200 to 3800, so the shorter length is 3600.
		FootprintInfo trapezoid = new FootprintInfo(new Point[] { p(0, 0), p(4000, 0), p(3800, 200), p(200, 200) }, 0);
		assertEquals(FootprintType.TRAPEZOID, trapezoid.getType());
		assertEquals(3600, trapezoid.getMinLength(), 1e-6);
		assertEquals(200, trapezoid.getMaxThickness(), 1e-6);

		// A 400-wide bump, 200 deep, sits on the long side from x = 1800 to 2200; the thickness
		// reported is 200, that of the plain wall.
		FootprintInfo pilaster = new FootprintInfo(new Point[] { p(0, 0), p(4000, 0), p(4000, 200), p(2200, 200),
			p(2200, 400), p(1800, 400), p(1800, 200), p(0, 200) }, 0);
		assertEquals(FootprintType.PILASTER, pilaster.getType());
		assertEquals(200, pilaster.getMaxThickness(), 1e-6);

		ArrayList<Point> curved = new ArrayList<>();
		// The outer arc of radius 5000 runs forward and the inner arc of 4800 runs back, each in
		// 20 steps of π/40 over a quarter turn, which closes a band 200 thick.
		for (int i = 0; i <= 20; i++)
		{
			curved.add(p(5000 * Math.cos(Math.PI / 40 * i), 5000 * Math.sin(Math.PI / 40 * i)));
		}
		for (int i = 20; i >= 0; i--)
		{
			curved.add(p(4800 * Math.cos(Math.PI / 40 * i), 4800 * Math.sin(Math.PI / 40 * i)));
		}
		FootprintInfo arc = new FootprintInfo(curved.toArray(new Point[0]), 0);
		assertEquals(FootprintType.ARC, arc.getType());
		assertEquals(200, arc.getMinThickness(), 1e-6);
		// A quarter circle of radius 5000 is 2500π, about 7854 long. The 20 chords give about
		// 7852, which lies within the tolerance of 5.
		assertEquals(2500 * Math.PI, arc.getMaxLength(), 5);
	}
}
