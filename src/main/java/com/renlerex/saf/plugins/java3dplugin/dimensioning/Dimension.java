/*
 * Builds and draws a measured distance between two snapped features of a 3D scene: points, planes,
 * edges, free points and whole components. The static createDimension dispatches on the pair of
 * snapping types to a specific builder, which fills start, end and optionally two help-line
 * points, or returns null when no measurement exists in the requested Direction. Several pairings
 * also build point-based alternatives, and getLastEqualLength picks among results of matching
 * length. visualize then emits a dotted help line and a DimensionVisualizationTask oriented from
 * the current camera. Two one-triangle iterators let points and edges go through the
 * triangle-based component distance routines.
 */
package com.renlerex.saf.plugins.java3dplugin.dimensioning;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.java3dplugin.Camera;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.PointIterator;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.Visualizable;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.tasks.DimensionVisualizationTask;

import java.awt.Color;

import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

public final class Dimension implements Visualizable {
    /**
     * Free keeps the shortest or projected gap; Horizontal builders keep the end at the start's z
     * or measure along a horizontal axis; Vertical builders measure along the z axis.
     */
    public static enum Direction {
        Free, Horizontal, Vertical
    }

    /**
     * Two points drawn as a dotted line from the measured feature to the dimension end; null means
     * visualize draws no help line.
     */
    private Point3d[] helpLines = null;
    private final Point3d start = new Point3d();
    private final Point3d end = new Point3d();
    /**
     * Set as user data on the help line and as the task key, so both drawn pieces carry the same
     * key; setKey replaces this time-based default.
     */
    private String key = "Dimension" + System.currentTimeMillis();
    private boolean showText = true;

    /**
     * Instances come only from the static builders, which write start, end and helpLines directly.
     */
    private Dimension() {
    }

    public double getDistance() {
        return start.distance(end);
    }

    /**
     * Skips the square root of getDistance, for callers that only compare lengths.
     */
    public double getDistanceSquared() {
        return start.distanceSquared(end);
    }

    @Override
    public String toString() {
        double distance = start.distance(end);
        // Formats with the unit-setting plugin's current length format, so the text follows the
        // unit settings.
        return UnitSettingPlugin.getInstance().getLengthFormat().format(distance);
    }

    public Object getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    /**
     * Returns the field itself, so changes made by a caller move the dimension.
     */
    public Point3d getStart() {
        return start;
    }

    public Point3d getEnd() {
        return end;
    }

    @Override
    public void visualize(VisualizationInterface v) {
        if (helpLines != null) {
            // The help line is drawn in a fixed purple colour with a dot pattern set just below.
            LineArrayEntity dottedLine = new LineArrayEntity(
                    helpLines, new Color3f(new Color(192, 0, 192)), 0, 1);
            dottedLine.setUserData(key);
            dottedLine.setPatternType(LineArrayEntity.PATTERN_DOT);
            v.visualize(dottedLine);
        }
        // Dimensions of 0.1 or less draw only the help line; this also keeps normalize from acting
        // on a near-zero vector.
        if (start.distance(end) > 0.1) {
            Camera camera = Java3dPlugin.getInstance().getCamera();
            Vector3d cameraDir = new Vector3d();
            camera.getDirection(cameraDir);
            // Negated so that the vectors below are built from the reversed camera direction.
            cameraDir.negate();
            Vector3d dimUp = new Vector3d();
            Vector3d dimNormal = new Vector3d();
            Vector3d dimDir = new Vector3d();
            dimDir.sub(end, start);
            dimDir.normalize();
            // dimUp is perpendicular to both the reversed view direction and the measurement
            // direction.
            dimUp.cross(cameraDir, dimDir);
            // A squared length under 0.001 means the measurement runs nearly along the view (for
            // unit vectors, sine below about 0.032), so the cross product is unusable; the
            // camera's negated left vector is used instead and dimDir is flipped so its dot with
            // cameraDir is negative.
            if (dimUp.lengthSquared() < 0.001) {
                camera.getLeftVector(dimUp);
                dimUp.negate();
                if (dimDir.dot(cameraDir) >= 0) {
                    dimDir.negate();
                }
            } else if (dimUp.z < 0) {
                dimUp.negate();
                dimDir.negate();
            }
            dimNormal.cross(dimDir, dimUp);
            DimensionVisualizationTask task = new DimensionVisualizationTask(
                    start, end, dimNormal, dimUp);
            task.setKey(key);
            task.setShowText(showText);
            v.visualize(task);
        }
    }

