/*
 * Measures and draws the area a component covers when projected onto vertical planes standing on
 * an edge polyline, either as net area (the union of projected triangles) or as gross area (holes
 * filled and widened toward an enclosing rectangle). The constructor builds one local transform
 * per edge segment, projects the component's triangles into that plane as java.awt.geom Area
 * objects, cleans and sums them, then scans the outlines for the shortest and tallest vertical
 * extent. visualize later maps each Area back to world space with the stored transform. The static
 * helpers share scratch points, so each helper's result is used before the next helper runs.
 */
package com.renlerex.saf.plugins.layoutplugin;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SCurtainWall;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.Visualizable;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.entities.PolygonEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.TextEntity;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Color;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.SortedSet;

import javax.media.j3d.Transform3D;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Visualizes opaque area.
 *
 */
public final class AreaInfo
    implements Visualizable
{
    /**
     * One Area per edge segment, in that segment's plane coordinates, where x runs along the
     * segment from its start point and y is world height.
     */
    private final Area[] areas;
    /**
     * Sum of LayoutPlugin.getArea over every entry of areas, fixed at construction.
     */
    private final double area;

    /**
     * World-space end points of the shortest vertical span found by initHeights; they stay at
     * their default values if no span of at least 1.0 is found.
     */
    private final Point[] minHeightPoints = { new Point(), new Point() };
    private final Point[] maxHeightPoints = { new Point(), new Point() };
    /**
     * Overwritten by initHeights; 0 when no vertical span of at least 1.0 exists.
     */
    private double minHeight = 0.0;
    private double maxHeight = 0.0;

    /**
     * transforms[i] maps plane i coordinates to world and inverseTransforms[i] maps world into
     * plane i; both arrays have the same length as areas.
     */
    private final TransformationMatrix[] transforms;
    private final TransformationMatrix[] inverseTransforms;

    /**
     * Attached as user data to every entity visualize creates; null until setVisualizationKey is
     * called.
     */
    private String visualizationKey = null;


    /**
     * Creates the gross area for component. The gross area is
     * the smallest rectangle that holds the entity's triangle entity.
     *
     * @param component     the component, usually a wall, for which the area is calculated
     * @param edge  definition of the area in 3-space
     * @return the created area, may be zero area
     */
    public static AreaInfo createGrossArea(IComponent component, Point[] edge)
    {
        // Gross variant: fills found for the component are added, and holes are removed before
        // rectangle fitting.
        return new AreaInfo(component, edge, true);
    }

    /**
     * Creates the net area for component. The net area is
     * the area of the actual component, i.e, the union of all triangles in a component.
     *
     * @param component     the component, usually a wall, for which the area is calculated
     * @param edge  definition of the area in 3-space
     * @return the created area, may be zero area
     */
    public static AreaInfo createNetArea(IComponent component, Point[] edge)
    {
        // Net variant: holes are kept, except for curtain walls.
        return new AreaInfo(component, edge, false);
    }

    private AreaInfo(IComponent component, Point[] edge, boolean isGrossArea)
    {
        // Two points give one plane; for gross area the fills ConstructionUtils finds for this
        // component are projected into the same plane and added.
        if (edge.length == 2) {
            transforms = new TransformationMatrix[] { new TransformationMatrix() };
            inverseTransforms = new TransformationMatrix[] { new TransformationMatrix() };
            initTransforms(edge[0], edge[1], transforms[0], inverseTransforms[0]);

            Area triArea = getTrianglesArea((SEntity) component, edge[0], edge[1], inverseTransforms[0]);
            if (isGrossArea) {
                ArrayList<SEntity> list = new ArrayList<SEntity>(1);
                list.add((SEntity) component);
                HashSet<SEntity> fills = new HashSet<SEntity>();
                // getFillsFromWalls takes a list and fills a set, so the single component is
                // wrapped; the HashSet keeps a fill only once.
                ConstructionUtils.getFillsFromWalls(list, fills);
                for (SEntity fill : fills) {
                    triArea.add(getTrianglesArea(fill, edge[0], edge[1], inverseTransforms[0]));
                }
            }
            areas = new Area[] { triArea };
        } else if (edge.length > 2) {
            int nPlanes = edge.length - 1;
            transforms = new TransformationMatrix[nPlanes];
            inverseTransforms = new TransformationMatrix[nPlanes];
            areas = new Area[nPlanes];

            for (int i = 0; i < nPlanes; i++) {
                int j = (i + 1) % edge.length;

                transforms[i] = new TransformationMatrix();
                inverseTransforms[i] = new TransformationMatrix();
                initTransforms(edge[i], edge[j], transforms[i], inverseTransforms[i]);

                Area triArea = getTrianglesArea((SEntity) component, edge[i], edge[j], inverseTransforms[i]);
                areas[i] = triArea;
            }
        } else {
            // Fewer than two points: a single empty area with identity transforms, so area and
            // both heights end as 0.
            transforms = new TransformationMatrix[] { new TransformationMatrix() };
            inverseTransforms = new TransformationMatrix[] { new TransformationMatrix() };
            areas = new Area[] { new Area() };
        }

        double sum = 0.0;
        for (Area area : areas) {
            // Cleaning runs before the emptiness check, so an area that cleaning empties skips the
            // hole and rectangle steps but is still passed to getArea.
            LayoutPlugin.cleanArea(area, 1.0);
            if (!area.isEmpty()) {
                if (isGrossArea || component instanceof SCurtainWall) {
                    // Fill holes
                    LayoutPlugin.removeHoles(area, Double.MAX_VALUE);
                }
                // For a curtain wall, use only the outer shell of the Net Area. If this is not
                // done there will be holes inside the curtain wall frames or openings
                // leading to a large net area in the visualization.
                if (component instanceof SCurtainWall) {
                    // Growing by 100 and shrinking back by 100 merges pieces separated by narrow
                    // gaps while roughly keeping the outer outline; the second cleanArea tidies
                    // points the resize leaves.
                    LayoutPlugin.resizeArea(area, 100.0);
                    LayoutPlugin.resizeArea(area, -100.0);
                    LayoutPlugin.cleanArea(area, 1.0);
                }
                if (isGrossArea) {
                    // Runs after hole removal, so the hull and rectangle fitting see a solid
                    // outline.
                    convertToGrossArea(area);
                }
            }
            sum += LayoutPlugin.getArea(area);
        }
        area = sum;

        // Needs areas and transforms to be set, so it runs last.
        initHeights();
    }


    /**
     * Returns the internal array, not a copy, so callers share it with this instance; the same
     * holds for the point arrays below.
     */
    public Area[] getAreas()
    {
        return areas;
    }


    public double getArea()
    {
        return area;
    }


    public double getMinHeight()
    {
        return minHeight;
    }


    public double getMaxHeight()
    {
        return maxHeight;
    }


    public Point[] getMinHeightPoints()
    {
        return minHeightPoints;
    }


    public Point[] getMaxHeightPoints()
    {
        return maxHeightPoints;
    }


    /**
     * Must be set before visualize for the created entities to carry the key.
     */
    public void setVisualizationKey(String visualizationKey)
    {
        this.visualizationKey = visualizationKey;
    }


    /**
     * For every outline vertex of every plane, casts a vertical line at that x through the whole
     * outline and measures the covered height; the shortest and longest such spans, with their end
     * points mapped to world by transforms[i], become the min and max values.
     */
    private void initHeights()
    {
        Point a1 = new Point();
        Point a2 = new Point();
        Point yMin = new Point();
        Point yMax = new Point();

        minHeight = Double.MAX_VALUE;
        maxHeight = -Double.MAX_VALUE;
        ArrayList<Point[]> polygons = new ArrayList<Point[]>();
        for (int i = 0; i < areas.length; i++) {
            LayoutPlugin.areaToPolygons(areas[i], polygons, null);
            for (Point[] polygon : polygons) {
                for (int j = 0; j < polygon.length; j++) {
                    // The probe runs from y = 1e10 down to -1e10; yMin starts at the top end and
                    // yMax at the bottom end so the first hit replaces both, and a vertex with no
                    // hits leaves an inverted span that getVerticalIntersections rejects.
                    a1.set(polygon[j].x, 1e10, 0.0);
                    a2.set(polygon[j].x, -1e10, 0.0);
                    yMin.set(a1);
                    yMax.set(a2);
                    if (getVerticalIntersections(polygon, a1, a2, yMin, yMax)) {
                        // Example: hits at y = 0 and y = 2800 give height 2800; strict comparisons
                        // keep the first vertex found when heights tie.
                        double height = yMax.y - yMin.y;
                        if (height < minHeight) {
                            minHeightPoints[0].set(yMin);
                            minHeightPoints[1].set(yMax);
                            transforms[i].transform(minHeightPoints[0]);
                            transforms[i].transform(minHeightPoints[1]);
                            minHeight = height;
                        }
                        if (height > maxHeight) {
                            maxHeightPoints[0].set(yMin);
                            maxHeightPoints[1].set(yMax);
                            transforms[i].transform(maxHeightPoints[0]);
                            transforms[i].transform(maxHeightPoints[1]);
                            maxHeight = height;
                        }
                    }
                }
            }
            // areaToPolygons appends to the list, so it is cleared before the next plane.
            polygons.clear();
        }

        // Sentinels left in place mean no vertex produced a span of at least 1.0; heights then
        // report 0 while the point arrays keep their earlier values.
        if (minHeight == Double.MAX_VALUE) {
            minHeight = 0;
        }
        if (maxHeight == -Double.MAX_VALUE) {
            maxHeight = 0;
        }
    }


    /**
     * Replaces the area by its convex hull when the hull is close to an axis-aligned rectangle;
     * otherwise fits the minimum-area bounding box and adds back only those regions between box
     * and area that are near axis-aligned rectangles, so rectangular notches are filled but sloped
     * leftovers such as triangles stay out.
     */
    private static void convertToGrossArea(Area area)
    {
        Point[] hull = LayoutPlugin.areaToConvexHull(area);
        // Tolerance is 1% here, e.g. a hull of area 19.9 in a 10 by 2 bounding box differs by
        // 0.005 and qualifies.
        if (isAxisAlignedRectangle(hull, 0.01)) {
            area.reset();
            area.add(LayoutPlugin.polygonToArea(hull));
        } else {
            // Fit minimum area rectangle to the convex hull
            Point[] rectangle = GeomUtils.minimumAreaBoundingBox2d(hull);
            Area rectArea = LayoutPlugin.polygonToArea(rectangle);

            // Remove the original area.
            rectArea.subtract(area);

            ArrayList<Point[]> polygons = new ArrayList<Point[]>();
            LayoutPlugin.areaToPolygons(rectArea, polygons, null);

            // Try to cut the remaining areas to axis-aligned rectangles
            for (Point[] polygon : polygons) {
                // Each leftover piece is cleaned with tolerance 1.0 and then tested with the
                // looser 5% tolerance.
                polygon = GeomUtils2D.cleanPolygon(polygon, 1.0);
                if (isAxisAlignedRectangle(polygon, 0.05)) {
                    // Add this polygon to the gross area
                    Area rectArea2 = LayoutPlugin.polygonToArea(polygon);
                    area.add(rectArea2);
                }
            }
        }
    }


    /**
     * Compares the polygon's area with that of its axis-aligned bounding box and returns true when
     * the relative difference is below ratio. A degenerate box divides by zero, and the resulting
     * NaN or infinity fails the comparison, giving false. Writes the shared boundMin and boundMax.
     */
    private static boolean isAxisAlignedRectangle(Point[] polygon, double ratio)
    {
        GeomUtils2D.getBoundingRectangle(polygon, boundMin, boundMax);
        double rectangleArea = (boundMax.x - boundMin.x) * (boundMax.y - boundMin.y);
        double polygonArea = GeomUtils2D.polygonArea(polygon);

        double differenceRatio = Math.abs(polygonArea - rectangleArea) / rectangleArea;
        return differenceRatio < ratio;
    }


    /**
     * Tests every edge of the closed polygon (last vertex joins the first) against the probe
     * a1-a2, widening yMin and yMax to each hit; a hit counts when vertex b1 lies within squared
     * distance 0.1 of the probe or when the segments cross, and in both cases the point left in
     * intersection is used. E.g. hits at y = 0 and y = 0.5 span 0.5 and give false.
     */
    private static boolean getVerticalIntersections(Point[] polygon, Point a1, Point a2,
            Point yMin, Point yMax)
    {
        Point intersection = new Point();
        for (int i = 0; i < polygon.length; i++) {
            Point b1 = polygon[i];
            Point b2 = polygon[(i + 1) % polygon.length];
            // Tolerant check
            if (GeomUtils2D.pointSegmentDistanceSqr(a1, a2, b1, intersection) < 0.1 ||
                    GeomUtils2D.segmentSegmentIntersection(a1, a2, b1, b2, intersection)) {
                // The y coordinate of the intersecting point may not be within the b1-b2 line
                // segment but on the line that passes these points, take the extra points into
                // account anyway.
                if (intersection.y > yMax.y) {
                    yMax.set(intersection);
                }
                if (intersection.y < yMin.y) {
                    yMin.set(intersection);
                }
            }
        }
        // With no hit, the span is still -2e10 from the caller's start values, so the result is
        // false.
        return (yMax.y - yMin.y) >= 1.0;
    }


    /**
     * Builds a frame at start with x along start to end, y as world up (0, 0, 1) and z as their
     * cross product, then stores its inverse, which projects world points into the plane: start
     * goes to the origin and end to (length, 0, 0).
     */
    private static void initTransforms(Point start, Point end, TransformationMatrix transform,
            TransformationMatrix inverseTransform)
    {
        Vector3d xAxis = new Vector3d();
        Vector3d yAxis = new Vector3d(0.0, 0.0, 1.0);
        Vector3d zAxis = new Vector3d();
        xAxis.sub(end, start);
        double lenX = xAxis.length();
        // A zero-length segment has no direction, so fixed axes are used instead of dividing by
        // zero.
        if (lenX > 0.0) {
            xAxis.scale(1.0 / lenX);
            zAxis.cross(xAxis, yAxis);
        } else {
            xAxis.set(1.0, 0.0, 0.0);
            zAxis.set(0.0, 1.0, 0.0);
        }
        transform.setLocation(start.x, start.y, start.z);
        transform.setRotation(xAxis, yAxis, zAxis);
        inverseTransform.invert(transform);
    }


    /*
     * Shared scratch points, reused by the static helpers below to avoid allocating new points
     * for every triangle.
     */
    private static final Point vertex0 = new Point();
    private static final Point vertex1 = new Point();
    private static final Point vertex2 = new Point();
    private static final Point vertex3 = new Point();
    /**
     * triangle and rectangle share vertex0 to vertex2, so filling rectangle overwrites the last
     * triangle read.
     */
    private static final Point[] triangle = { vertex0, vertex1, vertex2 };
    private static final Point[] rectangle = { vertex0, vertex1, vertex2, vertex3 };
    /**
     * Written both by isAxisAlignedRectangle and by the clipping in getTrianglesArea.
     */
    private static final Point boundMin = new Point();
    private static final Point boundMax = new Point();


    /**
     * Projects the entity's triangles into the plane; if the entity itself yields none, the
     * entities related through SDecomposes are projected instead. The pieces are unioned and then
     * clipped to the segment's extent.
     */
    private static Area getTrianglesArea(SEntity entity, Point start, Point end,
            Transform3D planeTransform)
    {
        ArrayList<Area> areas = new ArrayList<Area>();
        if (!getTrianglesArea(entity, planeTransform, areas)) {
            SortedSet<?> decomposed = entity.getRelated(SDecomposes.class, true, SEntity.class);
            Iterator<?> iter = decomposed.iterator();
            while (iter.hasNext()) {
                getTrianglesArea((SEntity) iter.next(), planeTransform, areas);
            }
        }
        Area area = new Area();
        LayoutPlugin.areaUnion(area, areas);

        // Remove extra geometry outside the segment by using a rectangular area.
        boundMin.set(start);
        boundMax.set(end);
        // After projection start is the origin and end lies on the x axis, e.g. a segment from (0,
        // 0, 0) to (4, 3, 0) gives boundMax (5, 0, 0).
        planeTransform.transform(boundMin);
        planeTransform.transform(boundMax);
        GeomUtils2D.getSegmentRectangle(boundMin, boundMax, 1e11, 0.0, rectangle);
        area.intersect(LayoutPlugin.polygonToArea(rectangle));

        return area;
    }


    /**
     * Appends one Area per projected triangle and returns whether the iterator yielded any
     * triangle at all; a triangle whose projected area is 1e-3 or less, such as a face seen
     * edge-on, is skipped but still counts toward the result, so the caller then does not look at
     * the decomposition.
     */
    private static boolean getTrianglesArea(SEntity entity, Transform3D planeTransform,
            ArrayList<Area> areas)
    {
        TriangleIterator iter = Java3dPlugin.getInstance().getSceneModel().
                getTriangleIterator(entity);
        boolean result = iter.hasNext();
        while (iter.hasNext()) {
            iter.next(vertex0, vertex1, vertex2);
            planeTransform.transform(vertex0);
            planeTransform.transform(vertex1);
            planeTransform.transform(vertex2);
            if (GeomUtils2D.triangleArea(vertex0, vertex1, vertex2) > 1e-3) {
                areas.add(LayoutPlugin.polygonToArea(triangle));
            }
        }
        return result;
    }


    /*
     * Shared by all instances so that each instance does not allocate its own color.
     */
    private static final Color3f AREA_COLOR = new Color3f(Color.BLUE);


    /**
     * Draws nothing when the total area is 0 or less. Each plane's Area becomes a polygon mapped
     * to world by its own transform; a single label with the formatted total sits at the
     * bounding-box center of the middle plane.
     */
    @Override
    public void visualize(VisualizationInterface v)
    {
        if (area > 0.0 && areas.length > 0) {
            {
                for (int i = 0; i < areas.length; i++) {
                    PolygonEntity pe = new PolygonEntity(areas[i], AREA_COLOR, 0.7f, 1.0f);
                    pe.transform(transforms[i]);
                    pe.setUserData(visualizationKey);
                    v.visualize(pe);
                }
            }
            {
                // Middle index is length / 2, e.g. 3 planes give 1 and 4 planes give 2.
                int middle = areas.length / 2;
                Rectangle2D bounds2D = areas[middle].getBounds2D();
                double centerX = bounds2D.getCenterX();
                double centerY = bounds2D.getCenterY();

                Vector3d up = new Vector3d(0.0, 0.0, 1.0);
                Vector3d n1 = new Vector3d(0.0, 0.0, 1.0);
                // Two text entities with opposite normals carry the same text at the same spot, so
                // the label reads from both sides of the plane.
                Vector3d n2 = new Vector3d(0.0, 0.0, -1.0);
                Point3d p = new Point3d(centerX, centerY, 0.0);

                // Label size follows the center coordinates in plane space, e.g. a center at
                // (2000, 1500) gives 350.
                float size = (float) (centerX + centerY) / 10f;

                // Transforming the vectors applies only the rotation, while the point also
                // receives the translation to the segment start.
                transforms[middle].transform(n1);
                transforms[middle].transform(n2);
                transforms[middle].transform(p);

                Vector3d loc = new Vector3d(p);
                String text = UnitSettingPlugin.getInstance().getAreaFormat().format(area);
                TextEntity text1 = new TextEntity(text, size, n1, up, loc);
                TextEntity text2 = new TextEntity(text, size, n2, up, loc);

                text1.setUserData(visualizationKey);
                text2.setUserData(visualizationKey);

                v.visualize(text1);
                v.visualize(text2);
            }
        }
    }
}
