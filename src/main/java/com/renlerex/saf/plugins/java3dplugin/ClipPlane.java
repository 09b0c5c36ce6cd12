package com.renlerex.saf.plugins.java3dplugin;

import java.io.Serializable;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4d;

/**
 * A ClipPlane represents a clipping volume defined by a plane in the 3D world.
 * The plane is represented by its normal vector <i>n</i> and any point <i>p</i>
 * on the plane. When enabled, the clipped points <i>q</i> are those on the
 * <i>positive</i> side of the plane, where the angle between <i>q-p</i> and
 * <i>n</i> is less than 90 degrees. For example, when the normal is equal
 * to (1,0,0) and the plane passes through the origin, the half space x > 0 is
 * clipped and the x < 0 side is left untouched.
 */
public class ClipPlane implements Serializable {

    /**
     * Must stay unchanged to keep existing serialized planes readable.
     */
    private static final long serialVersionUID = 1927763691500946122L;
    
    /**
     * The side of the clip plane that the component is on.
     */
    public enum Side {
        /** The component is inside of the clip plane area. */
        Inside,
        /** The component crosses the clip plane area. */
        PartiallyInside,
        /** The component is outside of the clip plane area. */
        Outside
    }

    /** The plane coefficients A,B,C,D in its equation ( Ax + By + Cz + D = 0); */
    private final Vector4d plane;

    /** The point on the plane. */
    private final Point3d point;

    /** The ClipPlane is visible or not. */
    private boolean enabled = false;

    /** The name of this ClipPlane. */
    private String name;

    /**
     * Defaults to the plane x = 0, clipping x > 0 once enabled. The plane starts disabled.
     */
    public ClipPlane() {
        name = "";
        point = new Point3d();
        plane = new Vector4d(1.0, 0.0, 0.0, 0.0);
    }

    /** Constructor creates a new ClipPlane reference object. */
    public ClipPlane(String name, Tuple3d initialPoint) {
        this.name = name;
        point = new Point3d(initialPoint);
        // The plane stays x = 0 whatever initialPoint is, until set(point, normal) places it.
        plane = new Vector4d(1.0, 0.0, 0.0, 0.0);
    }

    /** Copy constructor */
    public ClipPlane(ClipPlane other) {
        this.name = other.name;
        this.plane = new Vector4d(other.plane);
        this.point = new Point3d(other.point);
        this.enabled = other.enabled;
    }

    /** Returns the name of the plane. */
    @Override
    public String toString() {
        return name;
    }

    /** Returns the name of the plane. */
    public String getName() {
        return name;
    }

    /** Returns the plane coefficients A,B,C,D in its equation ( Ax + By + Cz + D = 0); */
    public Vector4d getPlane() {
        // Returns the live coefficients, so changes made through it alter this plane but not its
        // stored point.
        return plane;
    }

    /** Returns if this clip plane is active. */
    public boolean isEnabled() {
        return enabled;
    }

    /** Deep copy of the other ClipPlane. */
    public void set(ClipPlane other) {
        name = other.name;
        // Values are copied into the existing objects, so vectors obtained from getPlane stay
        // linked.
        plane.set(other.plane);
        point.set(other.point);
        enabled = other.enabled;
    }

    /**
     * Sets the clip plane's position and direction.
     * @param pPoint the new point on the plane.
     * @param normal the new normal to the plane.
     */
    public void set(Tuple3d pPoint, Tuple3d normal) {
        // A, B, C, D in the plane's equation Ax + By + Cz + D = 0;
        double d = pPoint.x * normal.x + pPoint.y * normal.y + pPoint.z * normal.z;
        // The normal is stored unnormalized. For example, point (0,0,5) with normal (0,0,1) gives
        // (0,0,1,-5).
        plane.set(normal.x, normal.y, normal.z, -d);
        point.set(pPoint);
    }

    /** Gets the clip plane's normal and point. */
    public void get(Tuple3d pPoint, Tuple3d normal) {
        if (normal != null) {
            normal.set(plane.x, plane.y, plane.z);
        }
        if (pPoint != null) {
            // Returns -n*D, the plane point nearest the origin when the normal is unit length.
            // (0,0,1,-5) gives (0,0,5). This is not the stored point.
            pPoint.set(-plane.x * plane.w, -plane.y * plane.w, -plane.z * plane.w);
        }
    }

    /** Sets the ClipPlane's visibility. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Sets the name of the ClipPlane. */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the signed distance from a point to the clip plane.  Returned value
     * is positive if the point is on the positive side of the plane, otherwise
     * negative.
     * @param pPoint the point.
     * @return signed distance to the plane.
     */
    public double getSignedDistance(Tuple3d pPoint) {
        double abcPointLength = Math.sqrt(plane.x * plane.x + plane.y * plane.y + plane.z * plane.z);
        double planeEquation = pPoint.x * plane.x + pPoint.y * plane.y + pPoint.z * plane.z + plane.w;
        // Dividing by the normal length makes the result a true distance for non-unit normals.
        // Plane (0,0,2,-10) and point (0,0,8) give (16 - 10) / 2 = 3.
        return planeEquation / abcPointLength;
    }

    /** Flips the clip plane to the other side. */
    public void flip() {
        // Negating all four coefficients keeps the plane in place and swaps the clipped side.
        plane.negate();
    }

    /**
     * Moves the plane along its normal vector.
     * @param distance the distance to move.
     */
    public void move(double distance) {
        // A positive distance moves the plane against its normal. (0,0,1,-5) moved by 2 becomes z
        // = 3. The point follows exactly only for a unit normal.
        plane.w += distance;
        point.x -= (plane.x * distance);
        point.y -= (plane.y * distance);
        point.z -= (plane.z * distance);
    }

    /**
     * Rotates the plane.
     * @param x around X axis
     * @param y around Y axis
     * @param z around Z axis
     */
    public void rotate(double x, double y, double z) {        
        // Only the normal turns, by Euler angles in radians. D is recomputed so the plane still
        // passes through the stored point.
        if (x != 0 || y != 0 || z != 0) {
            Transform3D mat = new Transform3D();
            mat.setEuler(new Vector3d(x, y, z));
            
            Vector3d v1 = new Vector3d(plane.x, plane.y, plane.z);
            Vector3d v2 = new Vector3d(point);
            mat.transform(v1);
            
            double d = -v1.dot(v2);
            
            plane.set(v1.x, v1.y, v1.z, d);
        }
    }

    /** Gives true if the plane is enabled and the point is on the side of this plane's normal vector. */
    public boolean isClipped(Tuple3d pPoint) {
        // A disabled plane never clips, and points exactly on the plane are not clipped.
        return enabled && (plane.x * pPoint.x + plane.y * pPoint.y + plane.z * pPoint.z + plane.w) > 0;
    }
}