    /**
     * Each outer case picks the first object's geometry and each inner case returns a builder's
     * result; pairings of plane, edge or component build a second, point-based candidate and keep
     * it when getLastEqualLength finds it within 0.1 of the specific result.
     */
    public static Dimension createDimension(SnappingObject object1, SnappingObject object2, 
            SnappingType type1, SnappingType type2, Direction direction) {
        switch (type1) {
            case Point: {
                Point3d p1 = object1.getSnappingPoint();
                switch(type2) {
                    case Point:
                        return createPointPointDimension(p1, object2.getSnappingPoint(), direction);
                    case Plane:
                        return createPointPlaneDimension(p1, object2.getPoint(),
                                object2.getNormal(), direction);
                    case Edge:
                        return createPointEdgeDimension(p1, ((SnappingEdge)object2).getEdgePoint1(),
                                ((SnappingEdge) object2).getEdgePoint2(), direction);
                    case FreePoint:
                        return createPointPointDimension(p1, object2.getPoint(), direction);
                    case Component:
                        return createPointComponentDimension(p1, object2.getComponent(), direction);
                }
            }
            case Plane: {
                Point3d p = object1.getPoint();
                Vector3d n = object1.getNormal();
                switch(type2) {
                    case Point:
                        return createPointPlaneDimension(object2.getSnappingPoint(), p, n, direction);
                    case Plane:
                        return createPlanePlaneDimension(object2.getPoint(), object2.getNormal(),
                                p, n, direction);
                    case Edge:
                        // If measuring from the edge's snapping point to the plane gives the same
                        // length as the plane-edge result, the snapping-point version is returned
                        // so the dimension starts where the user snapped.
                        return getLastEqualLength(createPlaneEdgeDimension(p, n, 
                                ((SnappingEdge) object2).getEdgePoint1(),
                                ((SnappingEdge) object2).getEdgePoint2(),
                                direction), createPointPlaneDimension(object2.getSnappingPoint(), p, n, direction));
                    case FreePoint:
                        return createPointPlaneDimension(object2.getPoint(), p, n, direction);
                    case Component:
                        return getLastEqualLength(createPlaneComponentDimension(p, n, object2.getComponent(), direction),
                                createPointComponentDimension(p, object2.getComponent(), direction));
                }
            }
            case Edge: {
                Point3d e1 = ((SnappingEdge) object1).getEdgePoint1();
                Point3d e2 = ((SnappingEdge) object1).getEdgePoint2();
                switch(type2) {
                    case Point:
                        return createPointEdgeDimension(object2.getSnappingPoint(),
                                e1, e2, direction);
                    case Plane:
                        return getLastEqualLength(createPlaneEdgeDimension(object2.getPoint(), object2.getNormal(), e1, e2, direction),
                                createPointPlaneDimension(object1.getSnappingPoint(), object2.getPoint(),
                                object2.getNormal(), direction));
                    case Edge: {
                        Point3d e3 = ((SnappingEdge) object2).getEdgePoint1();
                        Point3d e4 = ((SnappingEdge) object2).getEdgePoint2();
                        // Both snapping-point alternatives are tested; when both match the
                        // segment-segment length, the last one, from object2's snapping point,
                        // wins.
                        return getLastEqualLength(createEdgeEdgeDimension(e1, e2, e3, e4, direction),
                                createPointEdgeDimension(object1.getSnappingPoint(), e3, e4, direction),
                                createPointEdgeDimension(object2.getSnappingPoint(), e1, e2, direction));
                    }
                    case FreePoint:
                        return createPointEdgeDimension(object2.getPoint(), e1, e2, direction);
                    case Component:
                        return getLastEqualLength(createEdgeComponentDimension(e1, e2, object2.getComponent(), direction),
                                createPointComponentDimension(object1.getSnappingPoint(), object2.getComponent(), direction));
                }
            }
            case FreePoint: {
                Point3d p = object1.getPoint();
                switch(type2) {
                    case Point:
                        return createPointPointDimension(p, object2.getSnappingPoint(), direction);
                    case Plane:
                        return createPointPlaneDimension(p, object2.getPoint(), object2.getNormal(), direction);
                    case Edge:
                        return createPointEdgeDimension(p, ((SnappingEdge) object2).getEdgePoint1(),
                                ((SnappingEdge) object2).getEdgePoint2(), direction);
                    case FreePoint:
                        return createPointPointDimension(p, object2.getPoint(), direction);
                    case Component:
                        return createPointComponentDimension(p, object2.getComponent(), direction);
                }
            }
            case Component: {
                SEntity c = object1.getComponent();
                switch (type2) {
                    case Point:
                        return createPointComponentDimension(object2.getSnappingPoint(), c, direction);
                        
                    case Plane:
                        return getLastEqualLength(createPlaneComponentDimension(object2.getPoint(), object2.getNormal(), c, direction),
                                createPointComponentDimension(object2.getPoint(), c, direction));
                    case Edge:
                        return getLastEqualLength(createEdgeComponentDimension(((SnappingEdge) object2).getEdgePoint1(),
                                ((SnappingEdge) object2).getEdgePoint2(), c, direction),
                                createPointComponentDimension(object2.getSnappingPoint(), c, direction));
                    case FreePoint:
                        return createPointComponentDimension(object2.getPoint(), c, direction);
                    case Component:
                        // Uses each component's getPoint as the point-based alternative; the
                        // second alternative wins when both match.
                        return getLastEqualLength(createComponentComponentDimension(c, object2.getComponent(), direction),
                                createPointComponentDimension(object1.getPoint(), object2.getComponent(), direction),
                                createPointComponentDimension(object2.getPoint(), c, direction));
                }
            }
        }
        return null;
    }

