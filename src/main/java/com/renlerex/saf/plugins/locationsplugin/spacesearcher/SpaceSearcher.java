package com.renlerex.saf.plugins.locationsplugin.spacesearcher;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.plugins.componentdistanceplugin.ComponentDistancePlugin;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.locationsplugin.LocationsPlugin;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;

import javax.media.j3d.BoundingBox;
import javax.vecmath.Point3d;

/**
 * Space searcher abstract class that tries to find suitable spaces for a product.
 */
public abstract class SpaceSearcher
{
    /**
     * Enumeration of directions which to search for spaces.
     */
    // CHECKSTYLE:OFF
    public enum SearchDirection
    {
        /**
         * To search spaces in current storey only and in height of the object only.
         */
        SearchBeside,
        /**
         * To search spaces in current storey and one above and one storey below.
         */
        SearchAboveAndBelow,
        /**
         * To search spaces in current storey and horizontally.
         */
        SearchInAnyDirection,
        /**
         * To search spaces one storey below the current storey (and current storey) .
         */
        SearchBelow,
        /**
         * To search spaces adjacent to the product in all directions.
         */
        SearchInAllDirections
    }
    // CHECKSTYLE:ON

    private static final HashMap<SBuildingStorey, Collection<SSpace>> STOREY_TO_SPACES_MAP =
        new HashMap<>();

    private final SProduct product;
    /**
     * The nearest space is recorded through checkNearestSpace, and nothing in this class clears
     * it.
     */
    private NearestSpace nearestSpace = new NearestSpace();
    private SearchDirection searchDirection;
    private double horizontalTolerance = 501;
    private boolean preferIntersecting = false;

    /** Lower bound of the product used in the latest search */
    protected Point3d lower = null;

    /** Upper bound of the product used in the latest search */
    protected Point3d upper = null;

    /**
     * Constructor
     * 
     * @param product
     *            SProduct for which the spaces are of interest
     * @param searchDirection
     *            Direction to which to search spaces
     */
    protected SpaceSearcher(SProduct product, SearchDirection searchDirection)
    {
        this.product = product;
        this.searchDirection = searchDirection;
    }

    void setSearchDirection(SearchDirection searchDirection)
    {
        this.searchDirection = searchDirection;
    }

    /**
     * Indicates whether intersecting spaces will be preferred when locating the target space.
     * Otherwise other criteria are used.
     * 
     * @param preferIntersecting
     *            true if intersecting spaces are preferred; otherwise else other criteria are used.
     */
    public void setPreferIntersecting(boolean preferIntersecting)
    {
        this.preferIntersecting = preferIntersecting;
    }

    /**
     * @return Is intersection preferred when locating the target space
     */
    public boolean isPreferIntersecting()
    {
        return preferIntersecting;
    }

    /**
     * Tries to find SSpaces near to the SProduct component.
     * 
     * @param spaces
     *            A collection for returning the found spaces
     * @return True if some spaces were found
     */
    public boolean findSpaces(HashSet<SSpace> spaces)
    {
        ModelSearchTreePlugin mstp = ModelSearchTreePlugin.getInstance();

        // These locals shadow the fields. The fields are set only inside the five-argument
        // findSpaces.
        Point3d lower = new Point3d();
        Point3d upper = new Point3d();
        mstp.getBounds(product, lower, upper);
        // A box whose two corners coincide is treated as having no usable bounds, and nothing is
        // searched.
        if (lower.equals(upper)) {
            // The component doesn't have a valid bounding box
            return false;
        }

        boolean match = false;

        Area footprint = getComponentFootprint();

        // The storey's spaces are tried first. The whole model is searched only when that gave no
        // match and the caller's set is still empty, so a set passed in non-empty skips the
        // fallback.
        if (usePrimarilyStoreySpaces()) {
            SBuildingStorey storey = (SBuildingStorey)IdentificationType.STOREY.getValue(product);
            if (storey != null) {
                Collection<SSpace> storeySpaces = getStoreySpaces(storey);
                // A component much taller than the storey's spaces (over 1.5 times) skips the
                // storey restriction and is matched against the whole model.
                if (!isComponentHigherThanSpaces(lower, upper, storeySpaces)) {
                    match = findSpaces(lower, upper, storeySpaces, footprint, spaces);
                }
            }
        }

        if (!match && spaces.isEmpty()) {
            match = findSpaces(lower, upper, null, footprint, spaces);
        }

        return match;
    }

    /**
     * Resets the storey to spaces cache.
     */
    public static void resetStoreyToSpacesMap()
    {
        SpaceSearcher.STOREY_TO_SPACES_MAP.clear();
    }

