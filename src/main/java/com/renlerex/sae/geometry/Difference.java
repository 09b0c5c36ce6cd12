/*
 * Subtracts the second solid from the first. The GeometryArray overload turns both inputs into
 * PolygonBreps, with only the second moved by t2. It then picks a tolerance from their combined
 * bounding box before calling SolidOperation.difference. The PolygonBrep overload subtracts
 * directly and passes no tolerance.
 */
package com.renlerex.sae.geometry;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;

/**
 * Represents the difference operation between the operands.
 */
public class Difference extends CSGOperation
{
	static final long serialVersionUID = -3319473298848283341L;

	/**
	 * @see CSGOperation#operate()
	 */
	public GeometryArray operate(GeometryArray geomC1, GeometryArray geomC2, Transform3D t2)
	{
		PolygonBrep volume1 = new PolygonBrep(geomC1, null);
		PolygonBrep volume2 = new PolygonBrep(geomC2, t2);
		
		double toleranceLevel = getDifferenceToleranceLevel(volume1, volume2);
		PolygonBrep result = SolidOperation.difference(toleranceLevel, volume1, new PolygonBrep[] {volume2});
		return SolidOps.getGeometryArray(result);
	}
	
	private double getDifferenceToleranceLevel(PolygonBrep brep1, PolygonBrep brep2)
	{		
		javax.media.j3d.BoundingBox boundingBox1 = brep1.getBoundingBox();
		javax.media.j3d.BoundingBox boundingBox2 = brep2.getBoundingBox();
		// combine enlarges boundingBox1 in place, so it now covers both solids.
		boundingBox1.combine(boundingBox2);

		Point3d low = new Point3d();
		boundingBox1.getLower(low);
		Point3d high = new Point3d();	
		boundingBox1.getUpper(high);
		// After subtracting, high holds the box's size along x, y and z.
		high.sub(low);

		double measure = Math.min(high.x, Math.min(high.y, high.z));
		// The tolerance is one thousandth of the smallest dimension, capped at 5. A 2000 x 3000 x
		// 8000 box gives 2.0, while a 10000-unit cube gives 10 and is capped at 5.
		double toleranceLevel = Math.min(5.0, measure/1000); // no more than 5
		return toleranceLevel;
	}
	
	@Override
	public PolygonBrep operate(PolygonBrep brep1, PolygonBrep brep2)
	{
		return SolidOperation.difference(brep1, new PolygonBrep[] {brep2});
	}
}
