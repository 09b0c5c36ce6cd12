/*
 * Picks one space for a product from the model search tree by repeating a bounding-box search at
 * six tolerances, from 0 to 500. Unless boundary preference is on, each round measures how much of
 * the product footprint each found ordinary space covers. It keeps the best coverage and a
 * fallback scored by vertical overlap minus horizontal distance, and it stops at the first round
 * in which a space covers more than a fifth of the footprint. The later fallbacks try, in order,
 * the best partial overlap, a nearby space and then space groups. getBestSpace and
 * getBestVerticallyMatchingSpace narrow the candidates to one space, which is left alone in the
 * caller's set.
 */
package com.renlerex.saf.plugins.locationsplugin.spacesearcher;

import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import javax.vecmath.Point3d;

/**
 * Finds a single space for a product. The best space is determined primarily by floor overlap:
 * a space matches if the product footprint intersects it by more than 20%. If no such space is
 * found, a space is selected based on the distance to the product.
 */
public class SingleSpaceSearcher extends SpaceSearcher
{
    /**
     * With the default true, findSpaces skips the overlap measurement in its search loop. The
     * choice then comes from getBestSpace, using boundary distance among spaces that overlap
     * vertically.
     */
    private boolean preferBoundary = true;
    /**
     * When true, findSpaces never falls back to searching space groups after ordinary spaces fail.
     */
    private boolean ignoreSpaceGroups = false;

    public SingleSpaceSearcher(SProduct component)
    {
        super(component, SearchDirection.SearchInAnyDirection);
    }

    public SingleSpaceSearcher(SProduct component, boolean ignoreSpaceGroups)
    {
        this(component);
        this.ignoreSpaceGroups = ignoreSpaceGroups;
    }

    @Override
    protected boolean usePrimarilyStoreySpaces()
    {
        return true;
    }

    @Override
    protected double getVerticalTolerance(Point3d lower, Point3d upper)
    {
        return 0;
    }

    @Override
    protected boolean acceptSpaceHorizontally(SSpace space,
                                              double horizontalTolerance,
                                              Point[] componentFootprint)
    {
        // Not used since findSpaces() is overridden.
        return false;
    }

