package com.renlerex.saf.plugins.java3dplugin;

import javax.media.j3d.BoundingBox;
import javax.media.j3d.BoundingSphere;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;

/**
 * The simplest possible class that has the {@link #combine(Tuple3d)} method.
 */
public final class Box
{
    /**
     * These scratch points are shared by every Box. set(BoundingBox) and get(BoundingSphere) must
     * not run on several threads at once, or they overwrite each other's corners.
     */
    private static final Point3d LOWER_POINT = new Point3d();
    private static final Point3d UPPER_POINT = new Point3d();

    /**
     * An empty box has inverted corners, so the first combine(point) sets both corners to that
     * point. Until then, sizes are hugely negative and intersect(point) is false for any point.
     */
    public double lower_x = Double.MAX_VALUE, lower_y = Double.MAX_VALUE, lower_z = Double.MAX_VALUE;
    public double upper_x = -Double.MAX_VALUE, upper_y = -Double.MAX_VALUE,
        upper_z = -Double.MAX_VALUE;

    /**
     * These bit weights define the octant numbering used by getOctreeIndex.
     */
    private static final int INDEX_POSITIVE_X = 1 << 2;
    private static final int INDEX_POSITIVE_Y = 1 << 1;
    private static final int INDEX_POSITIVE_Z = 1;
    private static final int INDEX_NONE = -1;

    /**
     * Creates an empty box - one where the lower and upper corner are untouched.
     */
    public Box()
    {
    }

    /**
     * Creates a box from a bounding box.
     * 
     * @param box
     *            the bounding box
     */
    public Box(BoundingBox box)
    {
        if (box != null) {
            this.set(box);
        }
    }

    /**
     * Creates a box from an existing box which is copied.
     * 
     * @param box
     *            the box to copy into the new box
     */
    public Box(Box box)
    {
        // A null box leaves this box empty.
        this.set(box);
    }

    /**
     * Creates a box from two corner points.
     * 
     * @param lower
     *            the lower point
     * @param upper
     *            the upper point
     */
    public Box(Tuple3d lower, Tuple3d upper)
    {
        this.set(lower, upper);
    }

    /**
     * Resets this box to the given bounding box.
     * 
     * @param box
     *            the box
     */
    public void set(BoundingBox box)
    {
        box.getLower(LOWER_POINT);
        box.getUpper(UPPER_POINT);
        this.set(LOWER_POINT, UPPER_POINT);
    }

    /**
     * Resets this box to the given lower and upper corner.
     *
     * @param lower
     *            the lower corner
     * @param upper
     *            the upper corner
     */
    public void set(Tuple3d lower, Tuple3d upper)
    {
        // If either corner is null, the box keeps its previous values.
        if (lower != null && upper != null) {
            this.lower_x = lower.x;
            this.lower_y = lower.y;
            this.lower_z = lower.z;

            this.upper_x = upper.x;
            this.upper_y = upper.y;
            this.upper_z = upper.z;
        }
    }

    public void set(Box box)
    {
        if (box != null) {
            this.lower_x = box.lower_x;
            this.lower_y = box.lower_y;
            this.lower_z = box.lower_z;

            this.upper_x = box.upper_x;
            this.upper_y = box.upper_y;
            this.upper_z = box.upper_z;
        }

    }

    public void addTolerance(double toleranceXY, double toleranceZ)
    {
        lower_x -= toleranceXY;
        lower_y -= toleranceXY;
        lower_z -= toleranceZ;

        upper_x += toleranceXY;
        upper_y += toleranceXY;
        upper_z += toleranceZ;
    }

    public void addTolerance(double tolerance)
    {
        lower_x -= tolerance;
        lower_y -= tolerance;
        lower_z -= tolerance;

        upper_x += tolerance;
        upper_y += tolerance;
        upper_z += tolerance;
    }

    /**
     * Grows this box to contain the point p.
     * 
     * @param p
     *            the point
     */
    public void combine(Tuple3d p)
    {

        lower_x = Math.min(lower_x, p.x);
        lower_y = Math.min(lower_y, p.y);
        lower_z = Math.min(lower_z, p.z);
        upper_x = Math.max(upper_x, p.x);
        upper_y = Math.max(upper_y, p.y);
        upper_z = Math.max(upper_z, p.z);
    }

    /**
     * Grows this box to contain another box.
     * 
     * @param other
     *            the other box
     */
    public void combine(Box other)
    {
        lower_x = Math.min(lower_x, other.lower_x);
        lower_y = Math.min(lower_y, other.lower_y);
        lower_z = Math.min(lower_z, other.lower_z);

        upper_x = Math.max(upper_x, other.upper_x);
        upper_y = Math.max(upper_y, other.upper_y);
        upper_z = Math.max(upper_z, other.upper_z);
    }

    public boolean intersect(Box b)
    {
        // Inclusive comparisons: boxes sharing only a face, edge or corner still intersect.
        if ((lower_x > b.upper_x) || (b.lower_x > upper_x)) {
            return false;

        }
        if ((lower_y > b.upper_y) || (b.lower_y > upper_y)) {
            return false;
        }
        if ((lower_z > b.upper_z) || (b.lower_z > upper_z)) {
            return false;
        }

        return true;
    }