    /**
     * Returns the last non-null entry of dims whose length lies within 0.1 of first, else first; a
     * null first is returned as null regardless of dims. Example: first 5.0, dims 5.05 and 4.95
     * gives the 4.95 dimension.
     */
    private static Dimension getLastEqualLength(Dimension first, Dimension... dims) {
        Dimension result = first;
        if (first != null) {
            double correctDist = first.getDistance();
            for (Dimension dim : dims) {
                if (dim != null) {
                    double dist = dim.getDistance();
                    if (Math.abs(dist - correctDist) < 0.1) {
                        result = dim;
                    }
                }
            }
        }
        return result;
    }

    private static boolean isPlaneHorizontal(Vector3d planeNormal) {
        // A normal with |z| above 0.99 is nearly vertical, so the plane is nearly horizontal and a
        // horizontal measurement to it is rejected by the builders.
        return Math.abs(planeNormal.z) > 0.99;
    }

    private static boolean isPlaneVertical(Vector3d planeNormal) {
        // A normal with |z| below 0.01 means a nearly vertical plane, for which a vertical
        // measurement is rejected.
        return Math.abs(planeNormal.z) < 0.01;
    }

    /**
     * Computes z × (z × n), which equals -(n.x, n.y, 0): the horizontal part of the normal,
     * reversed and not normalized. Example: n = (0.6, 0, 0.8) gives (-0.6, 0, 0).
     */
    private static Vector3d getHorizontalAxis(Vector3d planeNormal) {
        Vector3d zAxis = new Vector3d(0, 0, 1);
        Vector3d tmp = new Vector3d();
        tmp.cross(zAxis, planeNormal);
        Vector3d dir = new Vector3d();
        dir.cross(zAxis, tmp);
        return dir;
    }

    /**
     * Horizontal keeps p1's z and takes p2's x and y; Vertical keeps p1's x and y and takes p2's
     * z; both add a help line from p2 to the end. Example: p1 (0,0,1), p2 (3,4,5) gives Horizontal
     * end (3,4,1), length 5, and Vertical end (0,0,5), length 4.
     */
    public static Dimension createPointPointDimension(Point3d p1, Point3d p2, Direction direction) {
        Dimension d = new Dimension();
        switch (direction) {
            case Free:
                d.start.set(p1);                
                d.end.set(p2);
                break;
            case Horizontal:
                d.start.set(p1);                
                d.end.set(p2.x, p2.y, p1.z);
                d.helpLines = new Point3d[] { new Point3d(p2), new Point3d(d.end) };
                break;
            case Vertical:
                d.start.set(p1);                
                d.end.set(p1.x, p1.y, p2.z);
                d.helpLines = new Point3d[] { new Point3d(p2), new Point3d(d.end) };
                break;
        }
        return d;
    }

