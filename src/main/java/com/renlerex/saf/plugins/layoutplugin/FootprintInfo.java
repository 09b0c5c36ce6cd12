package com.renlerex.saf.plugins.layoutplugin;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.sae.renlerex.construction.SCurtainWall;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.util.ArrayList;

/**
 * Classifies a 2D footprint and derives length and thickness measures with the point pairs that
 * show them.
 */
public final class FootprintInfo
{
    public enum FootprintType
    {
        /**
         * general rectangle
         */
        RECTANGLE,
        /**
         * convex quadrangle
         */
        TRAPEZOID,
        /**
         * circle or oval
         */
        CIRCLE,
        /**
         * circular arc
         */
        ARC,
        /**
         * footprint that has no area (only a line)
         */
        LINE,
        /**
         * trapezoid with significant bump at the end
         */
        PILASTER,
        /**
         * other polygonal footprint
         */
        COMPLEX;
    }

    private final Point[] footprint;
    private final Point[] convexHull;
    private final Point[] mabb;
    private final Point center;
    private final boolean isConvex;
    private final double area;
    private final double convexArea;
    private final double rectangleArea;
    private final double elevation;

    private FootprintType type;
    // Length is longer than thickness, i.e. useful to differentiate between wall and a column
    private Point[] minLengthPoints;
    private Point[] maxLengthPoints;
    private Point[] minThicknessPoints;
    private Point[] maxThicknessPoints;

    private double minThickness;
    private double maxThickness;
    private double minLength;
    private double maxLength;

    /**
     * Creates a {@link FootprintInfo} for the given component.
     * If the component is a curtain wall, the resulting footprint is forced to be of type
     * {@link FootprintType#LINE}.
     *
     * @param component the component
     * @return a {@link FootprintInfo} object describing the component's footprint
     */
    public static FootprintInfo createFootprintInfo(IComponent component)
    {
        Point lower = new Point();
        Java3dPlugin.getInstance().getSceneModel().getBounds(component, lower, null);
        FootprintType forceType = (component instanceof SCurtainWall) ? FootprintType.LINE : null;
        return new FootprintInfo(LayoutPlugin.getFootprint(component), lower.z, forceType);
    }

    /**
     * Creates a {@link FootprintInfo} for the given footprint and elevation.
     *
     * @param fp        the footprint
     * @param elevation the elevation of the footprint
     * @return a {@link FootprintInfo} object describing the given footprint
     */
    public static FootprintInfo createFootprintInfo(Point[] fp, double elevation)
    {
        return new FootprintInfo(fp, elevation, null);
    }

    public FootprintInfo(Point[] originalFootprint, double elevation)
    {
        this(originalFootprint, elevation, null);
    }

    public FootprintInfo(Point[] originalFootprint, double elevation, FootprintType forceType)
    {
        // The copy keeps cleanPolygon from changing the caller's array.
        Point[] fpCopy = GeomUtils.deepCopy(originalFootprint);
        this.footprint = GeomUtils2D.cleanPolygon(fpCopy, 1.0);
        this.convexHull = GeomUtils.convexHull2d(this.footprint);

        mabb = RotatingCalipers.minimumAreaBoundingBox2DConvexHull(this.convexHull);

        center = new Point();
        GeomUtils2D.polygonCentroid(this.footprint, center);
        // Division by 1e6 converts square millimetres to m², e.g. 2000 × 3000 becomes 6.0.
        area = GeomUtils2D.polygonArea(this.footprint) / (1e3 * 1e3);
        convexArea = GeomUtils2D.polygonArea(this.convexHull) / (1e3 * 1e3);
        rectangleArea = GeomUtils2D.polygonArea(mabb) / (1e3 * 1e3);
        // Convex means the hull adds less than 1e-5 m² (10 mm²) of area.
        isConvex = Math.abs(area - convexArea) < 1e-5;

        this.elevation = elevation;

        // A footprint under 1e-6 m² (1 mm²) is treated as a line, whatever its shape.
        if (forceType == FootprintType.LINE || area < 1e-6) {
            initLine();
        } else if (isConvex) {
            // decision tree for convex cases
            if (Math.abs(area - rectangleArea) < 1e-5) {
                // area equals the rectangle's area -> isRectangle
                initRectangle();
            } else if (this.convexHull.length == 4) {
                // only four points -> isTrapezoid
                initTrapezoid(this.convexHull);
            } else if (GeomUtils.isCircle(this.convexHull, center)) {
                // circular convexHull but area does not match bbox
                initCircle();
            } else if (!initPilaster()) {
                // not a pilaster
                initComplex();
            }
        } else {
            // decision tree for non-convex cases
            if (!initArc() && !initPilaster()) {
                // neither an arc nor a pilaster
                initComplex();
            }
        }

        // Every branch above sets all four point arrays; this call would fail on a branch that did
        // not.
        initElevation();
    }

