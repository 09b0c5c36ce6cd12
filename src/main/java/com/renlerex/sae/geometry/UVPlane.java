package com.renlerex.sae.geometry;

import java.io.Serializable;

import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * Used for transforming the coordinates to local UVW-coordinates.
 */
public class UVPlane implements Serializable
{
    /**
     * Serves as the origin of the local coordinates.
     */
    private Tuple3d center;

    private Vector3d U;

    private Vector3d V;

    private double angle;
    
    static final long serialVersionUID = -3089730466142590400L;

    /**
     * U and V are unit vectors pointing from center to pointU and pointV. They need not be
     * orthogonal. A point equal to center gives a zero vector, and normalizing it yields NaN
     * components.
     */
    public UVPlane(Tuple3d pointU, Tuple3d center, Tuple3d pointV)
    {
        this.center = new Vector3d(center);

        // Change the points making the plane to vectors and make them unitary
        U = new Vector3d(pointU);
        U.sub(center);
        U.normalize();

        V = new Vector3d(pointV);
        V.sub(center);
        V.normalize();
        
        // Radians, from 0 to pi.
        angle = U.angle(V);
    }

    /**
     * Returns center + u*U + v*V, so u and v are distances along the unit directions. For example,
     * (2, 0) lies 2 units from center toward pointU.
     */
    public Point getPoint(double u, double v)
    {
        Vector3d U1 = new Vector3d(U);
        U1.scale(u);

        Vector3d V1 = new Vector3d(V);
        V1.scale(v);

        Point point = new Point(center);
        point.add(U1);
        point.add(V1);

        return point;
    }
    
    /**
	 * Angle between U and V
	 * 
	 * @return the angle between the u and the v
	 */
    public double getAngle()
    {
    	return angle;
    }

    /**
	 * Center of the plane
	 * 
	 * @return the center of the plane
	 */
    public Tuple3d getCenter()
    {
        return center;
    }

    /**
	 * U vector of the plane, normalized
	 * 
	 * @return the u vector of the plane
	 */
    public Vector3d getU()
    {
        // Returns the field itself, so changing the result changes this plane.
        return U;
    }

    /**
	 * V vector of the plane, normalized
	 * 
	 * @return the v vector of the plane
	 */
    public Vector3d getV()
    {
        // Returns the field itself, so changing the result changes this plane.
        return V;
    }

    /**
     * @return 0.0
     */
    public double getVolume()
    {
        return 0.0;
    }
}