    public static Dimension createPlanePlaneDimension(Point3d p1, Vector3d n1,
            Point3d p2, Vector3d n2, Direction direction) {        
        Vector3d cross = new Vector3d();
        cross.cross(n1, n2);
        // Only parallel planes are measured; for unit normals a squared cross length above 0.01
        // means the sine of the angle exceeds 0.1.
        if (cross.lengthSquared() > 0.01) {
            return null;
        }
        
        Vector3d dimDir = new Vector3d();
        dimDir.sub(p2, p1);
        Vector3d tmp = new Vector3d(n1);
        Dimension d = new Dimension();
        switch (direction) {
            case Free:
                d.start.set(p1);
                tmp.set(n1);
                // Projects p2 - p1 onto n1, so with a unit n1 the end is the foot of the
                // perpendicular gap. Example: p1 at origin, n1 (0,0,1), p2 (5,2,3) gives end
                // (0,0,3).
                tmp.scale(dimDir.dot(tmp));
                d.end.add(p1, tmp);
                break;
            case Horizontal:
                if (isPlaneHorizontal(n1)) {
                    return null;
                }
                Vector3d horAxis = getHorizontalAxis(n1);
                double dist = GeomUtils.pointPlaneProjectedDistanceSigned(p1, horAxis, p2, n2);
                d.start.set(p1);
                // The end lies on the horizontal axis through p1, scaled by the signed value
                // GeomUtils returns for p1, that axis and plane (p2, n2).
                d.end.scaleAdd(dist, horAxis, p1);
                d.helpLines = new Point3d[] { new Point3d(p2), new Point3d(d.end) };
                break;
            case Vertical:
                if (isPlaneVertical(n1)) {
                    return null;
                }
                Vector3d dir = new Vector3d(0, 0, 1);
                dist = GeomUtils.pointPlaneProjectedDistanceSigned(p1, dir, p2, n2);
                d.start.set(p1);
                d.end.scaleAdd(dist, dir, p1);
                d.helpLines = new Point3d[] { new Point3d(p2), new Point3d(d.end) };                
                break;
        }        
        // Every direction ends with a help line from p2 to the end point.
        d.helpLines = new Point3d[] { new Point3d(p2), new Point3d(d.end) };
        return d;
    }

    public static Dimension createEdgeEdgeDimension(Point3d e11, Point3d e12, 
            Point3d e21, Point3d e22, Direction direction) {
        
        Dimension d = new Dimension();
        // segmentSegmentDistance also writes the closest points into start and end; edges nearer
        // than 0.1 give no dimension.
        if (GeomUtils.segmentSegmentDistance(e11, e12, e21, e22, d.start, d.end) < 0.1) {
            return null;
        }
        if (direction == Direction.Vertical) {
            // When the closest points are more than 0.1 apart by GeomUtils2D.length, the z ranges
            // of the edges must not overlap; otherwise the closest-point pair is kept.
            if (GeomUtils2D.length(d.start, d.end) > 0.1) {
                // First edge wholly below the second: start at its higher endpoint and end
                // straight above at the second edge's lowest z. Example: z ranges [0,2] and [5,7]
                // give a vertical length of 3.
                if (Math.max(e11.z, e12.z) < Math.min(e21.z, e22.z)) {
                    d.start.set((e11.z > e12.z) ? e11 : e12);
                    d.end.set(d.start);
                    d.end.z = Math.min(e21.z, e22.z);
                }
                else if (Math.min(e11.z, e12.z) > Math.max(e21.z, e22.z)) {
                    d.start.set((e11.z > e12.z) ? e12 : e11);
                    d.end.set(d.start);
                    d.end.z = Math.max(e21.z, e22.z);
                }
                else {
                    return null;
                }
            }            
        }
        else if (direction == Direction.Horizontal) {
            // Overwrites start and end with the horizontal result; false means no horizontal
            // measurement exists.
            if (!GeomUtils.segmentSegmentHorizontalDistance(e11, e12, e21, e22, d.start, d.end)) {
                return null;
            }
        }
        return d;
    }