    /**
     * Sets z in place; the point pairs can be mabb or hull corners, so those arrays get the
     * elevation too.
     */
    private void initElevation()
    {
        // calculations are done in 2D, so lift the result points to the elevation
        for (Point p : minLengthPoints) {
            p.z = elevation;
        }
        for (Point p : maxLengthPoints) {
            p.z = elevation;
        }
        for (Point p : minThicknessPoints) {
            p.z = elevation;
        }
        for (Point p : maxThicknessPoints) {
            p.z = elevation;
        }
        center.z = elevation;
    }

    public double getElevation()
    {
        return elevation;
    }

    public Point[] getFootprint()
    {
        return footprint;
    }

    public Point[] getConvexHull()
    {
        return convexHull;
    }

    public Point[] getMabb()
    {
        return mabb;
    }

    /**
     * Reports the thicknesses of the associated footprint.
     *
     * @return minimum thickness of the associated footprint in the 2D plane
     */
    public double getMinThickness()
    {
        return minThickness;
    }

    /**
     * Reports the thicknesses of the associated footprint.
     *
     * @return maximum thickness of the associated footprint in the 2D plane
     */
    public double getMaxThickness()
    {
        return maxThickness;
    }

    /**
     * Reports the lengths of the associated footprint.
     *
     * @return minimum length of the associated footprint in the 2D plane
     */
    public double getMinLength()
    {
        return minLength;
    }

    /**
     * Reports the lengths of the associated footprint.
     *
     * @return maximum length of the associated footprint in the 2D plane
     */
    public double getMaxLength()
    {
        return maxLength;
    }

    /**
     * Reports maximum length values of the associated footprint.
     *
     * @return points of the maximum length line
     */
    public Point[] getMaxLengthPoints()
    {
        return maxLengthPoints;
    }

    /**
     * Reports minimum length values of the associated footprint.
     *
     * @return points of the minimum length line
     */
    public Point[] getMinLengthPoints()
    {
        return minLengthPoints;
    }

    /**
     * Reports maximum thickness values of the associated footprint.
     *
     * @return two points of the maximum thickness line
     */
    public Point[] getMaxThicknessPoints()
    {
        return maxThicknessPoints;
    }

    /**
     * Reports minimum thickness values of the associated footprint.
     *
     * @return two points of the minimum thickness
     */
    public Point[] getMinThicknessPoints()
    {
        return minThicknessPoints;
    }

    public boolean isConvex()
    {
        return isConvex;
    }

    /**
     * Polygon area
     *
     * @return area in m²
     */
    public double getArea()
    {
        return area;
    }

    /**
     * Convex hulls polygon area
     *
     * @return area in m²
     */
    public double getConvexArea()
    {
        return convexArea;
    }

    /**
     * Area minimum area bounding box (MABB)
     *
     * @return area in m²
     */
    public double getRectangleArea()
    {
        return rectangleArea;
    }

    public FootprintType getType()
    {
        return type;
    }

