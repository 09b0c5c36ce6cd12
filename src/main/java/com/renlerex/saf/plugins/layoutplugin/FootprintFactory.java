/*
 * Builds a 2D door-swing outline by placing one of four unit-sized template polygons at the door's
 * opening. Static initializers fill the templates once. createDoorPolygon picks a template by the
 * door's operation type, derives the swing direction, width and anchor point, and passes them to
 * getTransformedPolygon. That method returns transformed copies, so the shared templates are never
 * changed. Door types without a template yield null.
 */
package com.renlerex.saf.plugins.layoutplugin;

import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.construction.DoorOperationType;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

public final class FootprintFactory
{

    private static final int N_DOOR_ARC_POINTS = 12;

    /**
     * The opening runs from x = -0.5 to 0.5 and the leaf swings toward +y. The arc has radius 1
     * around the hinge at (0.5, 0) and runs from (0.5, 1) at a = π/2 to (-0.5, 0) at a = π.
     */
    private static final Point[] POLYGON_SINGLE_SWING_RIGHT = new Point[N_DOOR_ARC_POINTS + 2];
    static
    {
        POLYGON_SINGLE_SWING_RIGHT[0] = new Point(-0.5, 0.0, 0.0);
        POLYGON_SINGLE_SWING_RIGHT[1] = new Point(0.5, 0.0, 0.0);
        for (int i = 2, j = 0; i < POLYGON_SINGLE_SWING_RIGHT.length; i++, j++) {
            double a = Math.PI / 2.0 + Math.PI / 2.0 * j / (N_DOOR_ARC_POINTS - 1);
            double x = Math.cos(a) + 0.5;
            double y = Math.sin(a);
            POLYGON_SINGLE_SWING_RIGHT[i] = new Point(x, y, 0.0);
        }
    }

    /**
     * This mirrors the right swing with the hinge at (-0.5, 0). The arc runs from (0.5, 0) to
     * (-0.5, 1).
     */
    private static final Point[] POLYGON_SINGLE_SWING_LEFT = new Point[N_DOOR_ARC_POINTS + 2];
    static
    {
        POLYGON_SINGLE_SWING_LEFT[0] = new Point(-0.5, 1.0, 0.0);
        POLYGON_SINGLE_SWING_LEFT[1] = new Point(-0.5, 0.0, 0.0);
        for (int i = 2, j = 0; i < POLYGON_SINGLE_SWING_LEFT.length; i++, j++) {
            double a = Math.PI / 2.0 * j / (N_DOOR_ARC_POINTS - 1);
            double x = Math.cos(a) - 0.5;
            double y = Math.sin(a);
            POLYGON_SINGLE_SWING_LEFT[i] = new Point(x, y, 0.0);
        }
    }

    /**
     * Two leaves of width 0.5 are hinged at (0.5, 0) and (-0.5, 0), giving 3 fixed points plus two
     * 12-point arcs of radius 0.5 that meet at (0, 0).
     */
    private static final Point[] POLYGON_DOUBLE_DOOR_SINGLE_SWING =
        new Point[N_DOOR_ARC_POINTS + 3 + N_DOOR_ARC_POINTS];
    static
    {
        POLYGON_DOUBLE_DOOR_SINGLE_SWING[0] = new Point(-0.5, 0.5, 0.0);
        POLYGON_DOUBLE_DOOR_SINGLE_SWING[1] = new Point(-0.5, 0.0, 0.0);
        POLYGON_DOUBLE_DOOR_SINGLE_SWING[2] = new Point(0.5, 0.0, 0.0);
        for (int i = 3, j = 0; i < 15; i++, j++) {
            double a = Math.PI / 2.0 + Math.PI / 2.0 * j / (N_DOOR_ARC_POINTS - 1);
            double x = 0.5 * Math.cos(a) + 0.5;
            double y = 0.5 * Math.sin(a);
            POLYGON_DOUBLE_DOOR_SINGLE_SWING[i] = new Point(x, y, 0.0);
        }
        for (int i = 15, j = 0; i < POLYGON_DOUBLE_DOOR_SINGLE_SWING.length; i++, j++) {
            double a = Math.PI / 2.0 * j / (N_DOOR_ARC_POINTS - 1);
            double x = 0.5 * Math.cos(a) - 0.5;
            double y = 0.5 * Math.sin(a);
            POLYGON_DOUBLE_DOOR_SINGLE_SWING[i] = new Point(x, y, 0.0);
        }
    }

