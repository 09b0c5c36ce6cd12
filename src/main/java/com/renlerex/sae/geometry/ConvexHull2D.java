package com.renlerex.sae.geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import javax.vecmath.Vector3d;

/**
 * Implements the function runHull(), which runs the Graham algorithm
 * for finding two-dimensional convex hulls.
 *
 */
final class ConvexHull2D
{
    /**
     * Points after de-duplication. runHull reorders this list in place, so each instance gives one
     * hull.
     */
    private final List<Point2> list;

    /**
     *
     * @param aPoints The points that will be input into runHull().
     */
    public ConvexHull2D(List<Point> aPoints)
    {
        // Capacity suits the 0.75 load factor: 100 points give 134, and the minimum is 16. A point
        // merges with an earlier one only if equals and the rounded hash both match. So 0.4 and
        // 1.3 are within 1.0 but hash to 0 and 1, and both stay. Z is ignored.
        HashSet<Point2> distinctPoints =
            new HashSet<Point2>(
                Math.max((int) (aPoints.size() / .75f) + 1, 16));
        for (Point p : aPoints)
        {
            distinctPoints.add(new Point2(p));
        }
        list = new ArrayList<Point2>(distinctPoints);
    }

    /**
     * Runs the Graham algorithm for finding two-dimensional convex hulls.
     * The results are returned as a List.
     */
    public List<Point> runHull()
    {
        // Three or fewer points are returned as they are. Only a triangle is reordered. A
        // collinear triple stays unchanged.
        if (list.size() <= 3)
        {
            if (list.size() == 3)
            {
                final Point2 p0 = list.get(0);
                final Point2 p1 = list.get(1);
                final Point2 p2 = list.get(2);

                Vector3d a =
                    new Vector3d(p1.p.x - p0.p.x, p1.p.y - p0.p.y, 0.0);
                Vector3d b =
                    new Vector3d(p2.p.x - p0.p.x, p2.p.y - p0.p.y, 0.0);
                Vector3d c = new Vector3d();
                c.cross(a, b);
                // A negative z of the cross product means p0, p1, p2 turn clockwise. Swapping p0
                // and p2 makes the order counterclockwise.
                if (c.z < 0)
                {
                    // Clockwise
                    list.set(0, p2);
                    list.set(2, p0);
                }
            }

            return convert(list);
        }

        // find p1 (lowest, leftmost) and keep it also in hull-list
        findLowest(list);
        // subList to sort only the rest

        final PointComparator comparator = new PointComparator(list.get(0));
        // subList is a view, so sorting it reorders list behind the pivot at index 0.
        List<Point2> sortList = list.subList(1, list.size());
        Collections.sort(sortList, comparator);

        // remove deleted
        final Iterator<Point2> iteR = sortList.iterator();
        // The comparator only flags collinear nearer points while sorting. They are removed
        // afterwards through the view, which also shrinks list.
        while (iteR.hasNext())
        {
            final Point2 pcomp = iteR.next();
            if (pcomp.deleted)
            {
                iteR.remove();
            }
        }

        return convert(graham());
    }

    private static List<Point> convert(List<Point2> aList)
    {
        final ArrayList<Point> returnList = new ArrayList<Point>(aList.size());

        for (Point2 mPoint2 : aList)
        {
            returnList.add(mPoint2.p);
        }

        return returnList;
    }

    private List<Point2> graham()
    {
        // The pivot and the first point by angle always start the hull. A turn that is not
        // strictly left pops, so collinear points on hull edges are dropped. The result runs
        // counterclockwise from the lowest point.
        Stack<Point2> stack = new Stack<Point2>();
        stack.push(list.get(0));
        stack.push(list.get(1));

        int i;
        for (i = 2; i < list.size();)
        {
            final int stacksize = stack.size();
            final Point2 current = list.get(i);

            if (stacksize == 1)
            {
                stack.push(current);
                ++i;
                continue;
            }

            final Point2 pm2 = stack.get(stacksize - 2);
            final Point2 pm1 = stack.get(stacksize - 1);

            if (left(pm2, pm1, current))
            {
                stack.push(current);
                ++i;
            }
            else
            {
                stack.pop();
                continue;
            }
        }

        return stack;
    }

    private static boolean left(Point2 p1, Point2 p2, Point2 point)
    {
        return areaSign(p1, p2, point) > 0;
    }

