package com.renlerex.saf.plugins.accessibilityplugin;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SCurtainWall;
import com.renlerex.sae.renlerex.construction.SFurniture;
import com.renlerex.sae.renlerex.construction.SObject;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.buildingservices.SDistributionElement;
import com.renlerex.sae.renlerex.construction.buildingservices.SLightFixture;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.routeplugin.RoutePlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Rectangle;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Helper class to hold some computed information about accessibility.
 * The accessible area of a space is defined as the part of the merged space
 * not covered by obstacles. Obstacles are searched between 100 and 1500
 * above the bottom of <code>space</code>.
 */
public class AccessibleArea
{
    /** Accessible area */
    private ImmutableArea accessibleArea;
    /** Type of entities to be considered as obstacles */
    @SuppressWarnings("unchecked")
    private static final Class<? extends SEntity>[] OBSTACLE_CLASSES =
                                                        new Class[] {
                                                                     SObject.class,
                                                                     SFurniture.class,
                                                                     SLightFixture.class,
                                                                     SColumn.class,
                                                                     SDistributionElement.class,
                                                                     SWall.class,
                                                                     SSlab.class };
    /**
     * Stopping tolerance for the search of the largest circle diameter.
     */
    private static final double CIRCLE_DIAMETER_TOLERANCE = 2.0;

    /** The corner tolerance used when resizing areas. */
    public  static final double CORNER_TOLERANCE = 2.0;

    private HashSet<SEntity> obstacles;

    /*
     * Cache of shrunk accessible areas, keyed by diameter or by space and diameter.
     */
    private WeakHashMap         accessibleAreas   = new WeakHashMap();

    /** This map keeps track of the largest circle for every space.
     */
    private WeakHashMap<SSpace, Circle> largestCircles    = new WeakHashMap<SSpace, Circle>();

    private final SSpace space;

    /**
     * Holds information about largest circle inside the accessible area.
     */
    private Circle largestCircle = null;

    public AccessibleArea(SSpace space)
    {
        this.space = space;
        calculateAreas( space );
    }


    /**
     * Cuts the obstacles out of the merged space around the space and stores the result. Obstacles
     * are searched only between 100 and 1500 above the bottom of the space, so anything wholly
     * outside that band never reduces the accessible area.
     */
    private void calculateAreas( SSpace space )
    {
        // get merged space around 'space'.
        final Area mergedArea = RoutePlugin.getInstance().getMergedSpace( space )
                .getArea();
        // Works on a copy, because mergedArea is still needed below to clip every component and as
        // the base of the area ratio.
        Area result = new Area( mergedArea );
        obstacles = new HashSet<SEntity>();

        Rectangle bounds = mergedArea.getBounds();
        // get bounds of the inferred surrounding space
        ModelSearchTreePlugin mst = ModelSearchTreePlugin.getInstance();
        Point lower = new Point();
        Point upper = new Point();
        // Only the z values of the space bounds are used. Its x and y are replaced below by the
        // bounds of the merged area, which may reach past this space.
        mst.getBounds( space, lower, upper );
        final double elevation = lower.z;
        final double topElevation = upper.z;
        // Example: a space bottom at 3000 gives a search box from z 3100 to 4600 over the whole
        // merged area.
        lower.set( bounds.getMinX(), bounds.getMinY(), elevation + 100.0 );
        upper.set( bounds.getMaxX(), bounds.getMaxY(), elevation + 1500.0 );

        // find possible obstacles
        IComponent[] components = mst.search( lower, upper, OBSTACLE_CLASSES, 0.0 );
        // This area is the denominator of the coverage ratio in isObstacle. When it is zero or
        // less, nothing is subtracted and the obstacle set stays empty.
        double spaceArea = LayoutPlugin.getArea( mergedArea );
        Area area;
        ArrayList<Area> obstacleAreas = new ArrayList<Area>();
        Area openingsArea;

        if ( spaceArea > 0 )
        {
            for (int i = 0; i < components.length; i++)
            {
                area = LayoutPlugin.getAreaCopy( components[i] );
                // Only the part of a component inside the merged area counts, both for the ratio
                // test and for what is subtracted.
                area.intersect( mergedArea );
                if(! area.isEmpty() &&
                        isObstacle( components[i], area, spaceArea, elevation, topElevation ) )
                {
                    // for the walls, we compute the openings at accessibility height and only subtract those:
                    if(components[i] instanceof SWall)
                    {
                        // For walls, only openings from the floor up to 1800 above it are removed
                        // from the wall footprint, so a door through the wall stays passable.
                        openingsArea = AccessibilityPlugin.getOpeningsArea(components[i], elevation, elevation+1800, 40, false);
                        area.subtract(openingsArea);
                    }
                    // The cast depends on the search being limited to OBSTACLE_CLASSES, which are
                    // all SEntity types.
                    obstacles.add( (SEntity ) components[i] );
                    obstacleAreas.add(area);
                }
            }
            // The obstacles are merged into one area first and then subtracted in a single step.
            Area obstacleArea = new Area();
            LayoutPlugin.areaUnion( obstacleArea, obstacleAreas);
            result.subtract( obstacleArea );
        }

        // The same removePolygons(…, 100, 100) call follows every shrink in this class, so all
        // areas are filtered the same way.
        LayoutPlugin.removePolygons( result, 100, 100 );

        accessibleArea = new ImmutableArea(result) ;

    }

