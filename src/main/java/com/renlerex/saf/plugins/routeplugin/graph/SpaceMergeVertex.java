/*
 * Positions a vertex at the midpoint, by length, of the polyline joining two connected spaces, and
 * keeps both spaces and the polyline. It counts as deleted when either non-null space is deleted.
 */
package com.renlerex.saf.plugins.routeplugin.graph;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.plugins.routeplugin.MergedSpace;

/**
 * MergeVertex is representation of the merge point between two connected spaces in the route graph.
 */
public class SpaceMergeVertex
    extends RoutePoint
{
    private static final long serialVersionUID = -539632356756316418L;
    private final SSpace space1;
    private final SSpace space2;
    private final Point[] polyline;

    public SpaceMergeVertex(MergedSpace.SpaceConnection connection)
    {
        space1 = connection.getSpace1();
        space2 = connection.getSpace2();
        polyline = connection.getPolyline();

        double length = 0.0;
        // With fewer than two points neither loop runs and no interpolation happens.
        for (int i = 0; i < polyline.length - 1; ++i) {
            Point p1 = polyline[i];
            Point p2 = polyline[i + 1];
            double segmentLength = p1.distance(p2);
            length += segmentLength;
        }

        // Place the vertex at the middle of the polyline
        length *= 0.5;
        // Walks the segments again, subtracting each length from the half-total until it reaches
        // zero or below.
        for (int i = 0; i < polyline.length - 1; ++i) {
            Point p1 = polyline[i];
            Point p2 = polyline[i + 1];
            double segmentLength = p1.distance(p2);

            length -= segmentLength;
            if (length <= 0.0) {
                // Example: segments 4 and 6 give half-total 5, left at 1 then -5, so ratio is 5/6
                // and the factor 1/6. Segments of length 1.0 or less give factor 1.0.
                double ratio = (segmentLength > 1.0) ? (-length / segmentLength) : 0;
                interpolate(p1, p2, 1.0 - ratio);
                break;
            }
        }
    }

    /**
     * @return Space 1.
     */
    public SSpace getSpace1()
    {
        return space1;
    }

    /**
     * @return Space 2.
     */
    public SSpace getSpace2()
    {
        return space2;
    }

    /**
     * @return The polyline between the two spaces.
     */
    public Point[] getPolyline()
    {
        return polyline;
    }

    @Override
    public boolean isDeleted()
    {
        return (space1 != null && space1.isDeleted()) || (space2 != null && space2.isDeleted());
    }
}
