/*
 * Builds flat XY outlines ("footprints") and the holes inside them for building-model entities,
 * projecting 3D geometry onto the XY plane. createFootprint picks a route by entity type:
 * compartments give their profile outline, and openings, doors and windows can be clipped to the
 * wall they cut. Every other entity goes through createEntityFootprint, which tries in turn an
 * extrusion shortcut, reuse of a shared mapped source's footprint, the union of decomposition
 * members, and finally a union of the entity's triangles with a convex-hull fallback. The instance
 * map mappingSourceToInstanceMap is shared state between these paths, and clearCache empties it.
 * The triangle path also writes into LayoutPlugin caches: footprint holes through
 * addFootprintHoles, and merged areas through the area map.
 */
package com.renlerex.saf.plugins.layoutplugin;

import com.renlerex.sae.geometry.BoundaryRepresentation;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.GeometryFactory;
import com.renlerex.sae.geometry.MappedGeometry;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.PointSet;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.sae.geometry.SolidOps;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.SPartiallyVoids;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.SBeam;
import com.renlerex.sae.renlerex.construction.SCompartment;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PerspectiveStatus;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.PointIterator;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;
import com.renlerex.saf.plugins.java3dplugin.java3d.Java3dTriangleIterator;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Package-private helper whose only per-instance state is the source-to-instance map; the static
 * helpers share only the lazily loaded progress label.
 */
final class LayoutPluginUtils
{
    private static final Logger LOG = LoggerFactory.getLogger(LayoutPluginUtils.class);

    /**
     * Triangles whose XY bounding box is narrower than this in x or in y are skipped as vertical
     * before the area union; see triangleIsVertical.
     */
    private static final double MINIMUM_TRIANGLE_FOOTPRINT_DIMENSION = 0.1;

    /**
     * Keys are MappedGeometry source geometries; values are entities whose footprint may be copied
     * and transformed for other instances of the same source. Entries are added only after a
     * triangle-based footprint is computed for a mapped entity, so lookups depend on which
     * footprints were built earlier.
     */
    final HashMap<GEntity, SEntity> mappingSourceToInstanceMap = new HashMap<>();

    /**
     * Compared with squared cross-product lengths, and halved as a distance limit from a plane.
     * For example, a triangle with XY legs of 2 and 2 gives cross (0,0,4), squared 16 > 10, and is
     * kept; legs of 1 and 1 give 1 and are dropped.
     */
    protected static final double PLANE_TOLERANCE = 10.0;

    LayoutPluginUtils()
    {
    }

    /**
     * Returns the profile's outer curve exactly as the profile gives it; no transformation is
     * applied here.
     */
    Point[] createCompartmentFootprint(SCompartment compartment)
    {
        Point[] fp = compartment.profile.getOuterCurve();
        return fp;
    }

    /**
     * Starts from the opening's own footprint. If the opening voids a wall, it clips that
     * footprint to the first such wall. The clipped polygon is used only when it is at least 1.0
     * thick; otherwise the unclipped footprint is returned.
     */
    Point[] createOpeningFootprint(SOpening opening)
    {
        // The sorted set decides which wall counts as "first" when an opening voids several walls;
        // only that one is used for clipping.
        SortedSet<SWall> walls = opening.getRelated(SVoids.class, true, SWall.class);
        Point[] fp = createEntityFootprint(opening, false);
        if (!walls.isEmpty())
        {
            // intersect mutates openingArea in place, so after the next call it holds only the
            // overlap with the wall.
            Area openingArea = LayoutPlugin.polygonToArea(fp);
            Area wallArea = LayoutPlugin.getArea(walls.first());

            openingArea.intersect(wallArea);
            if (!openingArea.isEmpty())
            {
                ArrayList<Point[]> polygons = new ArrayList<>();
                // Passing null for holes means inner rings of the overlap are not collected.
                LayoutPlugin.areaToPolygons(openingArea, polygons, null);
                if (!polygons.isEmpty())
                {
                    // If the overlap splits into several pieces, only the first polygon is kept.
                    Point[] fpIntersected = polygons.get(0);
                    Point[] bb = GeomUtils.minimumAreaBoundingBox2d(fpIntersected);
                    Point[] shortSegment = RotatingCalipers.getShorterBoundingBoxSegment(bb);

                    // Thickness is the shorter side of the minimum-area bounding box. Example: an
                    // overlap of 900 by 0.4 gives 0.4 < 1.0, so the unclipped footprint is
                    // returned.
                    double openingThickness = shortSegment[0].distance(shortSegment[1]);
                    if (openingThickness < 1.0)
                    {
                        return fp;
                    }

                    fp = fpIntersected;

                    // Closes the ring by appending the same Point instance as the first element.
                    // transformPolygons relies on this to avoid transforming that point twice.
                    if (!fp[0].equals(fp[fp.length - 1]))
                    {
                        Point[] temp = new Point[fp.length + 1];
                        System.arraycopy(fp, 0, temp, 0, fp.length);
                        temp[temp.length - 1] = fp[0];
                        fp = temp;
                    }
                }
            }
        }

        return fp;
    }

    /**
     * With useActualGeometry true, openings, doors and windows skip the wall-clipping path and are
     * handled like any other entity.
     */
    Point[] createFootprint(SEntity entity, boolean useActualGeometry)
    {
        if (entity instanceof SCompartment)
        {
            return ((SCompartment)entity).profile.getOuterCurve();
        }

        if (entity instanceof SOpening && !useActualGeometry)
        {
            return createOpeningFootprint((SOpening)entity);
        }

        // A door or window borrows the footprint of the opening it fills, but only if isOkOpening
        // accepts the pair; otherwise its own geometry is used.
        if ((entity instanceof SDoor || entity instanceof SWindow) && !useActualGeometry)
        {
            SortedSet<SOpening> openings = entity.getRelated(SFills.class);
            if (!openings.isEmpty())
            {
                SOpening opening = openings.first();
                if (isOkOpening(opening, entity))
                {
                    return createOpeningFootprint(opening);
                }
            }
        }

        return createEntityFootprint(entity, useActualGeometry);
    }

    /**
     * Rejects a pair that shares one mapped source. Otherwise it accepts the pair when the fill is
     * less than 500 taller than the opening. Example: opening height 2100 and door height 2000
     * give -100 < 500, accepted; a door of 2700 gives 600, rejected. The same lower/upper points
     * are reused for both bound queries.
     */
    private static boolean isOkOpening(SOpening opening, SEntity fill)
    {
        if (!isSameMappedGeometry(opening, fill))
        {
            Point lower = new Point();
            Point upper = new Point();
            ModelSearchTreePlugin.getInstance().getBounds(opening, lower, upper);
            double openingHeight = upper.z - lower.z;

            ModelSearchTreePlugin.getInstance().getBounds(fill, lower, upper);
            double fillHeight = upper.z - lower.z;

            return fillHeight - openingHeight < 500.0;
        }
        return false;
    }

