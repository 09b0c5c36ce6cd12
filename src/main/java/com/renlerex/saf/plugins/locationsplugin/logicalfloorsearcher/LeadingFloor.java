/*
 * Wraps a building storey and measures squared distances from it to components or to other
 * storeys. Each distance is the elevation difference squared plus a horizontal distance in the XY
 * plane. The horizontal part comes either from a footprint, the 2D convex hull of the corner
 * points of every leaf part the storey contains, or from a cheaper axis-aligned bounding box.
 * Elevation, bounding box and footprint are computed lazily on first use and then cached per
 * instance. Instances sort by elevation, then by floor id, and are equal when they wrap equal
 * storeys.
 */
package com.renlerex.saf.plugins.locationsplugin.logicalfloorsearcher;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedSet;

import javax.media.j3d.BoundingBox;
import javax.vecmath.Point3d;

/**
 * Leading floor model class. Contains location check related functionalities for
 * an SBuildingStorey. Delegated work is optimized on-the-fly.
 * 
 */
public class LeadingFloor implements Comparable<LeadingFloor>
{
    private SBuildingStorey floor;
    private Point[] footprint = null;
    /**
     * Identity sentinel for storeys with no contained components; the distance methods compare
     * against it with == and then treat the horizontal distance as zero.
     */
    private static final BoundingBox EMPTY_BOX = new BoundingBox();
    private BoundingBox bb = null;
    /**
     * -Double.MAX_VALUE marks the elevation as not yet read; getElevation replaces it on first
     * call.
     */
    private double elevation = -Double.MAX_VALUE;
    /**
     * Static scratch corners shared by every instance, so getHorizontalDistance(SEntity) locks on
     * this array while it fills and reads it.
     */
    private static Point[] fourPoints = {new Point(), new Point(), new Point(), new Point()};
    private boolean userRelated;
    
    public LeadingFloor(SBuildingStorey floor)
    {
        this.floor = floor;
    }
    
    /**
     * Gets the distance from the given component to the leading floor.
     * 
     * @param component the other component
     * @return the distance from the component to the floor, squared distance
     */
    public double getDistance(SEntity component)
    {
        // The horizontal part is a plain distance and is squared here, so the result is a squared
        // distance in the same units as the other distance methods.
        double elevDiff = getElevationDistance(component);
        double horizDiff = getHorizontalDistance(component);
        return elevDiff * elevDiff + horizDiff * horizDiff;
    }
    
    public SBuildingStorey getFloor()
    {
        return floor;
    }
    
    public boolean isEmpty()
    {
        // Checks only whether the storey has any SContains relation at all, not whether the
        // related components have bounds.
        return floor.getRelated(SContains.class).isEmpty();
    }
    
    double getHorizontalDistance(SEntity component)
    {
        // The lock is needed because fourPoints is static and another thread could overwrite the
        // corners between filling and reading them.
        synchronized (fourPoints)
        {
            getCornerPoints(component, fourPoints);
            Point[] fp = getFootprint();
            // If any corner of the component's XY rectangle lies in the footprint, the distance is
            // taken as zero and no polygon distance is computed.
            for (Point p : fourPoints)
            {
                if (GeomUtils2D.pointInPolygon(p, fp))
                {
                    return 0.0;
                }
            }
            // The footprint field was filled by the getFootprint call above, so it is not null
            // here.
            return GeomUtils2D.polygonPolygonDistance(fourPoints, footprint);
        }
    }
    
    double getElevationDistance(SEntity component)
    {
        double elevation;
        // Products supply their own bottom elevation; other entities go through the identification
        // type, whose value is unboxed from Double and throws NullPointerException if absent.
        if (component instanceof SProduct)
        {
            elevation = ((SProduct)component).bottomElevation.getDoubleValue();
        }
        else
        {
            elevation = (Double)IdentificationType.GLOBAL_BOTTOM_ELEVATION.getValue(
                component);
        }
        // Positive when the storey lies above the component's bottom; for example, storey 3.0 and
        // bottom 2.5 give 0.5.
        return getElevation() - elevation;
    }
    
    public double getElevation()
    {
        if (elevation == -Double.MAX_VALUE)
        {
            elevation = floor.bottomElevation.getDoubleValue();
        }
        return elevation;
    }
    
    private double getMinElevationFromComponents()
    {
        // Returns Double.MAX_VALUE when the storey contains no components.
        double elevation = Double.MAX_VALUE;
        SortedSet<SEntity> components = floor.getRelated(SContains.class, true, SEntity.class);
        
        for (SEntity component : components)
        {
            double componentElevation = QtoUtils.getBottomElevation(component, false);
            if (componentElevation < elevation)
            {
                elevation = componentElevation;
            }
        }
        return elevation;
    }
    