    public static Dimension createPointPlaneDimension(Point3d p1, Point3d p, Vector3d n, 
            Direction direction) {
        Vector3d dimDir = new Vector3d();
        dimDir.sub(p, p1);
        Vector3d tmp = new Vector3d(n);
        Dimension d = new Dimension();
        switch (direction) {
            case Free:
                d.start.set(p1);
                tmp.set(n);
                // Projects p - p1 onto n, giving the foot on the plane for a unit n. Example: p1
                // (1,1,4), plane through origin with n (0,0,1): dot is -4, end (1,1,0).
                tmp.scale(dimDir.dot(tmp));
                d.end.add(p1, tmp);
                d.helpLines = new Point3d[] { new Point3d(p), new Point3d(d.end) };
                break;
            case Horizontal:
                if (isPlaneHorizontal(n)) {
                    return null;
                }
                Vector3d horAxis = getHorizontalAxis(n);
                // As in the plane-plane case, the end is p1 moved along the horizontal axis by the
                // signed value GeomUtils returns.
                double dist = GeomUtils.pointPlaneProjectedDistanceSigned(p1, horAxis, p, n);
                d.start.set(p1);
                d.end.scaleAdd(dist, horAxis, p1);
                d.helpLines = new Point3d[] { new Point3d(p), new Point3d(d.end) };
                break;
            case Vertical:
                if (isPlaneVertical(n)) {
                    return null;
                }
                Vector3d dir = new Vector3d(0, 0, 1);
                dist = GeomUtils.pointPlaneProjectedDistanceSigned(p1, dir, p, n);
                d.start.set(p1);
                d.end.scaleAdd(dist, dir, p1);
                d.helpLines = new Point3d[] { new Point3d(p), new Point3d(d.end) };
                break;
        }
        return d;
    }

    public static Dimension createPointEdgeDimension(Point3d p, Point3d e1, 
            Point3d e2, Direction direction) {

        // The throwaway Point only receives the closest point; a point within 0.1 of the edge
        // gives no dimension.
        if (GeomUtils.pointSegmentDistance(p, e1, e2, new Point()) < 0.1) {
            return null;
        }
        Dimension d = new Dimension();
        switch (direction) {
            case Free:
                d.start.set(p);                
                // The second call writes the closest point on the segment into end.
                GeomUtils.pointSegmentDistance(p, e1, e2, d.end);
                break;
            case Horizontal:
                d.start.set(p);            
                // When the edge strictly straddles p's height, the end is where the edge crosses
                // that z. Example: e1.z 0, e2.z 10, p.z 4 gives ratio -4/-10 = 0.4, a point at z
                // 4.
                if (((e1.z > p.z) && (e2.z < p.z)) || ((e1.z < p.z) && (e2.z > p.z))) {
                    double ratio = (e1.z - p.z) / (e1.z - e2.z);
                    d.end.interpolate(e1, e2, ratio);
                }
                else {
                    d.start.set(p);            
                    double d1 = GeomUtils.distance(p, e1);
                    double d2 = GeomUtils.distance(p, e2);
                    // Otherwise the endpoint nearer to p in 3D is taken and moved to p's height.
                    d.end.set(new Point3d((d1 > d2) ? e2 : e1));
                    d.end.z = p.z;
                }
                break;
            case Vertical:
                d.start.set(p);            
                // When p lies within 0.1 of the edge by GeomUtils2D, the end is interpolated along
                // the edge by the ratio of GeomUtils2D lengths.
                if (GeomUtils2D.pointSegmentDistance(e1, e2, p) < 0.1) {
                    double ratio = GeomUtils2D.length(e1, p) / GeomUtils2D.length(e1, e2);
                    d.end.interpolate(e1, e2, ratio);
                }
                else {
                    double d1 = p.z - e1.z;
                    double d2 = p.z - e2.z;
                    // Endpoints on opposite sides of p's height give null; a zero product, with p
                    // level with an endpoint, is accepted.
                    if (d1 * d2 < 0) {
                        return null;
                    }
                    d.end.set(p);
                    // The end keeps p's x and y and takes the z of the endpoint nearer in height.
                    d.end.z = Math.abs(d1) > Math.abs(d2) ? e2.z : e1.z;
                    d.helpLines = new Point3d[] { new Point3d(p), new Point3d(d.end) };
                }
                break;
        }        
        return d;
    }