    /**
     * Twice the signed triangle area, positive when point lies left of p1→p2. For example, (0,0),
     * (1,0), (0,1) gives 1*1 - 0*0 = 1.
     */
    private static double areaSign(Point2 p1, Point2 p2, Point2 point)
    {
        return (p2.p.x - p1.p.x) * (point.p.y - p1.p.y)
            - (point.p.x - p1.p.x) * (p2.p.y - p1.p.y);
    }

    /**
     * Moves the lowest, leftmost point of the given list to its first
     * position.
     */
    private void findLowest(List<Point2> aList)
    {
        int i = 1, m = 0;

        final Iterator<Point2> iter = aList.iterator();
        Point2 lowest = iter.next();// begin with the first point
        while (iter.hasNext())
        {
            final Point2 current = iter.next();
            // Ties on y go to the smaller x.
            if (current.p.y < lowest.p.y
                || (lowest.p.y == current.p.y && lowest.p.x > current.p.x))
            {
                lowest = current;
                m = i;
            }
            i++;
        }
        Point2 temp = aList.get(m);
        aList.set(m, aList.get(0));
        aList.set(0, temp);
    }

    /**
     * To be used with Collections.sort() in Graham scan.
     * Compares two points according to their relative counterclockwise rotation
     * relative to a third point called lowest. Of two points on the same line
     * through the lowest point, the one closer to the lowest point is marked as
     * deleted and will be removed from the list.
     */
    private static final class PointComparator implements Comparator<Point2>
    {
        Point2 lowest = null;

        /**
         * Constructor
         *
         * @param aLowest The reference point.
         */
        private PointComparator(Point2 aLowest)
        {
            lowest = aLowest;
        }

        /**
         * Compares two points according to their relative counterclockwise
         * rotation relative to the point set in constructor.
         * Of collinear points the closer one is marked as deleted.
         *
         * @return -1 if p1 is less than p2, 0 if they are equal
         * and 1 if p1 is greater than p2.
         */
        @Override
        public int compare(Point2 p1, Point2 p2)
        {
            // These tests are exact, unlike the 1.0 tolerance in Point2.equals.
            double a = areaSign(lowest, p1, p2);
            if (a > 0.0d)// counterclockwise, p1 "less-than" p2
            {
                return -1;
            }
            else if (a < 0.0d)// clockwise
            {
                return 1;
            }

            // else if a = 0 -> points are on same line!
            double x =
                Math.abs(p1.p.x - lowest.p.x) - Math.abs(p2.p.x - lowest.p.x);
            double y =
                Math.abs(p1.p.y - lowest.p.y) - Math.abs(p2.p.y - lowest.p.y);
            // p1 lies between lowest and p2: p1 deleted
            if (x < 0.0d || y < 0.0d)
            {
                p1.deleted = true;
                return -1;
            }
            // p2 lies between lowest and p1: p2 deleted
            else if (x > 0.0d || y > 0.0d)
            {
                p2.deleted = true;
                return 1;
            }
            // else points are at the same distance (x == y == 0)
            p1.deleted = true;
            return 0;
        }
    }

    /**
     * Wraps a Point with a deleted flag.
     *
     */
    private static final class Point2
    {
        private final Point p;

        private boolean deleted = false;

        /**
         * Constructs a Point2 with a given original Point.
         */
        private Point2(Point aOriginal)
        {
            p = aOriginal;
        }

        /**
         * Hash of the rounded X and Y coordinates.
         */
        @Override
        public int hashCode()
        {
            return 5381 + (int) (p.x + 0.5f) * 673 + (int) (p.y + 0.5f) * 1373;
        }

        /**
         * Tests if two Point2 objects are within tolerance on X and Y plane
         * coordinates.
         *
         * @param aObj The object to be compared.
         * @return True if the objects are within a tolerance of 1.0 on the X
         * and Y plane.
         */
        @Override
        public boolean equals(Object aObj)
        {
            if (this == aObj)
            {
                return true;
            }
            if (aObj == null)
            {
                return false;
            }
            if (getClass() != aObj.getClass())
            {
                return false;
            }
            Point2 other = (Point2) aObj;
            return Math.abs(p.x - other.p.x) < 1.0
                && Math.abs(p.y - other.p.y) < 1.0;
        }
    }
}
