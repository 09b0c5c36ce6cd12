package com.renlerex.sae.geometry;

import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;
import com.renlerex.saf.plugins.java3dplugin.java3d.Java3dTriangleIterator;

import java.util.ArrayList;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Every large enough triangle of the second shape whose normal opposes the direction is swept
 * EXTRUSION_LENGTH along it into a prism, and all prisms are subtracted from the first operand.
 */
public abstract class DifferenceExtrusion extends CSGOperation
{
	private static final long serialVersionUID = 3060022188897362352L;

	/**
	 * Compared against squared lengths, so edges shorter than about 0.0316 are rejected.
	 */
	private static final double MIN_TRIANGLE_SIZE = 0.001;
	/**
	 * The normal must oppose the direction by more than 0.01, so nearly vertical faces (within
	 * about 0.57 degrees) are skipped.
	 */
	private static final double DIRECTION_TOLERANCE = 0.01;
	/**
	 * Geometry farther than this along the direction is not cut.
	 */
	private static final double EXTRUSION_LENGTH = 50000.0;
	
	// Shared scratch vectors for the triangle computations.
	private static final Vector3d edgeA = new Vector3d();
	private static final Vector3d edgeB = new Vector3d();
	private static final Vector3d edgeC = new Vector3d();
	
	/**
	 * True when the normal of p0→p1→p2 (right-hand winding) points along direction; a zero-area
	 * triangle gives false.
	 */
	private static synchronized boolean compareToTriangleNormal(Point3d p0, Point3d p1, Point3d p2, Vector3d direction)
	{
		edgeA.sub(p1, p0);
		edgeB.sub(p2, p0);
		edgeC.cross(edgeA,edgeB);
		
		return edgeC.dot(direction) > 0;
	}
	
	/**
	 * Pushes each vertex away from the other two by size; for (0,0),(10,0),(0,10) and size 1, p0
	 * becomes (-1,-1). Returns false and leaves the points untouched if any squared edge length is
	 * at most MIN_TRIANGLE_SIZE.
	 */
	private static synchronized boolean enlargeTriangle(Point3d p0, Point3d p1, Point3d p2, double size)
	{
		edgeA.sub(p0, p1);
		edgeB.sub(p1, p2);
		edgeC.sub(p2, p0);
		
		if (edgeA.lengthSquared() > MIN_TRIANGLE_SIZE &&
				edgeB.lengthSquared() > MIN_TRIANGLE_SIZE &&
				edgeC.lengthSquared() > MIN_TRIANGLE_SIZE)
		{
			// Grow the triangle by the given size along its edge directions.
			edgeA.normalize();
			edgeB.normalize();
			edgeC.normalize();

			edgeA.scale(size);
			edgeB.scale(size);
			edgeC.scale(size);
			p0.add(edgeA);
			p0.sub(edgeC);
			p1.add(edgeB);
			p1.sub(edgeA);
			p2.add(edgeC);
			p2.sub(edgeB);
			return true;
		}
		return false;
	}
	
	private PolygonBrep createTriangleBrep(Point3d p0, Point3d p1, Point3d p2, Vector3d direction)
	{
		// After the swap the winding's normal never points along direction.
		if (compareToTriangleNormal(p0, p1, p2, direction))
		{
			Point3d temp = p0;
			p0 = p1;
			p1 = temp;
		}
		
		// Create clones, since the values will be modified
		p0 = new Point3d(p0);
		p1 = new Point3d(p1);
		p2 = new Point3d(p2);

		// Growing by one unit makes prisms from adjacent triangles overlap instead of only
		// touching.
		if (!enlargeTriangle(p0, p1, p2, 1.0))
		{
			// Callers skip the null for degenerate triangles.
			return null;
		}

		Point3d p3 = new Point3d(p0);
		Point3d p4 = new Point3d(p1);
		Point3d p5 = new Point3d(p2);
		
		// Move the copied triangle away from the original triangle.
		p3.scaleAdd(EXTRUSION_LENGTH, direction, p3);
		p4.scaleAdd(EXTRUSION_LENGTH, direction, p4);
		p5.scaleAdd(EXTRUSION_LENGTH, direction, p5);
		
		// Prism from the triangle along the direction.
		PolygonBrep tetrahedron = new PolygonBrep();
		tetrahedron.addPolygonReversed(new Point3d[] { p0, p1, p2 }, null);
		tetrahedron.addPolygonReversed(new Point3d[] { p5, p4, p3 }, null);
		tetrahedron.addPolygonReversed(new Point3d[] { p1, p0, p3 }, null);
		tetrahedron.addPolygonReversed(new Point3d[] { p1, p3, p4 }, null);
		tetrahedron.addPolygonReversed(new Point3d[] { p2, p1, p4 }, null);
		tetrahedron.addPolygonReversed(new Point3d[] { p2, p4, p5 }, null);
		tetrahedron.addPolygonReversed(new Point3d[] { p0, p2, p5 }, null);
		tetrahedron.addPolygonReversed(new Point3d[] { p0, p5, p3 }, null);
		return tetrahedron;
	}
	