    public static Dimension createPlaneEdgeDimension(Point3d p, Vector3d n, Point3d e1, Point3d e2,
            Direction direction) {
        double d1 = 0, d2 = 0;
        Vector3d dir = null;
        switch (direction) {
            case Free:
                // Signed distances of both endpoints; Free moves along the reversed normal.
                d1 = GeomUtils.pointPlaneDistanceSigned(e1, p, n);
                d2 = GeomUtils.pointPlaneDistanceSigned(e2, p, n);
                dir = new Vector3d(n);
                dir.negate();
                break;
            case Horizontal:
                if (isPlaneHorizontal(n)) {
                    return null;
                }
                dir = getHorizontalAxis(n);
                d1 = GeomUtils.pointPlaneProjectedDistanceSigned(e1, dir, p, n);
                d2 = GeomUtils.pointPlaneProjectedDistanceSigned(e2, dir, p, n);
                break;
            case Vertical:
                if (isPlaneVertical(n)) {
                    return null;
                }
                dir = new Vector3d(0, 0, 1);
                d1 = GeomUtils.pointPlaneProjectedDistanceSigned(e1, dir, p, n);
                d2 = GeomUtils.pointPlaneProjectedDistanceSigned(e2, dir, p, n);
                break;
        }        
        // A product of zero or less means the edge touches or crosses the plane, so no gap is
        // measured.
        if (d1 * d2 <= 0) {
            return null;
        }
        Dimension d = new Dimension();
        // Distances equal within 1e-5 mean the edge is parallel to the plane in this direction, so
        // the midpoint is used; otherwise the endpoint with the smaller distance.
        if (Math.abs(d1 - d2) < 1e-5) {
            d.start.interpolate(e1, e2, 0.5);           
        }
        else {
            d.start.set((Math.abs(d1) < Math.abs(d2)) ? e1 : e2);
        }        
        // Moves from start along dir by the smaller distance. Example: distances 2 and 5 give
        // start e1 and end e1 + 2·dir.
        d.end.scaleAdd(Math.abs(d1) < Math.abs(d2) ? d1 : d2, dir, d.start);
        d.helpLines = new Point3d[] { new Point3d(p), new Point3d(d.end) };
        return d;
    }

    public static Dimension createPlaneComponentDimension(Point3d p, Vector3d n, 
            SEntity entity, Direction direction) {
        Vector3d dir = null;
        // Free has no case here, so dir stays null and perpendicular plane distances are used
        // below.
        switch (direction) {
            case Horizontal:
                if (isPlaneHorizontal(n)) {
                    return null;
                }
                dir = getHorizontalAxis(n);
                break;
            case Vertical:
                if (isPlaneVertical(n)) {
                    return null;
                }
                dir = new Vector3d(0, 0, 1);
                break;
        }
        SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
        Point3d point = new Point3d();
        Point3d closest = new Point3d();
        boolean positive = false;
        boolean negative = false;        
        double signedMinDist = Double.MAX_VALUE;
        double unSignedMinDist = Double.MAX_VALUE;
        PointIterator iter = sm.getPointIterator(entity);
        while (iter.hasNext()) {
            iter.next(point);
            double signedDist = (dir == null) ?
                GeomUtils.pointPlaneDistanceSigned(point, p, n) :
                GeomUtils.pointPlaneProjectedDistanceSigned(point, dir, p, n);
            
            // A zero distance counts as positive; points on both sides mean the component crosses
            // the plane and no dimension is returned.
            if (signedDist < 0) {
                negative = true;
            } else {
                positive = true;
            }
            if (positive && negative) {
                return null;
            }
            double unSignedDist = Math.abs(signedDist);
            // Keeps the point with the smallest absolute distance and its signed value; with no
            // points, closest stays at (0,0,0) and signedMinDist stays Double.MAX_VALUE.
            if (unSignedDist < unSignedMinDist) {
                signedMinDist = signedDist;
                unSignedMinDist = unSignedDist;
                closest.set(point);
            }
        }
        Dimension d = new Dimension();
        d.start.set(closest);
        // The end is placed along the plane normal for Free, otherwise along the asked direction.
        if (dir == null) {
            // The minus sign matches createPlaneEdgeDimension, whose Free case also moves along
            // the reversed normal.
            d.end.scaleAdd(-signedMinDist, n, closest);
        } else {
            d.end.scaleAdd(signedMinDist, dir, closest);
        }
        d.helpLines = new Point3d[] { new Point3d(p), new Point3d(d.end) };
        return d;
    }