    /**
     * Get cached collection of all spaces of given storey.
     * 
     * @param storey
     *            the given storey
     * @return Cached collection or a new collection if there is no cached collection
     */
    private static Collection<SSpace> getStoreySpaces(SBuildingStorey storey)
    {
        // A storey whose lookup ends in null is stored as null. get() cannot tell that apart from
        // a missing entry, so such storeys are looked up again on every call.
        Collection<SSpace> storeySpaces = STOREY_TO_SPACES_MAP.get(storey);
        if (storeySpaces == null && storey != null) {
            storeySpaces = (storey != null) ? storey.getRelated(SContains.class, SSpace.class) : null;
            if (storey != null && (storeySpaces == null || storeySpaces.isEmpty())) {
                // There are no spaces in the storey of the component, so look for spaces of the
                // best matching storey of some architectural sub model
                storeySpaces = getSpacesFromBestMatchingArchitecturalStorey(storey);
            }
            // The cache is static and shared by all searchers. It keeps entries until
            // resetStoreyToSpacesMap is called.
            STOREY_TO_SPACES_MAP.put(storey, storeySpaces);
        }
        return storeySpaces;
    }

    private static Collection<SSpace> getSpacesFromBestMatchingArchitecturalStorey(
        SBuildingStorey storeyToMatch)
    {
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        Enumeration<SModel> models = model.getEntities(SModel.class, null, false);
        // The first architectural sub model whose closest storey lies within 1000 in bottom
        // elevation and contains spaces wins. A sub model without such a storey does not stop the
        // search.
        while (models.hasMoreElements()) {
            SModel subModel = models.nextElement();
            if (BuildingIndustryDomains.ARCHITECTURE.equals(subModel.getDomain())) {
                // Look for the storey with nearest elevation and use it only if it is
                // "close enough"
                double smallestElevationDifference = Double.MAX_VALUE;
                SBuildingStorey closestStorey = null;
                Enumeration<SBuildingStorey> storeys =
                    subModel.getEntities(SBuildingStorey.class, null, false);
                while (storeys.hasMoreElements()) {
                    SBuildingStorey candidate = storeys.nextElement();
                    double diff = Math.abs(candidate.bottomElevation.getDoubleValue() -
                        storeyToMatch.bottomElevation.getDoubleValue());
                    // The comparison is strict, so among equally close storeys the first one
                    // enumerated is kept.
                    if (diff < smallestElevationDifference) {
                        smallestElevationDifference = diff;
                        closestStorey = candidate;
                    }
                }
                // For example, storeys at bottom elevations 0 and 3200 matched against 900 give
                // differences 900 and 2300. The first is chosen, because 900 < 1000.
                if (closestStorey != null && smallestElevationDifference < 1000.0) {
                    SortedSet<SSpace> spaces = closestStorey.getRelated(SContains.class, SSpace.class);
                    if (!spaces.isEmpty()) {
                        return spaces;
                    }
                }
            }
        }
        return null;
    }