	/**
	 * @see CSGOperation#operate()
	 */
	protected final GeometryArray createShapeExtrusion(GeometryArray geomC1, GeometryArray geomC2, Transform3D t2, Vector3d direction)
	{
		GeometryArray result = geomC1;
		GeometryArray shape = geomC2;
	
		// With no second shape the first operand is returned unchanged.
		if (shape != null)
		{
			Point3d p0 = new Point3d(), p1 = new Point3d(), p2 = new Point3d();
			Vector3d edgeA = new Vector3d(), edgeB = new Vector3d(), edgeC = new Vector3d();
			ArrayList<PolygonBrep> tetrahedrons = new ArrayList<PolygonBrep>();
			// t2 is applied while reading, placing the shape in the first operand's space.
			TriangleIterator it2 = new Java3dTriangleIterator(shape, t2);
			while (it2.hasNext())
			{
				// The same three points are overwritten on every iteration; createTriangleBrep
				// copies them before changing them.
				it2.next(p0, p1, p2);
				// If the shape is toward the right direction, the internal side of the volume will
				// point toward the opposite direction. Thus the dot product of shape normal and
				// building direction must be negative to consider the triangle. (We deal with the
				// internal wall of the shape, not the external wall.)
				edgeA.sub(p1, p0);
				edgeB.sub(p2, p0);
				edgeC.cross(edgeA,edgeB);
				if (edgeC.lengthSquared() > MIN_TRIANGLE_SIZE)
				{
					edgeC.normalize();
					if (edgeC.dot(direction) < -DIRECTION_TOLERANCE)
					{
						PolygonBrep tetrahedron = createTriangleBrep(p0, p1, p2, direction);
						if (tetrahedron != null)
						{
							tetrahedrons.add(tetrahedron);
						}
					}
				}
			}
	
			// Cut the building result with the extrusions.
			PolygonBrep building = new PolygonBrep(result, null);
			building = SolidOperation.difference(building, tetrahedrons);
			result = SolidOps.getGeometryArray(building);
		}
		return result;
	}
	
	/**
	 * @see CSGOperation#operate()
	 */
	protected final PolygonBrep directionalDifference(PolygonBrep volume1, PolygonBrep volume2, Vector3d direction)
	{
		PolygonBrep result = volume1;
		PolygonBrep shape = volume2;
	
		if (shape != null)
		{	
			ArrayList<PolygonBrep> tetrahedrons = new ArrayList<PolygonBrep>();
			Vector3d edgeA = new Vector3d(), edgeB = new Vector3d(), edgeC = new Vector3d();
			for (int index = 0; index < shape.getNumberOfPolygons(); index++)
			{
				// Only the first three vertices of each polygon are used.
				Point3d[] triangle = shape.getPolygon(index);
				Point3d p0 = triangle[0];
				Point3d p1 = triangle[1];
				Point3d p2 = triangle[2];					
				
				// If the shape is toward the right direction, the internal side of the volume will
				// point toward the opposite direction. Thus the dot product of shape normal and
				// building direction must be negative to consider the triangle. (We deal with the
				// internal wall of the shape, not the external wall.)
				edgeA.sub(p1, p0);
				edgeB.sub(p2, p0);
				edgeC.cross(edgeA,edgeB);
				if (edgeC.lengthSquared() > MIN_TRIANGLE_SIZE)
				{
					edgeC.normalize();
					if (edgeC.dot(direction) < -DIRECTION_TOLERANCE)
					{
						PolygonBrep tetrahedron = createTriangleBrep(p0, p1, p2, direction);
						if (tetrahedron != null)
						{
							tetrahedrons.add(tetrahedron);
						}
					}
				}
			}
	
			// Cut the building result with the extrusions.
			result = SolidOperation.difference(result, tetrahedrons);
		}
		
		return result;
	}
}
