/*
 * Intersects two solids through SolidOperation.intersection, either by turning Java 3D geometry
 * arrays into PolygonBrep and back or by taking PolygonBrep inputs directly.
 */
package com.renlerex.sae.geometry;

/**
  * Provides methods for doing boolean intersection operation on GeometryArray objects.
  * 
  */
public class Intersection extends CSGOperation
{
    static final long serialVersionUID = 2614346304870976859L;

    public javax.media.j3d.GeometryArray operate(
        javax.media.j3d.GeometryArray ga0,
        javax.media.j3d.GeometryArray ga1,
        javax.media.j3d.Transform3D rt)
    {
        PolygonBrep b0 = new PolygonBrep(ga0, null);
        // Only the second operand gets the transform rt.
        PolygonBrep b1 = new PolygonBrep(ga1, rt);
        PolygonBrep result = SolidOperation.intersection(b0, b1);

        return SolidOps.getGeometryArray(result);
    }

    public PolygonBrep operate(PolygonBrep b0, PolygonBrep b1)
    {
        PolygonBrep result = SolidOperation.intersection(b0, b1);
        return result;
    }
}