    // "isRectangle", rectangular
    private void initRectangle()
    {
        type = FootprintType.RECTANGLE;
        // check dimension
        double d1 = GeomUtils2D.length(mabb[0], mabb[1]);
        double d2 = GeomUtils2D.length(mabb[1], mabb[2]);
        if (d1 > d2) {
            maxLength = d1;
            minLength = d1;
            maxThickness = d2;
            minThickness = d2;

            minLengthPoints = new Point[] {mabb[0], mabb[1]};
            maxLengthPoints = new Point[] {mabb[2], mabb[3]};
            minThicknessPoints = new Point[] {mabb[1], mabb[2]};
            maxThicknessPoints = new Point[] {mabb[0], mabb[3]};
        } else {
            maxLength = d2;
            minLength = d2;
            maxThickness = d1;
            minThickness = d1;

            minLengthPoints = new Point[] {mabb[1], mabb[2]};
            maxLengthPoints = new Point[] {mabb[0], mabb[3]};
            minThicknessPoints = new Point[] {mabb[0], mabb[1]};
            maxThicknessPoints = new Point[] {mabb[2], mabb[3]};
        }
    }

    // "isTrapezoid", convex trapezoid
    private void initTrapezoid(Point[] quad)
    {
        type = FootprintType.TRAPEZOID;

        Point[] a1 = {quad[0], quad[1]};
        Point[] a2 = {quad[3], quad[2]};
        double a1Len = GeomUtils2D.length(a1[0], a1[1]);
        double a2Len = GeomUtils2D.length(a2[0], a2[1]);

        Point[] b1 = {quad[1], quad[2]};
        Point[] b2 = {quad[0], quad[3]};
        double b1Len = GeomUtils2D.length(b1[0], b1[1]);
        double b2Len = GeomUtils2D.length(b2[0], b2[1]);

        if (a1Len + a2Len > b1Len + b2Len) {
            this.maxLengthPoints = a1;
            this.minLengthPoints = a2;
        } else {
            this.maxLengthPoints = b1;
            this.minLengthPoints = b2;
        }

        Point p1 = new Point();
        Point p2 = new Point();
        // Projects an end of one length side onto the other; tau is the position along that side,
        // 0 to 1 lying inside it.
        double tau1 = GeomUtils2D.projectPointOnLine(minLengthPoints[0], maxLengthPoints[0], maxLengthPoints[1], p1);
        double tau2 = GeomUtils2D.projectPointOnLine(maxLengthPoints[0], minLengthPoints[0], minLengthPoints[1], p2);
        // Chooses the projection that lands closer to lying inside its target side.
        if (exceedRatio(tau1) < exceedRatio(tau2)) {
            this.minThicknessPoints = new Point[] {p1, minLengthPoints[0]};

        } else {
            this.minThicknessPoints = new Point[] {p2, maxLengthPoints[0]};

        }

        Point p3 = new Point();
        Point p4 = new Point();
        double tau3 = GeomUtils2D.projectPointOnLine(minLengthPoints[1], maxLengthPoints[0], maxLengthPoints[1], p3);
        double tau4 = GeomUtils2D.projectPointOnLine(maxLengthPoints[1], minLengthPoints[0], minLengthPoints[1], p4);
        if (exceedRatio(tau3) < exceedRatio(tau4)) {
            this.maxThicknessPoints = new Point[] {p3, minLengthPoints[1]};

        } else {
            this.maxThicknessPoints = new Point[] {p4, maxLengthPoints[1]};

        }

        this.maxLength = maxLengthPoints[0].distance(maxLengthPoints[1]);
        this.minLength = minLengthPoints[0].distance(minLengthPoints[1]);
        // Ensures max is not below min after the pairwise choice.
        if (this.maxLength < this.minLength) {
            double t = this.maxLength;
            this.maxLength = this.minLength;
            this.minLength = t;
            Point[] p = this.maxLengthPoints;
            this.maxLengthPoints = this.minLengthPoints;
            this.minLengthPoints = p;
        }

        this.maxThickness = maxThicknessPoints[0].distance(maxThicknessPoints[1]);
        this.minThickness = minThicknessPoints[0].distance(minThicknessPoints[1]);
        if (this.maxThickness < this.minThickness) {
            double t = this.maxThickness;
            this.maxThickness = this.minThickness;
            this.minThickness = t;
            Point[] p = this.maxThicknessPoints;
            this.maxThicknessPoints = this.minThicknessPoints;
            this.minThicknessPoints = p;
        }
    }