    /**
     * Tests if {@code point} falls within this box.
     * 
     * @param point
     *            the point to test
     * @return true if {@code point} is inside the box, false otherwise
     */
    public boolean intersect(Tuple3d point)
    {
        return point.x <= upper_x && point.x >= lower_x && point.y <= upper_y && point.y >= lower_y
            && point.z <= upper_z && point.z >= lower_z;
    }

    /**
     * Returns the center point this box.
     * 
     * @param center
     *            for the result
     */
    public void getCenter(Tuple3d center)
    {
        center.x = (lower_x + upper_x) * 0.5;
        center.y = (lower_y + upper_y) * 0.5;
        center.z = (lower_z + upper_z) * 0.5;
    }

    /**
     * Returns the width of the box measured using the L1 norm, i.e., |x| + |y| + |z|. It is faster
     * to compute than the L2 norm that measures the diameter of a box.
     * 
     * @return L1 norm of the lengths of the box in the three coordinates.
     */
    public double sizeLinf()
    {
        // This is the sum of the edge lengths. A 1×2×3 box gives 6, while getDiameter gives about
        // 3.74.
        return (upper_x - lower_x) + (upper_y - lower_y) + (upper_z - lower_z);
    }

    /**
     * Computes the diameter of the box, the biggest distance between the points of the box.
     * 
     * @return Length of the Diagonal
     */
    public double getDiameter()
    {
        double dx = upper_x - lower_x;
        double dy = upper_y - lower_y;
        double dz = upper_z - lower_z;

        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Returns the lower and upper corner in the given tuples.
     * 
     * @param lower
     *            for the lower corner.
     * @param upper
     *            for the upper corner.
     */
    public void get(Tuple3d lower, Tuple3d upper)
    {
        if (lower != null) {
            lower.x = lower_x;
            lower.y = lower_y;
            lower.z = lower_z;
        }
        if (upper != null) {
            upper.x = upper_x;
            upper.y = upper_y;
            upper.z = upper_z;
        }
    }

    /**
     * Copies the box data into the {@code sphere}.
     * 
     * @param sphere
     *            the sphere
     */
    public void get(BoundingSphere sphere)
    {
        this.getCenter(LOWER_POINT);
        sphere.setCenter(LOWER_POINT);
        this.get(LOWER_POINT, UPPER_POINT);
        // The radius is half the diagonal, so the sphere encloses the box. For example, a 2×2×2
        // box gives sqrt(12)/2 ≈ 1.73.
        sphere.setRadius(LOWER_POINT.distance(UPPER_POINT) / 2.0);
    }

    public double getMinSize()
    {
        return Math.min(Math.min((upper_x - lower_x), (upper_y - lower_y)), (upper_z - lower_z));
    }

    public double getMaxSize()
    {
        return Math.max(Math.max((upper_x - lower_x), (upper_y - lower_y)), (upper_z - lower_z));
    }

    public double getSizeRatio()
    {
        final double minSize = this.getMinSize();
        final double maxSize = this.getMaxSize();
        // Flat or empty boxes with maxSize of 0 or less return 0 instead of dividing. A 1×2×4 box
        // gives 0.25.
        return maxSize > 0 ? minSize / maxSize : 0;
    }

    public double getVolume()
    {
        return (upper_x - lower_x) * (upper_y - lower_y) * (upper_z - lower_z);
    }

    @Override
    public String toString()
    {
        String s = "(" + lower_x + ", " + lower_y + ", " + lower_z + "), (" + upper_x + ", "
            + upper_y + ", " + upper_z + "), ";
        return s;
    }

    /**
     * Sets a bit for each axis on which the point lies below the box: x adds 4, y adds 2, z adds
     * 1, giving 0 to 7. If the point is at or between the bounds on any axis, -1 is returned. For
     * example, a point below in x and above in y and z gives 4.
     */
    public int getOctreeIndex(Tuple3d point)
    {
        int index = 0;

        if (lower_x > point.x) {
            index += INDEX_POSITIVE_X;
        } else if (upper_x < point.x) {
            ;
        } else {
            return INDEX_NONE;
        }

        if (lower_y > point.y) {
            index += INDEX_POSITIVE_Y;
        } else if (upper_y < point.y) {
            ;
        } else {
            return INDEX_NONE;
        }

        if (lower_z > point.z) {
            index += INDEX_POSITIVE_Z;
        } else if (upper_z < point.z) {
            ;
        } else {
            return INDEX_NONE;
        }

        return index;
    }

    public double distanceSquared(Box other)
    {
        // Bounds are inclusive, so boxes that only touch have distance 0. Example: x ranges [0,1]
        // and [3,5] with overlapping y and z give dx = 2 and a result of 4.
        if (this.intersect(other)) {
            return 0.0;
        }

        double dx = Math.max(0,
            Math.max(lower_x, other.lower_x) - Math.min(upper_x, other.upper_x));
        double dy = Math.max(0,
            Math.max(lower_y, other.lower_y) - Math.min(upper_y, other.upper_y));
        double dz = Math.max(0,
            Math.max(lower_z, other.lower_z) - Math.min(upper_z, other.upper_z));

        return dx * dx + dy * dy + dz * dz;
    }
}
