/*
 * Tests whether a pipe (component1) passes fully through a slab (component2) in height. The pipe
 * must project to axis-aligned rectangles on the vertical planes of both footprint sides. On the
 * longer side's plane, the slab thickness the pipe does not yet cover becomes the range for
 * finding vertical neighbours in the pipe's system. Their projections are merged with the pipe's
 * before checking that the slab splits the result into two large enough pieces.
 */
package com.renlerex.constraints.construction.generalinterferencerule;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class VerticalOrthogonalIntersectionMatcher extends SpecialCaseGeometryMatcher {

    protected VerticalOrthogonalIntersectionMatcher(SEntity entity1, SEntity entity2) {
        super(entity1, entity2);
        // Neighbour search and distance use vertical extents instead of footprints.
        horizontal = false;
    }

    @Override
    public boolean matches() {
        final SEntity pipe = component1;
        final SEntity slab = component2;

        FootprintInfo info = getFootprintInfo(pipe);
        Point[] longer = info.getLongerBBSegment();
        Point[] shorter = info.getShorterBBSegment();
        Point[][] segments = new Point[][] {longer, shorter};
        Point origin = new Point();
        // The pipe's transformation turns a fresh point into its placement point, used as the
        // origin of every projection frame.
        pipe.getGeometry().getTransformation().transform(origin);

        Point[][] pipeProjectionPoints = new Point[2][];
        if(!isRectangularProjection(pipe, origin, segments, pipeProjectionPoints)) {
            return false;
        }

        final Point[] slabProjectionPoints =
            projectGeometryOnPlaneDefinedByLine(slab, origin, longer);
        final Area slabProjectionArea = LayoutPlugin.polygonToArea(slabProjectionPoints);
        // In the projection frame y is world height, so this is the vertical direction.
        final Vector3d y_axis = new Vector3d(0, 1, 0);
        final Point[] slabYSegment =
            getSegmentAlongDirection(y_axis,
                RotatingCalipers.minimumAreaBoundingBox2D(slabProjectionPoints));

        final Area pipeArea = LayoutPlugin.polygonToArea(pipeProjectionPoints[0]);
        // When the pipe already spans the whole slab thickness this is 0, and
        // findNeighborsInSystem then finds no neighbours.
        double missingLength =
            getMissingLengthToCutThrough(pipeArea, slabProjectionArea, y_axis,
                slabYSegment[0].distance(slabYSegment[1]));
        Area pipeProjectionArea =
            getAreaMergedWithNeighbors(pipe, pipeArea, longer, origin, missingLength);
        if(areaIsCutThroughWithArea(pipeProjectionArea, slabProjectionArea, y_axis)) {
            return true;
        }
        return false;
    }

    private Area getAreaMergedWithNeighbors(SEntity pipe, Area pipeArea, Point[] segment,
        Point3d origin, double missingLength) {
        // Neighbours closer than missingLength in height are projected onto the pipe's plane and
        // merged with it, closing gaps through a growth of 5.
        Collection<SEntity> neighbors = findNeighborsInSystem(pipe, missingLength);
        if(neighbors.isEmpty()) {
            return pipeArea;
        }

        ArrayList<Area> neighbourAreas = new ArrayList<Area>(2);
        for(IComponent neighbour : neighbors) {
            SEntity component = (SEntity)neighbour;
            if(component == component1) {
                continue;
            }

            Point[] pts = projectGeometryOnPlaneDefinedByLine(component, origin, segment);
            Area componentArea = LayoutPlugin.polygonToArea(pts);
            neighbourAreas.add(componentArea);
        }
        if(!neighbourAreas.isEmpty()) {
            return mergeAreas(pipeArea, neighbourAreas, 5);
        }
        return pipeArea;
    }
}