    /**
     * Distance of tau outside [0, 1]: 1.3 gives 0.3, -0.2 gives 0.2, 0.5 gives 0.
     */
    private static double exceedRatio(double tau)
    {
        return tau < 0.0 ? -tau : (tau > 1.0 ? tau - 1.0 : 0.0);
    }

    // "isCircle", circular/oval shape
    private void initCircle()
    {
        type = FootprintType.CIRCLE;
        // The radius comes from the first hull point only, so for an oval it depends on which
        // point comes first.
        double radius = GeomUtils2D.length(center, convexHull[0]);
        this.minThickness = this.maxThickness = 2 * radius;
        this.minLength = this.maxLength = 2 * radius;

        // Min and max share one array, so the edits below apply to both; the pairs are the
        // horizontal and vertical diameters.
        this.maxLengthPoints = this.minLengthPoints = new Point[] {new Point(center), new Point(center)};
        this.maxLengthPoints[0].x -= radius;
        this.maxLengthPoints[1].x += radius;

        this.maxThicknessPoints = this.minThicknessPoints = new Point[] {new Point(center), new Point(center)};
        this.maxThicknessPoints[0].y -= radius;
        this.maxThicknessPoints[1].y += radius;
    }

    // "isComplex", complex shape
    private void initComplex()
    {
        // Reuses the bounding box measures; the type is set afterwards because initRectangle
        // writes RECTANGLE.
        initRectangle();
        type = FootprintType.COMPLEX;
    }

    // "isLine"
    private void initLine()
    {
        // Same as initComplex: box measures first, then the type is overwritten.
        initRectangle();
        type = FootprintType.LINE;
    }