    BoundingBox getBoundingBox()
    {
        if (bb == null)
        {
            // Starts as an inverted box (lower at +MAX, upper at -MAX), so the first combine sets
            // both corners to that component's bounds.
            bb =
                new BoundingBox(new Point(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE),
                    new Point(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE));
            SortedSet<SEntity> components = floor.getRelated(SContains.class, true, SEntity.class);
            
            if (!components.isEmpty())
            {
                Point3d lower = new Point3d();
                Point3d upper = new Point3d();
                for (SEntity sEntity : components)
                {
                    // lower and upper are reused for each component; combine copies their
                    // coordinates into the box.
                    ModelSearchTreePlugin.getInstance().getBounds(sEntity, lower, upper);
                    bb.combine(lower);
                    bb.combine(upper);
                }
            }
            else
            {
                // Swapping in the shared sentinel lets the distance methods detect an empty storey
                // by identity.
                bb = EMPTY_BOX;
            }
        }
        return bb;
    }
    
    Point[] getFootprint()
    {
        if (footprint == null)
        {
            // Computed once. Corner points from every leaf part are collected and reduced to their
            // convex hull, which becomes the storey's 2D outline.
            SortedSet<SEntity> components = floor.getRelated(SContains.class, true, SEntity.class);
            ArrayList<Point> points = new ArrayList<>();
            for (SEntity component : components)
            {
                fillCornerPointsFromParts(component, points);
            }
            List<Point> convexHull = GeomUtils.convexHull2d(points);
            footprint = convexHull.toArray(new Point[convexHull.size()]);
        }
        return footprint;
    }
    
    /**
     * Overrides the cached outline; passing null makes the next getFootprint recompute it from the
     * components.
     */
    void updateFootprint(Point[] footprint)
    {
        this.footprint = footprint;
    }
    
    private void fillCornerPointsFromParts(SEntity component, ArrayList<Point> points)
    {
        // Recurses through SDecomposes parts, so only entities with no parts contribute corners
        // and an assembly is measured by its pieces.
        SortedSet<SEntity> parts = component.getRelated(SDecomposes.class, true, SEntity.class);
        if (!parts.isEmpty())
        {
            for (SEntity part : parts)
            {
                fillCornerPointsFromParts(part, points);
            }
        }
        else
        {
            fillCornerPoints(component, points);
        }
    }
    
    private void fillCornerPoints(SEntity component, ArrayList<Point> points)
    {
        // Fresh points are needed because they stay in the caller's list, unlike the shared
        // scratch array.
        Point[] pts = {new Point(), new Point(), new Point(), new Point()};
        getCornerPoints(component, pts);
        points.addAll(Arrays.asList(pts));
    }
    