    @Override
    public boolean findSpaces(Point3d lower, Point3d upper, Collection<SSpace> storeySpaces,
                              Area footprint, HashSet<SSpace> spaces)
    {
        ModelSearchTreePlugin mstp = ModelSearchTreePlugin.getInstance();

        Shape shape = null;
        double fpArea = 0;
        // A given footprint's area is the reference for every coverage ratio; without one, a
        // footprint is built from the bounding box inside the loop.
        if (footprint != null) {
            shape = footprint;
            fpArea = LayoutPlugin.getArea(footprint);
        }

        double tolerance = 0;
        ArrayList<SSpace> matchingSpaces = new ArrayList<SSpace>();
        HashSet<SSpace> nonMatchingSpaces = new HashSet<SSpace>();
        SSpace closestSpace = null;
        double shortestDistance = Double.MAX_VALUE;
        // This is the best score of vertical overlap minus horizontal distance among
        // non-overlapping spaces. It starts at the lowest double so that the first candidate
        // always wins.
        double verticalMinusDistance = -Double.MAX_VALUE;
        double bbHeight = upper.z - lower.z;

        Point3d spaceLower = new Point3d();
        Point3d spaceUpper = new Point3d();

        SSpace mostMatchingSpace = null;
        double mostMatchingSpaceRatio = 0;

        // Holds the footprint's outer polygons, filled in the loop and used to measure distances
        // to spaces; it is not cleared between rounds.
        ArrayList<Point[]> outer = new ArrayList<Point[]>();

        // tolerance runs 0, 100, ..., 500, and the second search argument is max(50 * tolerance,
        // 500), which gives 500, 5000, 10000, 15000, 20000 and 25000.
        for (int i = 0; i <= 5; i++) {
            tolerance = i * 100;
            spaces.clear();
            // Spaces already found not to match are handed to the filter, so later and wider
            // rounds skip them.
            mstp.search(lower, upper, new SpaceFilter(storeySpaces, nonMatchingSpaces, false),
                tolerance, Math.max(50 * tolerance, 500), spaces);
            // With boundary preference on, the loop only repeats the search, so the result of the
            // last round, at tolerance 500, stays in spaces.
            if (!spaces.isEmpty() && !isPreferBoundary()) {
                boolean match = false;
                if (shape == null) {
                    // Create a footprint of the component as it is a very useful indication of what
                    // we
                    // are looking for.
                    Rectangle2D.Double rect = new Rectangle2D.Double(lower.x, lower.y,
                        Math.max(1.0, upper.x - lower.x), Math.max(1.0, upper.y
                        - lower.y));
                    // The sides are clamped to at least 1, so a flat or point-like box still
                    // yields a rectangle with a nonzero area.
                    fpArea = (AreaUnitType.SQUARE_MILLIMETER.getInternalValue(rect.getHeight()
                        * rect.getWidth()));
                    shape = rect;
                }

                LayoutPlugin.areaToPolygons(footprint != null ? footprint : new Area(shape), outer,
                    null);

                Iterator<SSpace> iterator = spaces.iterator();
                while (iterator.hasNext()) {
                    final SSpace space = iterator.next();
                    // Space groups are never scored here; they only enter through the last
                    // fallback.
                    if (!space.isSpaceGroup()) {
                        // Off with the space if it is clearly for another product
                        if (fpArea > space.area.getDoubleValue() * 2) {
                            // For example, a footprint of 10 against a space of area 4 is rejected
                            // because 10 > 8. The space is also recorded so that later rounds
                            // exclude it.
                            iterator.remove();
                            nonMatchingSpaces.add(space);
                            continue;
                        }
                        ImmutableArea spaceArea = LayoutPlugin.getArea(space);
                        // A fresh Area is made for each space because intersect changes the Area
                        // in place.
                        Area footPrintArea = new Area(shape);
                        footPrintArea.intersect(spaceArea);

                        // Every space covering more than 20% of the product footprint
                        // matches.
                        double area = LayoutPlugin.getArea(footPrintArea);
                        // For example, an intersection of 3 over a footprint of 10 gives 0.3,
                        // which is a match.
                        double matchingRatio = area / fpArea;

                        // Tracks the highest coverage across all rounds; any positive coverage
                        // replaces the initial 0.
                        if (matchingRatio > mostMatchingSpaceRatio) {
                            mostMatchingSpace = space;
                            mostMatchingSpaceRatio = matchingRatio;
                        }

                        if (matchingRatio > 0.2) {
                            match = true;
                            matchingSpaces.add(space);

                            if (footprint == null) {
                                footprint = new ImmutableArea(shape);
                            }
                        }
                        else {
                            // Spaces at or below 0.2 are excluded from later rounds, but a partly
                            // covering one can still become mostMatchingSpace.
                            nonMatchingSpaces.add(space);
                        }

                        // get the space which is the best bet when there is no overlap

                        if (matchingRatio == 0 && verticalMinusDistance - bbHeight < 1) {
                            ModelSearchTreePlugin.getInstance().getBounds(space, spaceLower,
                                spaceUpper);
                            // The score is the vertical overlap minus the smallest footprint
                            // distance. For example, an overlap of 2500 at distance 300 scores
                            // 2200 and beats an overlap of 2500 at distance 800, which scores
                            // 1700.
                            double verticalIntersection = Math.min(upper.z, spaceUpper.z)
                                - Math.max(lower.z, spaceLower.z);
                            double distance = Double.MAX_VALUE;

                            Point[] spaceFp = LayoutPlugin.getFootprint(space);

                            // Smallest distance between the space footprint and the product
                            // footprint polygons.
                            for (Point[] shapeFp : outer) {
                                distance = Math.min(
                                    GeomUtils2D.polygonPolygonDistance(spaceFp, shapeFp), distance);
                            }

                            // Normalize the distance to intersection
                            verticalIntersection -= distance;

                            if (verticalIntersection > verticalMinusDistance) {
                                closestSpace = space;
                                shortestDistance = distance;
                                verticalMinusDistance = verticalIntersection;
                            }
                        }
                    }
                }

                // On a match the results are dropped, so the block below adds mostMatchingSpace,
                // and matchingSpaces then replaces it.
                if (match) {
                    spaces.clear();
                    break;
                }
            }
        }

        // This is reached with empty spaces after a match, or when no round found anything.
        if (spaces.isEmpty()) {
            // mostMatchingSpace is set whenever any space had positive coverage, so a partial
            // overlap wins over a distant space.
            if (mostMatchingSpace != null) {
                spaces.add(mostMatchingSpace);
            }
            else {
                // The nearest non-overlapping space counts only when its distance is under 1000.
                if (closestSpace != null && shortestDistance < 1000) {
                    spaces.add(closestSpace);
                }
                else {
                    if (!ignoreSpaceGroups) {
                        // At this point there are no normal spaces available. It is a last
                        // attempt to try if there are any space groups around.
                        for (int i = 0; i <= 5 && spaces.isEmpty(); i++) {
                            tolerance = i * 100;
                            mstp.search(lower, upper, new SpaceFilter(storeySpaces, true),
                                tolerance, tolerance, spaces);
                        }
                        removeRedundantSpaceGroups(spaces);
                    }
                }
            }
        }
        SSpace bestSpace = null;

        // All spaces above 20% coverage compete on vertical overlap alone.
        if (!matchingSpaces.isEmpty()) {
            spaces.clear();
            spaces.addAll(matchingSpaces);
            bestSpace = getBestVerticallyMatchingSpace(spaces, lower.z, upper.z);
        }
        else {
            if (!spaces.isEmpty()) {
                // Unmatched results are tried first against the real footprint.
                if (footprint != null && !footprint.isEmpty()) {
                    bestSpace = getBestSpace(footprint, isPreferBoundary(), spaces, lower, upper);
                }

                if (bestSpace == null) {
                    // Falls back to the bounding box grown on each side by the last tolerance
                    // used. For example, tolerance 200 on a 1000 by 500 box gives a 1400 by 900
                    // rectangle.
                    Rectangle2D.Double rect = new Rectangle2D.Double(lower.x - tolerance, lower.y
                        - tolerance, Math.max(1.0, upper.x - lower.x + 2 * tolerance), Math.max(1.0,
                        upper.y - lower.y + 2 * tolerance));
                    shape = rect;
                    bestSpace = getBestSpace(shape, isPreferBoundary(), spaces, lower, upper);
                }
            }
        }

        // Leave only the best one into spaces.
        if (bestSpace != null) {
            spaces.clear();
            spaces.add(bestSpace);
            // Adding the chosen space makes the method return true; it returns false only when no
            // space was chosen.
            matchingSpaces.add(bestSpace);
        }

        return !matchingSpaces.isEmpty();
    }