    /**
     * Compares the two sources by reference, so equal but distinct source objects count as
     * different.
     */
    private static boolean isSameMappedGeometry(SOpening opening, SEntity fill)
    {
        GEntity openingGeometry = opening.getGeometry();
        if (openingGeometry instanceof MappedGeometry)
        {
            GEntity fillGeometry = fill.getGeometry();
            if (fillGeometry instanceof MappedGeometry)
            {
                return ((MappedGeometry)openingGeometry).getSource() == ((MappedGeometry)fillGeometry)
                    .getSource();
            }
        }
        return false;
    }

    /** Openings that are located on the whole height of an entity */
    private static SortedSet<SOpening> getVoidsThrough(SEntity entity)
    {
        // The set stays empty for anything but slabs and beams. As a TreeSet, it also merges an
        // opening reached through both SVoids and SPartiallyVoids.
        TreeSet<SOpening> voids = new TreeSet<>();

        if (entity instanceof SSlab || entity instanceof SBeam)
        {
            voids.addAll(entity.getRelated(SVoids.class, false, SOpening.class));
            voids.addAll(entity.getRelated(SPartiallyVoids.class, false, SOpening.class));

            // Remove all openings which do not have the top and bottom located on the top and
            // bottom faces of entity respectively.
            if (!voids.isEmpty())
            {
                Point lower = new Point();
                Point upper = new Point();
                Point voidLower = new Point();
                Point voidUpper = new Point();
                // The entity's z range is shrunk by 0.01 at each end, so an opening that stops
                // within 0.01 of a face still counts as passing through.
                ModelSearchTreePlugin.getInstance().getBounds(entity, lower, upper);
                // Allow a small tolerance when checking whether an opening goes through.
                lower.z += 0.01;
                upper.z -= 0.01;

                Iterator<SOpening> iter = voids.iterator();
                while (iter.hasNext())
                {
                    SOpening opening = iter.next();

                    ModelSearchTreePlugin.getInstance().getBounds(opening, voidLower, voidUpper);
                    // Example: for a slab from z 0 to 200 the limits become 0.01 and 199.99. An
                    // opening spanning 0 to 200 stays; one spanning 50 to 200 is removed because
                    // 50 > 0.01.
                    if (voidLower.z > lower.z || voidUpper.z < upper.z)
                    {
                        iter.remove();
                    }
                }
            }
        }

        return voids;
    }

    /**
     * Tries the cheapest source first and falls back to triangles. It never returns null: an
     * entity with nothing to project gets an empty array.
     */
    private Point[] createEntityFootprint(SEntity entity, boolean useActualGeometry)
    {
        GEntity geometry = entity.getGeometry();
        Point[] fp = null;
        TransformationMatrix tm = entity.getGlobalTransformation();
        boolean fromMapped = false;

        if (geometry instanceof Extrusion)
        {
            // Only vertical-axis or horizontal-route extrusions take the shortcut; other
            // extrusions leave fp null and reach the triangle path below.
            Extrusion ext = (Extrusion)geometry;
            // Use the simpler extrusion footprint for vertical or horizontal routes.
            if (hasSimpleRoute(ext) || hasHorizontalRoute(ext, tm))
            {
                fp = getXYFootPrint(ext, tm);
            }
        }
        else if (geometry instanceof MappedGeometry)
        {
            MappedGeometry mapped = (MappedGeometry)geometry;
            // May return null, for example when either transform rotates around more than Z, which
            // also sends the entity to the triangle path.
            fp = getFootPrintFromMappedGeometry(entity, mapped, tm, useActualGeometry);
            fromMapped = true;
        }
        // Entities without an own geometry, such as composite walls.
        else if (geometry == null)
        {
            // No members leaves fp null, and since geometry is null the triangle path is skipped,
            // so the result is an empty array.
            SortedSet<SEntity> members = entity.getRelated(SDecomposes.class, true);
            if (members.size() == 1)
            {
                // A single member's footprint is used as is, recursing with the same
                // useActualGeometry flag.
                fp = createEntityFootprint(members.first(), useActualGeometry);
            }
            else if (members.size() > 1)
            {
                fp = getFootPrintUsingMembers(members);
            }
        }

        // A mapped footprint is discarded when the source entity's cached area has more than one
        // outer polygon, because a single ring would misrepresent it.
        if (fp != null && fromMapped)
        {
            SEntity mappedSource = getMappedSource(entity);
            if (mappedSource != null && mappedSource != entity)
            {
                // Do not use the mapped footprint if the mapped entity is composed
                // by multiple footprints.
                ImmutableArea area = LayoutPlugin.getArea(mappedSource);
                if (LayoutPlugin.getOuterPolygonCount(area) > 1)
                {
                    fp = null;
                }
            }
        }

        // If not mapped geometry (or is broken) use triangle iterator to create footprint
        if (fp == null && geometry != null)
        {
            // Passing null for holes makes the triangle path create its own hole list; the holes
            // are still registered with LayoutPlugin for this entity.
            fp = getXYFootPrintFromTriangles(entity, geometry, tm, null);
        }

        if (fp == null)
        {
            // Normalises every failed path to an empty array so callers never get null.
            fp = new Point[0];
        }

        return fp;
    }

    /**
     * Unions the cached areas of all members and reduces the result to one ring through
     * getFpFromArea, which can fall back to a convex hull or to the largest piece.
     */
    private Point[] getFootPrintUsingMembers(SortedSet<SEntity> members)
    {
        Area area = new Area();
        ArrayList<Area> areas = new ArrayList<>(members.size());

        for (Iterator<SEntity> iter = members.iterator(); iter.hasNext();)
        {
            SEntity member = iter.next();
            areas.add(LayoutPlugin.getArea(member));
        }
        LayoutPlugin.areaUnion(area, areas);

        return getFpFromArea(area);
    }

