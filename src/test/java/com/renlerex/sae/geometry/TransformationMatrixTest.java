/*
 * Checks that TransformationMatrix.set(axis, refDirection, location) builds a placement whose
 * transform maps local points into the model, and that getAxis, getRefDirection and getTranslation
 * give the three parts back unchanged.
 */
package com.renlerex.sae.geometry;

import static org.junit.Assert.assertEquals;

import com.renlerex.sai.geometry.IVector;

import org.junit.Test;

/** A placement given as axis, reference direction and location moves local points into the model. */
public class TransformationMatrixTest
{
	private static void assertVector(double x, double y, double z, IVector v)
	{
		assertEquals(x, v.x(), 1e-9);
		assertEquals(y, v.y(), 1e-9);
		assertEquals(z, v.z(), 1e-9);
	}

	@Test
	public void placementMapsLocalAxesAndGivesItsPartsBack()
	{
		TransformationMatrix placement = new TransformationMatrix();
		placement.set(new Point(0, 0, 1), new Point(0, 1, 0), new Point(10, 20, 30));

		// With axis z and reference direction y, local x maps to (0,1,0) and gains the location,
		// giving (10,21,30). Local y maps to z × y = (−1,0,0), giving (9,20,30).
		Point p = new Point(1, 0, 0);
		placement.transform(p);
		assertVector(10, 21, 30, p);
		p = new Point(0, 1, 0);
		placement.transform(p);
		assertVector(9, 20, 30, p);

		assertVector(0, 0, 1, placement.getAxis());
		assertVector(0, 1, 0, placement.getRefDirection());
		assertVector(10, 20, 30, placement.getTranslation());
	}
}