    /**
     * Returns true if the given component, intersected with the surrounding
     * space, is to be treated as an obstacle.
     */
    protected boolean isObstacle( final IComponent obstacle,
                                  final Area obstacleIntersection,
                                  final double spaceArea,
                                  final double elevation,
                                  final double topElevation)
    {
        boolean result = false;

        double areaOfObstacle = LayoutPlugin.getArea(obstacleIntersection);
        // first check that the obstacle does not cover almost the whole space
        double intersectionRatio = areaOfObstacle/spaceArea;
        // A component covering 90% or more of the merged area is never an obstacle. For example,
        // 9.5 out of 10 gives 0.95, so it is skipped.
        if (intersectionRatio < 0.9)
        {
            // case slab: an obstacle if its top is less than 2300 below the top of the space
            if (obstacle instanceof SSlab)
            {
                ModelSearchTreePlugin mst = ModelSearchTreePlugin.getInstance();
                Point lower = new Point();
                Point upper = new Point();
                mst.getBounds( obstacle, lower, upper );
                // Example: with the space top at 3000, a slab top at 1000 gives 2000 and counts as
                // an obstacle; a slab top at 500 gives 2500 and does not.
                if (topElevation-upper.z < 2300)
                {
                    result=true;
                }
            }
            // case curtain wall: those are never counted as obstacles
            else if (obstacle instanceof SCurtainWall)
            {
                // This check comes before the general branch, so curtain walls never reach the
                // bounding-rectangle size test.
                result=false;
            }
            // case other simple shapes such as walls, columns and maybe some furniture
            else
            {
                // Intersections of area 0.0009 or less are ignored without computing a bounding
                // rectangle.
                if(areaOfObstacle > 0.0009)
                {
                    // An obstacle if the short side of its minimum bounding rectangle is longer than 30
                    Point[] mbr = LayoutPlugin
                    .getMinumumAreaBoundingRectangle( obstacleIntersection );
                    Point[] shorter = RotatingCalipers.getShorterBoundingBoxSegment( mbr );
                    final double distanceSquared = shorter[0].distanceSquared( shorter[1] );
                    // Squared lengths are compared, so no square root is needed. A piece 25 wide
                    // gives 625, which is not above 900, so it is not an obstacle.
                    if( distanceSquared > 30 * 30)
                    {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * @return the space's merged area
     */
    public Area getMergedArea( )
    {
        // This is looked up again through RoutePlugin on every call; it is not the area used
        // during construction.
        return RoutePlugin.getInstance().getMergedSpace(space).getArea();
    }

    /**
     * @return the spaces of the merged space
     */
    public Collection<SSpace> getSpaces( )
    {
        return RoutePlugin.getInstance().getMergedSpace(space).getSpaces();
    }

    /**
     * @return the objects that were found to be obstacles
     */
    public Set<SEntity> getObstacles( )
    {
        // Returns the internal set itself, so changes made by the caller affect this instance.
        return obstacles;
    }

    /**
     * @return the accessible area of the space.
     */
    public ImmutableArea getAccessibleArea( )
    {
        return accessibleArea;
    }

    /**
     * Returns the accessible area restricted to the given space and shrunk
     * by half of the given diameter. Results are cached.
     *
     * @param space The space the accessible area is restricted to.
     * @param diameter The diameter to shrink the accessible area with.
     *
     * @return accessible area shrunk by the given diameter.
     */
    public ImmutableArea getAccessibleArea(SSpace space, double diameter)
    {
        // A key compares the space with equals and the diameter with Double.equals, so 1200.0 and
        // 1199.9999 are cached separately.
        SpaceAndDiameter key = new SpaceAndDiameter( space, diameter );

        ImmutableArea area = (ImmutableArea) accessibleAreas.get(key);
        if (area == null)
        {
            // The stored area is immutable, and resizeArea changes its argument, so a mutable copy
            // is shrunk.
            Area working = new Area(getAccessibleArea());
            // The area is clipped to the space before shrinking, so the space boundary also pushes
            // inward. Example: a diameter of 1500 insets every edge by 750.
            working.intersect(LayoutPlugin.getArea( space ));
            LayoutPlugin.resizeArea( working, -0.5 * diameter, CORNER_TOLERANCE );
            LayoutPlugin.removePolygons( working, 100, 100 );

            area = new ImmutableArea( working );
            accessibleAreas.put( key, area );
        }

        return area;
    }

    /**
     * Returns the whole accessible area shrunk by half of the given diameter.
     * Results are cached.
     * @param diameter The diameter to shrink the accessible area with.
     *
     * @return accessible area shrunk by the given diameter.
     */
    public ImmutableArea getAccessibleArea(double diameter)
    {
        // Diameter-only keys share the cache with SpaceAndDiameter keys; a Double never equals a
        // SpaceAndDiameter.
        Double D = new Double( diameter );

        ImmutableArea area = (ImmutableArea) accessibleAreas.get(D);
        if (area == null)
        {
            Area working = new Area(getAccessibleArea());
            LayoutPlugin.resizeArea( working, -0.5 * diameter, CORNER_TOLERANCE );
            LayoutPlugin.removePolygons( working, 100, 100 );

            area = new ImmutableArea( working );
            accessibleAreas.put( D, area );
        }

        return area;
    }


    /**
     * Container object within which the largest circle is described.
     */
    public static class Circle
    {
        /** The center of the circle */
        public final Point center;
        /** The diameter of the circle */
        public final double diameter;
        /** The area corresponding to the circle (a regular n-gon) */
        public       ImmutableArea  area;

        /**
         * The polygon area is built from radius diameter/2, so a 1500 circle is approximated with
         * a radius of 750 around center.
         */
        Circle( Point center, double diameter )
        {
            this.center = center;
            this.diameter = diameter;

            // Approximate the circle with a polygon:
            Point[] circlePoints = GeomUtils.getCirclePoints( center.x, center.y, diameter/2.0);

            area = new ImmutableArea( LayoutPlugin.polygonToArea( circlePoints ) );
        }
    }


    /**
     * Tries to find, within certain accuracy, the maximum sized circle
     * that can be fitted in an area of arbitrary shape. Returns a circle
     * with zero diameter if the area is empty.
     */
    private Circle findMaximumCircle(Area spaceArea)
    {
        if (spaceArea.isEmpty())
        {
            return new Circle( new Point(), 0 );
        }
        double min = 0;
        double max = 0;
        final ArrayList<Point[]> polygons = new ArrayList<Point[]>();

        Point[] polygon;
        {
            // Upper bound: the largest short side of any polygon's minimum bounding box. No circle
            // can be wider than that. A 3000 by 8000 room gives 3000.
            LayoutPlugin.areaToPolygons( spaceArea, polygons, null );
            Point[] bb, bbSegment;
            for (Iterator<Point[]> iter = polygons.iterator();
                 iter.hasNext();)
            {

                polygon = iter.next();

                bb = GeomUtils.minimumAreaBoundingBox2d(polygon);
                bbSegment = RotatingCalipers.getShorterBoundingBoxSegment( bb );
                max = Math.max( max, bbSegment[0].distanceSquared( bbSegment[1] ) );
            }
        }
        // Every polygon is degenerate, with a zero short side, so no circle larger than zero
        // exists.
        if (max == 0)
        {
            return new Circle( new Point(), 0 );
        }
        // The maximum was taken over squared lengths. The root is taken once, which gives the same
        // result because the square root is increasing.
        max = Math.sqrt(max);

        Area currentArea = null;
        Area lastNonEmptyArea = null;

        // With one space, the cached diameter-only shrink of the whole accessible area is reused;
        // otherwise the given area is shrunk each time.
        final boolean singleSpace = getSpaces().size() == 1;

        // Bisection on the diameter until the bracket is at most 2 wide. Starting from 3000, it
        // needs about 11 halvings.
        while (Math.abs( max - min ) > CIRCLE_DIAMETER_TOLERANCE)
        {
            double diameter = 0.5 * ( max + min );

            if ( singleSpace )
            {
                // We can use the cached accessible area (without having to re-shrink the accessible area
                // from the merged area)
                currentArea = getAccessibleArea( diameter );
            }
            else
            {
                // Otherwise shrink the given area directly:
                currentArea = new Area( spaceArea );
                LayoutPlugin.resizeArea( currentArea, -0.5 * diameter, CORNER_TOLERANCE );
                LayoutPlugin.removePolygons( currentArea, 100, 100 );
            }

            polygons.clear();
            LayoutPlugin.areaToPolygons( currentArea, polygons, null );

            // Nothing is left after shrinking, so this diameter is too large and becomes the new
            // upper bound.
            if (currentArea.isEmpty() || polygons.isEmpty())
            {
                max = diameter;
            }
            else
            {
                // If the resulting area intersected with the previous result is non-empty, we continue
                // growing by setting min to diameter, otherwise we take a small step (min += ...)
                // and keep the previous result.
                final Area test = new Area( currentArea );
                if ( lastNonEmptyArea == null ) {
                    lastNonEmptyArea = currentArea;
                    min = diameter;
                } else {
                    // A new result is accepted only if it overlaps the last accepted one. This
                    // keeps the search on the same region instead of jumping to another polygon.
                    test.intersect( lastNonEmptyArea );
                    polygons.clear();
                    LayoutPlugin.areaToPolygons( test, polygons, null );
                    if ( !polygons.isEmpty() )
                    {
                        lastNonEmptyArea = currentArea;
                        min = diameter;
                    }
                    else
                    {
                        // The diameter did not overlap, so the lower bound only creeps up by 5 and
                        // the previous result is kept.
                        min += 5.0;
                    }
                }
            }
        }
        // No tried diameter left anything after filtering, so no circle is found.
        if ( lastNonEmptyArea == null )
        {
            return new Circle( new Point(), 0 );
        }
        polygons.clear();
        LayoutPlugin.areaToPolygons( lastNonEmptyArea, polygons, null );
        // Any point of the last non-empty shrunk area can be the center; take the first vertex.
        final Point largestCircleCenter = polygons.get( 0 )[0];

        // The returned diameter is the midpoint of the final bracket, not the diameter
        // lastNonEmptyArea was shrunk with; the two differ by at most about the tolerance.
        return new Circle( largestCircleCenter, 0.5 * (max+min) );
    }


    /**
     * Tries to find, within certain accuracy, the largest circle that fits in the
     * accessible part of the given <code>space</code>. Results are cached per space.
     * @param space The space to be considered
     * @return The largest found circle.
     */
    public Circle getLargestCircle( SSpace space )
    {
        // Cached per space. The space is intersected with the unshrunk accessible area of the
        // whole merged space.
        Circle circle = largestCircles.get( space );
        if ( circle == null )
        {
            Area spaceArea = LayoutPlugin.getAreaCopy( space );
            // The circle must lie inside the accessible area.
            spaceArea.intersect( getAccessibleArea() );

            circle = findMaximumCircle( spaceArea );

            largestCircles.put( space, circle );
        }

        return circle;
    }

    /**
     * The whole-area circle is computed once on first use and shared by the three getters below.
     */
    public ImmutableArea getLargestCircle()
    {
        // not space-specific
        if ( largestCircle == null )
        {
            largestCircle = findMaximumCircle( getAccessibleArea() );
        }
        return largestCircle.area;
    }


    public Point getLargestCircleCenter()
    {
        // not space-specific
        if ( largestCircle == null )
        {
            largestCircle = findMaximumCircle( getAccessibleArea() );
        }
        return largestCircle.center;
    }

    public double getLargestCircleDiameter()
    {
        // not space-specific
        if ( largestCircle == null )
        {
            largestCircle = findMaximumCircle( getAccessibleArea() );
        }
        return largestCircle.diameter;
    }

    /**
     * Cache key for getAccessibleArea(SSpace, double). Both fields take part in equals and
     * hashCode. Through Double, NaN equals NaN, while 0.0 and -0.0 are different keys.
     */
    private static class SpaceAndDiameter
    {
        private final SSpace space;
        private final Double diameter;

        SpaceAndDiameter( SSpace space, double diameter)
        {
            this.space = space;
            this.diameter = new Double(diameter);
        }

        @Override
        public int hashCode()
        {
            final int PRIME = 31;
            int result = 1;
            result = PRIME * result + ( ( diameter == null ) ? 0 : diameter.hashCode() );
            result = PRIME * result + ( ( space == null ) ? 0 : space.hashCode() );
            return result;
        }

        @Override
        public boolean equals( Object obj )
        {
            if ( this == obj )
                return true;
            if ( obj == null )
                return false;
            if ( getClass() != obj.getClass() )
                return false;
            final SpaceAndDiameter other = (SpaceAndDiameter) obj;
            if ( diameter == null )
            {
                if ( other.diameter != null )
                    return false;
            }
            else if ( !diameter.equals( other.diameter ) )
                return false;
            if ( space == null )
            {
                if ( other.space != null )
                    return false;
            }
            else if ( !space.equals( other.space ) )
                return false;
            return true;
        }

    }
}
