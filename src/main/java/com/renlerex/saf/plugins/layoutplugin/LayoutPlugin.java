package com.renlerex.saf.plugins.layoutplugin;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateChangedEvent;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateEventTypes;
import com.renlerex.saf.plugins.java3dplugin.GeometryCache;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * LayoutPlugin is a collection of static(!) utility methods
 * for geometric and 2D operations.
 */
public class LayoutPlugin
    extends DefaultPlugIn
{
    /**
     * Distance below which a first and last vertex count as the same point; also the threshold of
     * the corner test in polygonSegmentsToArea.
     */
    private static final double AREA_EPSILON = 0.001;

    /**
     * Each cache map is held softly: under memory pressure the collector may drop a whole map, and
     * its getter then starts a new empty one. Entries can vanish between two calls, so the code
     * always goes through the getter instead of keeping a map.
     */
    private static SoftReference<Map<IComponent, ImmutableArea>> areaMap = null;

    private static SoftReference<Map<IComponent, Point[]>> footprintMap = null;
    private static SoftReference<Map<IComponent, Point[][]>> footprintHolesMap = null;

    private static SoftReference<Map<IComponent, Point[]>> doorWindowFootprintMap = null;
    private static SoftReference<Map<IComponent, ImmutableArea>> doorWindowAreaMap = null;

    private static final LayoutPluginUtils utils = new LayoutPluginUtils();

    private static LayoutPlugin instance = null;

    private LayoutPlugin()
    {
    }

    public static LayoutPlugin getInstance()
    {
        if (instance == null) {
            instance = new LayoutPlugin();
        }
        return instance;
    }

    static Map<IComponent, ImmutableArea> getAreaMap()
    {
        Map<IComponent, ImmutableArea> map = (areaMap != null) ? areaMap.get() : null;

        if (map == null) {
            map = new HashMap<>();
            areaMap = new SoftReference<>(map);
        }

        return map;
    }

    private static Map<IComponent, Point[]> getFootprintMap()
    {
        Map<IComponent, Point[]> map = (footprintMap != null) ? footprintMap.get() : null;

        if (map == null) {
            map = new HashMap<>();
            footprintMap = new SoftReference<>(map);
        }

        return map;
    }

    private static Map<IComponent, Point[][]> getFootprintHolesMap()
    {
        Map<IComponent, Point[][]> map = (footprintHolesMap != null) ? footprintHolesMap.get() : null;

        if (map == null) {
            map = new HashMap<>();
            footprintHolesMap = new SoftReference<>(map);
        }

        return map;
    }

    private static Map<IComponent, Point[]> getDoorWindowFootprintMap()
    {
        Map<IComponent, Point[]> map = (doorWindowFootprintMap != null) ? doorWindowFootprintMap.get() : null;

        if (map == null) {
            map = new HashMap<>();
            doorWindowFootprintMap = new SoftReference<>(map);
        }

        return map;
    }

    private static Map<IComponent, ImmutableArea> getDoorWindowAreaMap()
    {
        Map<IComponent, ImmutableArea> map = (doorWindowAreaMap != null) ? doorWindowAreaMap.get() : null;

        if (map == null) {
            map = new HashMap<>();
            doorWindowAreaMap = new SoftReference<>(map);
        }

        return map;
    }

    @Override
    public void update(final PluginStateChangedEvent event)
    {
        // Closing or changing a model, or starting a CAD import, drops every geometry cache.
        if (event.getPlugin() == ProductModelHandlingPlugin.getInstance()) {
            if (event instanceof ModelHandlingPluginStateChangedEvent) {
                final ModelHandlingPluginStateChangedEvent mhpe = (ModelHandlingPluginStateChangedEvent) event;
                if (mhpe.getType() == ModelHandlingPluginStateEventTypes.MODEL_CLOSED
                        || mhpe.getType() == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED) {
                    clearCaches();
                }
            }
        } else if (event instanceof CadPluginStateChangedEvent) {
            final CadPluginStateChangedEvent mste = (CadPluginStateChangedEvent) event;
            if (mste.getType() == CadPluginStateEventTypes.IMPORT_STARTED) {
                clearCaches();
            }
        }
    }

    @Override
    public void exit()
        throws PlugInExitException
    {
        clearCaches();
    }

    @Override
    public ResourceBundle initResources(Locale locale)
    {
        return ResourceBundle.getBundle("com.renlerex.saf.plugins.layoutplugin.res.LayoutPlugin", locale);
    }

    /**
     * Returns number of OUTER paths (polygons) of
     * the AWT area.
     */
    public static int getOuterPolygonCount(Area area)
    {
        int result = 0;
        if (area != null) {
            if (area.isEmpty()) {
                result = 0;
            } else if (area.isSingular()) {
                result = 1;
            } else {
                ArrayList<Point[]> polys = new ArrayList<>();
                areaToPolygons(area, polys, null);
                result = polys.size();
            }
        }
        return result;
    }

    private static void clearCaches()
    {
        // Dropping the references makes the getters start fresh maps; a map still held elsewhere
        // is no longer seen.
        footprintMap = null;
        footprintHolesMap = null;
        areaMap = null;

        doorWindowAreaMap = null;
        doorWindowFootprintMap = null;

        utils.clearCache();
    }

    public static synchronized void clearCache(IComponent component)
    {
        // Only these three caches are cleared; door/window entries stay until clearCaches.
        getFootprintMap().remove(component);
        getFootprintHolesMap().remove(component);
        getAreaMap().remove(component);
    }

    /**
     * Set the (approximate) center of the area to the result (z=0).
     *
     * @param area
     * @param result
     */
    public static void getAreaCenter(Area area, Tuple3d result)
    {
        // This is the centre of the bounding box, not the centroid; for a non-convex area it can
        // lie outside the area.
        final Rectangle2D bounds2D = area.getBounds2D();
        result.set(bounds2D.getCenterX(), bounds2D.getCenterY(), 0);
    }

    public static final synchronized ImmutableArea getArea(IComponent component)
    {
        // Synchronized on the class like the other cache getters. createArea calls getFootprint
        // and getFootprintHoles, which take the same lock again re-entrantly.
        ImmutableArea area = getAreaMap().get(component);

        if (area == null) {
            final Area created = createArea((SEntity) component);
            // Looked up again after building, because the softly held map may have been replaced
            // meanwhile; an entry already present is kept so all callers share one instance.
            area = getAreaMap().get(component);

            if (area == null) {
                // The cached instance is shared, so it is wrapped as ImmutableArea; callers
                // wanting to modify use getAreaCopy.
                area = new ImmutableArea(created);
                getAreaMap().put(component, area);
            }
        }

        return area;
    }

    private static Area createArea(SEntity entity)
    {
        Point[] outer = getFootprint(entity);
        final Area area = polygonToArea(outer);

        Point[][] holes = getFootprintHoles(entity);

        if (holes != null && holes.length > 0) {
            final ArrayList<Area> areas = new ArrayList<>(holes.length);
            for (int i = 0; i < holes.length; i++) {
                final Area holeArea = polygonToArea(holes[i]);
                areas.add(holeArea);
            }

            // Holes are unioned first so overlapping holes are subtracted in one step.
            final Area holeArea = new Area();
            areaUnion(holeArea, areas);

            area.subtract(holeArea);
        }

        return area;
    }

    /**
     * A mutable copy of the Area. This is to get an Area
     * that can be modified by the caller.
     *
     * @param component
     * @return An Area that can be modified. Not the actual shared Area.
     */
    public static final Area getAreaCopy(IComponent component)
    {
        return new Area(getArea(component));
    }

    /**
     * Returns the cached footprint (a counter-clockwise oriented polygon)
     * for the given SEntity, creating it when needed.
     *
     * @param component IComponent
     * @return the footprint of given SEntity
     */
    public static final synchronized Point[] getFootprint(IComponent component)
    {
        Point[] footprint = getFootprintMap().get(component);
        if (footprint == null) {
            footprint = utils.createFootprint((SEntity) component, false);

            // Orientation is normalised before caching so every caller sees counterclockwise
            // vertices; the array is reversed in place.
            if (!GeomUtils2D.isCounterClockWise(footprint)) {
                GeomUtils.reverse(footprint);
            }

            getFootprintMap().put(component, footprint);
        }
        return footprint;
    }

    /**
     * Returns the cached footprint (a counter-clockwise oriented polygon)
     * for the given door/window/opening, creating it when needed.
     *
     * @param component Door/Window/Opening IComponent
     * @return the footprint of given door/window/opening
     */
    public static final synchronized Point[] getActualDoorWindowFootprint(IComponent component)
    {
        Point[] footprint = getDoorWindowFootprintMap().get(component);
        if (footprint == null) {
            footprint = utils.createFootprint((SEntity) component, true);

            if (!GeomUtils2D.isCounterClockWise(footprint)) {
                GeomUtils.reverse(footprint);
            }

            getDoorWindowFootprintMap().put(component, footprint);
        }
        return footprint;
    }

    /**
     * Returns the area of the Door/Window/Opening IComponent, built from
     * its actual door/window footprint.
     *
     * @param component Door/Window/Opening IComponent
     * @return the area of the Door/Window/Opening IComponent.
     */
    public static final synchronized Area getActualDoorWindowArea(IComponent component)
    {
        ImmutableArea area = getDoorWindowAreaMap().get(component);

        if (area == null) {
            final Point[] fp = getActualDoorWindowFootprint(component);
            area = new ImmutableArea(polygonToArea(fp));
            getDoorWindowAreaMap().put(component, area);
        }

        // The returned Area is the cached instance shared by all callers.
        return area;
    }

    public static Area areaUnion(Collection<? extends IComponent> components, double resize)
    {
        Area area = new Area();

        if (!components.isEmpty()) {
            final ArrayList<Area> areas = new ArrayList<>(components.size());

            // With a resize each cached area is copied first, since resizeArea changes its
            // argument. Without one the shared instances go in directly, and areaUnion copies them
            // before merging into them.
            if (resize != 0) {
                final Iterator<? extends IComponent> iter = components.iterator();

                while (iter.hasNext()) {
                    final IComponent next = iter.next();

                    // Components that are not SEntity are skipped; an empty collection gives an
                    // empty area.
                    if (next instanceof SEntity) {
                        final Area areaCopy = getAreaCopy(next); // modify
                        resizeArea(areaCopy, resize, false);
                        areas.add(areaCopy);
                    }
                }
            } else {
                final Iterator<? extends IComponent> iter = components.iterator();

                while (iter.hasNext()) {
                    final IComponent next = iter.next();
                    if (next instanceof SEntity) {
                        areas.add(getArea(next));
                    }
                }
            }

            areaUnion(area, areas);
        }

        return area;
    }

    public static void areaUnion(Area result, Collection<Area> areas)
    {
        areaUnion(result, areas, Long.MAX_VALUE);
    }

    /**
     * Sets the union of the areas to result.
     *
     * @param result is modified in place
     * @param areas  Collection of areas whose union to compute; mutable areas in it may be modified
     * @param maxCalculationTime Max allowed calculation time in ms.
     *      If it takes too long return false and result is undefined.
     * @return true if result is set. False if the result is undefined
     *      (did not finish calculation in time).
     */
    static boolean areaUnion(Area result, Collection<Area> areas, long maxCalculationTime)
    {
        if (result instanceof ImmutableArea) {
            throw new IllegalArgumentException("Immutable area cannot be added to");
        }

        int size = areas.size();
        if (size == 1) {
            // An empty collection leaves result unchanged and still returns true.
            result.add(areas.iterator().next());
        } else if (size > 1) {
            // A deadline of 0 means no time limit. It is used for Long.MAX_VALUE and, through the
            // clamp below, when maxCalculationTime plus the current time overflows to a negative
            // value.
            long time = maxCalculationTime == Long.MAX_VALUE ? 0
                    : maxCalculationTime + System.currentTimeMillis();
            time = Math.max(0, time); // overflow

            final Area[] array = areas.toArray(new Area[size]);

            // The merge (union) takes place by scanning along the array in
            // a linear manner, with each step having an increasing gap
            // between each pair areas. This keeps the areas of roughly
            // the same size
            for (int step = 1; step < size; step *= 2) {
                // Pairs are merged into the lower index, so after the pass with step s every index
                // divisible by 2s holds the union of its block. With 4 areas: step 1 merges 1 into
                // 0 and 3 into 2, step 2 merges 2 into 0, and array[0] then holds everything.
                for (int i = 0; i < size; i += (step + step)) {
                    // The deadline is checked once per pairwise merge, so one slow merge can still
                    // run past it. On a false return result is untouched, but mutable input areas
                    // may already hold partial unions.
                    if (time > 0) {
                        if (System.currentTimeMillis() > time) {
                            return false;
                        }
                    }

                    int to = i;
                    int from = i + step;

                    // No partner after "i": merge it into the previous pair instead.
                    if (from >= size) {
                        // A partnerless i is always at least 2 * step, because i = 0 would have
                        // its partner at step < size, so to is the target of the previous pair and
                        // never negative. With 5 areas and step 1, index 4 is merged into 2; a
                        // later repeat of that merge does not change the union.
                        to = i - step - step;
                        from = i;
                    }

                    if (array[to] instanceof ImmutableArea) {
                        // Cached areas are ImmutableArea instances shared by all callers, so the
                        // target is replaced by a mutable copy before adding into it. Plain Area
                        // entries of the collection are modified in place.
                        array[to] = new Area(array[to]); // make a copy
                    }
                    array[to].add(array[from]);
                }
            }

            // result is added to, not replaced, so any content it already had stays in the union.
            result.add(array[0]);
        }
        return true;
    }

    public static final synchronized Point[][] getFootprintHoles(IComponent component)
    {
        Point[][] holes = getFootprintHolesMap().get(component);
        if (holes == null) {
            holes = utils.createFootprintHoles((SEntity) component);
            getFootprintHolesMap().put(component, holes);
        }
        return holes;
    }

    /**
     * Package access only.
     *
     * @param component
     * @param holes
     */
    static synchronized void addFootprintHoles(IComponent component, Point[][] holes)
    {
        // Replaces cached holes; an area already in the area cache is not rebuilt by this.
        getFootprintHolesMap().put(component, holes);
    }

    /**
     * Get a copy of the footprint. The points in the array
     * may be modified by the caller.
     *
     * @param component
     * @return Array that is a copy of footprint
     */
    public static final Point[] getFootprintCopy(IComponent component)
    {
        final Point[] footprint = getFootprint(component);
        final Point[] footprintCopy = new Point[footprint.length];
        for (int i = 0; i < footprintCopy.length; i++) {
            footprintCopy[i] = new Point(footprint[i]);
        }
        return footprintCopy;
    }

    /**
     * Generates an awt.geom.Area cut by a specified plane.
     * The geometry of the component is intersected by a plane
     * defined by a normal vector and a point on plane.
     *
     * @param component the geometry to intersect
     * @param planePoint any point on the intersection plane at world coordinates
     * @param planeNormal normal of intersection plane in world coordinates
     * @return the resulting area
     */
    public static final Area getAreaOnPlane(
        IComponent component,
        Point planePoint,
        Vector3d planeNormal)
    {
        // The three plane methods differ only in the mode character passed on.
        return utils.getAreaOnPlane(
            (SEntity) component,
            planePoint,
            planeNormal,
            'n');
    }

    /**
     * Generates an awt.geom.Area of the component where it touches
     * a specified plane.
     * The plane is defined by a normal vector and a point on plane.
     *
     * @param component the geometry to intersect
     * @param planePoint any point on the intersection plane at world coordinates
     * @param planeNormal normal of intersection plane in world coordinates
     * @return the resulting area
     */
    public static final Area getTouchingAreaOnPlane(
        IComponent component,
        Point planePoint,
        Vector3d planeNormal)
    {
        return utils.getAreaOnPlane(
            (SEntity) component,
            planePoint,
            planeNormal,
            's');
    }

    /**
     * Generates an awt.geom.Area of the component projected
     * on a specified plane.
     * The plane is defined by a normal vector and a point on plane.
     *
     * @param component the geometry to project
     * @param planePoint any point on the projection plane at world coordinates
     * @param planeNormal normal of projection plane in world coordinates
     * @return the resulting area
     */
    public static final Area getProjectedAreaOnPlane(
        IComponent component,
        Point planePoint,
        Vector3d planeNormal)
    {
        return utils.getAreaOnPlane(
            (SEntity) component,
            planePoint,
            planeNormal,
            'p');
    }

    /**
     * Returns area with given resize (set to zero for no resize)
     *
     * @param polygon input polygon positive
     * @param resize the amount of enlargement (positive) or shrinking (negative) (in mm)
     * @return Area of the polygon, enlarged or shrunk by resize.
     */
    public static final Area polygonToArea(Point[] polygon, double resize)
    {
        Area area = polygonToArea(polygon);
        if (resize != 0) {
            final Area polygonSegmentsArea = polygonSegmentsToArea(polygon, resize);

            // Same band logic as resizeArea, but only along the given polygon, since a polygon has
            // no holes.
            if (resize < 0) {
                area.subtract(polygonSegmentsArea);
            } else {
                area.add(polygonSegmentsArea);
            }
        }

        return area;
    }

    /**
     * Passes along the boundaries of the Area and cleans the polygons
     * with the given tolerance.
     *
     * @param area   the input area that will be REPLACED.
     * @param tolerance positive double number.
     * @return true if area was changed in any manner, false if not changed at all.
     */
    public static final boolean cleanArea(Area area, double tolerance)
    {
        final ArrayList<Point[]> polygons = new ArrayList<>();
        final ArrayList<Point[]> holes = new ArrayList<>();

        areaToPolygons(area, polygons, holes);

        boolean isCleaned = false;

        // 1. First, clean all the outer polygons found. Do not touch inner holes yet.
        for (int i = 0; i < polygons.size(); i++) {
            final Point[] poly = polygons.get(i);
            final Point[] cleaned = GeomUtils2D.cleanPolygon(poly, tolerance);
            if (poly.length > cleaned.length) {
                polygons.set(i, cleaned);
                isCleaned = true;
            }
        }
        // 2. Then, clean the holes.
        for (int i = 0; i < holes.size(); i++) {
            final Point[] poly = holes.get(i);
            final Point[] cleaned = GeomUtils2D.cleanPolygon(poly, tolerance);
            if (poly.length > cleaned.length) {
                holes.set(i, cleaned);
                isCleaned = true;
            }
        }

        // 3. Recreate and set the cleaned area back to the original area object.
        if (isCleaned) {
            // The area is rebuilt only when some polygon lost vertices; otherwise its original
            // paths stay, tiny holes included.
            area.reset();

            for (Point[] polygon : polygons) {
                // Cleaned profiles are added one by one, so any that overlap merge.
                area.add(polygonToArea(polygon));
            }

            // Subtract only the holes whose area exceeds tolerance squared.
            for (Point[] hole : holes) {
                // With tolerance 2, a hole of 4 mm^2 or less disappears.
                if (GeomUtils2D.polygonArea(hole) > tolerance * tolerance) {
                    area.subtract(polygonToArea(hole));
                }
            }
        }

        return isCleaned;
    }

    /**
     * Returns the given Area modified with resize added (mm)
     * to each segment of the boundary.
     *
     * @param area   input & output polygon
     * @param resize the amount of enlargement (positive) or shrinking (negative) (in mm)
     */
    public static final void resizeArea(Area area, double resize)
    {
        resizeArea(area, resize, false);
    }

    /**
     * Returns the given Area modified with resize added (mm)
     * to each segment of the boundary (if roundCorners=false)
     * or to each point in the area (if roundCorners=true,
     * like minkowski sum).
     *
     * @param area   input & output polygon
     * @param resize the amount of enlargement (positive) or shrinking (negative) (in mm)
     * @param roundCorners if true then corners are treated also when they are not convex.
     */
    public static final void resizeArea(Area area, double resize, boolean roundCorners)
    {
        // Zero resize or an empty area leaves the area untouched.
        if (resize == 0 || area.isEmpty()) {
            return;
        }

        final ArrayList<Point[]> polygons = new ArrayList<>();
        areaToPolygons(area, polygons, polygons); // holes are added to profiles AS WELL
        final ArrayList<Area> areas = new ArrayList<>(polygons.size());

        // Go through all the closed polygons (profiles and holes).
        for (int i = 0; i < polygons.size(); i++) {
            // Each band straddles its boundary, so adding the bands grows profiles outward and
            // shrinks holes, while subtracting them does the opposite.
            final Area polygonArea =
                polygonSegmentsToArea(polygons.get(i), resize, roundCorners, Double.MAX_VALUE);

            areas.add(polygonArea);
        }

        final Area sum = new Area();
        areaUnion(sum, areas);

        if (resize < 0) {
            area.subtract(sum);
        } else if (resize > 0) {
            area.add(sum);
        }
    }

    /**
     * Returns the given Area modified with resize added (mm)
     * with corners treated at every vertex.
     * If tolerance is larger than resize, a quad is formed at each corner,
     * otherwise a fan built with the given tolerance.
     *
     * @param area   input & output polygon
     * @param resize the amount of enlargement (positive) or shrinking (negative) (in mm)
     * @param tolerance the tolerance used for the corner treatment
     */
    public static final void resizeArea(Area area, double resize, double tolerance)
    {
        if (resize == 0 || area.isEmpty()) {
            return;
        }

        final ArrayList<Point[]> polygons = new ArrayList<>();
        areaToPolygons(area, polygons, polygons); // holes are added to profiles AS WELL

        final ArrayList<Area> areas = new ArrayList<>();

        // Go through all the closed polygons (profiles and holes).
        for (int i = 0; i < polygons.size(); i++) {
            // Every vertex gets a corner piece here, shaped by tolerance as in
            // polygonSegmentsToArea.
            areas.add(
                polygonSegmentsToArea(
                    polygons.get(i),
                    resize,
                    true,
                    tolerance));
        }

        final Area deltaArea = new Area();
        areaUnion(deltaArea, areas);
        if (resize < 0) {
            area.subtract(deltaArea);
        } else if (resize > 0) {
            area.add(deltaArea);
        }
    }

    /**
     * Returns an enlarged version of the given polygon.
     * Variable resize is taken as absolute value.
     * If the enlarged area consists of several polygons,
     * the one with the most vertices is returned.
     *
     * @param polygon input polygon positive
     * @param resize the amount of enlargement (in mm)
     * @return the enlarged polygon, or a copy of the input if no polygon was produced.
     */
    public static final Point[] enlargePolygon(Point[] polygon, double resize)
    {
        Point[] result = null;
        // The sign is dropped, so this never shrinks.
        resize = Math.abs(resize);

        // Simple rectangles are enlarged directly.
        if (utils.isSimpleRectangle(polygon)) {
            result = utils.enlargeSimplePolygon(polygon, resize);

        } else // otherwise, the polygon is turned into an Area-object here
        {
            final Area area = polygonToArea(polygon, resize);
            final ArrayList<Point[]> polygons = new ArrayList<>();
            // Holes are ignored here.
            areaToPolygons(area, polygons, null);

            if (!polygons.isEmpty()) {
                // Pick the polygon with the most vertices.
                final int nPolygons = polygons.size();
                result = polygons.get(0);
                // Most vertices, which need not mean the largest by area.
                for (int i = 1; i < nPolygons; i++) {
                    final Point[] tmp = polygons.get(i);
                    if (tmp.length > result.length) {
                        result = tmp;
                    }
                }
            } else                      // no polygons were found, return a copy of the input
            {
                // Reached, for example, for input with fewer than three points, which gives an
                // empty area.
                result = new Point[polygon.length];
                for (int i = 0; i < polygon.length; i++) {
                    result[i] = new Point(polygon[i]);
                }
            }
        }

        return result;
    }

    /**
     * Generates a polygon along each segment of the polygon.
     * Convex corners get an additional quad.
     * <p>
     * This method is used for the enlargement's sake.
     *
     * @param polygon the input polygon
     * @param resize each segment will be enlarged or shrinked to this amount (in mm)
     * @return the area formed of the polygons along the segments
     */
    public static final Area polygonSegmentsToArea(Point[] polygon, double resize)
    {
        return polygonSegmentsToArea(polygon, resize, false, Double.MAX_VALUE);
    }

    /**
     * Generates a polygon along each segment of the polygon
     * with the given resize. Corners are treated either with
     * a quad (tolerance larger than resize) or with a fan
     * built using the tolerance.
     *
     * @param polygon       the input polygon
     * @param resize        each segment will be enlarged or shrinked to this amount (in mm)
     * @param roundCorners  true if all corners are treated and segments use rectangles
     * @param tolerance     tolerance for the corner treatment
     * @return the area formed of the polygons along the segments
     */
    private static final Area polygonSegmentsToArea(
        Point[] polygon,
        double resize,
        boolean roundCorners,
        double tolerance)
    {
        // Remove points that are too close to each other (below 1 mm).
        polygon = GeomUtils.filterPolyline(polygon, 1.0, false);

        final Area resultArea = new Area();
        int n = polygon.length;
        // The three-point check comes before a repeated closing point is dropped.
        if (n > 2) {
            // Check for closed but redundant points
            if (GeomUtils2D.epsilonEquals(polygon[0], polygon[n - 1], AREA_EPSILON)) {
                --n;
            }

            // Bands are built on both sides of the boundary, so only the magnitude matters here;
            // callers choose by the sign whether to add or subtract them.
            resize = Math.abs(resize);

            final Vector3d currentBisector = new Vector3d();
            final Vector3d lastBisector = new Vector3d();
            final Vector3d ab = new Vector3d();
            final Vector3d cb = new Vector3d();
            final Point[] fourPoints = {new Point(), new Point(), new Point(), new Point()};
            final Point[] sixPoints = {new Point(), new Point(), new Point(), new Point(), new Point(), new Point()};
            // Capacity covers n segment pieces plus up to n + 1 corner pieces.
            final ArrayList<Area> areas = new ArrayList<>(2 * n + 5);

            final ArrayList<Point> tmp = new ArrayList<>();

            for (int i = 0; i <= n; i++) // We will get Point _n_ again (for the last bisector)
            {
                final Tuple3d a = polygon[i % n]; // for _n_ this will be Point0
                final Tuple3d b = polygon[(i + 1) % n];
                final Tuple3d c = polygon[(i + 2) % n]; // for i==_n_ c==Point1

                // Iteration 0 only computes the bisector at polygon[1]; iterations 1..n add the
                // segment a to b. For n = 4 the segments are 1-2, 2-3, 3-0 and 0-1, and the corner
                // at polygon[1] is produced twice, which the union absorbs.
                ab.sub(b, a);
                cb.sub(b, c);
                ab.normalize();
                cb.normalize();
                // The sum of the two unit vectors lies along the bisector of the corner at b. It
                // becomes lastBisector for the next segment's start.
                currentBisector.add(ab, cb);

                // Without roundCorners a corner piece is added only where dot(ab, cb) >
                // AREA_EPSILON, that is, where the angle a-b-c is below about 90 degrees.
                if (roundCorners || GeomUtils2D.dot(ab, cb) > AREA_EPSILON) {
                    // With tolerance Double.MAX_VALUE, as passed by the public overloads, a quad
                    // is always used. A fan of fewer than three points would give an empty area
                    // and is skipped.
                    if (tolerance > resize) {
                        GeomUtils2D.getCornerQuad(a, b, c, ab, cb, resize, fourPoints);
                        areas.add(polygonToArea(fourPoints));
                    } else {
                        tmp.clear();
                        GeomUtils2D.getCornerFan(a, b, c, ab, cb, resize, tolerance, tmp);
                        if (tmp.size() > 2) {
                            areas.add(polygonToArea(tmp.toArray(new Point[tmp.size()])));
                        }
                    }
                }

                if (i > 0) {
                    if (roundCorners) {
                        // With roundCorners every vertex already has its own corner piece, so a
                        // plain rectangle is used; otherwise the piece is shaped by the bisectors
                        // at both ends.
                        GeomUtils2D.getSegmentRectangle(a, b, ab, resize, sixPoints);
                    } else {
                        GeomUtils2D.getSegmentTrapezoid(a, b, ab, lastBisector, currentBisector, resize, sixPoints);
                    }
                    areas.add(polygonToArea(sixPoints));
                }

                //shift the bisector to continue the rolling for
                // around all segments while the Point0 and Point1 will appear again
                lastBisector.set(currentBisector);
            }

            // do a fast union on the areas
            areaUnion(resultArea, areas);
        }

        return resultArea;
    }

    /**
     * Returns an Area filled with the polygon points passed in.
     *
     * @param polygon the vertices
     * @return AWT.Area created
     */
    public static final Area polygonToArea(final Tuple3d[] polygon)
    {
        int length = polygon.length;
        // Fewer than three vertices give an empty area.
        if (length < 3) {
            return new Area();
        }

        boolean isDouble = false;

        // Use double precision for far coordinates that cannot be represented exactly as float.
        final double farLimit = 1.e7; // 10 km.
        for (int i = 0; i < polygon.length; i++) {
            final double x = polygon[i].x;
            final double y = polygon[i].y;

            // Beyond 10 km a float keeps steps of 1 mm or more, so double precision is chosen only
            // when a far coordinate actually changes as a float. Example: 12345678.5 lies between
            // 2^23 and 2^24, where floats are spaced by 1.0, so Path2D.Double is used.
            if ((Math.abs(x) > farLimit && (float) x != x) || (Math.abs(y) > farLimit && (float) y != y)) {
                isDouble = true;
                break;
            }
        }

        Path2D path = isDouble ? new Path2D.Double(Path2D.WIND_NON_ZERO, length)
                : new Path2D.Float(Path2D.WIND_NON_ZERO, length);

        path.moveTo(polygon[0].x, polygon[0].y);

        // Check if polygon is closed already
        if (GeomUtils2D.epsilonEquals(polygon[0], polygon[length - 1], AREA_EPSILON)) {
            // The first vertex is already placed by moveTo; dropping a repeated last vertex avoids
            // a zero-length closing edge.
            --length;
        }

        for (int i = 1; i < length; i++) {
            double x = polygon[i].x;
            double y = polygon[i].y;
            path.lineTo(x, y);
        }
        path.closePath();
        return new Area(path);
    }

    public static final boolean removePolygons(ArrayList<Point[]> polygons, double minPolygonAreaMM2)
    {
        boolean removed = false;
        if (!polygons.isEmpty() && minPolygonAreaMM2 > 0) {
            // Double.MAX_VALUE clears everything without computing areas; a limit of zero or less
            // removes nothing.
            if (minPolygonAreaMM2 == Double.MAX_VALUE) {
                polygons.clear(); // clear all
                removed = true;
            } else {
                final Iterator<Point[]> iter = polygons.iterator();
                while (iter.hasNext()) {
                    Point[] polygon = iter.next();
                    final double polygonArea = GeomUtils2D.polygonArea(polygon);
                    // Polygons exactly at the limit are kept.
                    if (polygonArea < minPolygonAreaMM2) {
                        iter.remove();
                        removed = true;
                    }
                }
            }
        }
        return removed;
    }

    /**
     * Remove holes from the area that have an area that is smaller
     * than minHoleAreaMM2
     *
     * @param area         will be modified
     * @param minHoleAreaMM2
     */
    public static final void removeHoles(Area area, double minHoleAreaMM2)
    {
        // A profile limit of 0 keeps every profile.
        removePolygons(area, 0, minHoleAreaMM2);
    }

    /**
     * Remove all polygons that have an area that is smaller than the
     * given parameters.
     *
     * @param area           will be modified
     * @param minProfileAreaMM2 in mm^2
     * @param minHoleAreaMM2    in mm^2
     */
    public static final void removePolygons(
        Area area,
        double minProfileAreaMM2,
        double minHoleAreaMM2)
    {
        // Empty and single-path areas are left unchanged, as is any call with both limits at zero
        // or below.
        if (!area.isEmpty() && !area.isSingular()
                && (minProfileAreaMM2 > 0 || minHoleAreaMM2 > 0)) {
            final ArrayList<Point[]> profiles = new ArrayList<>();
            final ArrayList<Point[]> holes = new ArrayList<>();

            areaToPolygons(area, profiles, holes);

            boolean removed = removePolygons(profiles, minProfileAreaMM2);
            removed |= removePolygons(holes, minHoleAreaMM2);

            if (removed) {
                final ArrayList<Area> outer = new ArrayList<>(profiles.size());

                for (int i = 0; i < profiles.size(); i++) {
                    outer.add(polygonToArea(profiles.get(i)));
                }
                area.reset();
                areaUnion(area, outer);

                if (holes.size() == 1) {
                    area.subtract(polygonToArea(holes.get(0)));
                } else if (holes.size() > 1) {
                    final ArrayList<Area> holeAreas = new ArrayList<>(holes.size());

                    for (int i = 0; i < holes.size(); i++) {
                        holeAreas.add(polygonToArea(holes.get(i)));
                    }
                    final Area holeArea = new Area();

                    areaUnion(holeArea, holeAreas);

                    area.subtract(holeArea);
                }
            }
        }
    }

    /**
     * Returns the number of profiles (out lines of the input)
     * total number of polygons for this Area is this return value plus the holes inside.
     *
     * @param awtArea input area to find the number of paths in
     * @return the number of outer profiles in the Area
     */
    public static final int getNrOuterPaths(final Area awtArea)
    {
        final ArrayList<Point> profile = new ArrayList<>();
        int nrPolygons = 0;

        final PathIterator pi = awtArea.getPathIterator(null);
        final double[] points = new double[6];

        while (!pi.isDone()) {
            int type = pi.currentSegment(points);

            // Near-duplicate consecutive vertices are kept here; only a repeated closing vertex is
            // dropped.
            if (type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_LINETO) {
                profile.add(new Point(points[0], points[1], 0.0));
            } else if (type == PathIterator.SEG_CLOSE) {
                if (profile.size() > 0) {
                    if (GeomUtils2D.epsilonEquals(profile.get(0), profile.get(profile.size() - 1), AREA_EPSILON)) {
                        profile.remove(profile.size() - 1);
                    }

                    if (profile.size() > 2) {
                        Point[] profileArray = profile.toArray(new Point[profile.size()]);
                        if (!GeomUtils2D.isCounterClockWise(profileArray)) {
                            ++nrPolygons;
                        }
                    }
                    profile.clear();
                }
            }

            pi.next();
        }

        return nrPolygons;
    }

    public static void getBounds(final Area awtArea, Tuple3d lower, Tuple3d upper)
    {
        final Rectangle2D bounds2D = awtArea.getBounds2D();

        // A null tuple is skipped, so either bound can be requested alone.
        if (lower != null) {
            lower.x = bounds2D.getMinX();
            lower.y = bounds2D.getMinY();
            lower.z = 0;
        }
        if (upper != null) {
            upper.x = bounds2D.getMaxX();
            upper.y = bounds2D.getMaxY();
            upper.z = 0;
        }
    }

    /**
     * Find the minimum 2D (zero height) bounding rectangle of all the Points
     * in the Area.
     *
     * @param awtArea
     * @return a tightest 2D bounding box of given Area
     */
    public static Point[] getMinumumAreaBoundingRectangle(Area awtArea)
    {
        final ArrayList<Point> allPoints = new ArrayList<>();
        final double[] points = new double[6];
        final PathIterator pi = awtArea.getPathIterator(null);
        while (!pi.isDone()) {
            // SEG_CLOSE writes no coordinates, so the previous point is added again; a duplicate
            // does not change the box or hull.
            pi.currentSegment(points);
            allPoints.add(new Point(points[0], points[1], 0.0));
            pi.next();
        }

        return GeomUtils.minimumAreaBoundingBox2d(allPoints);
    }

    /**
     * Returns the convex hull of all the points of the area.
     *
     * @param  awtArea   input area to find the convex hull of
     * @return array of Points of the hull.
     */
    public static final Point[] areaToConvexHull(Area awtArea)
    {
        final ArrayList<Point> allPoints = new ArrayList<>();
        final double[] points = new double[6];
        final PathIterator pi = awtArea.getPathIterator(null);
        while (!pi.isDone()) {
            pi.currentSegment(points);
            allPoints.add(new Point(points[0], points[1], 0.0));
            pi.next();
        }

        Collection<Point> hull = GeomUtils.convexHull2d(allPoints);
        return hull.toArray(new Point[hull.size()]);
    }

    /**
     * Returns the profile of this Area as a collection of
     * polygon arrays (that can then be used for reconstruction).
     *
     * @param awtArea   the input area
     * @param polygons polygons that are clockwise - must not contain first point as repetition
     * @param holes    polygons that are counter clockwise - must not contain first point as repetition
     */
    public static final void areaToPolygons(final Area awtArea,
                                            final Collection<Point[]> polygons, final Collection<Point[]> holes)
    {
        final ArrayList<Point> profile = new ArrayList<>();
        final PathIterator pi = awtArea.getPathIterator(null);

        // Starting at Double.MAX_VALUE makes the first vertex of each path always differ enough to
        // be kept.
        double lastX = Double.MAX_VALUE;
        double lastY = Double.MAX_VALUE;
        double diffX = 0;
        double diffY = 0;
        final double[] points = new double[6];

        while (!pi.isDone()) {
            int type = pi.currentSegment(points);

            if (type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_LINETO) {
                final double x = points[0];
                final double y = points[1];
                diffX = x - lastX;
                diffY = y - lastY;
                // A vertex is dropped when it is within 0.01 of the previous vertex in both x and
                // y. The comparison is with the previous vertex read, even if that one was itself
                // dropped.
                if (diffX < -0.01 || diffX > 0.01 ||
                        diffY < -0.01 || diffY > 0.01) {
                    profile.add(new Point(x, y, 0.0));
                }
                lastX = x;
                lastY = y;

            } else if (type == PathIterator.SEG_CLOSE) {
                if (profile.size() > 0) {
                    if (GeomUtils2D.epsilonEquals(profile.get(0), profile.get(profile.size() - 1), AREA_EPSILON)) {
                        profile.remove(profile.size() - 1);
                    }

                    // Paths reduced to two or fewer points are discarded.
                    if (profile.size() > 2) {
                        Point[] profileArray = profile.toArray(new Point[profile.size()]);
                        // Orientation decides the role: non-counterclockwise paths are profiles,
                        // counterclockwise ones holes. With holes null, holes are dropped; passing
                        // the same collection twice collects both kinds together.
                        if (!GeomUtils2D.isCounterClockWise(profileArray)) {
                            polygons.add(profileArray);
                        } else if (holes != null) {
                            holes.add(profileArray);
                        }
                    }
                    lastX = Double.MAX_VALUE;
                    lastY = Double.MAX_VALUE;
                    profile.clear();
                }
            }

            pi.next();
        }
    }

    /**
     * Area calculation of an AWT.geom.Area from its outer
     * polygons minus its holes.
     *
     * @param area the area to measure
     * @return area of the given object in the internal area unit
     */
    public static final double getArea(final Area area)
    {
        double result = 0.0;

        if (!area.isEmpty()) {
            final ArrayList<Point[]> profiles = new ArrayList<>();
            final ArrayList<Point[]> holes = new ArrayList<>();

            areaToPolygons(area, profiles, holes);

            if (!profiles.isEmpty()) {
                for (int i = 0; i < profiles.size(); i++) {
                    result += GeomUtils2D.polygonArea(profiles.get(i));
                }

                // Holes are subtracted only when at least one profile exists.
                for (int i = 0; i < holes.size(); i++) {
                    result -= GeomUtils2D.polygonArea(holes.get(i));
                }
            }
        }

        // The total is made non-negative whatever sign polygonArea gives for each orientation.
        result = Math.abs(result);

        // The polygon areas are in mm^2; convert to the internal area unit.
        result = AreaUnitType.SQUARE_MILLIMETER.getInternalValue(result);

        return result;
    }

    /**
     * Calculates a hash code for the Area.
     * Useful for fast comparison of Areas. This method
     * is not meant to be "collision-proof". It calculates
     * a hash code but if two Areas have the same hash code
     * then it is possible to have different contents for the
     * Areas
     *
     * @param area Area to calculate a hash code for
     * @return a hash code calculated from the contents of the area
     */
    public static int getHashCode(Area area)
    {
        ArrayList<Point[]> polygons = new ArrayList<>();
        // Profiles and holes go into one list, so both contribute to the hash.
        areaToPolygons(area, polygons, polygons);

        int[] ints = new int[polygons.size()];
        for (int i = 0; i < ints.length; i++) {
            ints[i] = getHashCode(polygons.get(i));
        }
        // Sorting makes the result independent of path order.
        Arrays.sort(ints);
        return Arrays.hashCode(ints);
    }

    public static int getHashCode(Point[] polygon)
    {
        long[] longs = new long[polygon.length];
        for (int i = 0; i < polygon.length; i++) {
            longs[i] = GeometryCache.getHashValue(polygon[i], 31L);
        }
        // Sorted vertex hashes make start vertex and direction irrelevant; any reordering of the
        // same vertices gives the same hash.
        Arrays.sort(longs);
        return Arrays.hashCode(longs);
    }

    /**
     * Returns the largest polygon (vertex points array)
     * of an Area (thereby not the holes).
     *
     * @param area
     * @param minArea the polygon must be larger than this
     * @return The biggest polygon of the given area, or null if none is larger than minArea.
     */
    public static Point[] getLargestPolygon(final Area area, double minArea)
    {
        double largestArea = minArea;
        final ArrayList<Point[]> tmp = new ArrayList<>();
        areaToPolygons(area, tmp, null);
        return getLargestPolygon(tmp, largestArea);
    }

    public static Point[] getLargestPolygon(final List<Point[]> polygons, double largestArea)
    {
        Point[] largest = null;

        for (Point[] polygon : polygons) {
            final double currentArea = GeomUtils2D.polygonArea(polygon);
            // minArea is an exclusive lower bound; null is returned when no profile exceeds it.
            if (currentArea > largestArea) {
                largestArea = currentArea;
                largest = polygon;
            }
        }
        return largest;
    }

    /**
     * Get the longer pair of points from the given point array.
     *
     * @param rectangle input vertices
     * @param p1        first point to set
     * @param p2        second point to set
     */
    public static void getLongerRectangleSegment(final Point3d[] rectangle, Point3d p1, Point3d p2)
    {
        // Only edges 0-1 and 1-2 are compared, so the vertices must be in order; on equal length
        // the 1-2 edge is chosen.
        if (rectangle[0].distanceSquared(rectangle[1]) > rectangle[1].distanceSquared(rectangle[2])) {
            p1.set(rectangle[0]); // longer side = orientation
            p2.set(rectangle[1]);
        } else {
            p1.set(rectangle[1]); // longer side = orientation
            p2.set(rectangle[2]);
        }
    }

    /**
     * Get the shorter pair of points from the given point array.
     *
     * @param rectangle input vertices
     * @param p1        first point to set
     * @param p2        second point to set
     */
    public static void getShorterRectangleSegment(final Point3d[] rectangle, Point3d p1, Point3d p2)
    {
        // On equal length the 1-2 edge is chosen here as well.
        if (rectangle[0].distanceSquared(rectangle[1]) < rectangle[1].distanceSquared(rectangle[2])) {
            p1.set(rectangle[0]); // shorter side = orientation
            p2.set(rectangle[1]);
        } else {
            p1.set(rectangle[1]); // shorter side = orientation
            p2.set(rectangle[2]);
        }
    }

    /**
     * Finds the largest inscribed rectangle inside an area
     * when trying to fit given text (must be at least one char long)
     * with given font in horizontal direction.
     *
     * Horizontal and vertical alignments are relative positions
     * between 0.0 and 1.0 that the rectangle will try to be aligned with.
     *
     * @param area   input variable defining the shape to find the inscribed rectangle
     * @param text   a non-null nonempty string of characters that is to be tried to fit into the area
     * @param font   font that is to be used for the calculation of the text covering
     * @param horizontalAlignment the horizontal alignment of the text's rectangle, as explained above.
     * @param verticalAlignment the vertical alignment, as explained above.
     * @return the largest rectangle with the aspect ratio of the text, or null if none could be found.
     */
    public static Rectangle2D findLargestInscribedRectangleForText(
        final Area area,
        final String text,
        final Font font,
        double horizontalAlignment,
        double verticalAlignment)
    {
        // Null or empty text gives null rather than an exception.
        if (text == null || text.length() <= 0) {
            return null;
        } else {
            // Calculate the rectangle dimensions for the text based on the font given.
            final FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
            // These are pixel measurements from the default toolkit; only their ratio matters to
            // the search.
            final double relWidth = fm.stringWidth(text);
            final double relHeight = fm.getAscent() + fm.getDescent();

            return findLargestInscribedRectangle(area, relWidth, relHeight, horizontalAlignment, verticalAlignment);
        }
    }

    /**
     * Finds the largest (most area) inscribed rectangle inside an area when the rectangle dimensions
     * have the given aspect ratio (relWidth, relHeight).
     *
     * Horizontal and vertical alignments are relative positions
     * between 0.0 and 1.0 that the rectangle will try to be aligned with.
     *
     * @param area   input variable defining the shape to find the inscribed rectangle
     * @param relWidth positive width for the rectangle to be fit, relative to relHeight
     * @param relHeight positive height for the rectangle to be fit, relative to relWidth
     * @param horizontalAlignment the horizontal alignment of the text's rectangle, as explained above.
     * @param verticalAlignment the vertical alignment, as explained above.
     * @return the largest rectangle in aspect ratio relWidth and relHeight, or null if none could be found.
     */
    public static Rectangle2D findLargestInscribedRectangle(final Area area,
                                                            final double relWidth,
                                                            final double relHeight,
                                                            final double horizontalAlignment,
                                                            final double verticalAlignment)
    {
        if (area.isEmpty() || relWidth <= 0 || relHeight <= 0) {
            return null;
        }

        // Create a grid of cells on the input area from which it has to
        // be determined if they are inside - outside the area.
        // Each cell has the aspect ratio of the requested rectangle.
        final Rectangle2D bounds = area.getBounds2D();
        int xCells;
        double xStep;
        double yStep;

        int yCells;

        // The grid gets 100 cells along the dimension that limits the rectangle and as many whole
        // cells as fit along the other, each cell having the requested aspect ratio. Example: 1000
        // x 1000 bounds and a 200 x 50 text give 5 < 20, so yCells = 100, yStep = 10, xStep = 40
        // and xCells = 25.
        if (bounds.getWidth() / relWidth > bounds.getHeight() / relHeight) {
            // pick the number of cells in x direction
            // first (so the rectangle can be fit to it)
            xCells = 100;
            xStep = bounds.getWidth() / xCells;
            yStep = xStep / relWidth * relHeight;
            // Truncation leaves the strip beyond the last whole cell unchecked. A very flat area
            // can give 0 cells here, and then null is returned.
            yCells = (int) (bounds.getHeight() / yStep);
        } else {
            // similarly in y direction
            yCells = 100;
            yStep = bounds.getHeight() / yCells;
            xStep = yStep / relHeight * relWidth;
            xCells = (int) (bounds.getWidth() / xStep);
        }

        // Check for each cell on the grid whether it is inside the area.
        final boolean[][] in = new boolean[xCells][yCells];
        for (int x = 0; x < xCells; x++) {
            for (int y = 0; y < yCells; y++) {
                // A cell counts only when it lies entirely inside the area.
                in[x][y] =
                    area.contains(
                        bounds.getMinX() + x * xStep,
                        bounds.getMinY() + y * yStep,
                        xStep,
                        yStep);
            }
        }

        // Search for the biggest square of cells with dynamic programming:
        // size[x][y] is the side of the largest square ending at cell (x, y).
        int max = 0;
        int bestX = -1;
        int bestY = -1;
        int s;
        double alignDist;
        double bestCenterDist = Double.MAX_VALUE;
        double alignX = Math.round(xCells * horizontalAlignment);
        double alignY = Math.round(yCells * verticalAlignment);

        final int[][] size = new int[xCells][yCells];

        for (int x = 0; x < xCells; x++) {
            for (int y = 0; y < yCells; y++) {
                s = 0;

                // find out the largest that can be fit around here..
                if (in[x][y]) {
                    if (x == 0 || y == 0) {
                        s = 1;
                    } else {
                        // The shortest one since this square may extend by one anyway in both dir, x and y
                        s = Math.min(size[x - 1][y], size[x][y - 1]);

                        // ...  the remaining corner
                        if (in[x - s][y - s]) {
                            ++s;
                        }
                    }
                }
                size[x][y] = s;

                // A strictly larger square always wins. For equal sizes alignDist is rounded to
                // whole cells and must strictly improve, so among near-equal candidates the first
                // one in x-then-y scan order is kept.
                if (s >= max) {
                    // Prefer, among equal sizes, the square closest to the requested alignment.
                    final double dx = Math.abs(x - horizontalAlignment * s - alignX);
                    final double dy = Math.abs(y - verticalAlignment * s - alignY);
                    alignDist = Math.round(dx + dy);

                    if (s > max || alignDist < bestCenterDist) {
                        bestX = x;
                        bestY = y;
                        bestCenterDist = alignDist;
                        max = s;
                    }
                }
            }
        }

        // If found, 'max' is the side of the largest square of cells inside the area.
        if (max > 0) {
            // The square covers cells bestX - max + 1 through bestX; for max = 3 and bestX = 10 it
            // starts at cell 8 and is 3 * xStep wide. Since each cell has the requested ratio, so
            // does the returned rectangle.
            final double x = bounds.getMinX() + xStep * (bestX - max + 1);
            final double y = bounds.getMinY() + yStep * (bestY - max + 1);

            final double w = max * xStep;
            final double h = max * yStep;

            return new Rectangle2D.Double(x, y, w, h);
        } else {
            return null;
        }
    }
}