    public static Dimension createPointComponentDimension(Point3d p, 
            SEntity entity, Direction direction) {
        SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
        // The point is wrapped as a single degenerate triangle so the triangle-based routines can
        // measure it against the component.
        PointTriangleIterator iter1 = new PointTriangleIterator(p);
        TriangleIterator iter2 = sm.getTriangleIterator(entity);        
        return createComponentDimension(iter1, iter2, direction);
    }

    public static Dimension createEdgeComponentDimension(Point3d e1, Point3d e2, 
            SEntity entity, Direction direction) {
        SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
        // The edge becomes one degenerate triangle (e1, e2, e1) for the same triangle-based
        // routines.
        EdgeTriangleIterator iter1 = new EdgeTriangleIterator(e1, e2);
        TriangleIterator iter2 = sm.getTriangleIterator(entity);        
        return createComponentDimension(iter1, iter2, direction);
    }

    public static Dimension createComponentComponentDimension(
            SEntity entity1, SEntity entity2, Direction direction) {
        SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
        TriangleIterator iter1 = sm.getTriangleIterator(entity1);
        TriangleIterator iter2 = sm.getTriangleIterator(entity2);
        return createComponentDimension(iter1, iter2, direction);
    }

    /**
     * The GeomUtils routines write the closest pair into start and end; Double.MAX_VALUE from the
     * vertical or horizontal routine means no pair was found, and a Free distance of zero gives
     * null.
     */
    public static Dimension createComponentDimension(TriangleIterator iter1, TriangleIterator iter2, Direction direction) {
        Dimension d = new Dimension();
        if (direction == Direction.Vertical) {
            return (GeomUtils.verticalDistance(iter1, iter2, d.start, d.end) < Double.MAX_VALUE) ? d : null;
        }
        else if (direction == Direction.Horizontal) {
            return (GeomUtils.horizontalDistance(iter1, iter2, d.start, d.end) < Double.MAX_VALUE) ? d : null;
        }
        else {
            double dist = GeomUtils.distance(iter1, iter2, d.start, d.end);
            return (dist > 0) ? d : null;
        }
    }

    

    /**
     * Yields one triangle (e1, e2, e1) and then reports no more until reset; e1 and e2 are stored
     * as given.
     */
    private final static class EdgeTriangleIterator extends TriangleIterator {

        private final Point3d e1, e2;
        private int current = 0;
        
        private EdgeTriangleIterator(Point3d e1, Point3d e2) {
            this.e1 = e1;
            this.e2 = e2;
        }

        @Override
        public boolean hasNext() {
            return (current < 1);
        }

        @Override
        public void next(Point3d p1, Point3d p2, Point3d p3) {
            p1.set(e1);
            p2.set(e2);
            p3.set(e1);
            current = 1;
        }

        @Override
        public void next(Point3f p1, Point3f p2, Point3f p3) {
            p1.set(e1);
            p2.set(e2);
            p3.set(e1);
            current = 1;
        }

        @Override
        public double next(Vector3d n) {
            // Sets a fixed normal of (1,0,0) and returns 0.0 while still consuming the single
            // triangle.
            n.set(1.0, 0.0, 0.0);
            current = 1;
            return 0.0;
        }

        @Override
        public void reset() {
            current = 0;
        }

        @Override
        public int size() {
            // Always one triangle, matching hasNext before the first next call.
            return 1;
        }
    }

    /**
     * Yields one triangle whose three corners are all p, then reports no more until reset.
     */
    private static final class PointTriangleIterator extends TriangleIterator {

        private final Point3d p;
        private int current = 0;

        private PointTriangleIterator(Point3d p) {
            this.p = p;
        }

        @Override
        public boolean hasNext() {
            return (current < 1);
        }

        @Override
        public void next(Point3d p1, Point3d p2, Point3d p3) {
            p1.set(p);
            p2.set(p);
            p3.set(p);
            current = 1;
        }

        @Override
        public void next(Point3f p1, Point3f p2, Point3f p3) {
            p1.set(p);
            p2.set(p);
            p3.set(p);
            current = 1;
        }

        @Override
        public double next(Vector3d n) {
            // Like the edge iterator, gives the fixed normal (1,0,0) and 0.0 and consumes the
            // triangle.
            n.set(1.0, 0.0, 0.0);
            current = 1;
            return 0.0;
        }

        @Override
        public void reset() {
            current = 0;
        }

        @Override
        public int size() {
            return 1;
        }
    }    
}