    /**
     * A pilaster is the quad spanned by the two longest straight runs when it overlaps the
     * footprint closely enough.
     */
    private boolean initPilaster()
    {
        // only consider sides with at least 100 mm length
        PolygonSegment2d[] fs = PolygonSegment2d.findSegments(footprint, 100);
        // find the 2 longest directions
        if (fs.length >= 2) {
            // findSegments sorts by length descending, so these are the two longest runs of at
            // least 100.
            Point[] points = {fs[0].getStartPoint(), fs[0].getEndPoint(),
                              fs[1].getStartPoint(), fs[1].getEndPoint()};
            Point[] hull = GeomUtils.convexHull2d(points);
            if (hull.length == 4) {
                // intersect
                Area hullArea = LayoutPlugin.polygonToArea(hull);
                hullArea.intersect(LayoutPlugin.polygonToArea(footprint));
                double intersection = LayoutPlugin.getArea(hullArea);
                // check area difference
                if (Math.abs(this.area - intersection) / this.area < 0.25) {
                    initTrapezoid(hull);
                    type = FootprintType.PILASTER;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An arc footprint is two arcs with a shared center that together form over 75% of the
     * perimeter.
     */
    private boolean initArc()
    {
        // return early for few points
        if (footprint.length <= 10) {
            return false;
        }

        ArrayList<Point[]> arcs = new ArrayList<>();
        findArcs(footprint, 5, arcs);
        if (arcs.size() == 2) {
            Point[] arc1 = arcs.get(0);
            Point[] arc2 = arcs.get(1);
            Point c1 = new Point();
            Point c2 = new Point();
            GeomUtils2D.circleCenter(arc1[0], arc1[arc1.length / 2], arc1[arc1.length - 1], c1);
            GeomUtils2D.circleCenter(arc2[0], arc2[arc2.length / 2], arc2[arc2.length - 1], c2);
            // The arc centers must agree within 0.5 for the arcs to be concentric.
            if (GeomUtils2D.epsilonEquals(c1, c2, 0.5)) {
                double len1 = GeomUtils2D.polylineLength(arc1);
                double len2 = GeomUtils2D.polylineLength(arc2);
                double totalLen = GeomUtils2D.polylineLength(footprint);
                if (len1 + len2 > totalLen * 0.75) {
                    type = FootprintType.ARC;
                    if (len1 > len2) {
                        this.minLength = len2;
                        this.maxLength = len1;
                        this.maxLengthPoints = arc1;
                        this.minLengthPoints = arc2;
                    } else {
                        this.minLength = len1;
                        this.maxLength = len2;
                        this.maxLengthPoints = arc2;
                        this.minLengthPoints = arc1;
                    }
                    double rad1 = GeomUtils2D.length(c1, arc1[0]);
                    double rad2 = GeomUtils2D.length(c2, arc2[0]);
                    // Thickness is the radius difference, e.g. radii 5000 and 4800 give 200.
                    double thickness = Math.abs(rad1 - rad2);
                    this.minThickness = thickness;
                    this.maxThickness = thickness;
                    // thickness line from the start of the outer arc towards the center
                    Point p1 = (rad1 > rad2) ? arc1[0] : arc2[0];
                    Point p2 = new Point();
                    p2.sub(c1, p1);
                    // Moves p1 toward the center by exactly thickness; c1 serves both arcs because
                    // the centers agree.
                    p2.scale(thickness / (rad1 > rad2 ? rad1 : rad2));
                    p2.add(p1);
                    this.maxThicknessPoints = new Point[] {p1, p2};

                    p1 = (rad1 > rad2) ? arc1[arc1.length - 1] : arc2[arc2.length - 1];
                    p2 = new Point();
                    p2.sub(c1, p1);
                    p2.scale(thickness / (rad1 > rad2 ? rad1 : rad2));
                    p2.add(p1);
                    this.minThicknessPoints = new Point[] {p1, p2};
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks consecutive triples around the closed ring. Runs of triples with the same circle
     * center form an arc; only runs reaching minArcLength points are kept.
     */
    private static void findArcs(Point[] points, int minArcLength, ArrayList<Point[]> arcs)
    {
        if (points.length >= 3) {
            Point center = new Point();
            Point lastCenter = new Point();
            ArrayList<Point> arc = new ArrayList<>(32);
            // iterate over the closed ring
            for (int i = 0; i < points.length; i++) {
                int j = (i + 1) % points.length;
                int k = (i + 2) % points.length;
                Point a = points[i];
                Point b = points[j];
                Point c = points[k];
                // calculate if two points are part of the same resolved arc
                if (GeomUtils2D.circleCenter(a, b, c, center)) {
                    // same arc, if the centers were not compared or match
                    if (arc.isEmpty() || GeomUtils2D.epsilonEquals(center, lastCenter, 0.5)) {
                        // add starting point of arc triple
                        arc.add(a);
                    } else {
                        int arcLength = arc.size();
                        // The + 1 counts point b, which is added only when the run is kept.
                        if (arcLength + 1 < minArcLength) {
                            // resolved arc with too few points, do not use
                            arc.clear();
                            arc.add(a);
                        } else {
                            // resolved arc with sufficient number of points,
                            // add resolution points and arc.
                            arc.add(a);
                            arc.add(b);
                            Point[] array = arc.toArray(new Point[arcLength]);
                            arcs.add(array);
                            arc.clear();
                        }
                    }
                } else {
                    // not a matching arc triple
                    int arcLength = arc.size();
                    if (arcLength + 1 < minArcLength) {
                        // resolved arc with too few points, only add a
                        arc.clear();
                        arc.add(a);
                    } else {
                        // resolved arc with sufficient number of points,
                        // add resolution points and arc.
                        arc.add(a);
                        arc.add(b);
                        Point[] array = arc.toArray(new Point[arcLength]);
                        arcs.add(array);
                        arc.clear();
                    }
                }
                lastCenter.set(center);

            }
            int arcLength = arc.size();
            // The final run has no trailing b, so it is compared without the + 1.
            if (arcLength >= minArcLength) {
                Point[] array = arc.toArray(new Point[arcLength]);
                arcs.add(array);
            }
        }
    }
}
