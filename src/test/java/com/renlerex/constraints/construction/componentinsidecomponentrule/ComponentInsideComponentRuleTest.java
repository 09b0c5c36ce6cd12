/*
 * Measures the outside dimension between two horizontal triangles at different heights, toward
 * either the top or the bottom surface. When the target lies in the direction of the chosen
 * surface, the result is the height difference. Otherwise the result is -1.
 */
package com.renlerex.constraints.construction.componentinsidecomponentrule;

import static org.junit.Assert.assertEquals;

import com.renlerex.constraints.construction.componentinsidecomponentrule.ComponentInsideComponentRule.Surface;
import com.renlerex.saf.plugins.java3dplugin.SingleTriangleIterator;

import javax.vecmath.Point3d;

import org.junit.Test;

/** Outside dimensions to the top surface must go up from the source, to the bottom surface down. */
public class ComponentInsideComponentRuleTest
{
	/**
	 * A right triangle with 1000-long legs lying flat at height z.
	 */
	private static SingleTriangleIterator triangle(double z)
	{
		SingleTriangleIterator triangle = new SingleTriangleIterator();
		triangle.set(new Point3d(0, 0, z), new Point3d(1000, 0, z), new Point3d(0, 1000, z));
		return triangle;
	}

	/**
	 * For any non-negative result, the Dim filled in by the call must hold the same distance. A
	 * result of -1 skips that check.
	 */
	private static double dimension(double sourceZ, double targetZ, Surface surface)
	{
		Dim dim = new Dim();
		double distance = ComponentInsideComponentRule.getOutsideDimension(triangle(sourceZ), triangle(targetZ), surface, dim);
		if (distance >= 0) {
			assertEquals(distance, dim.getDistance(), 1e-9);
		}
		return distance;
	}

	@Test
	public void topAndBottomDimensionsKeepOnlyTheirDirection()
	{
		// A target 300 above the source gives 300 toward Top and -1 toward Bottom. A target 200
		// below gives 200 toward Bottom and -1 toward Top.
		assertEquals(300, dimension(0, 300, Surface.Top), 1e-9);
		assertEquals(-1, dimension(0, 300, Surface.Bottom), 0);
		assertEquals(200, dimension(0, -200, Surface.Bottom), 1e-9);
		assertEquals(-1, dimension(0, -200, Surface.Top), 0);
	}
}
