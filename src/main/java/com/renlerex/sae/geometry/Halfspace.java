package com.renlerex.sae.geometry;

import com.renlerex.saf.plugins.java3dplugin.GeometryCache;
import com.renlerex.sai.geometry.IBrep;
import com.renlerex.sai.geometry.IHalfspace;
import com.renlerex.sai.geometry.IPlane;
import com.renlerex.sai.geometry.IVector;

import java.io.IOException;
import java.io.ObjectInputStream;

import javax.media.j3d.Geometry;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

public class Halfspace
    extends GEntity
    implements IHalfspace
{
    private static final long serialVersionUID = 2773911556006865687L;

    /**
     * Half the side length of the square drawn for the division plane: the profile corners sit at
     * ±500000 on the local x and y axes.
     */
    protected final static double INF = 500000d;

    /**
     * Length that the route from getTransformedRoute is scaled to, so the drawn halfspace is
     * extruded far beyond any normal model extent.
     */
    protected final static double ROUTE_INF = 100000000d;

    protected Point normal;

    protected Point pt;

    // streams written before this field existed read it as 0
    private int versionOnStream = 1;

    public boolean isRelative = true;

    /**
      * Constructs a default halfspace.
      */
    public Halfspace()
    {
        super(null, "Halfspace");
    }

    /**
      * Constructs a halfspace with parameters given.
      *
      * @param normal The normal of the division plane of the halfspace.
      * Division plane divides the halfspace in two parts. If normal points outside of
      * the halfspace, the halfspace is the subspace on the negative side of division
      * plane. Otherwise it is the subspace on the positive side.
      * @param pt A point belonging to the division plane.
      * @param tm Transformation which transforms the halfspace from its local coordinates
      * system to the global one.
      */
    public Halfspace(Tuple3d normal, Tuple3d pt, TransformationMatrix tm)
    {
        super(null, "Halfspace");
        set(normal, pt, tm);
        setPresentationType(NO_PRESENTATION);
    }

    /**
      * Sets the parameters of the halfspace.
      *
      * @param normal The normal of the division plane of the halfspace.
      * Division plane divides the halfspace in two parts. If normal points outside of
      * the halfspace, the halfspace is the subspace on the negative side of division
      * plane. Otherwise it is the subspace on the positive side.
      * @param pt A point belonging to the division plane.
      * @param tm Transformation which transforms the halfspace from its local coordinates
      * system to the global one.
      */
    public void set(Tuple3d normal, Tuple3d pt, TransformationMatrix tm)
    {
        setTransformation(tm);
        this.pt = new Point(pt);
        this.normal = new Point(normal);
        // The geometry hash is built from normal, pt and the transformation, so it must be reset
        // after any of them is replaced.
        resetGeometryHashValue();
    }

    /**
      * Constructs halfspace from a plane equation given.
      *
      * @param a The coefficient of x in the plane equation.
      * @param b The coefficient of y in the plane equation.
      * @param c The coefficient of z in the plane equation.
      * @param d The absolute term in the plane equation.
      */
    public Halfspace(double a, double b, double c, double d)
    {
        super(null, "Halfspace");
        // A point on the plane: with c = 2 and d = 6 it is (0, 0, 3). When |c| <= 0.001 the y axis
        // is used instead, giving (0, d / b, 0), or the x axis when b is 0, giving (d / a, 0, 0).
        Point pt = getHalfspacePoint(a, b, c, d, new Point());
        Vector3d vz = getHalfspaceClipDirection(a, b, c, d);

        TransformationMatrix tm = new TransformationMatrix(
            SolidOps.createTransform(pt, vz));
        // vz is overwritten here with the local +z axis of tm, normalized, so the stored normal
        // follows the built transform rather than the raw (a, b, c).
        getHalfspaceClipDirectionFromPlaneTransformation(vz, tm);

        setTransformation(tm);

        this.pt = pt;
        normal = new Point(vz);

        setPresentationType(NO_PRESENTATION);
    }

    /**
      * Returns the normal of the division plane.
      * @return The normal of the division plane of the halfspace.
      */
    public Point getNormal()
    {
        return normal;
    }

    public IBrep getBrep()
    {
        return null;
    }

    public boolean isRouteRelative()
    {
        return isRelative;
    }

    public void setRouteRelative(boolean isRelative)
    {
        this.isRelative = isRelative;
    }

    public IPlane getPlane()
    {
        return null;
    }

    public void setPlane(IPlane p)
    {
    }

    public IVector getPlaneNormal()
    {
        return normal;
    }

    public void setNormal(Point n)
    {
        normal = n;
        resetGeometryHashValue();
    }

    /**
      * Returns the reference point of the plane. The reference point is a point belonging to
      * the plane.
      * @return The reference point of the plane.
      */
    public Point getPoint()
    {
        return pt;
    }

    /**
     * Closed square loop in the local xy plane: five points, with the last repeating the first.
     */
    protected Point[] getTransformedProfile(
        javax.media.j3d.Transform3D transform)
    {
        Point[] pProf = {
            new Point(-INF, -INF, 0), new Point(INF, -INF, 0),
            new Point(INF, INF, 0), new Point(-INF, INF, 0),
            new Point(-INF, -INF, 0)};

        if (transform != null)
        {
            for (int i = 0; i < pProf.length; i++)
            {
                transform.transform(pProf[i]);
            }
        }

        return pProf;
    }

    /**
     * The route runs from the origin along local +z. It runs along -z when the normal opposes the
     * transformed +z axis, and along the normal itself when the two are perpendicular (|dot| <
     * 0.001). Its length is then scaled to ROUTE_INF.
     */
    protected Point[] getTransformedRoute(javax.media.j3d.Transform3D transform)
    {
        Vector3d v1 = new Vector3d(getNormal());
        Vector3d v2 = new Vector3d(0, 0, 1);
        TransformationMatrix tm = getTransformation();
        // Transforming a vector through Transform3D ignores the translation, so only rotation and
        // scale affect v2.
        tm.transform(v2);

        Point pts[] = { new Point(0, 0, 0), new Point(0, 0, 1)};
        double dot = v1.dot(v2);
        if (Math.abs(dot) < 0.001)
        {
            pts[1].set(getNormal());
        }
        else if (dot < -0.001)
        {
            pts[1].z = -1;
        }

        pts[1].scale(ROUTE_INF);

        // Both ends are transformed, then the route is rebuilt as a vector from the origin, so the
        // translation is dropped and only direction and length are kept.
        if (transform != null)
        {
            transform.transform(pts[0]);
            transform.transform(pts[1]);

            v1.sub(pts[1], pts[0]);
            pts[0].set(0, 0, 0);
            pts[1].set(v1);
        }

        return pts;
    }

    @Override
    protected javax.media.j3d.GeometryArray createGeometryArray() 
    {
        return (javax.media.j3d.GeometryArray) createHalfspaceGeometry(getGlobalTransformation());
    }

    public Geometry createHalfspaceGeometry(javax.media.j3d.Transform3D transform)
    {
        Point[] pRoute = getTransformedRoute(transform);
        Point[] pProf = getTransformedProfile(transform);

        Geometry sg = GeometryFactory.getInstance().createHalfspace(pProf, pRoute);
        
        return sg;
    }

    public String getGeometryData()
    {
        return null;
    }

    public double getVolume()
    {
        // A halfspace is unbounded, so it has no finite volume.
        return Double.POSITIVE_INFINITY;
    }

    public boolean isSimilar(Object object)
    {
        return false;
    }

    protected long calculateGeometryHashValue()
    {
        // 5381 is the seed, and each call below folds one more value into the running hash.
        long hashValue = 5381;

        hashValue = GeometryCache.getHashValue(this.normal, 1.0 / 0.001, hashValue);
        hashValue = GeometryCache.getHashValue(this.pt, hashValue);
        hashValue = GeometryCache.getHashValue(getTransformation(), hashValue);

        return hashValue;
    }

    public boolean geometryEquals(GEntity other)
    {
        if (!super.geometryEquals(other))
        {
            return false;
        }
        if (isDeleted() && other.isDeleted())
        {
            // both objects are deleted, skip the comparison
            return true;
        }

        Halfspace hs = (Halfspace)other;

        // The route-relative flag counts as a geometry difference even though it is not part of
        // the hash.
        if (isRelative != hs.isRelative)
        {
            return false;
        }

        if (!objectsEqual(normal, hs.normal))
        {
            return false;
        }
        if (!objectsEqual(pt, hs.pt))
        {
            return false;
        }
        return true;
    }

    /**
     * For streams without a version field, this makes the normal parallel to the local z axis of
     * the transformation. A normal already within 1e-4 of -z or +z keeps its sign; any other
     * normal is replaced by the local -z direction.
     */
    private void setPlaneNormalDirectionFromPlaneTransformation()
    {
        TransformationMatrix tm = getTransformation();
        Vector3d v = new Vector3d(0, 0, -1);
        tm.transform(v);
        v.normalize();
        if (v.epsilonEquals(normal, 1e-4))
        {
            return;
        }
        v.negate();
        if (v.epsilonEquals(normal, 1e-4))
        {
            return;
        }
        normal.set(v);
    }

    private void readObject(ObjectInputStream ois)
        throws ClassNotFoundException, IOException
    {
        ois.defaultReadObject();
        if (versionOnStream == 0)
        {
            // Only streams read as version 0 get their normal repaired.
            setPlaneNormalDirectionFromPlaneTransformation();
        }
        // Reapplied after reading so deserialized halfspaces render like ones built with the
        // parameter constructors.
        setPresentationType(NO_PRESENTATION);
    }

    protected Point getHalfspacePoint(double a, double b, double c, double d,
                                      Tuple3d zeroPoint)
    {
        Point pt = null;
        if (Math.abs(c) > 0.001)
        {
            pt = new Point(0, 0, d / c);
        }
        else if (b != 0)
        {
            pt = new Point(0, d / b, 0);
        }
        else
        {
            pt = new Point(d / a, 0, 0);
        }

        pt.add(zeroPoint);
        return pt;
    }

    protected Vector3d getHalfspaceClipDirection(double a, double b, double c,
                                                 double d)
    {
        Vector3d vz = new Vector3d(a, b, c);
        vz.normalize();
        return vz;
    }

    /**
     * vz is an output: its incoming value is discarded.
     */
    protected void getHalfspaceClipDirectionFromPlaneTransformation(Vector3d vz,
        javax.media.j3d.Transform3D tm)
    {
        vz.set(0, 0, 1);
        tm.transform(vz);
        vz.normalize();
    }

    public boolean isValid()
    {
        return true;
    }
}