    private void getCornerPoints(SEntity component, Point[] points)
    {
        // The order is LL, LR, UR, UL and z = 0;
        Point lowerLeft = points[0];
        Point upperRight = points[2];
        // getBounds writes the minimum corner into points[0] and the maximum into points[2]; the
        // other two corners are derived from them.
        ModelSearchTreePlugin.getInstance().getBounds(component, lowerLeft, upperRight);
        Point upperLeft = points[3];
        upperLeft.set(lowerLeft);
        // For lower (0,0) and upper (4,2), upper-left becomes (0,2) and lower-right (4,0).
        upperLeft.y += upperRight.y - lowerLeft.y;
        Point lowerRight = points[1];
        lowerRight.set(upperRight);
        lowerRight.y -= upperRight.y - lowerLeft.y;
        
        // Zeroing z flattens the rectangle, so only XY positions enter the polygon tests.
        upperLeft.z = 0;
        lowerLeft.z = 0;
        upperRight.z = 0;
        lowerRight.z = 0;
    }
    
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Hashes only the floor, matching equals.
        result = prime * result + ((floor == null) ? 0 : floor.hashCode());
        return result;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        LeadingFloor other = (LeadingFloor)obj;
        if (floor == null)
        {
            if (other.floor != null)
            {
                return false;
            }
        }
        else if (!floor.equals(other.floor))
        {
            return false;
        }
        return true;
    }
    
    /**
     * Compares floors by their elevation, then by floor id.
     */
    @Override
    public int compareTo(LeadingFloor o)
    {
        double elevDiff = this.getElevation() - o.getElevation();
        // Don't lose floors that are at same elevation
        if (elevDiff == 0)
        {
            // Same elevation falls back to the id difference, so two distinct storeys compare
            // equal only when their ids match.
            return this.getFloor().getId() - o.getFloor().getId();
        }
        // Elevation 3.0 against 6.0 gives -3.0 and so -1, putting the lower storey first.
        return elevDiff < 0 ? -1 : 1;
    }
    
    /**
     * Calculates distance between two leading floors, using bounding box technique for more efficient
     * calculation.
     * 
     * @param other the other leading floor
     * @return the distance between floors, squared distance
     */
    double getBoundingBoxDistance(LeadingFloor other)
    {
        double elevationDistance = this.getElevation() - other.getElevation();
        BoundingBox boundingBox = this.getBoundingBox();
        BoundingBox otherBox = other.getBoundingBox();
        // Overlapping boxes, or an empty storey on either side, reduce the distance to the
        // vertical part alone.
        if (boundingBox == EMPTY_BOX || otherBox == EMPTY_BOX || boundingBox.intersect(otherBox))
        {
            return elevationDistance * elevationDistance;
        }
        
        // The helper already returns a squared horizontal distance, so it is added without
        // squaring again.
        double horizontalDistance = getHorizontalDistance(boundingBox, otherBox);
        return elevationDistance * elevationDistance + horizontalDistance;
    }
    
    private double getHorizontalDistance(BoundingBox boundingBox, BoundingBox otherBox)
    {
        Point3d min1 = new Point3d();
        Point3d max1 = new Point3d();
        Point3d min2 = new Point3d();
        Point3d max2 = new Point3d();
        boundingBox.getLower(min1);
        boundingBox.getUpper(max1);
        otherBox.getLower(min2);
        otherBox.getUpper(max2);
        // Each axis contributes only the gap between the two intervals, which is zero where they
        // overlap.
        double xDistance = getAxisDistance(min1.x, max1.x, min2.x, max2.x);
        double yDistance = getAxisDistance(min1.y, max1.y, min2.y, max2.y);
        double horizontalDistance = xDistance * xDistance + yDistance * yDistance;
        return horizontalDistance;
    }
    
    /**
     * Calculates distance from the leading floor to the component, using the bounding box of the
     * component for horizontal calculations.
     * 
     * @param component the component
     * @return distance from leading floor to component
     */
    double getBoundingBoxDistance(SEntity component)
    {
        double elevDiff = getElevationDistance(component);
        Point3d lower = new Point3d();
        Point3d upper = new Point3d();
        ModelSearchTreePlugin.getInstance().getBounds(component, lower, upper);
        BoundingBox bb = new BoundingBox(lower, upper);
        BoundingBox floorBox = getBoundingBox();
        // Only the storey's box is tested for the empty sentinel; the component's own bounds are
        // always used.
        double horizontalDistance = floorBox == EMPTY_BOX ? 0.0 : getHorizontalDistance(floorBox, bb);
        return elevDiff * elevDiff + horizontalDistance;
    }
    
    static double getAxisDistance(double min1, double max1, double min2, double max2)
    {
        // Intervals [0,2] and [5,7] give 5 - 2 = 3; overlapping [0,5] and [3,7] give 3 - 5 = -2,
        // which is clamped to 0.
        double d = Math.max(min1, min2) - Math.min(max1, max2);
        return d > 0 ? d : 0.0;
    }
    
    /**
     * Calculates true distance from leading floor to the other leading floor, using footprints.
     * 
     * @param leadingFloor the other floor
     * @return distance from this floor to the other, returned as squared distance
     */
    double getDistance(LeadingFloor leadingFloor)
    {
        double elevationDistance = this.getElevation() - leadingFloor.getElevation();
        double horizontalDistance;
        // The test runs both ways because a small outline can lie wholly inside a larger one that
        // has no vertex inside it.
        if (pointsInside(this.getFootprint(), leadingFloor.getFootprint())
            || pointsInside(leadingFloor.getFootprint(), this.getFootprint()))
        {
            horizontalDistance = 0;
        }
        else
        {
            horizontalDistance =
                GeomUtils2D.polygonPolygonDistance(this.getFootprint(), leadingFloor.getFootprint());
        }
        // Unlike getBoundingBoxDistance, this squares the polygon distance here.
        return elevationDistance * elevationDistance + horizontalDistance * horizontalDistance;
    }
    
    /**
     * True as soon as one vertex of the first outline lies in the second polygon.
     */
    private boolean pointsInside(Point[] inside, Point[] polygon)
    {
        for (Point point : inside)
        {
            if (GeomUtils2D.pointInPolygon(point, polygon))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Flag set from outside the class and only read back through isUserRelated; no distance method
     * here consults it.
     */
    void setUserRelated(boolean userRelated)
    {
        this.userRelated = userRelated;
        
    }

    public boolean isUserRelated()
    {
        return this.userRelated;
    }
    
}