    /**
     * Dividing by length - 1 makes point 47 repeat point 0, which closes the diameter-1 ring.
     */
    private static final Point[] POLYGON_REVOLVING;
    static
    {
        POLYGON_REVOLVING = new Point[48];

        for (int i = 0; i < POLYGON_REVOLVING.length; ++i) {
            double a = 2 * Math.PI * i / (POLYGON_REVOLVING.length - 1);
            double x = 0.5 * Math.cos(a);
            double y = 0.5 * Math.sin(a);
            POLYGON_REVOLVING[i] = new Point(x, y, 0.0);
        }
    }

    /**
     * Rotating by angle - π/2 turns the template's +y swing axis onto the given angle, so an angle
     * of π/2 leaves the template unrotated. Transform3D then scales, rotates and translates.
     */
    private static Point[] getTransformedPolygon(double scale,
                                                 double angle,
                                                 Vector3d location,
                                                 Point[] polygon)
    {
        Matrix3d rot = new Matrix3d();
        rot.rotZ(angle - Math.PI / 2.0);
        Transform3D trm = new Transform3D(rot, location, scale);
        Point[] result = new Point[polygon.length];
        for (int i = 0; i < result.length; ++i) {
            result[i] = new Point(polygon[i]);
            trm.transform(result[i]);
        }
        return result;
    }

    public static Point[] createDoorPolygon(SDoor door)
    {
        Point[] result = null;

        DoorOperationType type = (DoorOperationType) door.operation.getValue();
        Point[] polygon = null;
        if (type == DoorOperationType.SINGLE_SWING_LEFT) {
            polygon = POLYGON_SINGLE_SWING_LEFT;
        } else if (type == DoorOperationType.SINGLE_SWING_RIGHT) {
            polygon = POLYGON_SINGLE_SWING_RIGHT;
        } else if (type == DoorOperationType.DOUBLE_DOOR_SINGLE_SWING) {
            polygon = POLYGON_DOUBLE_DOOR_SINGLE_SWING;
        } else if (type == DoorOperationType.REVOLVING) {
            polygon = POLYGON_REVOLVING;
        }

        if (polygon != null) {
            Vector3d globalDir = ConstructionUtils.getDoorGlobalDirection(door);
            Point[] cornerPoints = ConstructionUtils.getDoorCornerPoints(door, globalDir);
            Vector3d cornerDir = new Vector3d();
            cornerDir.sub(cornerPoints[0], cornerPoints[1]);
            double scale = cornerDir.length();
            cornerDir.scale(1.0 / scale);
            double dot = cornerDir.x * globalDir.x + cornerDir.y * globalDir.y;
            // If the door direction lies within about 72.5 degrees of the opening line, or has
            // almost no x/y part, it is replaced by the opening direction turned 90 degrees
            // counter-clockwise. For example, cornerDir (1, 0) gives (0, 1).
            if (Math.abs(dot) > 0.3 || (Math.abs(globalDir.x) < 1e-3 && Math.abs(globalDir.y) < 1e-3)) {
                globalDir.x = -cornerDir.y;
                globalDir.y = cornerDir.x;
            }
            double angle = Math.atan2(globalDir.y, globalDir.x);
            Vector3d location = new Vector3d();
            if (type == DoorOperationType.REVOLVING) {
                Point[] fp = LayoutPlugin.getFootprint(door);
                GeomUtils2D.polygonCentroid(fp, location);
            } else {
                location.interpolate(cornerPoints[0], cornerPoints[1], 0.5);
            }
            double liningWidth = door.getLiningThickness();
            // The template is one unit wide, so removing both linings gives the clear width.
            // Corners 1000 apart with a lining of 50 give a scale of 900.
            scale -= 2.0 * liningWidth;
            result = getTransformedPolygon(scale, angle, location, polygon);
        }

        return result;

    }

}