    /**
     * Checks whether the two transforms map the Z axis to the same direction.
     *
     * @return true, if the transformed Z axes are parallel and point the same way.
     */
    private boolean zAxisEquals(Transform3D transform1, Transform3D transform2)
    {
        // Both unit Z vectors are pushed through their transform; they match when their dot
        // product is positive and their cross product is nearly zero.
        Vector3d z1 = new Vector3d(0., 0., 1.);
        Vector3d z2 = new Vector3d(0., 0., 1.);

        transform1.transform(z1);
        transform2.transform(z2);

        if (z1.dot(z2) > 0.)
        {
            // The cross product overwrites z1. A squared length below 0.0001 means the angle
            // between the axes is under about 0.01 radians.
            z1.cross(z2, z1);
            if (z1.lengthSquared() < 0.0001)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Transform3D.get fills a row-major 4x4 array, so indexes 2, 6, 8 and 9 are m02, m12, m20 and
     * m21. All zero means no axis gains a z component and Z gains no x or y, though Z may still be
     * flipped.
     */
    private boolean rotationOnlyAroundZ(Transform3D transform)
    {
        // check if rotation matrix elements 2, 6, 8 and 9 are zeros
        double[] matrix = new double[16];
        transform.get(matrix);

        // The comparison is exact, so a rotation carrying rounding noise such as 1e-17 in these
        // cells is rejected.
        return matrix[2] == 0 && matrix[6] == 0 && matrix[8] == 0 && matrix[9] == 0;
    }

    /** The source instance of a mapped geometry. */
    SEntity getMappedSource(SEntity entity)
    {
        GEntity geometry = entity.getGeometry();
        if (geometry instanceof MappedGeometry)
        {
            MappedGeometry mappedGeometry = (MappedGeometry)geometry;
            GEntity sourceGeom = mappedGeometry.getSource();
            return mappingSourceToInstanceMap.get(sourceGeom);
        }
        return null;
    }

    /**
     * Reuses an already known footprint of the shared source and moves it into this entity's
     * placement. This happens only when both transforms rotate solely around Z; otherwise it
     * returns null. Returns null as well when the source geometry is null.
     */
    private Point[] getFootPrintFromMappedGeometry(SEntity entity, MappedGeometry geometry,
                                                   TransformationMatrix tm,
                                                   boolean useActualGeometry)
    {
        Point[] footprint = null;
        GEntity sourceGeom = geometry.getSource();
        SEntity sourceInstance = mappingSourceToInstanceMap.get(sourceGeom);

        // An entity registered as its own source is not used; its source GEntity's transform and
        // parent take over.
        if (sourceInstance == entity)
        {
            sourceInstance = null;
        }

        TransformationMatrix sourceTransform;
        if (sourceInstance != null)
        {
            sourceTransform = sourceInstance.getGlobalTransformation();
        }
        else if (sourceGeom != null)
        {
            sourceTransform = sourceGeom.getGlobalTransformation();
        }
        else
        {
            return null;
        }
        // If source instance is found, use it instead of GEntity to get footprint
        IComponent sourceParent = sourceInstance != null ? sourceInstance
            : (IComponent)sourceGeom.getParent();

        // Outside this check the method returns null, sending the caller to the triangle path.
        if (rotationOnlyAroundZ(sourceTransform) && rotationOnlyAroundZ(tm))
        {
            // A door, window or opening whose source parent is of exactly the same class uses that
            // source's actual door/window footprint. The deep copy matters because
            // transformPolygons changes the points in place.
            if (useActualGeometry
                && (sourceParent instanceof SDoor || sourceParent instanceof SWindow
                    || sourceParent instanceof SOpening)
                && (entity instanceof SDoor || entity instanceof SWindow
                    || entity instanceof SOpening)
                && sourceParent.getClass() == entity.getClass())
            {
                footprint = LayoutPlugin.getActualDoorWindowFootprint(sourceParent);
                footprint = GeomUtils.deepCopy(footprint);
            }
            else if (sourceParent instanceof SEntity && !(sourceParent instanceof SOpening))
            {
                // Any source entity other than an opening provides its stored footprint copy in
                // the source's own placement.
                footprint = LayoutPlugin.getFootprintCopy(sourceParent);
            }
            else if (sourceGeom instanceof Extrusion
                && (hasSimpleRoute((Extrusion)sourceGeom) || hasHorizontalRoute((Extrusion)sourceGeom, tm)))
            {
                // The extrusion is projected directly with this entity's transform. Setting
                // sourceTransform to tm makes transformPolygons a no-op, because source equals
                // target.
                footprint = getXYFootPrint((Extrusion)sourceGeom, tm);
                sourceTransform = tm;
            }
            else
            {
                // The footprint is computed from this entity's triangles in world coordinates.
                // This entity is then recorded as the source's instance, so later instances take
                // the branch above.
                footprint = getXYFootPrintFromTriangles(entity, sourceGeom, tm, null);
                mappingSourceToInstanceMap.put(sourceGeom, entity);
                // Triangle iterator-based methods always get world coordinates
                sourceTransform = tm;
            }
            if (footprint != null)
            {
                // Maps the points from the source placement to this entity's placement and
                // flattens z.
                transformPolygons(sourceTransform, tm, footprint);
            }
        }
        return footprint;
    }

    /**
     * source.invert() inverts the caller's Transform3D object in place, so callers must not rely
     * on it afterwards. When source equals target, nothing is done.
     */
    private static void transformPolygons(Transform3D source,
                                          Transform3D target,
                                          Point[]... polygons)
    {
        if (!source.equals(target))
        {
            source.invert();
            for (Point[] polygon : polygons)
            {
                for (int i = 0; i < polygon.length; i++)
                {
                    // Skip the closing point if it is the same instance as the first point
                    if (i == polygon.length - 1 && polygon[i] == polygon[0])
                    {
                        // A closing point that is the very same object as the first point has
                        // already been moved through index 0; transforming it again would move it
                        // twice.
                        continue;
                    }
                    source.transform(polygon[i]);
                    target.transform(polygon[i]);
                    // Points are flattened after moving, so the result is always an XY footprint.
                    polygon[i].z = 0.0;
                }
            }
        }
    }

    /**
     * Mirrors the outer-footprint lookup but gates on zAxisEquals instead of rotationOnlyAroundZ.
     * Returns null when the source geometry is null or a cached hole list is null, and EMPTY_HOLES
     * when the Z axes differ.
     */
    private Point[][] getHolesFromMappedGeometry(SEntity entity, MappedGeometry geometry,
                                                 TransformationMatrix tm)
    {
        GEntity sourceGeom = geometry.getSource();
        SEntity sourceInstance = mappingSourceToInstanceMap.get(sourceGeom);

        if (sourceInstance == entity)
        {
            sourceInstance = null;
        }

        TransformationMatrix sourceTransform;
        // If source instance is found, use it instead of GEntity to get footprint
        if (sourceInstance != null)
        {
            sourceTransform = sourceInstance.getGlobalTransformation();
        }
        else if (sourceGeom != null)
        {
            sourceTransform = sourceGeom.getGlobalTransformation();
        }
        else
        {
            return null;
        }

        IComponent sourceParent = sourceInstance != null ? sourceInstance
            : (IComponent)sourceGeom.getParent();

        Point[][] holes = EMPTY_HOLES;
        if (zAxisEquals(sourceTransform, tm))
        {
            if (sourceParent instanceof SEntity)
            {
                // Cached holes are deep-copied before being transformed, because transformPolygons
                // changes points in place.
                holes = LayoutPlugin.getFootprintHoles(sourceParent);
                if (holes != null)
                {
                    holes = GeomUtils.deepCopy(holes);
                    transformPolygons(sourceTransform, tm, holes);
                }
            }
            else if (sourceGeom instanceof Extrusion)
            {
                // Extrusion holes are built directly with tm, so no further transformation is
                // applied.
                holes = getHolesFromExtrusion(entity, (Extrusion)sourceGeom, tm);
            }
            else
            {
                ArrayList<Point[]> holeArray = new ArrayList<>();
                // Only the collected hole list is used; the returned outer footprint is ignored. A
                // null entity means the holes are not registered with LayoutPlugin.
                getXYFootPrintFromTriangles(null, sourceGeom, tm, holeArray);
                if (!holeArray.isEmpty())
                {
                    holes = holeArray.toArray(new Point[holeArray.size()][]);
                }
            }
        }
        return holes;
    }

    /**
     * A route counts as horizontal when every consecutive pair of globally transformed points
     * differs in z by at most 0.0001. Routes with fewer than two points are not horizontal.
     */
    private boolean hasHorizontalRoute(Extrusion ext, Transform3D global)
    {
        Point pointA = new Point();
        Point pointB = new Point();
        Point[] pointList = ext.route.getOuterCurve();
        boolean horizontal = (pointList.length >= 2);
        for (int i = 0; i < pointList.length - 1; i++)
        {
            pointA.set(pointList[i]);
            global.transform(pointA);
            pointB.set(pointList[i + 1]);
            global.transform(pointB);
            pointB.sub(pointA);
            if (Math.abs(pointB.z) > 0.0001)
            {
                horizontal = false;
                break;
            }
        }
        return horizontal;
    }

    /**
     * True only for a two-point route that starts at the local origin and whose end has x and y
     * exactly 0, i.e. runs along local Z. An end z of 0 or below also passes.
     */
    private boolean hasSimpleRoute(Extrusion ext)
    {
        Point[] route = ext.route.getOuterCurve();
        return route.length == 2
            && route[0].x == 0.0 && route[0].y == 0.0 && route[0].z == 0.0
            && route[1].x == 0.0 && route[1].y == 0.0;
    }

    /** Removes tiny polygons from given list. */
    protected void removeTinyPolygons(List<Point[]> polygons)
    {
        // Polygons that are tiny compared to the largest one are removed, so that they do not
        // affect the polygon count.
        if (polygons.size() > 1)
        {
            // Areas are computed once and also give the largest value, which is used as the
            // reference below.
            double[] areas = new double[polygons.size()];
            double maxArea = -Double.MAX_VALUE;
            // Calculate polygon areas and the largest of them
            for (int i = 0; i < polygons.size(); i++)
            {
                Point[] pts = polygons.get(i);
                areas[i] = GeomUtils2D.polygonArea(pts);
                maxArea = Math.max(maxArea, areas[i]);
            }

            // Iterating backwards keeps the remaining indexes valid while removing. Example: areas
            // 5000, 3 and 8 give a threshold of 5; the 3 is removed and the 8 stays. Any polygon
            // equal to the maximum is always kept, including ties.
            for (int i = areas.length - 1; i >= 0; i--)
            {
                if (areas[i] != maxArea && (areas[i] < 1E-5 || areas[i] < maxArea / 1000.0))
                {
                    polygons.remove(i);
                }
            }
        }
    }

    /**
     * One remaining polygon is used directly. Several polygons give the convex hull of the whole
     * area, unless the bounds exceed 1e6 in width or height. The result is simplified with
     * tolerance 0.1 and closed.
     */
    private Point[] getFpFromArea(Area area)
    {
        Point[] fp = null;
        ArrayList<Point[]> polygons = new ArrayList<>();
        LayoutPlugin.areaToPolygons(area, polygons, null);
        removeTinyPolygons(polygons);

        if (polygons.size() == 1)
        {
            fp = polygons.get(0);
        }
        else
        {
            Rectangle2D bounds2d = area.getBounds2D();
            if (bounds2d.getWidth() > 1E06
                || area.getBounds2D().getHeight() > 1E06)
            {
                // Invalid origin or orientation for one of the elements may cause coordinates
                // to shoot up extremely. In such case only the largest footprint is
                // selected and the rest are dropped.
                double maxArea = -1;
                for (Point[] polygon : polygons)
                {
                    double polyArea = GeomUtils2D.polygonArea(polygon);
                    if (polyArea > maxArea)
                    {
                        fp = polygon;
                        maxArea = polyArea;
                    }
                }
            }
            else
            {
                fp = LayoutPlugin.areaToConvexHull(area);
            }
        }

        if (fp != null)
        {
            fp = GeomUtils.filterPolyline(fp, 0.1, false);
            fp = closePolygon(fp);
        }
        return fp;
    }

    /**
     * Appends a new copy of the first point when the ring is open. Arrays of length 0 or 1 come
     * back unchanged; the input array itself is never modified.
     */
    private static Point[] closePolygon(Point[] fp)
    {
        if (fp.length > 1)
        {
            if (!fp[0].equals(fp[fp.length - 1]))
            {
                Point[] temp = new Point[fp.length + 1];
                System.arraycopy(fp, 0, temp, 0, fp.length);
                temp[temp.length - 1] = new Point(fp[0]);
                fp = temp;
            }
        }
        return fp;
    }

    /**
     * Unions the triangles projected with tm into one outline, collecting holes into the given
     * list. Large or slow inputs fall back to a convex hull of the points. A closing point added
     * at the end is the same instance as the first.
     */
    private Point[] getXYFootPrintFromTriangles(SEntity entity, GEntity gentity,
                                                TransformationMatrix tm, ArrayList<Point[]> holes)
    {
        TriangleIterator triangleIterator = getTriangleIterator(entity, gentity);
        // The transform must be set before the iterator is queried or advanced.
        triangleIterator.setTransform(tm);
        if (!triangleIterator.hasNext())
        {
            // No triangles gives an empty array rather than null, so createEntityFootprint keeps
            // it and does not fall back further.
            return new Point[0];
        }
        Point[] fp = null;
        // Example: 40000 triangles give 120000 points, which exceeds the limit and goes straight
        // to the convex hull.
        int nPoints = triangleIterator.size() * 3;
        // For 100k points or more the convex hull is used instead of the triangle area union
        if (nPoints < 100000)
        {
            // The value 15000 is passed to areaUnion as its calculation-time limit; a null result
            // means the union did not finish in time.
            Area trianglesArea = getTrianglesArea(triangleIterator, 15000L);
            if (trianglesArea == null)
            {
                LOG.info("Timeout occured in creating footprint for " + entity.getUniqueId()
                    + " convex hull method is used instead");
                fp = getConvexHullFootprint(entity, tm);
            }
            else
            {
                ArrayList<Point[]> polygons = new ArrayList<>();
                // Fills polygons with the outer rings and registers the holes for this entity as a
                // side effect.
                cleanResultAndAddHolesToPlugin(entity, trianglesArea, polygons, holes);

                if (polygons.isEmpty())
                {
                    fp = getConvexHullFootprint(entity, tm);
                }
                else if (polygons.size() == 1)
                {
                    fp = polygons.get(0);
                }
                else
                {
                    // Enlarge all polygons by 0.1 and merge the polygons
                    fp = getFpFromEnlargedPolygons(entity, polygons, 0.1);
                    // When enlarging does not merge the pieces into one ring, the convex hull of
                    // the unenlarged area is used. getFpFromEnlargedPolygons may already have
                    // cached the merged area for this entity.
                    if (fp == null)
                    {
                        fp = LayoutPlugin.areaToConvexHull(trianglesArea);
                        fp = closePolygon(fp);
                    }
                }
            }
        }
        else
        {
            fp = getConvexHullFootprint(entity, tm);
        }

        if (fp != null)
        {
            // Drops points closer than 0.1 before closing the ring.
            fp = GeomUtils.filterPolyline(fp, 0.1, false);
            if (!fp[0].equals(fp[fp.length - 1]))
            {
                Point[] temp = new Point[fp.length + 1];
                System.arraycopy(fp, 0, temp, 0, fp.length);
                temp[temp.length - 1] = fp[0];
                fp = temp;
            }
        }

        return fp;
    }

    /**
     * Extracts outer rings and holes from the area and drops tiny ones in each list separately.
     * Holes are registered for a non-null entity even when the caller passed no list.
     */
    private void cleanResultAndAddHolesToPlugin(SEntity entity, Area area,
                                                ArrayList<Point[]> polygons,
                                                ArrayList<Point[]> holes)
    {
        if (holes == null)
        {
            // To add holes anyway to the Layout Plugin
            holes = new ArrayList<>();
        }
        LayoutPlugin.areaToPolygons(area, polygons, holes);
        removeTinyPolygons(polygons);
        removeTinyPolygons(holes);
        if (entity != null)
        {
            Point[][] array = holes.toArray(new Point[holes.size()][]);
            LayoutPlugin.addFootprintHoles(entity, array);
        }
    }

    /**
     * Grows each piece by increase so pieces that nearly touch merge in the union. Returns the
     * ring only when one piece results. With fewer than 10 pieces, including zero, it caches their
     * union for the entity and returns null; with 10 or more it returns null without caching. The
     * caller's polygons list is cleared and refilled.
     */
    private Point[] getFpFromEnlargedPolygons(SEntity entity, ArrayList<Point[]> polygons,
                                              double increase)
    {
        ArrayList<Area> areas = new ArrayList<>(polygons.size());
        for (Point[] polygon : polygons)
        {
            Point[] points = LayoutPlugin.enlargePolygon(polygon, increase);
            areas.add(LayoutPlugin.polygonToArea(points));
        }
        polygons.clear();

        Area newArea = new Area();
        LayoutPlugin.areaUnion(newArea, areas);
        LayoutPlugin.areaToPolygons(newArea, polygons, null);
        if (polygons.size() == 1)
        {
            return polygons.get(0);
        }
        // Cache the resulting area for later use
        else if (polygons.size() < 10)
        {
            areas.clear();
            for (Point[] polygon : polygons)
            {
                areas.add(LayoutPlugin.polygonToArea(polygon));
            }
            Area area = new Area();
            LayoutPlugin.areaUnion(area, areas);

            LayoutPlugin.getAreaMap().put(entity, new ImmutableArea(area));
        }
        return null;
    }

    /**
     * Gets the area defined by the triangles of an SEntity on a defined plane, or an empty area
     * if the calculation fails.
     */
    Area getAreaOnPlane(SEntity entity, Point planePoint, Vector3d planeNormal, char projection)
    {
        // A null GEntity means no brep check applies, so the scene model's triangles for the
        // entity are used.
        TriangleIterator triangleIterator = getTriangleIterator(entity, null);
        Area trianglesArea = null;
        TransformationMatrix global = entity.getGlobalTransformation();
        // Only triangles lying on the plane described by given point and normal vector.
        if (projection == 'p')
        {
            trianglesArea = new Area();
            // Mode 'p' works in world coordinates and keeps only triangles whose plane matches the
            // given point and normal.
            triangleIterator.setTransform(global);
            trianglesArea = getTrianglesArea(triangleIterator, planePoint, planeNormal);
        }
        // Transform into the coordinates of the plane defined by given point and normal vector
        // and take only triangles lying on that plane.
        else if (projection == 's')
        {
            // Inverting the plane transform and multiplying by global expresses the triangles in
            // the plane's own frame, where the plane is z = 0 with normal +Z.
            Transform3D planeTransform = SolidOps.createTransform(planePoint, planeNormal);
            planeTransform.invert();
            planeTransform.mul(global);

            triangleIterator.setTransform(planeTransform);
            trianglesArea = getTrianglesArea(triangleIterator, new Point(),
                new Vector3d(0., 0., 1.));
        }
        // Project all triangles onto the plane
        else
        {
            // Any other mode unions every triangle in plane coordinates with Long.MAX_VALUE as the
            // time limit.
            Transform3D planeTransform = SolidOps.createTransform(planePoint, planeNormal);
            planeTransform.invert();
            planeTransform.mul(global);

            triangleIterator.setTransform(planeTransform);
            trianglesArea = getTrianglesArea(triangleIterator, Long.MAX_VALUE);
        }
        // A failed union gives an empty Area, so callers never get null.
        return trianglesArea != null ? trianglesArea : new Area();
    }

    /**
     * Area union is slow for large triangle models with little vertical faces. This method tries
     * to skip vertical triangles. Tolerances are big to handle double rounding errors.
     */
    private static boolean triangleIsVertical(Point p0, Point p1, Point p2)
    {
        // Takes the extremes of the three x and the three y values. Example: (0,0), (5,0.05),
        // (10,0.02) spans only 0.05 in y, below 0.1, so the triangle is skipped even though it
        // lies flat.
        double maxX = p0.x > p1.x && p0.x > p2.x ? p0.x : p1.x > p2.x ? p1.x : p2.x;
        double minX = p0.x < p1.x && p0.x < p2.x ? p0.x : p1.x < p2.x ? p1.x : p2.x;
        double maxY = p0.y > p1.y && p0.y > p2.y ? p0.y : p1.y > p2.y ? p1.y : p2.y;
        double minY = p0.y < p1.y && p0.y < p2.y ? p0.y : p1.y < p2.y ? p1.y : p2.y;
        return maxX - minX < MINIMUM_TRIANGLE_FOOTPRINT_DIMENSION
            || maxY - minY < MINIMUM_TRIANGLE_FOOTPRINT_DIMENSION;
    }

    /**
     * Adds triangles in batches of 16 per Area, then unions the batches with a time limit. Returns
     * null when areaUnion reports failure. For more than 1000 triangles a progress bar is shown.
     */
    static Area getTrianglesArea(TriangleIterator triangles, long maxCalculationTime)
    {
        Vector3d edge1 = new Vector3d();
        Vector3d edge2 = new Vector3d();
        Vector3d cross = new Vector3d();

        // Get point array
        Point p0 = new Point();
        Point p1 = new Point();
        Point p2 = new Point();
        Point[] triangle = { p0, p1, p2 };

        int size = triangles.size();
        int i = 0;
        PerspectiveStatus status = null;
        int progressUpdateFreq = 1;
        if (size > 1000)
        {
            // The label is looked up once and kept in the static field shared by all calls.
            if (creatingFootprintProgressName == null)
            {
                creatingFootprintProgressName = LayoutPlugin.getInstance().getString(
                    "CREATING_FOOTPRINT");
            }

            status = Application.getApplication().getStatus();
            status.startProgress(creatingFootprintProgressName, size);
            // Example: 1500 triangles update the progress every 15 triangles. Because size is
            // above 1000 here, the frequency is at least 10 and never zero.
            progressUpdateFreq = size / 100;
        }

        Area area = new Area();
        ArrayList<Area> areas = new ArrayList<>();
        int added = 0;
        while (triangles.hasNext())
        {
            triangles.next(p0, p1, p2);
            edge1.sub(p1, p0);
            edge2.sub(p2, p0);
            cross.cross(edge1, edge2);
            if (status != null)
            {
                if ((i++ % progressUpdateFreq == 0))
                {
                    status.updateProgress(creatingFootprintProgressName, i);
                }
            }
            double lengthSquared = cross.lengthSquared();
            // Triangles too small or degenerate by the PLANE_TOLERANCE test are skipped, as are
            // vertical ones.
            if (lengthSquared > PLANE_TOLERANCE)
            {
                cross.scale(1. / Math.sqrt(lengthSquared));
                // Try to avoid area union for vertical triangles.
                if (!triangleIsVertical(p0, p1, p2))
                {
                    Area triangleArea = LayoutPlugin.polygonToArea(triangle);
                    area.add(triangleArea);
                    // Empties the single-triangle Area once its shape has been added to the batch.
                    triangleArea.reset();
                    // Pre-increment means a batch is moved to the list after its 16th triangle and
                    // a new Area starts.
                    if (++added > 15)
                    {
                        areas.add(area);
                        area = new Area();
                        added = 0;
                    }
                }
            }
        }
        // The last partial batch is the starting area, and all full batches are unioned into it.
        boolean success = LayoutPlugin.areaUnion(area, areas, maxCalculationTime);

        if (status != null)
        {
            status.endProgress(creatingFootprintProgressName);
        }

        return success ? area : null;
    }

    /**
     * Same as other getTrianglesArea, but takes only triangles defined on the specified plane to
     * process.
     */
    private static Area getTrianglesArea(TriangleIterator triangles, Point planePoint,
                                         Vector3d planeNormal)
    {
        // Keeps only triangles that are large enough, face roughly along planeNormal and lie
        // within PLANE_TOLERANCE / 2 of planePoint. It uses the same 16-triangle batching but has
        // no time limit.
        Vector3d edge1 = new Vector3d();
        Vector3d edge2 = new Vector3d();
        Vector3d cross = new Vector3d();
        Vector3d t = new Vector3d();

        // Get point array
        Point3d p0 = new Point3d();
        Point3d p1 = new Point3d();
        Point3d p2 = new Point3d();
        Point3d[] triangle = { p0, p1, p2 };

        Area area = new Area();
        ArrayList<Area> areas = new ArrayList<>();

        int added = 0;
        while (triangles.hasNext())
        {
            triangles.next(p0, p1, p2);
            edge1.sub(p1, p0);
            edge2.sub(p2, p0);
            cross.cross(edge1, edge2);
            if (cross.lengthSquared() > PLANE_TOLERANCE)
            {
                cross.normalize();
                t.cross(planeNormal, cross);
                if (t.lengthSquared() < PLANE_TOLERANCE)
                {
                    // The dot product with planeNormal is a true distance only when planeNormal is
                    // unit length. Example: with normal (0,0,1) and a plane at z 0, p0 at z 3 is
                    // kept (3 < 5) and at z 6 it is dropped.
                    t.sub(planePoint, p0);
                    double dist = Math.abs(t.dot(planeNormal));
                    if (dist < PLANE_TOLERANCE / 2.0)
                    {
                        area.add(LayoutPlugin.polygonToArea(triangle));
                        if (++added > 15)
                        {
                            areas.add(area);
                            area = new Area();
                            added = 0;
                        }
                    }
                }
            }
        }
        // No time limit is passed, and the returned success flag is not checked.
        LayoutPlugin.areaUnion(area, areas);
        return area;
    }

    /**
     * Flattens every point of the entity to z 0 and takes the 2D convex hull. With fewer than two
     * points the points themselves are returned. The ring is closed with a copied first point.
     */
    private static Point[] getConvexHullFootprint(SEntity entity, TransformationMatrix transform)
    {
        PointIterator pts = Java3dPlugin.getInstance().getSceneModel().getPointIterator(entity);
        pts.setTransform(transform);
        int nrPoints = pts.size();
        PointSet<Point> points = new PointSet<>(nrPoints / 3);
        while (pts.hasNext())
        {
            Point point = new Point();
            pts.next(point);
            point.z = 0;
            points.add(point);
        }

        Point[] fp = null;
        if (points.size() >= 2)
        {
            fp = GeomUtils.convexHull2d(points.toArray(new Point[points.size()]));
        }
        else
        {
            fp = points.toArray(new Point[points.size()]);
        }
        fp = closePolygon(fp);
        return fp;
    }

    /**
     * Only a boundary representation whose parent is voided by at least one opening counts.
     */
    private static boolean isBrepWithVoids(GEntity gentity)
    {
        if (gentity instanceof BoundaryRepresentation && gentity.getParent() != null)
        {
            SortedSet<SOpening> voids =
                gentity.getParent().getRelated(SVoids.class, false, SOpening.class);
            return !voids.isEmpty();
        }
        return false;
    }

    /**
     * A brep with voids is triangulated from its own points and strips using the entity's global
     * transform. Anything else, including a null GEntity, uses the scene model's iterator for the
     * entity.
     */
    private static TriangleIterator getTriangleIterator(SEntity entity, GEntity gentity)
    {
        TriangleIterator iterator = null;
        // Breps with voids are triangulated directly from their own points and strips.
        if (isBrepWithVoids(gentity))
        {
            BoundaryRepresentation brep = (BoundaryRepresentation)gentity;
            GeometryArray ga = GeometryFactory.getInstance().createGeometryArray(brep.getPoints(),
                brep.getStrips(),
                null,
                null);
            iterator = new Java3dTriangleIterator(ga, entity.getGlobalTransformation());
        }
        if (iterator == null)
        {
            iterator = Java3dPlugin.getInstance().getSceneModel().getTriangleIterator(entity);
        }
        return iterator;
    }

    /**
     * A null tm falls back to the extrusion's own global transform. Returns an empty array for a
     * null extrusion. Non-empty results are turned counter-clockwise.
     */
    @SuppressWarnings("unchecked")
    private static Point[] getXYFootPrint(Extrusion ext, TransformationMatrix tm)
    {
        Point[] res;
        if (ext != null)
        {
            if (tm == null)
            {
                tm = ext.getGlobalTransformation();
            }

            // The route points are copied, so transforming them leaves the extrusion's own route
            // untouched.
            Point[] tempRoute = ext.route.getOuterCurve();
            Point[] route = new Point[tempRoute.length];
            for (int i = 0; i < tempRoute.length; i++)
            {
                route[i] = new Point(tempRoute[i]);
            }

            // Transform3D.transform on a Vector3d applies only rotation and scale, so offset is
            // the first route point rotated without translation.
            Vector3d offset = new Vector3d(route[0].x, route[0].y, route[0].z);
            tm.transform(offset);
            for (int i = 0; i < route.length; i++)
            {
                tm.transform(route[i]);
            }
            Point[] routeOnXY = GeomUtils.projectionOnXY(route);

            // If extrusion axis is straight we can exploit this fact
            if (route.length == 2)
            {
                // A straight two-point route is classed as vertical or slanted from its
                // transformed direction.
                Vector3d routeDir = new Vector3d(route[1]);
                routeDir.sub(route[0]);

                boolean vertical = true;
                // A route shorter than about 0.03 counts as vertical. Otherwise a unit direction
                // with |z| > 0.99, within about 8.1 degrees of vertical, also counts as vertical.
                if (routeDir.dot(routeDir) > 0.001)
                {
                    routeDir.normalize();
                    vertical = Math.abs(routeDir.z) > 0.99;
                }
                if (vertical)
                {
                    // Vertical element, so we can return simplified profile.
                    Point[] profile = ext.profile.getOuterCurve(tm);
                    Point[] profXY = GeomUtils.projectionOnXY(profile);
                    Point[] prof = profXY;
                    // Only profiles with more than five points are simplified, with tolerance 1.0.
                    // If that collapses them to one point or none, the unsimplified profile is
                    // kept.
                    if (profXY.length > 5)
                    {
                        prof = GeomUtils.filterPolyline(profXY, 1.0, false);
                        if (prof.length <= 1)
                        {
                            prof = profXY;
                        }
                    }
                    res = prof;
                }
                else
                {
                    // Non-vertical straight element, so we can return convex hull
                    Vector3d axis = new Vector3d(tempRoute[1]);
                    // The axis is taken from the untransformed route, in the extrusion's local
                    // coordinates.
                    axis.sub(tempRoute[0]);
                    Point point = new Point();
                    // We create transformation matrix for extruded profile by creating translation
                    // that maps profile origin to global coordinates of route origin and rotation
                    // so that Z axis (original extrusion direction) gets mapped to global coordinates
                    // of extrusion direction.
                    TransformationMatrix fixedTm =
                        new TransformationMatrix(SolidOps.createTransform(point, axis));
                    // mul(tm, fixedTm) stores tm times fixedTm, so the profile is first aligned to
                    // the axis and then placed globally.
                    fixedTm.mul(tm, fixedTm);
                    Point[] profile = ext.profile.getOuterCurve(fixedTm);
                    // Vector semantics again apply only rotation and scale, turning the local axis
                    // into its global direction.
                    tm.transform(axis);

                    // To avoid unnecessary computation we make 1 point array that includes
                    // route points that correspond to each point of the profile (immediately
                    // after each other) and then perform one convex hull operation and clean
                    // the results.
                    Point[] startAndEndPoints = new Point[profile.length*2];
                    // Each profile point is paired with the same point shifted by the axis, giving
                    // both end faces. Example: a 5-point profile gives 10 points for one hull
                    // call.
                    for (int i = 0; i < profile.length; i++)
                    {
                        startAndEndPoints[i*2] = profile[i];
                        // This sets z on the profile's own point object, which is also stored in
                        // the array.
                        startAndEndPoints[i*2].z = 0.0;
                        startAndEndPoints[i*2+1] = new Point(profile[i]);
                        startAndEndPoints[i*2+1].add(axis);
                        startAndEndPoints[i*2+1].z = 0.0;
                    }
                    res = GeomUtils.convexHull2d(startAndEndPoints);
                    res = closePolygon(res);
                }
            }
            else
            {
                // Build a simple outline by sweeping the profile's extreme points along the route.
                Vector routeVectors = new Vector();
                // The steps between consecutive projected route points; n route points give n - 1
                // steps.
                for (int i = 0; i < routeOnXY.length - 1; i++)
                {
                    Vector2d routeVector = new Vector2d(
                        routeOnXY[i + 1].x - routeOnXY[i].x,
                        routeOnXY[i + 1].y - routeOnXY[i].y);
                    routeVectors.add(routeVector);
                }

                Point[] profile = ext.profile.getOuterCurve(tm);
                Point[] prof = GeomUtils.filterPolyline(GeomUtils.projectionOnXY(profile));

                // Prof may have been moved in the scene, same change is then applied
                // in XY footprint.
                for (int i = 0; i < prof.length; i++)
                {
                    // Adds the rotated first route point to the profile's XY position.
                    prof[i].x += offset.x;
                    prof[i].y += offset.y;
                }
                // Extremes start from the first and last points. For a closed profile whose last
                // point repeats the first, the x difference below is zero and the y extremes are
                // used.
                Point minPoint = prof[0];
                Point maxPoint = prof[prof.length - 1];

                // Assume that rectangular extrusion is such that two short sides are at
                // equal distance to x- or y-axis.
                if ((prof[0].x - prof[prof.length - 1].x) != 0)
                {
                    for (int i = 0; i < prof.length; i++)
                    {
                        if (prof[i].x < minPoint.x)
                        {
                            minPoint = prof[i];
                        }
                        if (prof[i].x > maxPoint.x)
                        {
                            maxPoint = prof[i];
                        }
                    }
                }
                else
                {
                    for (int i = 0; i < prof.length; i++)
                    {
                        if (prof[i].y < minPoint.y)
                        {
                            minPoint = prof[i];
                        }
                        if (prof[i].y > maxPoint.y)
                        {
                            maxPoint = prof[i];
                        }
                    }
                }

                // Each side has one start point plus one point per step, so a 3-point route with 2
                // steps gives 2 + 4 = 6 points. The outline is not closed.
                res = new Point[2 + routeVectors.size() * 2];
                Vector p1Side = new Vector();
                Vector p2Side = new Vector();
                p1Side.add(minPoint);
                p2Side.add(maxPoint);
                for (int i = 0; i < routeVectors.size(); i++)
                {
                    // Each side is moved along the route by the cumulative sum of the steps.
                    Point p1SideLast = (Point)p1Side.lastElement();
                    Point p2SideLast = (Point)p2Side.lastElement();
                    Vector2d step = (Vector2d)routeVectors.elementAt(i);
                    Point p1SideNext = new Point(p1SideLast.x + step.x,
                                                 p1SideLast.y + step.y,
                                                 0.0);
                    Point p2SideNext = new Point(p2SideLast.x + step.x,
                                                 p2SideLast.y + step.y,
                                                 0.0);
                    p1Side.add(p1SideNext);
                    p2Side.add(p2SideNext);
                }
                for (int i = 0; i < p1Side.size(); i++)
                {
                    res[i] = (Point)p1Side.elementAt(i);
                }
                for (int i = 0; i < p2Side.size(); i++)
                {
                    // The second side is appended in reverse so the two sides join into one ring.
                    res[i + p1Side.size()] = (Point)p2Side.elementAt(p2Side.size() - 1 - i);
                }

            }
        }
        else
        {
            res = new Point[0];
        }
        if (res != null && res.length > 0)
        {
            // Orientation is normalised so every non-empty extrusion footprint is
            // counter-clockwise.
            if (!GeomUtils.isCounterclockwise(res))
            {
                res = GeomUtils.reversePolyline(res);
            }
        }
        return res;
    }

    /**
     * Determines whether given polygon is actually an axis aligned rectangle.
     *
     * @param polygon Polygon to determine whether it's simple rectangle
     * @return true if polygon is simple rectangle else false.
     */
    boolean isSimpleRectangle(Point[] polygon)
    {
        // Accepts four points, or five when the fifth is within 0.001 of the first.
        boolean result = false;
        if (polygon.length == 4 || (polygon.length == 5 && polygon[0].epsilonEquals(polygon[4],
                                                                                    0.001)))
        {
            Rectangle2D.Double rec = new Rectangle2D.Double(polygon[0].x, polygon[0].y, 0.0, 0.0);
            rec.add(polygon[1].x, polygon[1].y);
            rec.add(polygon[2].x, polygon[2].y);
            rec.add(polygon[3].x, polygon[3].y);

            double polygonArea = GeomUtils2D.polygonArea(polygon);
            double recArea = rec.width * rec.height;

            // The 100 tolerance is absolute. For example, an axis-aligned 100 by 100 square whose
            // polygon area is 10000 matches its 10000 bounding box.
            if (Math.abs(polygonArea - recArea) < 100.0)
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * Enlarges given simple axis aligned rectangle, returning rectangle so that each point is
     * {@code resize} away from original rectangle.
     *
     * @param polygon Polygon to resize.
     * @param resize Resize tolerance
     * @return resized rectangle.
     */
    Point[] enlargeSimplePolygon(Point[] polygon, double resize)
    {
        // Arrays with one point or none are returned as the same array.
        Point[] result = polygon;
        if (polygon.length > 1)
        {
            Rectangle2D.Double rec = new Rectangle2D.Double(polygon[0].x, polygon[0].y, 0.0, 0.0);
            for (int i = 1; i < polygon.length; i++)
            {
                rec.add(polygon[i].x, polygon[i].y);
            }
            // Uses the bounding box of all points, so any input becomes its grown box. Example:
            // bounds 0..100 with resize 5 become -5..105; the four corners are returned without a
            // closing point.
            rec.x -= resize;
            rec.y -= resize;
            rec.width += (resize + resize);
            rec.height += (resize + resize);

            result = new Point[] { new Point(rec.x, rec.y, 0.0),
                new Point(rec.x + rec.width, rec.y, 0.0),
                new Point(rec.x + rec.width, rec.y + rec.height, 0.0),
                new Point(rec.x, rec.y + rec.height, 0.0) };
        }

        return result;
    }

    // This is used when no holes exist.
    private static final Point[][] EMPTY_HOLES = new Point[0][0];

    /**
     * Shared by all callers; it stays null until the first progress bar is shown for more than
     * 1000 triangles.
     */
    private static String creatingFootprintProgressName = null;

    /**
     * Creates the footprint holes of the given SEntity. The SEntity itself is not necessarily
     * updated.
     */
    Point[][] createFootprintHoles(SEntity entity)
    {
        // Returns the shared empty array whenever nothing is found. Callers must not write into
        // it, since it is the same array object each time.
        Point[][] result = EMPTY_HOLES;

        if (entity instanceof SCompartment)
        {
            // Each element of the collection must be a Point[], or the toArray call into Point[][]
            // throws ArrayStoreException.
            Collection holesList = (Collection)((SCompartment)entity).profileHoles.getValue();
            if (holesList != null && !holesList.isEmpty())
            {
                result = (Point[][])holesList.toArray(new Point[holesList.size()][]);
            }
        }
        else
        {
            // Holes are computed here only for extrusions and mapped geometry; other geometry
            // types yield no holes from this method.
            GEntity gentity = entity.getGeometry();

            if (gentity instanceof Extrusion)
            {
                // Handle geometry holes by getting hole polygons and
                // transforming them to match entity's global transformation
                TransformationMatrix global = entity.getGlobalTransformation();
                Extrusion ext = (Extrusion)gentity;
                result = getHolesFromExtrusion(entity, ext, global);
            }
            else if (gentity instanceof MappedGeometry)
            {
                TransformationMatrix global = entity.getGlobalTransformation();
                result = getHolesFromMappedGeometry(entity, (MappedGeometry)gentity, global);
            }
        }

        return result;
    }

    private Point[][] getHolesFromExtrusion(SEntity entity, Extrusion ext,
                                            TransformationMatrix global)
    {
        // Hole rings from the profile are copied before being transformed globally, so the
        // profile's inner curves are not changed.
        ArrayList<Point[]> result = new ArrayList<>();
        Point[][] holes = ext.profile.getInnerCurves();

        if (holes != null && holes.length > 0)
        {
            for (Point[] hole : holes)
            {
                Point[] holeCopy = new Point[hole.length];
                for (int j = 0; j < hole.length; j++)
                {
                    holeCopy[j] = new Point(hole[j]);
                    global.transform(holeCopy[j]);
                    // Remove z heights to get "xy footprint"
                    holeCopy[j].z = 0.0;
                }
                result.add(holeCopy);
            }
        }

        // Get all the openings through entity if one of the given types
        for (SOpening opening : getVoidsThrough(entity))
        {
            // Openings through a slab or beam add their footprints as extra holes; for other
            // entity types getVoidsThrough returns nothing.
            result.add(LayoutPlugin.getFootprintCopy(opening));
        }

        // An empty list maps to the shared EMPTY_HOLES array instead of a new zero-length one.
        return result.isEmpty() ? EMPTY_HOLES : result.toArray(new Point[result.size()][]);
    }

    /**
     * After clearing, getMappedSource and the mapped-footprint path find no source instance until
     * triangle-based computation registers one again.
     */
    void clearCache()
    {
        mappingSourceToInstanceMap.clear();
    }
}