    /**
     * Picks one space for the shape and removes from the passed set every space whose area is
     * under half the footprint area. Without boundary preference, spaces covering over 85% of the
     * footprint are decided on vertical overlap, and otherwise the nearest space by squared
     * horizontal and vertical distance wins. With boundary preference, the nearest space by
     * horizontal distance wins among spaces whose vertical overlap is more than half the smaller
     * of the two heights.
     */
    private SSpace getBestSpace(Shape shape, boolean preferBoundary, HashSet<SSpace> spaces,
                                Point3d lower, Point3d upper)
    {
        HashSet<SSpace> footprintSpaces = new HashSet<SSpace>();
        Area footprint = shape instanceof Area ? (Area) shape : new Area(shape);
        // Every distance is measured from this polygon; when it is null, no distance is taken, so
        // only the 85% rule can pick a space.
        Point[] fpPolygon = LayoutPlugin.getLargestPolygon(footprint, -0.1);
        SSpace bestSpace = null;

        double footprintArea = LayoutPlugin.getArea(footprint);

        double shortestDistance = Double.MAX_VALUE;
        SSpace closestSpace = null;
        // This array is reused for each space; the code reads slot 0 as vertical overlap and slot
        // 1 as vertical distance.
        double[] intersectionAndDistance = new double[2];

        if (!preferBoundary) {
            Iterator<SSpace> iterator = spaces.iterator();
            while (iterator.hasNext()) {
                SSpace space = iterator.next();
                if (footprintArea > space.area.getDoubleValue() * 2) {
                    // Reject spaces that are clearly smaller than the component.
                    iterator.remove();
                    continue;
                }
                ImmutableArea spaceArea = LayoutPlugin.getArea(space);

                Area intersectionArea = new Area(footprint);
                intersectionArea.intersect(spaceArea);
                double area = LayoutPlugin.getArea(intersectionArea);

                if (area / footprintArea > 0.85) {
                    // Footprint of the component intersects the space by >85%.
                    footprintSpaces.add(space);
                }
                else {
                    if (fpPolygon != null) {
                        Point[] spaceFP = LayoutPlugin.getFootprint(space);

                        double horizontalDistance = GeomUtils2D.polygonPolygonDistance(spaceFP,
                            fpPolygon);
                        getVerticalIntersectionAndDistance(space, lower.z, upper.z,
                            intersectionAndDistance);
                        // Vertical distance counts only when the space does not overlap the
                        // component vertically.
                        double verticalDistance = intersectionAndDistance[0] > 0 ? 0
                            : intersectionAndDistance[1];
                        // Squared distances are compared directly; for example, horizontal 300 and
                        // vertical 400 give 250000.
                        double distanceSqr = horizontalDistance * horizontalDistance + verticalDistance
                            * verticalDistance;

                        if (distanceSqr < shortestDistance) {
                            closestSpace = space;
                            shortestDistance = distanceSqr;
                        }

                    }
                }
            }
        }
        else {
            Iterator<SSpace> iterator = spaces.iterator();
            while (iterator.hasNext()) {
                SSpace space = iterator.next();
                if (footprintArea > space.area.getDoubleValue() * 2) {
                    // Reject spaces that are clearly smaller than the component.
                    iterator.remove();
                    continue;
                }

                if (fpPolygon != null) {
                    Point[] spaceFP = LayoutPlugin.getFootprint(space);
                    double horizontalDistance = GeomUtils2D.polygonPolygonDistance(spaceFP,
                        fpPolygon);
                    getVerticalIntersectionAndDistance(space, lower.z, upper.z,
                        intersectionAndDistance);
                    // For example, a component 3000 high and a space 2700 high need more than 1350
                    // of overlap.
                    double minimumVerticalIntersection = 0.5 * (Math.min(upper.z - lower.z,
                        space.height.getDoubleValue()));

                    if (intersectionAndDistance[0] > minimumVerticalIntersection) {
                        double distanceSqr = horizontalDistance * horizontalDistance;
                        if (distanceSqr < shortestDistance) {
                            closestSpace = space;
                            shortestDistance = distanceSqr;
                        }
                    }
                }
            }
            // In this branch bestSpace already holds the nearest space, so the 1e6 check below
            // cannot drop it.
            bestSpace = closestSpace;
        }

        if (!footprintSpaces.isEmpty()) {
            bestSpace = getBestVerticallyMatchingSpace(footprintSpaces, lower.z, upper.z);
        }
        else {
            // 1e6 is a squared distance, so the nearest space must lie within 1000.
            if ((closestSpace != null) && (shortestDistance < 1e6)) {
                bestSpace = closestSpace;
            }
        }

        return bestSpace;
    }

