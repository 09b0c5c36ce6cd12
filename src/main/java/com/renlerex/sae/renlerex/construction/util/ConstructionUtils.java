package com.renlerex.sae.renlerex.construction.util;

import com.renlerex.sae.geometry.CoordinateSystem;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.renlerex.SBoundedBy;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SContainsReferenced;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.SProvides;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SCurtainWall;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SSite;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SSpaceBoundary;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.renlerex.res.Res;
import com.renlerex.saf.plugins.checkingplugin.rule.LocationUtils;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class ConstructionUtils
{

    private ConstructionUtils()
    {
        // Do not construct
    }

    private static final double MIN_CONNECTING_OPENING_RELATIVE_HEIGHT = 0.5;
    private static HashMap<String, String> nameMap = null;
    private static final double WALL_SEARCH_TOLERANCE = 500.0;
    private static final double OPENING_SEARCH_TOLERANCE = 400.0;

    static
    {
        // Several keys share one resource string, so a localized name does not map back to a
        // single key.
        nameMap = new HashMap<String, String>(101);
        nameMap.put("area", Res.getString("AREA"));
        nameMap.put("code", SaeRes.getString("CODE"));
        nameMap.put("fireRating", Res.getString("FIRERATING"));
        nameMap.put("isExternal", Res.getString("BUILDING_ENVELOPE"));
        nameMap.put("volume", Res.getString("VOLUME"));
        nameMap.put("areaOfDoors", Res.getString("AREAOFDOORS"));
        nameMap.put("areaOfWindows", Res.getString("AREAOFWINDOWS"));
        nameMap.put("areaOfOpenings", Res.getString("AREAOFHOLES"));
        nameMap.put("areaOfEmptyOpenings", Res.getString("AREAOFHOLES"));
        nameMap.put("length", Res.getString("LENGTH"));
        nameMap.put("height", Res.getString("HEIGHT"));
        nameMap.put("thickness", Res.getString("THICKNESS"));
        nameMap.put("width", Res.getString("WIDTH"));
        nameMap.put("profWidth", Res.getString("PROFWIDTH"));
        nameMap.put("profHeight", Res.getString("PROFHEIGHT"));
        nameMap.put("bottomArea", Res.getString("BOTTOMAREA"));
        nameMap.put("doorArea", Res.getString("AREAOFDOORS"));
        nameMap.put("diameter", Res.getString("DIAMETER"));
        nameMap.put("windowArea", Res.getString("AREAOFWINDOWS"));
        nameMap.put("perimeter", Res.getString("PERIMETER"));
        nameMap.put("perimeterOfOpenings", Res.getString("PERIMETEROFHOLES"));
        nameMap.put("hardwareGroup", Res.getString("HARDWAREGROUP"));
        nameMap.put("xDimension", Res.getString("XDIMENSION"));
        nameMap.put("yDimension", Res.getString("YDIMENSION"));
        nameMap.put("zDimension", Res.getString("ZDIMENSION"));
        nameMap.put("index", Res.getString("INDEX"));
        nameMap.put("edgeArea", Res.getString("EDGEAREA"));
        nameMap.put("grossArea", Res.getString("AREAWITHHOLES"));
        nameMap.put("distance", Res.getString("DISTANCE"));
        nameMap.put("perimeterTotal", Res.getString("PERIMETERTOTAL"));
        nameMap.put("jointingQuantity", Res.getString("JOINTINGQUANTITY"));
        nameMap.put("bottomElevation", Res.getString("BOTTOMELEVATION"));
        nameMap.put("topElevation", Res.getString("TOPELEVATION"));
        nameMap.put("angle", Res.getString("ANGLE"));
        nameMap.put("skinArea", Res.getString("SKINAREA"));
        nameMap.put("sheetThickness", Res.getString("SHEETTHICKNESS"));
        nameMap.put("directionOfHollows", Res.getString("DIRECTIONOFHOLLOWS"));
        nameMap.put("areaOfBottomSurface", Res.getString("AREAOFBOTTOMSURFACE"));
        nameMap.put("areaOfTopSurface", Res.getString("AREAOFTOPSURFACE"));
        nameMap.put("areaOfLeftSurface", Res.getString("AREAOFLEFTSURFACE"));
        nameMap.put("areaOfRightSurface", Res.getString("AREAOFRIGHTSURFACE"));
        nameMap.put("areaRoofInside", Res.getString("AREAROOFINSIDE"));
        nameMap.put("areaRoofOverhang", Res.getString("AREAROOFOVERHANG"));
        nameMap.put("elevationRidge", Res.getString("ELEVATIONRIDGE"));
        nameMap.put("lengthRidges", Res.getString("LENGTHRIDGES"));
        nameMap.put("lengthEaves", Res.getString("LENGTHEAVES"));
        nameMap.put("lengthValleys", Res.getString("LENGTHVALLEYS"));
        nameMap.put("lengthVerges", Res.getString("LENGTHVERGES"));
        nameMap.put("roofPitch", Res.getString("ROOFPITCH"));
        nameMap.put("endHeight", Res.getString("ENDHEIGHT"));
        nameMap.put("wallArea", Res.getString("WALLAREA"));
        nameMap.put("doorWidth", Res.getString("DOORWIDTH"));
        nameMap.put("subFloorThickness", Res.getString("SUBFLOORTHICKNESS"));
        nameMap.put("weight", Res.getString("WEIGHT"));
        nameMap.put("sprinklered", Res.getString("SPRINKLERED"));
        nameMap.put("useClass", Res.getString("USAGE"));
        nameMap.put("type", Res.getString("TYPE"));
        nameMap.put("frameLength", Res.getString("FRAMELENGTH"));
        nameMap.put("minLength", Res.getString("LENGTH_MIN"));
        nameMap.put("minHeight", Res.getString("HEIGHT_MIN"));
        nameMap.put("minThickness", Res.getString("THICKNESS_MIN"));
        nameMap.put("minArea", Res.getString("AREA_MIN"));
        nameMap.put("minGrossArea", Res.getString("GROSS_AREA_MIN"));
        nameMap.put("latitude", Res.getString("LATITUDE"));
        nameMap.put("longitude", Res.getString("LONGITUDE"));
        nameMap.put("daturmElevation", Res.getString("ELEVATION"));
        nameMap.put("elevationWithFlooring", Res.getString("ELEVATION_WITH_FLOORING"));
        nameMap.put("phase", Res.getString("PHASE"));
    }

    public static String getPropertyLocalizedName(String name)
    {
        String localized = nameMap.get(name);
        if (localized == null)
        {
            // Unknown names are reported on every call and returned unlocalized.
            System.err.println("Property " + name + " hasn't been localized!");
            localized = name;
        }

        return localized;
    }

    /**
     * Iterates through the Collection of SpaceBoundaries and finds, through provide links, all of
     * the relations of the specified apppearance.
     *
     * @param spaceBounds
     * @param appearance
     * @param results
     */
    @SuppressWarnings("unchecked")
    public static void getItemsFromSpaceBoundaries(Collection spaceBounds,
                                                   Class appearance,
                                                   Set results)
    {

        if (!spaceBounds.isEmpty())
        {
            Iterator iter = spaceBounds.iterator();
            while (iter.hasNext())
            {
                SSpaceBoundary bound = (SSpaceBoundary) iter.next();
                // Every entry must be an SSpaceBoundary. Found items are added to results, which
                // is never cleared.
                results.addAll(bound.getRelated(SProvides.class, false, appearance));
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static void getWallsFromFills(Collection fills, Set walls)
    {
        if (!fills.isEmpty())
        {
            HashSet openings = new HashSet();
            Iterator iter = fills.iterator();
            while (iter.hasNext())
            {
                SElement fill = (SElement) iter.next();
                // One hop from each fill to the opening it fills; the set merges openings shared
                // by several fills.
                fill.getRelated(SFills.class, true, SOpening.class, 1, openings);
            }
            Iterator openingIter = openings.iterator();
            while (openingIter.hasNext())
            {
                SOpening opening = (SOpening) openingIter.next();
                // Every entry of fills must be an SElement, unlike getFillsFromWalls, which skips
                // other entries.
                opening.getRelated(SVoids.class, true, SWall.class, 1, walls);
            }
        }
    }

    /**
     * Helper methot that inserts the fills of walls to a Set.
     *
     * @param walls The walls which fills are to be searched.
     * @param fills Resulting elements are inserted into this Set.
     */
    @SuppressWarnings("unchecked")
    public static void getFillsFromWalls(Collection walls, Set fills)
    {
        if (!walls.isEmpty())
        {
            HashSet openings = new HashSet();
            Iterator wallIter = walls.iterator();
            while (wallIter.hasNext())
            {
                Object elem = wallIter.next();
                // Entries that are not SElements are skipped silently.
                if (elem instanceof SElement)
                {
                    ((SElement) elem).getRelated(SVoids.class, false, SOpening.class, 1, openings);
                }
            }
            Iterator openingIter = openings.iterator();
            while (openingIter.hasNext())
            {
                SOpening opening = (SOpening) openingIter.next();
                opening.getRelated(SFills.class, false, SElement.class, 1, fills);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static void getOpenings(SEntity entity, Set openings)
    {
        // One hop only; openings of decomposed parts are not included.
        entity.getRelated(SVoids.class, false, SOpening.class, 1, openings);
    }

    /**
     * Helper method which inserts all fills from an opening Collection into a Set.
     *
     * @param openings The openings which fills are to be searched.
     * @param type Class of the fills.
     * @param fills The Set of fills where the search will place its fills.
     */
    @SuppressWarnings("unchecked")
    public static void getFillsFromOpenings(Collection openings, Class type, Set fills)
    {
        Iterator openingIter = openings.iterator();
        while (openingIter.hasNext())
        {
            SOpening opening = (SOpening) openingIter.next();
            IComponent fill = getFillFromOpening(opening, type);
            if (fill != null)
            {
                fills.add(fill);
            }
        }
    }

    /**
     * Get fill Component from Opening.
     * Make sure the fill is of correct type. In case the fill
     * is not of correct type, then return null.
     *
     * @param opening
     * @param type Class of the fill.
     * @return found fill
     */
    @SuppressWarnings("unchecked")
    public static IComponent getFillFromOpening(SOpening opening, Class type)
    {
        SortedSet fills = opening.getRelated(SFills.class, false);
        if (!fills.isEmpty())
        {
            // Only the first fill in the sorted set counts; if it is of the wrong type the result
            // is null, even when a later fill would match.
            IComponent fill = (IComponent) fills.first();
            if (type.isInstance(fill)) return fill;
        }
        return null;
    }

    /**
     * Helper method which inserts all empty openings from an opening Collection into a Set.
     *
     * @param openings The openings which fills are to be searched.
     * @param openingsWithoutFills The openings from which fills are found are not inserted into this Set.
     */
    @SuppressWarnings("unchecked")
    public static void getEmptyOpeningsFromOpenings(Collection openings, Set openingsWithoutFills)
    {
        Iterator openingIter = openings.iterator();
        while (openingIter.hasNext())
        {
            SOpening opening = (SOpening) openingIter.next();
            SortedSet fills = opening.getRelated(SFills.class, false);
            // A fill of any type makes the opening non-empty.
            if (fills.isEmpty())
            {
                openingsWithoutFills.add(opening);
            }
        }
    }

    // Find (by footprint) all components from list which intersect given area
    // and height range, collect them to result set.
    private static void addIntersecting(Area spaceArea, double low, double high,
                                        IComponent[] components, Set result)
    {
        if (components.length == 0) return;

        double spaceHeight = high - low;

        Point min = new Point();
        Point max = new Point();
        ModelSearchTreePlugin searchTree = ModelSearchTreePlugin.getInstance();
        for (int i = 0; i < components.length; i++)
        {
            IComponent component = components[i];
            // Components already in the result are neither re-tested nor re-added.
            if (result.contains(component)) continue;
            if (!searchTree.getBounds(component, min, max)) continue; // no bounds, skip
            if (max.z <= low) continue; // outside height range
            // Only spaces at least 1000 tall reject components that start at or above their top;
            // lower spaces accept anything whose top is above their bottom.
            if (spaceHeight >= 1000.0 && min.z >= high) continue; // outside height range

            Point[] fp = LayoutPlugin.getFootprintCopy(component);
            Point[] mbb = RotatingCalipers.minimumAreaBoundingBox2D(fp);
            // extend mbb, such that it covers also wall area if any
            RotatingCalipers.extendBoundingBox(mbb, OPENING_SEARCH_TOLERANCE, 0.0);
            Area openingArea = LayoutPlugin.polygonToArea(mbb);

            // There is no 'isIntersecting' in areas,
            // so we expand this opening (above) using the same function which
            // we use for the search, and then see whether intersection is empty.
            openingArea.intersect(spaceArea);
            if (!openingArea.isEmpty())
            {
                result.add(component);
            }
        }
    }

    /**
     * Finds doors, windows and openings that are in a given space and adds them to the given sets.
     *
     * A null set instead of any type results in that type not being fetched. The sets are not
     * cleared on call.
     *
     * @param space The space instance from which to find the doors, windows and openings.
     * @param doors The set of doors to be modified.
     * @param windows The set of windows to be modified.
     * @param openings The set of openings to be modified.
     */
    @SuppressWarnings("unchecked")
    public static void getSpaceDoorsWindowsOpenings(SSpace space, Set<SDoor> doors,
                                                    Set<SWindow> windows, Set<SOpening> openings)
    {
        ModelSearchTreePlugin searchTree = ModelSearchTreePlugin.getInstance();

        Point min = new Point();
        Point max = new Point();
        searchTree.getBounds(space, min, max);
        final double spaceLow = min.z;
        final double spaceHigh = max.z;
        final double spaceHeight = spaceHigh - spaceLow;
        // Sets the z band used for searching, e.g. a space at 0..3000 searches 400..2600, while a
        // space at 0..800 searches 400..1400, reaching above its own top.
        if (spaceHeight > 1000.0)
        {
            // if the space is large, accept contents also at its boundaries,
            // otherwise use nominal height of 1 m
            min.z = spaceLow + 400.0;
            max.z = spaceHigh - 400.0;
        }
        else
        {
            min.z = spaceLow + 400.0;
            max.z = spaceLow + 1400.0;
        }
        SortedSet<SSpaceBoundary> spaceBounds = space
                .getRelated(SBoundedBy.class, true, SSpaceBoundary.class);
        Area spaceArea = LayoutPlugin.getArea(space);

        // A null set skips that type entirely; the given sets are only added to, never cleared.
        if (doors != null)
        {
            space.getRelated(SContainsReferenced.class, true, SDoor.class, 1, doors);
            getItemsFromSpaceBoundaries(spaceBounds, SDoor.class, doors);
            IComponent[] nearDoors = searchTree.search(min, max, SDoor.class, 500.0, 0.0);
            addIntersecting(spaceArea, spaceLow, spaceHigh, nearDoors, doors);

            // Curtain-wall doors are found as decomposed parts of nearby curtain walls, and each
            // part still has to pass the footprint test.
            IComponent[] nearCurtainWalls = searchTree.search(min, max, SCurtainWall.class, 500.0, 0.0);
            for (int i = 0; i < nearCurtainWalls.length; i++)
            {
                SCurtainWall wall = (SCurtainWall) nearCurtainWalls[i];
                SortedSet<SDoor> set = wall.getRelated(SDecomposes.class, true, SDoor.class, 1);
                IComponent[] components = set.toArray(new IComponent[set.size()]);
                addIntersecting(spaceArea, spaceLow, spaceHigh, components, doors);
            }
        }
        if (windows != null)
        {
            space.getRelated(SContainsReferenced.class, true, SWindow.class, 1, windows);
            getItemsFromSpaceBoundaries(spaceBounds, SWindow.class, windows);

            IComponent[] nearWindows = searchTree.search(min, max, SWindow.class, 500.0, 0.0);
            addIntersecting(spaceArea, spaceLow, spaceHigh, nearWindows, windows);
            // Windows and openings are also accepted when LocationUtils names this space as their
            // nearest; doors are not.
            addNearest(space, windows, nearWindows);

            // Curtain walls are searched again here, so a call asking for both doors and windows
            // searches them twice.
            IComponent[] nearCurtainWalls = searchTree.search(min, max, SCurtainWall.class, 500.0, 0.0);
            for (int i = 0; i < nearCurtainWalls.length; i++)
            {
                SCurtainWall wall = (SCurtainWall) nearCurtainWalls[i];
                SortedSet<SWindow> set = wall.getRelated(SDecomposes.class, true, SWindow.class, 1);
                IComponent[] components = set.toArray(new IComponent[set.size()]);
                addIntersecting(spaceArea, spaceLow, spaceHigh, components, windows);
            }
        }
        if (openings != null)
        {
            space.getRelated(SContainsReferenced.class, true, SOpening.class, 1, openings);
            getItemsFromSpaceBoundaries(spaceBounds, SOpening.class, openings);

            IComponent[] nearOpenings = searchTree.search(min, max, SOpening.class, 500.0, 0.0);
            addIntersecting(spaceArea, spaceLow, spaceHigh, nearOpenings, openings);
            addNearest(space, openings, nearOpenings);
        }
    }

    private static void addNearest(SSpace space, Collection doors, IComponent[] candidates)
    {
        for (IComponent component : candidates)
        {
            if (doors.contains(component)) continue;
            SSpace nearest = LocationUtils.getNearestSpace((SEntity) component);
            // Identity comparison: a candidate is added only when its nearest space is this exact
            // instance. Candidates of any type end up in the given collection.
            if (nearest == space)
            {
                doors.add(component);
            }
        }
    }

    /**
     * Get all the openings related to the 'space' either by contains relation, space boundary or
     * 2-level relation eg. walls' openings bounding a space. Adds the found openings to 'result'.
     *
     * @param space
     * @param result
     */
    public static void getSpaceOpenings(SSpace space, Set result)
    {
        result.addAll(space.getRelated(SContainsReferenced.class, true, SOpening.class));

        SortedSet relatedDoors = space.getRelated(SContainsReferenced.class, true, SDoor.class);
        SortedSet relatedWindows = space.getRelated(SContainsReferenced.class, true, SWindow.class);
        SortedSet spaceBounds = space.getRelated(SBoundedBy.class, true, SSpaceBoundary.class);
        if (!spaceBounds.isEmpty())
        {
            getItemsFromSpaceBoundaries(spaceBounds, SOpening.class, result);
            // The door and window sets are extended with boundary-provided items before their
            // openings are collected.
            getItemsFromSpaceBoundaries(spaceBounds, SDoor.class, relatedDoors);
            getItemsFromSpaceBoundaries(spaceBounds, SWindow.class, relatedWindows);
        }
        if (!relatedDoors.isEmpty())
        {
            Iterator iter = relatedDoors.iterator();
            while (iter.hasNext())
            {
                SDoor door = (SDoor) iter.next();
                result.addAll(door.getRelated(SFills.class, true, SOpening.class));
            }
        }
        if (!relatedWindows.isEmpty())
        {
            Iterator iter = relatedWindows.iterator();
            while (iter.hasNext())
            {
                SWindow window = (SWindow) iter.next();
                result.addAll(window.getRelated(SFills.class, true, SOpening.class));
            }
        }

        ModelSearchTreePlugin searchTree = ModelSearchTreePlugin.getInstance();
        Point lower = new Point();
        Point upper = new Point();
        Point obbLower = new Point();
        Point obbUpper = new Point();
        searchTree.getBounds(space, lower, upper);
        double spaceLow = lower.z;
        double spaceHigh = upper.z;
        double spaceDeltaZ = spaceHigh - spaceLow;
        if (spaceDeltaZ > 1000.0)
        {
            // if the space is large, accept contents also at its boundaries,
            // otherwise use nominal height of 1 m
            lower.z = spaceLow + 400.0;
            upper.z = spaceHigh - 400.0;
        }
        else
        {
            lower.z = spaceLow + 400.0;
            upper.z = spaceLow + 1400.0;
        }

        // Walls are searched in the same z band as in getSpaceDoorsWindowsOpenings, e.g. 400..2600
        // for a space at 0..3000.
        IComponent[] nearWalls = searchTree.search(lower, upper, SWall.class,
                                                   WALL_SEARCH_TOLERANCE, 0.0);
        // Collect openings of nearby walls
        HashSet nestedOpenings = new HashSet(101);
        for (int i = 0; i < nearWalls.length; i++)
        {
            SWall wall = (SWall) nearWalls[i];
            // All openings of each nearby wall are taken regardless of where they lie; the
            // footprint test below decides.
            nestedOpenings.addAll(wall.getRelated(SVoids.class, false, SOpening.class));
        }

        // add nearby openings that void some wall
        IComponent[] openings = searchTree.search(lower, upper, SOpening.class, WALL_SEARCH_TOLERANCE, 0.0);
        for (int i = 0; i < openings.length; i++)
        {
            SOpening opening = (SOpening) openings[i];
            if (result.contains(opening)) continue; // already in result
            if (nestedOpenings.contains(opening)) continue; // already collected
            // Only openings that void at least one wall are kept.
            if (opening.getRelated(SVoids.class, true, SWall.class).isEmpty()) continue;
            nestedOpenings.add(opening);
        }
        // Only openings not already in the result are height- and footprint-tested below.
        nestedOpenings.removeAll(result); // avoid duplicates

        Area spaceArea = null;
        // only add wall openings whose footprint reaches the space
        if (!nestedOpenings.isEmpty())
        {
            Iterator iter = nestedOpenings.iterator();
            while (iter.hasNext())
            {
                SOpening opening = (SOpening) iter.next();
                if (result.contains(opening)) continue;
                searchTree.getBounds(opening, obbLower, obbUpper);
                // Rejects openings whose top is at or below the space bottom.
                if (obbUpper.z <= spaceLow) continue; // outside height range
                // Only spaces at least 1000 tall reject openings starting at or above their top.
                if (spaceDeltaZ >= 1000.0 && obbLower.z >= spaceHigh) continue;

                Point[] fp = LayoutPlugin.getFootprintCopy(opening);
                Point[] mbb = RotatingCalipers.minimumAreaBoundingBox2D(fp);
                // extend mbb, such that it covers also wall area if any
                RotatingCalipers.extendBoundingBox(mbb, OPENING_SEARCH_TOLERANCE, 0.0);
                Area openingArea = LayoutPlugin.polygonToArea(mbb);

                // The space area is computed once, and only when there is a candidate to test.
                if (spaceArea == null) spaceArea = LayoutPlugin.getArea(space);
                openingArea.intersect(spaceArea);
                if (!openingArea.isEmpty())
                {
                    result.add(opening);
                }
            }
        }
    }

    /**
     * Returns the related spaces for an opening. The openings can be <code>SOpening</code>s,
     * <code>SDoor</code>s or <code>SWindow</code>s. For the latter two, the related related
     * openings (eg. Space-Opening-Door relations) are searched first.
     *
     * @param openingElement
     * @param spaceResults
     */
    public static void getOpeningSpaces(SElement openingElement, Set spaceResults)
    {
        getOpeningSpaces(openingElement, spaceResults, false);
    }

    /**
     * Returns the related spaces for an opening. The openings can be <code>SOpening</code>s,
     * <code>SDoor</code>s or <code>SWindow</code>s. For the latter two, the related related
     * openings (eg. Space-Opening-Door relations) are searched first.
     *
     * @param openingElement
     * @param spaceResults
     * @param includeSpaceOrZones if <code>true</code>, <code>SSpace</code>s that are space groups
     * will also be included
     */
    @SuppressWarnings("unchecked")
    public static void getOpeningSpaces(SElement openingElement,
                                        Set spaceResults,
                                        boolean includeSpaceOrZones)
    {
        SOpening theOpening = null;
        if (openingElement instanceof SOpening)
        {
            theOpening = (SOpening) openingElement;
        }
        else if (openingElement instanceof SDoor || openingElement instanceof SWindow)
        {
            SortedSet fills = openingElement.getRelated(SFills.class, true, SOpening.class);
            if (!fills.isEmpty())
            {
                SOpening opening = (SOpening) fills.first();
                theOpening = opening;
            }
        }
        // When a door or window fills no opening, or the element is some other type, the wall
        // check is skipped and the element's own bounds and footprint are used.
        if (theOpening != null)
        {
            // only openings that void a wall are considered
            SortedSet voidedWalls = theOpening.getRelated(SVoids.class, true, SWall.class);
            // Returns before the space-group pruning below, so spaceResults is left exactly as
            // passed in.
            if (voidedWalls.isEmpty()) return;
        }

        ModelSearchTreePlugin searchTree = ModelSearchTreePlugin.getInstance();
        Point lower = new Point();
        Point upper = new Point();
        searchTree.getBounds(openingElement, lower, upper);

        // get nearby spaces
        Point spaceLower = new Point();
        Point spaceUpper = new Point();
        IComponent[] nearSpaces = searchTree.search(lower, upper, SSpace.class, OPENING_SEARCH_TOLERANCE,
                                                    0.0);

        // compute bounding box of the opening, shrunk along its longer side
        Point[] fp = LayoutPlugin.getFootprintCopy(openingElement);
        Point[] bb = RotatingCalipers.minimumAreaBoundingBox2D(fp);
        double l1 = bb[0].distance(bb[1]);
        double l2 = bb[1].distance(bb[2]);
        // Shrink amount is 20% of the longer side of the minimum box, e.g. a 1000 x 250 footprint
        // gives 200; the box is then grown by 400 and shrunk by that amount, one per direction.
        double shorterThickness = Math.max(l1, l2) * 0.2;
        RotatingCalipers.extendBoundingBox(bb, 400.0, -shorterThickness);
        double spaceDeltaZ;
        for (int i = 0; i < nearSpaces.length; i++)
        {

            SEntity space = (SEntity) nearSpaces[i];

            searchTree.getBounds(space, spaceLower, spaceUpper);
            double spaceLow = spaceLower.z;
            double spaceHigh = spaceUpper.z;
            spaceDeltaZ = spaceHigh - spaceLow;
            if (spaceDeltaZ < 1000.0)
            {
                // low spaces use nominal height of 1 m
                spaceLower.z = spaceLow + 400.0;
                spaceUpper.z = spaceLow + 1400.0;
            }

            // if the opening zone is below or above then do not accept
            if (upper.z <= spaceLow) continue; // outside height range
            // Only spaces at least 1000 tall reject openings that start at or above their top;
            // lower spaces accept anything whose top is above their bottom.
            if (spaceDeltaZ >= 1000.0 && lower.z >= spaceHigh) continue;

            Area openingArea = LayoutPlugin.polygonToArea(bb);
            // compute vertical overlap
            double overlap = Math.min(upper.z, spaceHigh) - Math.max(lower.z, spaceLow);
            boolean hasVerticalIntersection;
            // Spaces 200 or less tall skip the vertical test and are accepted on footprint alone.
            if (spaceDeltaZ > 200.0)
            {
                // The overlap is measured against the opening's own height, e.g. opening 0..2100
                // and space 1000..3500 give 1100 / 2100 ≈ 0.52, which passes; a space starting at
                // 1100 gives 0.476 and fails.
                double relativeOverlap = overlap / (upper.z - lower.z);
                // Strictly greater than 0.5. A zero-height opening gives 0 / 0 = NaN, which fails,
                // so such openings only match spaces 200 or less tall.
                hasVerticalIntersection = relativeOverlap > MIN_CONNECTING_OPENING_RELATIVE_HEIGHT;
            }
            else
            {
                hasVerticalIntersection = true;
            }
            if (hasVerticalIntersection)
            {
                // intersect changes openingArea, so a fresh area is built from bb for every space.
                openingArea.intersect(LayoutPlugin.getArea(space));
                if (!openingArea.isEmpty())
                {
                    spaceResults.add(space);
                }
            }
        }
        if (!includeSpaceOrZones)
        {
            // Pruning covers every entry in spaceResults, including those present before the call;
            // each entry must be an SSpace or the cast fails.
            Iterator iter = spaceResults.iterator();
            while (iter.hasNext())
            {
                SSpace currentSpace = (SSpace) iter.next();
                if (currentSpace.isSpaceGroup())
                {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Finds the SBuildingStorey, SBuilding or SSite instance directly related with the given
     * SEntity by a containment relation (tries to get something else if the storey or such is not
     * found and the parameter is wanted to be recursed into).
     *
     * @param entity
     * @param allowRecurse Should the search be recursed into if the storey or such isn't found
     * @return The found building storey, building or site, another such related entity (eg.
     * SDecomposes), or the original search query.
     */
    @SuppressWarnings("unchecked")
    private static SEntity getStoreyObject(SEntity entity, boolean allowRecurse)
    {
        SortedSet storeyObjects = entity.getRelated(SContains.class, false);
        if (storeyObjects.isEmpty())
        {
            if (entity instanceof SDoor || entity instanceof SWindow)
            {
                SortedSet openings = entity.getRelated(SFills.class, true, SOpening.class);
                if (!openings.isEmpty())
                {
                    // Goes through the public overload so the door's or window's opening also gets
                    // the voided-element fallback.
                    entity = getStoreyObject((SEntity) openings.first());
                }
            }
            else if (entity instanceof SSpaceBoundary)
            {
                SortedSet components = entity.getRelated(SBoundedBy.class, false, SEntity.class);
                if (!components.isEmpty())
                {
                    entity = getStoreyObject((SEntity) components.first());
                }
            }
            SortedSet parents = entity.getRelated(SDecomposes.class, false);
            if (!parents.isEmpty() && !(entity instanceof SBuildingStorey
                || entity instanceof SBuilding || entity instanceof SSite))
            {
                // only the first parent is used
                entity = getStoreyObject((SEntity) parents.first(), false);
            }
        }
        else
        {
            SEntity storeyObject = (SEntity) storeyObjects.first();
            if (storeyObject instanceof SBuildingStorey || storeyObject instanceof SBuilding
                || storeyObject instanceof SSite)
            {
                entity = storeyObject;
            }
            else if (storeyObject instanceof SSpace)
            {
                // A space container is resolved one more level only when allowRecurse is set; the
                // recursive call passes false, so a chain of spaces stops after one hop.
                entity = allowRecurse ? getStoreyObject(storeyObject, false) : storeyObject;
            }
        }

        // Returns the entity itself when no containment is found.
        return entity;
    }

    /**
     * Finds the SBuildingStorey, SBuilding or SSite instance directly related with the given
     * SEntity by a containment relation, in case of a SOpening not related to a storey - the
     * voided element's storey is returned.
     *
     * @param entity
     * @return The found building storey, building or site, another such related entity (eg.
     * SDecomposes), or the original search query.
     */
    public static SEntity getStoreyObject(SEntity entity)
    {
        SEntity storeyObject = entity;
        if (entity instanceof SOpening)
        {
            storeyObject = getStoreyObject(entity, true);
            if (!(storeyObject instanceof SBuildingStorey))
            {
                // try by voids
                SortedSet voidSet = entity.getRelated(SVoids.class, true);
                if (voidSet.size() > 0)
                {
                    SEntity voidEntity = (SEntity) voidSet.first();
                    SEntity voidStoreyObject = getStoreyObject(voidEntity, true);
                    // A lookup that finds nothing returns the voided element itself, so only a
                    // different result replaces the opening's own one. Only the first voided
                    // element is tried.
                    if (voidStoreyObject != voidEntity)
                    {
                        storeyObject = voidStoreyObject;
                    }
                }
            }
        }
        else
        {
            storeyObject = getStoreyObject(entity, true);
        }

        return storeyObject;
    }

    /**
     * Returns the storey related with the given entity. In case the entity is at different
     * elevation (measured from bottomElevation) than any known storey
     * (there is no SContains relation to a storey), then the nearest storey in z-direction is
     * returned.
     *
     * @param ent the entity to find nearest building storey from
     * @return nearest building storey if any is found
     */
    public static SBuildingStorey getNearestStorey(SProduct ent)
    {
        SBuildingStorey nearestSto = null;

        SEntity test = ConstructionUtils.getStoreyObject(ent);
        // A building or site result is not used and falls through to the elevation search.
        if (test instanceof SBuildingStorey)
        {
            return (SBuildingStorey) test;
        }

        // entity not directly related to any storey, search from model
        double eleDiff;
        double elevation = ent.bottomElevation.getDoubleValue();
        Model model = ent.getModel();
        Enumeration enu = model.getEntities(SBuildingStorey.class);
        double distance = Double.MAX_VALUE;
        while (enu.hasMoreElements())
        {
            SBuildingStorey sto = (SBuildingStorey) enu.nextElement();
            double stoEle = sto.bottomElevation.getDoubleValue();

            // Exact double equality; a storey at that elevation is returned at once.
            if (stoEle == elevation)
            {
                return sto;
            }
            else
            {
                // a different storey
                if ((eleDiff = Math.abs(elevation - stoEle)) < distance)
                {
                    distance = eleDiff;
                    nearestSto = sto;
                }
            }
        }

        return nearestSto;
    }

    /**
     * Finds all component's contained entities accepted by the filter. Note that the set may need
     * to be processed for more exact "inside" relations.
     *
     * @param component
     * @param filter
     * @param components
     */
    @SuppressWarnings("unchecked")
    public static void findComponentsInsideComponent(IComponent component,
                                                     EntityFilterInterface filter, Set components)
    {
        if (component instanceof SSpace)
        {
            ((SSpace) component)
                    .getRelated(SContainsReferenced.class, true, SEntity.class, 1, components);
            // The filter also runs over entries already in the set when the method was called.
            Iterator iter = components.iterator();
            while (iter.hasNext())
            {
                Entity candidate = (Entity) iter.next();
                if (!filter.accept(candidate))
                {
                    iter.remove(); // not sought-for, disregard
                }
            }
        }

        ModelSearchTreePlugin mst = ModelSearchTreePlugin.getInstance();

        // Adds candidates by bounding box only; both ratio tests below then apply to every entry
        // in the set.
        mst.search(component, filter, 0.0, 0.0, components);

        Point3d upper = new Point();
        Point3d lower = new Point();
        // lower and upper are reused for every candidate, so the component's z range is copied out
        // first.
        mst.getBounds(component, lower, upper);
        double zmin = lower.z;
        double zmax = upper.z;

        ImmutableArea componentArea = LayoutPlugin.getArea(component);

        Iterator iter = components.iterator();
        while (iter.hasNext())
        {
            Entity candididate = (Entity) iter.next();
            mst.getBounds(candididate, lower, upper);

            double candidateZmin = lower.z;
            double candidateZmax = upper.z;

            double candidateHeight = candidateZmax - candidateZmin;
            double intersectionHeight = Math.min(zmax, candidateZmax) - Math.max(zmin, candidateZmin);
            // Share of the candidate's height inside the component, e.g. candidate 0..3000 inside
            // component 0..2700 gives 0.9 and is kept. A flat candidate inside the range gives 0 /
            // 0 = NaN, which fails the < test, so it is kept.
            double zIntersectionRatio = intersectionHeight / candidateHeight;
            if (zIntersectionRatio < 0.80)
            {
                // too much of the shape stays outside z bounds of the component
                iter.remove();
                continue;
            }
            // A copy is taken because intersect changes the area it is called on.
            Area candidateArea = LayoutPlugin.getAreaCopy(candididate);
            double calculatedArea = LayoutPlugin.getArea(candidateArea);
            candidateArea.intersect(componentArea);
            double intersectionArea = LayoutPlugin.getArea(candidateArea);
            // Example: a candidate of 10 m² with 7.5 m² inside gives 0.75 and is removed. A
            // zero-area candidate gives NaN here and is kept.
            if (intersectionArea / calculatedArea < 0.80)
            {
                // too much of candidate shape stays outside of component
                iter.remove();
                continue;
            }
        }
        components.remove(component); // disregard itself if it was in the set
    }

    /**
     * Get the related (front side) door edge of door
     *
     * @param door
     * @param globalDirection global X direction, ie. direction of the door "wall"
     */
    public static Point[] getDoorCornerPoints(SEntity door, Vector3d globalDirection)
    {
        return getDoorCornerPoints(door, globalDirection, false);
    }

    /**
     * Get the related (front side) door edge of door. Optionally reduce door lining from the edge,
     * if door layout has lining thickness parameter.
     *
     * @param door
     * @param globalDirection global X direction, ie. direction of the door "wall"
     * @param reduceLining
     */
    public static Point[] getDoorCornerPoints(SEntity door, Vector3d globalDirection,
                                              boolean reduceLining)
    {
        Point[] fp = LayoutPlugin.getFootprint(door);
        Vector3d origin = ConstructionUtils.getDoorGlobalOrigin(door);
        Point[] bb = RotatingCalipers.minimumAreaBoundingBox2D(fp);
        Point[][] longSegments = RotatingCalipers.getLongSegmentsFromBoundingBox(bb);

        Vector3d offsetVector = new Vector3d();

        // find edge that is furthest in globalDirection
        int furtherIndex = 0;
        double furtherLength = -Double.MAX_VALUE;
        for (int i = 0; i < longSegments.length; i++)
        {
            // Only the first point of each segment is projected onto globalDirection.
            offsetVector.sub(longSegments[i][0], origin);
            double projectionLength = globalDirection.dot(offsetVector);
            if (projectionLength > furtherLength)
            {
                furtherLength = projectionLength;
                furtherIndex = i;
            }
        }

        // The chosen segment array is returned itself; the swap below and the lining reduction
        // change it in place.
        Point[] result = longSegments[furtherIndex];

        // result should be ordered to right hand rule
        offsetVector.sub(result[1], result[0]);
        // origin is reused as scratch from here on and holds the cross product of the edge and
        // globalDirection, not the door origin.
        origin.cross(offsetVector, globalDirection);
        // After the swap, edge × globalDirection always has a non-negative z.
        if (origin.z < 0.0)
        {
            // rotate
            Point tmp = result[0];
            result[0] = result[1];
            result[1] = tmp;
        }

        if (reduceLining)
        {
            subtractDoorLinings(door, result);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static void subtractDoorLinings(SEntity door, Point[] result)
    {
        Object value = door
                .getPropertyValue("IfcDoorLiningProperties", "LiningThickness");
        if (result.length == 2 && value instanceof Number)
        {
            // shrink the edge from both ends by the lining thickness,
            // provided that lining thicknesses are reasonable
            double width = GeomUtils2D.length(result[0], result[1]);
            double linings = ((Number) value).doubleValue();
            // Lining must be positive and below 35% of the edge length, else the edge is kept.
            // Example: width 900 and lining 50 move each end 50 inward, leaving 800.
            if (linings > 0.0 && width > 0.0 && linings < 0.35 * width)
            {
                double ratio = linings / width;
                Point p0 = new Point();
                Point p1 = new Point();
                // Interpolating from each end toward the other by the same ratio trims the same
                // distance from both ends.
                p0.interpolate(result[0], result[1], ratio);
                p1.interpolate(result[1], result[0], ratio);
                result[0] = p0;
                result[1] = p1;
            }
        }
    }

    /**
     * For given door, return global direction of the door, ie. local Y (0,1,0) transformed to
     * global coordinates.
     *
     * @param door
     */
    public static Vector3d getDoorGlobalDirection(SEntity door)
    {
        TransformationMatrix global = getDoorGlobalTransformation(door);

        Vector3d globalY = new Vector3d(0.0, 1.0, 0.0);
        global.transform(globalY);
        globalY.normalize();

        return globalY;
    }

    /**
     * For given door, return global origin of the door.
     *
     * @param door
     */
    public static Vector3d getDoorGlobalOrigin(SEntity door)
    {
        TransformationMatrix global = getDoorGlobalTransformation(door);

        Vector3d globalOrigo = new Vector3d(0.0, 0.0, 0.0);
        global.get(globalOrigo);

        return globalOrigo;
    }

    private static final TransformationMatrix getDoorGlobalTransformation(SEntity door)
    {
        CoordinateSystem cs = door.getCoordinateSystem();
        // Prefers the coordinate system's global transformation and falls back to the entity's own
        // when it has none.
        TransformationMatrix global = (cs != null)
                ? cs.getGlobalTransformation()
                : door.getGlobalTransformation();
        return global;
    }

    /**
     * Utility to find a space that contains this element.
     * This via a rather "ad hoc" definition of 70% intersection with the space by the element.
     *
     * If the element was at least 70% in the space then that space is returned else <code>null</code>. The 70% is
     * computed with respect to the element area.
     *
     * @param element the element to be related to a space
     * @return <code>SSpace</code> if found else <code>null</code>
     */
    public static SSpace findRelatedSpace(SElement element)
    {
        SSpace space = null;
        ImmutableArea elementArea = LayoutPlugin.getArea(element);
        // The threshold is 70% of the element's own area, e.g. a 2 m² element needs 1.4 m² of
        // overlap. A zero-area element matches the first non-group candidate.
        double elementAreaValue = LayoutPlugin.getArea(elementArea) * 0.7;

        IComponent[] spaces = ModelSearchTreePlugin.getInstance().search(element, SSpace.class, 0.0);

        for (int i = 0; i < spaces.length; i++)
        {
            SSpace candidate = (SSpace) spaces[i];
            if (candidate.isSpaceGroup())
            {
                // space groups are skipped
                continue;
            }
            Area candidateArea = LayoutPlugin.getAreaCopy(candidate);
            candidateArea.intersect(elementArea);
            double candidateIntersectionArea = LayoutPlugin.getArea(candidateArea);

            // if this area covers at least 70% of the element we take it
            if (candidateIntersectionArea >= elementAreaValue)
            {
                space = candidate;
                break;
            }
        }
        return space;
    }
}
