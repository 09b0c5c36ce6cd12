package com.renlerex.constraints.construction.componentinsidecomponentrule;

import com.renlerex.sae.geometry.GeometryFactory;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.PolygonBrep;
import com.renlerex.sae.geometry.SolidOperation;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.SortedSet;

import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.vecmath.Point3d;

/**
 * Utility methods for 3D calculations.
 */
class Utils3d
{

    /**
     * Returns iterator over the outside of target entity.
     * 
     * @param source
     *            Source component
     * @param target
     *            Target room
     * @param surface
     *            Side or top surface
     * @return Iterator over outside of room
     */
    static TriangleIterator getTargetTriangles(PolygonBrep source,
        SEntity target,
        ComponentInsideComponentRule.Surface surface)
    {
        // Subtracts the source from the target's brep. The remaining triangles are then filtered
        // by surface direction.
        SolidOperation op = new SolidOperation(new PolygonBrep(target),
            source,
            SolidOperation.Type.DifferenceOutside);

        PolygonBrep outside = op.operate();

        if (surface == ComponentInsideComponentRule.Surface.Side) {
            // Half of Float.MAX_VALUE, so the enlarged box coordinates stay finite even after the
            // source bounds are added.
            double enlargement = Float.MAX_VALUE / 2;
            PolygonBrep box = createBox(source, enlargement);

            op = new SolidOperation(outside, box, SolidOperation.Type.Intersection);
            outside = op.operate();
        }

        return new Triangles(outside, surface);
    }

    private static PolygonBrep createBox(PolygonBrep source, double enlargement)
    {
        Point3d lower = new Point3d();
        Point3d upper = new Point3d();

        source.getBoundingBox(lower, upper);
        // Only x and y are enlarged. The intersection then keeps just the part of the outside
        // within the source's height range.
        lower.x -= enlargement;
        lower.y -= enlargement;

        upper.x += enlargement;
        upper.y += enlargement;

        Point[] profile = new Point[] { new Point(upper.x, upper.y, 0), new Point(lower.x,
            upper.y,
            0), new Point(lower.x, lower.y, 0), new Point(upper.x, lower.y, 0) };

        // The profile is extruded from the source's lower z to its upper z.
        Point[] route = new Point[] { new Point(0, 0, lower.z), new Point(0, 0, upper.z) };

        Geometry geom = GeometryFactory.getInstance().createExtrusion(profile,
            Collections.EMPTY_LIST,
            route);

        PolygonBrep box = new PolygonBrep((GeometryArray) geom, null);
        return box;
    }

    /**
     * Creates a Polygon Brep that represents the union of elements in the input set.
     * 
     * @param entities
     *            Elements to include in the union
     * @return Brep of the union of the entities
     */
    static PolygonBrep createUnionBrep(SortedSet<SEntity> entities)
    {
        // A single entity needs no union operation.
        if (entities.size() == 1) {
            return new PolygonBrep(entities.first());
        }

        ArrayList<PolygonBrep> breps = new ArrayList<>(entities.size());
        for (SEntity entity : entities) {
            breps.add(new PolygonBrep(entity));
        }

        return SolidOperation.union(breps);
    }
}