    /**
     * Returns the space with the largest positive overlap with [minZ, maxZ]. Only when no space
     * overlaps does it return the space with the smallest gap, min(|minZ - top|, |bottom - maxZ|);
     * for example, a component at 0..3000 and a space at 3200..6000 give min(3000, 200) = 200.
     */
    private SSpace getBestVerticallyMatchingSpace(HashSet<SSpace> spaces, double minZ, double maxZ)
    {
        Point3d lower = new Point3d();
        Point3d upper = new Point3d();
        double largestIntersection = -Double.MAX_VALUE;
        SSpace mostIntersectingSpace = null;
        double smallestDistance = Double.MAX_VALUE;
        SSpace closestSpace = null;

        Iterator<SSpace> iterator = spaces.iterator();
        while (iterator.hasNext()) {
            SSpace space = iterator.next();

            ModelSearchTreePlugin.getInstance().getBounds(space, lower, upper);

            double spaceUpper = upper.z;
            double spaceLower = lower.z;
            double intersection = Math.min(maxZ, spaceUpper) - Math.max(minZ, spaceLower);

            if (intersection > 0 && intersection > largestIntersection) {
                largestIntersection = intersection;
                mostIntersectingSpace = space;

                // The comparison is exact, so the early exit happens only when the overlap equals
                // the component height to the last bit.
                if (intersection == (maxZ - minZ)) {
                    // The space is spanning the whole range of the component so it
                    // cannot be beaten.
                    break;
                }
            }
            else {
                // Overlapping spaces that don't beat the current best also land here, but
                // closestSpace is used only when nothing overlapped.
                double distance = Math.min(Math.abs(minZ - spaceUpper),
                    Math.abs(spaceLower - maxZ));
                if (distance < smallestDistance) {
                    closestSpace = space;
                    smallestDistance = distance;
                }
            }
        }

        return mostIntersectingSpace != null ? mostIntersectingSpace : closestSpace;
    }

    public boolean isPreferBoundary()
    {
        return preferBoundary;
    }

    public void setPreferBoundary(boolean preferBoundary)
    {
        this.preferBoundary = preferBoundary;
    }
}