    private boolean isComponentHigherThanSpaces(Point3d lower, Point3d upper,
        Collection<SSpace> spaces)
    {
        // A null or empty collection never counts as "higher", so the storey search still runs.
        if (spaces != null && !spaces.isEmpty()) {
            Point spaceLower = new Point(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
            Point spaceUpper = new Point(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
            BoundingBox bb = new BoundingBox(spaceLower, spaceUpper);

            ModelSearchTreePlugin mstp = ModelSearchTreePlugin.getInstance();
            for (SSpace sSpace : spaces) {
                // Get bounds of space
                mstp.getBounds(sSpace, spaceLower, spaceUpper);
                bb.combine(spaceLower);
                bb.combine(spaceUpper);
            }
            bb.getLower(spaceLower);
            bb.getUpper(spaceUpper);

            double componentHeight = upper.z - lower.z;
            double spacesHeight = spaceUpper.z - spaceLower.z;
            // For example, a 5000 tall component against a 3000 space height gives 5000 > 4500, so
            // the result is true.
            return componentHeight > 1.5 * spacesHeight;
        } else {
            return false;
        }
    }

    /**
     * Determines whether to try to find the spaces primarily from the same storey as product will
     * be inserted to. If not found, the whole model will be searched. This method can be used to
     * limit the tested spaces in this object and hence decrease performance loss.
     * 
     * @return {@code true} if the spaces should be primarily taken from the same storey as product;
     *         {@code false} if spaces should be searched from the whole model
     */
    protected boolean usePrimarilyStoreySpaces()
    {
        return searchDirection == SearchDirection.SearchBeside ||
            searchDirection == SearchDirection.SearchBelow ||
            ((SModel)getProduct().getModel()).getDomain() != BuildingIndustryDomains.ARCHITECTURE;
    }

    /**
     * @return Product to which the spaces are searched.
     */
    public SProduct getProduct()
    {
        return product;
    }

    /**
     * Method to be used when getting product's footprint. Base implementation just returns the
     * footprint of the product, but derived searchers can override the method and return a
     * footprint relaxed to simulate a component that is bigger, the space search then becomes more
     * relaxed.
     * 
     * @return the component footprint considered by the space searcher
     */
    protected Area getComponentFootprint()
    {
        return product != null ? LayoutPlugin.getArea(product) : null;
    }

    /**
     * Tries to find SSpace that might correspond to the given SProduct.
     * 
     * @param lower
     *            Lowest point of the product
     * @param upper
     *            Highest point of the product
     * @param storeySpaces
     *            Collection of spaces of the storey or null if not to be restricted to the storey
     * @param footprint
     *            Footprint of the product (may be fatter than the product, see
     *            {@link #getComponentFootprint()})
     * @param spaces
     *            Collection where the found SSpaces will be added
     * @return true if at least one SSpace was found
     */
    boolean findSpaces(Point3d lower, Point3d upper, Collection<SSpace> storeySpaces, Area footprint,
        HashSet<SSpace> spaces)
    {
        // The fields must be set before the loop, because acceptSpaceVertically and
        // isComponentTopAndBottomCovered read this.lower and this.upper rather than the
        // parameters.
        this.lower = lower;
        this.upper = upper;

        HashSet<SSpace> acceptedSpaces = new HashSet<>();
        // When the product is itself a space, it is put into the accepted set from the start.
        if (getProduct() instanceof SSpace) {
            acceptedSpaces.add((SSpace)getProduct());
        }

        Point3d spaceLower = new Point3d();
        Point3d spaceUpper = new Point3d();

        Point3d searchLower = new Point3d();
        Point3d searchUpper = new Point3d();

        /*
         * Use the biggest polygon of the footprint, or the product footprint if there is none.
         */
        Point[] outer = LayoutPlugin.getLargestPolygon(footprint, -0.1);
        if (outer == null) {
            outer = LayoutPlugin.getFootprint(product);
        }

        double verticalTolerance = getVerticalTolerance(lower, upper);
        double maxHorizontalTolerance = getHorizontalTolerance();

        // The space tree is queried only once, with the widest box. The steps below only narrow
        // this candidate list, so a step never finds a space outside it.
        Collection<SpaceNode> spaceNodes = new ArrayList<>();
        searchLower.set(lower.x - maxHorizontalTolerance, lower.y - maxHorizontalTolerance,
            lower.z - verticalTolerance);
        searchUpper.set(upper.x + maxHorizontalTolerance, upper.y + maxHorizontalTolerance,
            upper.z + verticalTolerance);
        LocationsPlugin.getInstance().getSpaceTree().searchBox(searchLower, searchUpper, spaceNodes);

        SpaceFilter spaceFilter = new SpaceFilter(storeySpaces, acceptedSpaces, false);

        // SearchAboveAndBelow and SearchBelow use a single step at the full tolerance. The other
        // directions widen the box in five equal steps. With the default tolerance of 501 the
        // steps are 100.2, 200.4, 300.6, 400.8 and 501.
        int nrSteps =
            (searchDirection == SearchDirection.SearchAboveAndBelow) ||
                (searchDirection == SearchDirection.SearchBelow) ? 1 :
                5;

        for (int i = 1; i <= nrSteps; ++i) {
            double ratio = (double)i / nrSteps;
            double horizontalTolerance = ratio * maxHorizontalTolerance;

            searchLower.set(lower.x - horizontalTolerance, lower.y - horizontalTolerance,
                lower.z - verticalTolerance);
            searchUpper.set(upper.x + horizontalTolerance, upper.y + horizontalTolerance,
                upper.z + verticalTolerance);

            boolean newSpaces = false;

            for (SpaceNode node : spaceNodes) {
                SSpace space = node.getSpace();
                if (!space.isSpaceGroup() && spaceFilter.accept(space)) {
                    ModelSearchTreePlugin.getInstance().getBounds(space, spaceLower, spaceUpper);
                    boolean boxIntersects =
                        GeomUtils.boundingBoxIntersects(searchLower, searchUpper, spaceLower,
                            spaceUpper);
                    if (boxIntersects) {
                        if (acceptSpaceVertically(searchDirection, spaceLower, spaceUpper) &&
                            acceptSpaceHorizontally(space, Math.max(30.0, horizontalTolerance),
                                outer)) {
                            spaces.add(space);
                            acceptedSpaces.add(space);
                            newSpaces = true;
                        }
                    }
                }
            }

            // Once a nearest space has been recorded, it is added on every step of every later
            // search by this searcher, and it marks the step as having new spaces.
            if (!nearestSpace.isEmpty()) {
                spaces.add(nearestSpace.getSpace());
                acceptedSpaces.add(nearestSpace.getSpace());
                newSpaces = true;
            }

            // Widening stops at the first step that added something and leaves the component
            // covered. Spaces added in earlier steps stay in the result either way.
            if (newSpaces && isComponentCovered(spaces, horizontalTolerance, outer)) {
                break;
            }
        }

        // The 3D distance filter uses the larger of the two tolerances as its limit.
        filterSpaces(spaces, Math.max(getHorizontalTolerance(), verticalTolerance));

        return !spaces.isEmpty();
    }

    /**
     * Filters initially collected spaces with criteria specified by each subclass. By default,
     * removes too far spaces and, if intersecting spaces are preferred, non-intersecting spaces.
     * 
     * @param spaces
     *            Initially collected spaces
     * @param tolerance
     *            maximum distance to consider relevant spaces
     */
    protected void filterSpaces(HashSet<SSpace> spaces, double tolerance)
    {
        // A single found space is never removed by the filters.
        if (spaces.size() > 1) {
            removeTooFarSpaces(spaces, tolerance);

            if (isPreferIntersecting()) {
                removeNonIntersectingSpaces(spaces);
            }
        }
    }

    private void removeNonIntersectingSpaces(HashSet<SSpace> spaces)
    {
        ArrayList<SSpace> intersecting = new ArrayList<>();
        for (SSpace space : spaces) {
            if (isIntersectedSpace(space)) {
                intersecting.add(space);
            }
        }
        // If no space intersects, all spaces are kept instead of emptying the result.
        if (!intersecting.isEmpty()) {
            spaces.retainAll(intersecting);
        }
    }

    private void removeTooFarSpaces(HashSet<SSpace> spaces, double tolerance)
    {
        // Removal goes through the iterator so that the set can be changed while it is being
        // iterated.
        for (Iterator<SSpace> iterator = spaces.iterator(); iterator.hasNext();) {
            SSpace space = iterator.next();
            double distance = ComponentDistancePlugin.getInstance().getThreeDdistance(getProduct(),
                space, null, null, ComponentDistancePlugin.DistanceType.Minimum3D);
            if (distance > tolerance) {
                iterator.remove();
            }
        }
    }

    /**
     * Determines based on the spaces, if the product is considered to be contained in the spaces.
     * 
     * @param spaces
     *            Possible containing spaces
     * @param horizontalTolerance
     *            horizontal resolution used in searching
     * @param footprint
     *            the footprint of the checked component
     * @return True if component is (almost) entirely covered by the spaces
     */
    protected boolean isComponentCovered(HashSet<SSpace> spaces, double horizontalTolerance,
        Point[] footprint)
    {
        if (!spaces.isEmpty()) {
            // SearchBelow and SearchInAnyDirection fall to the default case, where either coverage
            // test is enough.
            switch (searchDirection)
            {
                case SearchAboveAndBelow:
                    // If we search from above and below, assume that it if is accepted, it
                    // will be ok
                    return true;
                case SearchBeside:
                    return isComponentPerimeterCovered(spaces, horizontalTolerance, footprint);
                case SearchInAllDirections:
                    // Both the top and bottom faces and the perimeter have to be covered
                    return isComponentPerimeterCovered(spaces, horizontalTolerance, footprint) &&
                        isComponentTopAndBottomCovered(spaces, footprint);
                default:
                    return isComponentPerimeterCovered(spaces, horizontalTolerance, footprint) ||
                        isComponentTopAndBottomCovered(spaces, footprint);
            }
        }
        return false;
    }

    /**
     * Tests whether the perimeter of the component is essentially covered by the horizontal faces
     * of the spaces.<br>
     * Closed space boundaries etc. have to be ignored.
     * 
     * @param spaces
     *            spaces adjacent to the component
     * @param horizontalTolerance
     *            horizontal resolution used in searching
     * @param footprint
     *            the footprint of the checked component
     * @return true, if the perimeter is mostly (over 70%) covered.
     */
    protected boolean isComponentPerimeterCovered(HashSet<SSpace> spaces, double horizontalTolerance,
        Point[] footprint)
    {

        // Collect the spaces whose vertical span matches the vertical span of the object
        Set<SSpace> perimeterSpaces = new HashSet<>();
        getSpacesMatchingInZ(spaces, perimeterSpaces);

        if (!perimeterSpaces.isEmpty()) {
            // Get the boundaries of the object as area and subtract the areas of
            // the perimeter spaces from it
            Area productArea = new Area(LayoutPlugin.getArea(getProduct()));
            subtractSpacesFromArea(productArea, perimeterSpaces);

            Point[][] spaceFootprints = new Point[perimeterSpaces.size()][];
            int i = 0;
            for (SSpace space : perimeterSpaces) {
                spaceFootprints[i++] = LayoutPlugin.getFootprint(space);
            }

            ArrayList<Point[]> polygons = new ArrayList<>();
            LayoutPlugin.areaToPolygons(productArea, polygons, null);

            // Every polygon is given the same winding before the segment coverage test.
            orderToCounterClockwise(polygons);

            double perimeter = GeomUtils2D.perimeter(footprint);
            double uncoveredLength = 0;
            // The tolerance is clamped to 10..200. For example, 501 becomes 200 and 5 becomes 10.
            double limitedHorizontalTolerance =
                Math.min(200.0, Math.max(10.0, horizontalTolerance));
            for (Point[] polygon : polygons) {
                Point[][] uncovered =
                    GeomUtils.findSegmentsNotCoveredBySegments(polygon, spaceFootprints,
                        limitedHorizontalTolerance, 2.0, true);

                for (Point[] points : uncovered) {
                    uncoveredLength += points[0].distance(points[1]);
                }
            }

            // The uncovered length is measured on the product area but divided by the perimeter of
            // the given footprint. For example, 1000 uncovered of 4000 gives 0.25, so the
            // perimeter counts as covered. A zero perimeter gives NaN or infinity, and the result
            // is false.
            return (uncoveredLength / perimeter) < 0.3;
        }

        return false;
    }

    private void orderToCounterClockwise(ArrayList<Point[]> polygons)
    {
        for (Iterator<Point[]> iterator = polygons.iterator(); iterator.hasNext();) {
            Point[] points = iterator.next();
            if (!GeomUtils2D.isCounterClockWise(points)) {
                // Reverse points to get counter-clock-wise ordering
                GeomUtils.reverse(points);
            }
        }
    }

    /**
     * Subtracts the areas of the spaces from the given Area. The original area is modified.
     * 
     * @param area
     *            the area to subtract the other areas from
     * @param spaces
     *            the spaces to be subtracted from the area
     */
    protected void subtractSpacesFromArea(Area area, Set<SSpace> spaces)
    {
        for (SSpace space : spaces) {
            ImmutableArea spaceArea = LayoutPlugin.getArea(space);
            if (spaceArea != null) {
                area.subtract(spaceArea);
            }
        }
    }

    /**
     * Test, if the component is found above and below the spaces. Closed space boundaries etc. do
     * not affect the result.
     * 
     * @param spaces
     *            Adjacent spaces
     * @param footprint
     *            Footprint of the component
     * @return True if the footprint of the component is (essentially) covered by the spaces
     *         matching in height, by the spaces above or by the spaces below
     */
    protected final boolean isComponentTopAndBottomCovered(HashSet<SSpace> spaces, Point[] footprint)
    {
        if (!spaces.isEmpty()) {
            // The middle of the object divides the spaces into those above and those below
            double middleZ = (lower.z + upper.z) / 2.0;

            Area area = LayoutPlugin.polygonToArea(footprint);

            Area areaNotCoveredBySpacesMatchingInZ = getAreaNotCoveredBySpacesMatchingInZ(spaces,
                area);
            double originalArea = LayoutPlugin.getArea(area);
            double uncoveredArea = LayoutPlugin.getArea(areaNotCoveredBySpacesMatchingInZ);
            // Under 30% of the footprint left outside the spaces that overlap the product
            // vertically is enough on its own.
            if ((uncoveredArea / originalArea) < 0.3) {
                return true;
            }

            // A space that straddles middleZ falls into neither list.
            Collection<SSpace> aboveSpaces = collectSpacesVertically(spaces, middleZ, true);
            Collection<SSpace> belowSpaces = collectSpacesVertically(spaces, middleZ, false);

            return isComponentFootprintCovered(areaNotCoveredBySpacesMatchingInZ, aboveSpaces) ||
                isComponentFootprintCovered(areaNotCoveredBySpacesMatchingInZ, belowSpaces);

        }
        return false;
    }

    private Area getAreaNotCoveredBySpacesMatchingInZ(HashSet<SSpace> spaces, Area area)
    {
        ArrayList<SSpace> matching = new ArrayList<>();
        for (SSpace space : spaces) {
            // A minimum of 0 also accepts spaces whose vertical span only touches the product's
            // span.
            if (isSpaceMatchingInZ(space, 0)) {
                matching.add(space);
            }
        }

        Area union = LayoutPlugin.areaUnion(matching, 0.0);
        Area returnArea = new Area(area);
        returnArea.subtract(union);
        return returnArea;
    }

    private boolean isComponentFootprintCovered(Area boundArea, Collection<SSpace> spaces)
    {
        if (!spaces.isEmpty()) {
            double originalArea = LayoutPlugin.getArea(boundArea);
            Area area = LayoutPlugin.areaUnion(spaces, 0.0);
            Area remainingArea = new Area(boundArea);
            remainingArea.subtract(area);
            double remaining = LayoutPlugin.getArea(remainingArea);
            // If the area passed in is zero, 0/0 gives NaN and the result is false.
            return (remaining / originalArea) < 0.3;
        }
        return false;
    }

    private Collection<SSpace> collectSpacesVertically(HashSet<SSpace> spaces, double middleZ,
        boolean above)
    {
        HashSet<SSpace> returnSpaces = new HashSet<>();
        Point3d l = new Point3d();
        Point3d u = new Point3d();
        for (SSpace space : spaces) {
            ModelSearchTreePlugin.getInstance().getBounds(space, l, u);
            if (above && l.z > middleZ) {
                returnSpaces.add(space);
            } else if (!above && u.z < middleZ) {
                returnSpaces.add(space);
            }
        }
        return returnSpaces;
    }

    /**
     * Collects the spaces that are accepted vertically beside the SProduct or whose vertical
     * extent intersects the SProduct by at least 100 millimeters.
     * 
     * @param spaces
     *            Spaces
     * @param collectedSpaces
     *            Collection where the spaces whose vertical height is similar to the SProduct height
     */
    private void getSpacesMatchingInZ(HashSet<SSpace> spaces, Set<SSpace> collectedSpaces)
    {
        ModelSearchTreePlugin mstp = ModelSearchTreePlugin.getInstance();

        Point3d lower = new Point3d();
        Point3d upper = new Point3d();
        // The product's bounds are read afresh here, but acceptSpaceVertically still uses the
        // fields set by the latest search.
        mstp.getBounds(product, lower, upper);

        Point3d spaceLower = new Point3d();
        Point3d spaceUpper = new Point3d();

        for (SSpace space : spaces) {
            mstp.getBounds(space, spaceLower, spaceUpper);
            // A space passing either test is collected once, since the target is a set.
            if (acceptSpaceVertically(SearchDirection.SearchBeside, spaceLower, spaceUpper)) {
                collectedSpaces.add(space);
            }

            if (isSpaceMatchingInZ(space, 100.0)) {
                collectedSpaces.add(space);
            }
        }
    }

    /**
     * Test whether the vertical domains of the space and the product intersect by the specified
     * amount
     * 
     * @param space
     *            the checked space
     * @param minIntersection
     *            minimum vertical intersection in millimeters
     * @return true if the vertical intersection is large enough
     */
    protected boolean isSpaceMatchingInZ(SSpace space, double minIntersection)
    {
        ModelSearchTreePlugin mstp = ModelSearchTreePlugin.getInstance();

        Point3d lower = new Point3d();
        Point3d upper = new Point3d();
        mstp.getBounds(space, lower, upper);

        double spaceTop = upper.z;
        double spaceBottom = lower.z;

        mstp.getBounds(getProduct(), lower, upper);
        // This is negative when the spans are apart, and its size is then the gap between them.
        double verticalIntersection =
            Math.min(upper.z, spaceTop) - Math.max(lower.z, spaceBottom);
        return verticalIntersection >= minIntersection;
    }

    /**
     * Determines if the {@link SSpace} is accepted in horizontal direction.
     * 
     * @param space
     *            Candidate space
     * @param horizontalTolerance
     *            Horizontal search resolution among found spaces (so far)
     * @param footprint
     *            The footprint of the component
     * @return True if the space is accepted in horizontal direction, false if not
     */
    protected abstract boolean acceptSpaceHorizontally(SSpace space, double horizontalTolerance,
        Point[] footprint);

    /**
     * Checks whether the SSpace intersects with the SProduct so that it can be deemed acceptable
     * object containing SSpace.
     * 
     * @param space
     *            the space to be checked
     * @return true if it intersects so much that it can be deemed the containing space
     */
    protected boolean isIntersectedSpace(SSpace space)
    {
        return isIntersectedSpace(space, false);
    }

    /**
     * Checks whether the SSpace intersects with the SProduct so that it can be deemed acceptable
     * object containing SSpace.
     * 
     * @param space
     *            the space to be checked
     * @param storeSmallIntersectionDimension
     *            Determines whether the intersection dimension should be stored for the
     *            nearestSpace, even if it is a small intersection
     * @return true if it intersects so much that it can be deemed the containing space
     */
    protected boolean isIntersectedSpace(SSpace space, boolean storeSmallIntersectionDimension)
    {
        Point[] outer = LayoutPlugin.getFootprint(space);
        Point[][] holes = LayoutPlugin.getFootprintHoles(space);
        Point[] inner = LayoutPlugin.getFootprint(product);

        // Only the clear inside and outside cases are decided here. 'b' and 'e' fall through to
        // the area measure below.
        char polygonInsidePolygon = polygonInsidePolygon(inner, outer, holes);
        switch (polygonInsidePolygon)
        {
            case 'i':
                return true;
            case 'o':
                return false;
        }

        Area productArea = new Area(LayoutPlugin.getArea(getProduct()));
        // Size is taken as the shorter side of the minimum-area bounding box. For example, a 2000
        // by 300 product gives 300.
        double productDimension = getShorterDimension(productArea);

        ImmutableArea spaceArea = LayoutPlugin.getArea(space);
        productArea.intersect(spaceArea);

        double intersectionDimension = getShorterDimension(productArea);

        // A candidate is recorded only on request and only when the overlap has positive width.
        if (storeSmallIntersectionDimension && intersectionDimension > 0.0) {
            checkNearestSpace(space, intersectionDimension);
        }

        // The required width is capped at 100. For example, a shorter side of 300 with factor 0.1
        // needs more than 30, while a shorter side of 2000 needs more than 100.
        return intersectionDimension > Math.min(100.0, productDimension * minimumProductIntersectionFactor);
    }

    private class NearestSpace
    {
        private SSpace nearestSpace = null;
        private double horizontalIntersectionDimension = 0.0;

        boolean isEmpty()
        {
            return nearestSpace == null;
        }

        void setNearestSpace(SSpace space, double hIntDimension)
        {
            nearestSpace = space;
            horizontalIntersectionDimension = hIntDimension;
        }

        SSpace getSpace()
        {
            return nearestSpace;
        }

        double getHorizontalIntersectionDimension()
        {
            return horizontalIntersectionDimension;
        }
    }

    /**
     * This is the fraction of the product's shorter side that an overlap must exceed, capped at
     * 100. Subclasses may change it.
     */
    protected double minimumProductIntersectionFactor = 0.1;

    private void checkNearestSpace(SSpace space, double intersectionDimension)
    {
        if (nearestSpace.isEmpty() ||
            nearestSpace.getHorizontalIntersectionDimension() < intersectionDimension) {
            nearestSpace.setNearestSpace(space, intersectionDimension);
        }
    }

    private double getShorterDimension(Area productArea)
    {
        // With no polygon, for example an empty intersection, the size is 0, which never passes
        // the intersection threshold.
        Point[] polygon = LayoutPlugin.getLargestPolygon(productArea, 0.0);
        if (polygon != null) {
            Point[] box = RotatingCalipers.minimumAreaBoundingBox2D(polygon);
            Point[] shorter = RotatingCalipers.getShorterBoundingBoxSegment(box);
            return shorter[0].distance(shorter[1]);

        }
        return 0.0;
    }

    /**
     * @return Horizontal resolution used for finding spaces
     */
    protected double getHorizontalTolerance()
    {
        return horizontalTolerance;
    }

    /**
     * Sets the horizontal resolution for finding spaces
     * 
     * @param horizontalTolerance
     *            the horizontal tolerance
     */
    public void setHorizontalTolerance(double horizontalTolerance)
    {
        this.horizontalTolerance = horizontalTolerance;
    }

    /**
     * Method to calculate the vertical tolerance to be used in the search box when searching for
     * spaces.
     * 
     * @param lowerBound
     *            lower bound of the considered space search box
     * @param upperBound
     *            upper bound of the considered space search box
     * @return the vertical tolerance for considering spaces
     */
    protected abstract double getVerticalTolerance(Point3d lowerBound, Point3d upperBound);

    protected boolean acceptSpaceVertically(SearchDirection searchDirection, Point3d spaceLower,
        Point3d spaceUpper)
    {
        double verticalTolerance = getVerticalTolerance(lower, upper);

        boolean searchAbove =
            searchDirection == SearchDirection.SearchAboveAndBelow ||
                searchDirection == SearchDirection.SearchInAnyDirection ||
                searchDirection == SearchDirection.SearchInAllDirections;
        boolean searchBelow =
            searchDirection == SearchDirection.SearchAboveAndBelow ||
                searchDirection == SearchDirection.SearchInAnyDirection ||
                searchDirection == SearchDirection.SearchInAllDirections ||
                searchDirection == SearchDirection.SearchBelow;

        // The tolerance widens the product's range only on the sides the direction searches.
        double componentUpperLevel = upper.z + (searchAbove ? verticalTolerance : 0);
        double componentLowerLevel = lower.z - (searchBelow ? verticalTolerance : 0);

        double verticalIntersection =
            Math.min(componentUpperLevel, spaceUpper.z) - Math.max(componentLowerLevel, spaceLower.z);

        // SearchBeside demands an overlap of at least the full tolerance. The other directions
        // need only min(1, |tolerance|). For example, a product at z 0..2000 with tolerance 500
        // under SearchBelow spans -500..2000, so a space at 2500..5000 overlaps by -500 and is
        // rejected.
        return verticalIntersection >= (searchDirection == SearchDirection.SearchBeside ?
            verticalTolerance :
            Math.min(1.0, Math.abs(verticalTolerance)));
    }

    /**
     * Removes {@code SSpaceGroup}s that group only those spaces that are also otherwise inserted
     * into the collection of recommended Spaces. This can be understood in a way that the group is
     * also considered to be "implicitly recommended" and inserting the group to the recommended
     * spaces is redundant information not worth showing in UI.
     * 
     * @param spaces
     *            The spaces to be checked for redundant groups
     */
    protected void removeRedundantSpaceGroups(Set<SSpace> spaces)
    {
        for (Iterator<SSpace> iterator = spaces.iterator(); iterator.hasNext();) {
            SSpace space = iterator.next();
            if (space.isSpaceGroup()) {
                // A group is removed only when all of its grouped spaces are in the set.
                SortedSet<SSpace> grouped = space.getRelated(Groups.class, true, SSpace.class,
                    Integer.MAX_VALUE);
                if (!grouped.isEmpty() && spaces.containsAll(grouped)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Determines the vertical intersection between the given range and the bounds of the {@code
     * SSpace}. Also computes the smallest distance between the given range and the bounds of the
     * {@code SSpace}, in case when the range is not intersecting the {@code SSpace}.
     * 
     * @param space
     *            the examined {@code SSpace}
     * @param minZ
     *            lower limit of the vertical range that is considered
     * @param maxZ
     *            upper limit of the vertical range that is considered
     * @param intersectionAndDistance
     *            the vertical intersection and distance between the given range and the
     *            {@code SSpace}
     * @return true if the {@code SSpace} intersects over 95% of the vertical range
     */
    protected boolean getVerticalIntersectionAndDistance(SSpace space, double minZ, double maxZ,
        double[] intersectionAndDistance)
    {
        Point3d lower = new Point3d();
        Point3d upper = new Point3d();
        ModelSearchTreePlugin.getInstance().getBounds(space, lower, upper);

        double spaceUpper = upper.z;
        double spaceLower = lower.z;

        // This is negative when the range and the space do not overlap.
        double intersection = Math.min(maxZ, spaceUpper) - Math.max(minZ, spaceLower);

        // For example, a range of 0..3000 overlapped by 2900 gives about 0.967, which counts as
        // full.
        boolean fullIntersection = (intersection / (maxZ - minZ)) > 0.95;
        double distance = Math.max((minZ - spaceUpper), (spaceLower - maxZ));

        intersectionAndDistance[0] = intersection;
        intersectionAndDistance[1] = distance;
        return fullIntersection;
    }

    /**
     * Calculates the horizontal distance between the product and the given space.
     * 
     * @param space
     *            the given space
     * @param footprint
     *            the footprint of the component
     * @return horizontal distance between the product and the space
     */
    protected double getHorizontalDistance(SSpace space, Point[] footprint)
    {
        Point[] spaceFp = LayoutPlugin.getFootprint(space);

        double distanceSqr = GeomUtils2D.polygonPolygonDistanceSqr(spaceFp, footprint);
        Point[][] holes = LayoutPlugin.getFootprintHoles(space);
        // Holes are measured too, because the outer ring alone would miss a product sitting near a
        // hole's edge.
        for (Point[] points : holes) {
            distanceSqr = Math.min(GeomUtils2D.polygonPolygonDistanceSqr(points, footprint),
                distanceSqr);
            // A squared distance under 1 means a distance under 1, which is close enough to stop
            // early.
            if (distanceSqr < 1.0) {
                break;
            }
        }
        return Math.sqrt(distanceSqr);
    }

    /**
     * Tests if the first argument polygon is entirely inside the second argument polygon
     * 
     * @param inner
     *            Polygon to be tested if it is inside the other polygon
     * @param outer
     *            The other polygon
     * @param holes
     *            Holes in the other polygon
     * @return 'i' if the first is inside the second, 'o' if it is outside, 'b' if the polygons
     *         cross the or edges or vertices and 'e' if the outer polygon is inside the inner.
     */
    protected static char polygonInsidePolygon(Point[] inner, Point[] outer, Point[]... holes)
    {
        // Holes are checked before the outer ring. The first hole reporting i, b or e decides the
        // result.
        for (Point[] hole : holes) {
            switch (polygonInsidePolygon(inner, hole))
            {
                case 'i':
                    return 'o';
                case 'b':
                    return 'b';
                case 'e':
                    return 'i';
            }
        }

        for (int j = 0; j < inner.length; ++j) {
            Point a = inner[j];
            // The modulo closes the polygon by joining the last vertex back to the first.
            Point b = inner[(j + 1) % inner.length];

            for (int k = 0; k < outer.length; ++k) {
                Point c = outer[k];
                Point d = outer[(k + 1) % outer.length];

                // Any edge crossing reports 'b' before any containment is tested.
                if (GeomUtils2D.segmentSegmentIntersection(a, b, c, d, null)) {
                    return 'b';
                }
            }
        }

        // No edges cross at this point, so all vertices being inside means the whole polygon is
        // inside.
        if (allPointsInside(inner, outer)) {
            return 'i';
        }

        if (allPointsInside(outer, inner)) {
            return 'e';
        }

        return 'o';
    }

    private static boolean allPointsInside(Point[] points, Point[] polygon)
    {
        for (Point point : points) {
            if (!GeomUtils2D.pointInPolygon(point, polygon)) {
                return false;
            }
        }
        return true;
    }

}
