package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.math.FastMath;
import com.ardor3d.math.Vector3;
import com.ardor3d.math.type.ReadOnlyVector3;
import com.ardor3d.scenegraph.Mesh;

/**
 * <code>PickIntersection</code> base class for pick intersection data.
 */
public class PickIntersection
    implements Comparable<PickIntersection>
{

    private final ReadOnlyVector3 location;

    private final ReadOnlyVector3 normal, edge1, edge2;

    /**
     * Ordering and distance both derive from this squared value, so no square root is needed to
     * sort.
     */
    private final double squaredDistance;

    private final Mesh mesh;

    /**
     * Construct a new PickIntersection object.
     * 
     * @param mesh
     *            The pick contact mesh
     * @param location
     *            The intersected location
     * @param normal
     *            triangle normal
     * @param squaredDistance
     *            squared ray length
     */
    public PickIntersection(
        final Mesh mesh,
        final ReadOnlyVector3 location,
        final ReadOnlyVector3 normal,
        final double squaredDistance)
    {
        // Built this way, the intersection has a normal but no edges, so hasEdge returns false.
        this.mesh = mesh;
        this.location = location;
        this.normal = normal;
        edge1 = null;
        edge2 = null;
        this.squaredDistance = squaredDistance;
    }

    public PickIntersection(
        final Mesh mesh,
        final ReadOnlyVector3 location,
        final ReadOnlyVector3 edge1,
        final ReadOnlyVector3 edge2,
        final double squaredDistance)
    {
        // Built this way, the intersection has edges but no normal, so getNormalizedNormal throws
        // NullPointerException.
        this.mesh = mesh;
        this.location = location;
        this.normal = null;
        this.edge1 = edge1;
        this.edge2 = edge2;
        this.squaredDistance = squaredDistance;
    }

    public Mesh getMesh()
    {
        return mesh;
    }

    /**
     * @return the user data of the intersected mesh.
     */
    public Object getUserData()
    {
        // Throws NullPointerException if the intersection was built with a null mesh.
        return mesh.getUserData();
    }

    /**
     * @return the surface normal of this intersection. If null, this intersection does not provide
     *         normal info.
     */
    public ReadOnlyVector3 getNormal()
    {
        return normal;
    }

    public ReadOnlyVector3 getNormalizedNormal()
    {
        // Returns a new unit vector and leaves the stored normal unchanged.
        return normal.normalize(new Vector3());
    }

    /**
     * @return the location of the intersection
     */
    public ReadOnlyVector3 getLocation()
    {
        return location;
    }

    /**
     * @return the edge1 of the intersection in world space
     */
    public ReadOnlyVector3 getEdge1()
    {
        return edge1;
    }

    /**
     * @return the edge2 of the intersection in world space
     */
    public ReadOnlyVector3 getEdge2()
    {
        return edge2;
    }

    /**
     * @return true if this intersection has edge information.
     */
    public boolean hasEdge()
    {
        return edge1 != null && edge2 != null;
    }

    public double getDistance()
    {
        // Computes the square root on every call.
        return FastMath.sqrt(squaredDistance);
    }

    /**
     * @return squared ray length
     */
    public double getSquaredDistance()
    {
        return squaredDistance;
    }

    @Override
    public int compareTo(final PickIntersection other)
    {
        // Sorts nearest first. Squared distances order the same as distances because the square
        // root is monotonic.
        return squaredDistance == other.squaredDistance ? 0
            : squaredDistance < other.squaredDistance ? -1 : 1;
    }
}
