package com.renlerex.sae.geometry;

import java.util.Arrays;

import javax.media.j3d.BoundingBox;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

public class IntersectionUtils
{
    /**
     * Scratch objects shared by every call to the methods below. Each call overwrites them before
     * reading, so no state carries between calls.
     */
    private static Point3d tempPt1 = new Point3d();
    private static Point3d tempPt2 = new Point3d();
    private static Vector3d tempV1 = new Vector3d();
    private static Vector3d tempV2 = new Vector3d();
    /**
     * Returns n·(q - p), the signed distance scaled by |n|. It is the true distance only when n
     * has unit length. Example: n=(0,0,2), p=(0,0,1), q=(0,0,4) gives D=-2 and 8-2=6, twice the
     * distance of 3.
     */
    private static double pointPlaneDistance3dSigned( Tuple3d q, Tuple3d p, Tuple3d n )
    {
        double A = n.x;
        double B = n.y;
        double C = n.z;
        double x = p.x;
        double y = p.y;
        double z = p.z;
        double D = -A * x - B * y - C * z;
        return (A * q.x + B * q.y + C * q.z + D);
    }

    private static char pointOnPlane3d( Tuple3d q, Tuple3d p, Tuple3d n, double eps )
    {
        double dist = pointPlaneDistance3dSigned(q, p, n);
        if (Math.abs(dist) < eps)
            return 'i';
        else
            return 'o';
    }

    /**
     * Returns 'a' when the crossing is at l1 and 'b' when it is at l2, both within eps. Returns
     * 'i' when the crossing is strictly between them and 'o' when the segment misses the plane.
     * Returns 'f' when the segment is parallel to the plane and lies in it. result is written only
     * for 'i', 'a' and 'b'.
     */
    public static char segmentPlaneIntersect3d( Tuple3d l1, Tuple3d l2, Tuple3d
        p, Tuple3d n, Tuple3d result, double eps )
    {
        tempPt1.set(p);
        tempPt2.set(l2);
        tempPt1.sub(l1);
        tempPt2.sub(l1);
        tempV1.set(n);
        tempV2.set(tempPt2);
        // b is n·(l2 - l1). Exactly zero means the segment is parallel to the plane. A tiny
        // nonzero b gives a huge u, which the range check below then rejects.
        double b = tempV1.dot(tempV2);
        if (b != 0)
        {
            tempV2.set(tempPt1);
            // u is the segment parameter, 0 at l1 and 1 at l2. The eps tolerance applies to u, not
            // to a distance. Example: l1=(0,0,0), l2=(0,0,2), p=(0,0,1), n=(0,0,1) gives b=2 and
            // u=0.5, so result is (0,0,1) and the method returns 'i'.
            double u = tempV1.dot(tempV2) / b;
            if (u < -eps)
                return 'o';
            if (u > 1 + eps)
                return 'o';
            tempV2.set(l2);
            tempV2.sub(l1);
            tempV2.scale(u);
            result.set(l1);
            result.add(tempV2);
            if (Math.abs(u) < eps)
                return 'a';
            if (Math.abs(u - 1) < eps)
                return 'b';
            return 'i';
        }
        else
        {
            if (pointOnPlane3d(l1, p, n, eps) == 'i')
                return 'f';
            else
                return 'o';
        }
    }

    public static char segmentPlaneCross3d( Tuple3d l1, Tuple3d l2, Tuple3d p,
        Tuple3d n, double eps )
    {
        double d1 = pointPlaneDistance3dSigned(l1, p, n);
        double d2 = pointPlaneDistance3dSigned(l2, p, n);
        if ((d1 < -eps && d2 > eps) || (d2 < -eps && d1 > eps))
            return 'i';
        double d1Abs = Math.abs(d1);
        double d2Abs = Math.abs(d2);
        if (d1Abs > eps && d2Abs > eps)
            return 'o';
        if (d1Abs < eps && d2Abs < eps)
            return 'f';
        if (d1Abs < eps)
            return 'a';
        if (d2Abs < eps)
            return 'b';
        return 'o';
    }

    /**
     * Same construction as segmentPlaneIntersect3d, but u has no range check, so the whole
     * infinite line through l1 and l2 is used.
     */
    public static char linePlaneIntersect3d( Tuple3d l1, Tuple3d l2, Tuple3d p,
        Tuple3d n, Tuple3d result )
    {
        tempPt1.set(p);
        tempPt2.set(l2);
        tempPt1.sub(l1);
        tempPt2.sub(l1);
        tempV1.set(n);
        tempV2.set(tempPt2);
        double b = tempV1.dot(tempV2);
        if (b != 0)
        {
            tempV2.set(tempPt1);
            double u = tempV1.dot(tempV2) / b;
            tempV2.set(l2);
            tempV2.sub(l1);
            tempV2.scale(u);
            result.set(l1);
            result.add(tempV2);
            return 'i';
        }
        else
        {
            return 'o';
        }
    }

    public static char linePlaneCross3d( Tuple3d l1, Tuple3d l2, Tuple3d p, Tuple3d n )
    {
        tempPt1.set(p);
        tempPt2.set(l2);
        tempPt1.sub(l1);
        tempPt2.sub(l1);
        tempV1.set(n);
        tempV2.set(tempPt2);
        double b = tempV1.dot(tempV2);
        if (b != 0)
        {
            return 'i';
        }
        else
        {
            return 'o';
        }
    }

    /**
     * Returns 'i' when vertices lie strictly on both sides and 'v' when some vertices touch the
     * plane from one side only. Returns 'f' when all vertices lie within eps of the plane. An
     * empty array leaves all counts at zero and returns 'o'.
     */
    public static char polygonPlaneCross3d( Tuple3d[] polygon, Tuple3d p, Tuple3d n, double eps )
    {
        int plus = 0;
        int minus = 0;
        int co = 0;
        for (int i = 0; i < polygon.length; i++)
        {
            double d = pointPlaneDistance3dSigned(polygon[i], p, n);
            if (d > eps)
                plus++;
            else if (d < -eps)
                minus++;
            else
                co++;
        }
        if (plus > 0 && minus > 0)
            return 'i';
        if ((plus > 0 || minus > 0) && co != 0)
            return 'v';
        if (plus == 0 && minus == 0 && co != 0)
            return 'f';
        return 'o';
    }

// re-use these to gain some speed:
    private final static Vector3d  tempVa = new Vector3d();
    private final static Vector3d  tempVb = new Vector3d();
    private final static Vector3d  tempVe = new Vector3d();
    private final static double[]  tempFa = new double[2];
    private final static double[]  tempFb = new double[2];
    private final static Vector2d tempV2a = new Vector2d();
    private final static Vector2d tempV2b = new Vector2d();
 
    /**
     * The actual triangle-triangle intersection test.
     */
    private static boolean intersection( 
    		Tuple3d v0, Tuple3d v1, Tuple3d v2, Vector3d n1, 
    		Tuple3d u0, Tuple3d u1, Tuple3d u2, Vector3d n2, double EPSILON)
    {
        Vector3d d  = tempVe;
        
        double isect1[] = tempFa;
        double isect2[] = tempFb;
        double du0, du1, du2, dv0, dv1, dv2;
        double du0du1, du0du2, dv0dv1, dv0dv2;
        short index;
        double vp0, vp1, vp2;
        double up0, up1, up2;
        double b, c, max;

        /* compute plane equation of triangle(v0,v1,v2) */
        double d1 = -GeomUtils.dot(n1, v0);
        /* plane equation 1: N1.X+d1=0 */

        /* put u0,u1,u2 into plane equation 1 to compute signed distances to the plane*/
        du0 = GeomUtils.dot(n1, u0) + d1;
        du1 = GeomUtils.dot(n1, u1) + d1;
        du2 = GeomUtils.dot(n1, u2) + d1;

        /* coplanarity robustness check */
        if (Math.abs(du0) < EPSILON)
        {
            du0 = 0.0;
        }
        if (Math.abs(du1) < EPSILON)
        {
            du1 = 0.0;
        }
        if (Math.abs(du2) < EPSILON)
        {
            du2 = 0.0;
        }
        
        du0du1 = du0 * du1;
        du0du2 = du0 * du2;

        // All three products positive means every vertex of the second triangle is strictly on one
        // side of the first plane. Any zero distance keeps the test going.
        if (du0du1 > 0.0f && du0du2 > 0.0f) /* same sign on all of them + not equal 0 ? */
        {
            return false; /* no intersection occurs */
        }

        /* compute plane of triangle (u0,u1,u2) */
        double d2 = -GeomUtils.dot(n2, u0);
        /* plane equation 2: N2.X+d2=0 */

        /* put v0,v1,v2 into plane equation 2 */
        dv0 = GeomUtils.dot(n2, v0) + d2;
        dv1 = GeomUtils.dot(n2, v1) + d2;
        dv2 = GeomUtils.dot(n2, v2) + d2;

        if (Math.abs(dv0) < EPSILON)
        {
            dv0 = 0.0;
        }
        if (Math.abs(dv1) < EPSILON)
        {
            dv1 = 0.0;
        }
        if (Math.abs(dv2) < EPSILON)
        {
            dv2 = 0.0;
        }

        dv0dv1 = dv0 * dv1;
        dv0dv2 = dv0 * dv2;

        if (dv0dv1 > 0.0f && dv0dv2 > 0.0f) /* same sign on all of them + not equal 0 ? */
        {
            return false; /* no intersection occurs */
        }

        /* compute direction of intersection line */
        d.cross(n2, n1);

        /* compute and index to the largest component of D */
        max = Math.abs(d.x);
        index = 0;
        b = Math.abs(d.y);
        c = Math.abs(d.z);
        if (b > max)
        {
            max = b;
            index = 1;
        }
        if (c > max)
        {
            max = c;
            index = 2;
        }

        /* this is the simplified projection onto L*/
        vp0 = index == 2 ? v0.z: (index == 1 ? v0.y: v0.x);
        vp1 = index == 2 ? v1.z: (index == 1 ? v1.y: v1.x);
        vp2 = index == 2 ? v2.z: (index == 1 ? v2.y: v2.x);
        
        up0 = index == 2 ? u0.z: (index == 1 ? u0.y: u0.x);
        up1 = index == 2 ? u1.z: (index == 1 ? u1.y: u1.x);
        up2 = index == 2 ? u2.z: (index == 1 ? u2.y: u2.x);
        
        /* compute interval for triangle 1 */
        Vector3d abc   = tempVa;
        Vector2d x0x1  = tempV2a;
        // A true return means all three distances are zero. In that case the triangles share a
        // plane and the 2D test decides.
        if (newComputeIntervals(vp0,vp1,vp2,dv0,dv1,dv2,dv0dv1,dv0dv2, abc, x0x1)) 
        {
        	return coplanarTriTri(n1,v0,v1,v2,u0,u1,u2);
        }

        /* compute interval for triangle 2 */
        Vector3d def   = tempVb;
        Vector2d y0y1  = tempV2b;
        if (newComputeIntervals(up0,up1,up2,du0,du1,du2,du0du1,du0du2, def, y0y1))
        {
        	return coplanarTriTri(n1,v0,v1,v2,u0,u1,u2);
        }

        double xx, yy, xxyy, tmp;
        // Each interval endpoint vp + (vq - vp)*dp/(dp - dq) is multiplied by the shared
        // denominator xx*yy instead of divided. Both intervals get the same factor. If that factor
        // is negative, both are mirrored, and sort() restores the order, so the overlap test still
        // holds.
        xx = x0x1.x * x0x1.y;
        yy = y0y1.x * y0y1.y;
        xxyy = xx * yy;

        tmp = abc.x * xxyy;
        isect1[0] = tmp + abc.y * x0x1.y * yy;
        isect1[1] = tmp + abc.z * x0x1.x * yy;

        tmp = def.x * xxyy;
        isect2[0] = tmp + def.y * xx * y0y1.y;
        isect2[1] = tmp + def.z * xx * y0y1.x;

        sort(isect1);
        sort(isect2);


        // The endpoint comparisons are inclusive, so intervals that only touch count as a
        // crossing.
        if (isect1[1] < isect2[0] || isect2[1] < isect1[0])
        {
            return false;
        }

        return true;
    }

    // sort so that f[0] <= f[1]
    private static void sort(double[] f)
    {
    	if (f[0] > f[1])
    	{
    		double c = f[0];
    		f[0] = f[1];
    		f[1] = c;
    	}
    }
 
    /**
     * Picks the vertex that lies alone on its side of the other plane and fills abc and x0x1 for
     * the two edges leaving it. Returns true only when d0, d1 and d2 are all zero.
     */
    private static boolean newComputeIntervals( double vv0, double vv1, double vv2, double d0, double d1, double d2, double d0d1, double d0d2, Vector3d abc, Vector2d x0x1 )
    {
        if (d0d1 > 0.0f)  // d0,d1 on the same side, d2 on the other or on the plane
        {
            abc.x = vv2;
            abc.y = (vv0 - vv2) * d2;
            abc.z = (vv1 - vv2) * d2;
            x0x1.x = d2 - d0;
            x0x1.y = d2 - d1;
        }
        else if (d0d2 > 0.0f)  // d0,d2 on the same side, d1 on the other or on the plane
        {
            abc.x = vv1;
            abc.y = (vv0 - vv1) * d1;
            abc.z = (vv2 - vv1) * d1;
            x0x1.x = d1 - d0;
            x0x1.y = d1 - d2;
        }
        else if (d1 * d2 > 0.0f || d0 != 0.0f)  // d1,d2 on the same side, or d0 != 0.0f
        {
            abc.x = vv0;
            abc.y = (vv1 - vv0) * d0;
            abc.z = (vv2 - vv0) * d0;
            x0x1.x = d0 - d1;
            x0x1.y = d0 - d2;
        }
        else if (d1 != 0.0f)
        {
            abc.x = vv1;
            abc.y = (vv0 - vv1) * d1;
            abc.z = (vv2 - vv1) * d1;
            x0x1.x = d1 - d0;
            x0x1.y = d1 - d2;
        }
        else if (d2 != 0.0f)
        {
            abc.x = vv2;
            abc.y = (vv0 - vv2) * d2;
            abc.z = (vv1 - vv2) * d2;
            x0x1.x = d2 - d0;
            x0x1.y = d2 - d1;
        }
        else
        {
            // triangles are coplanar
            return true;
        }
        
        return false;
    }
 
    /**
     * Allocates its own arrays rather than using the shared scratch fields.
     */
    private static boolean coplanarTriTri( Vector3d n, Tuple3d v0, Tuple3d v1, Tuple3d v2, Tuple3d u0, Tuple3d u1, Tuple3d u2 )
    {
        Vector3d a = new Vector3d();
        short i0 = 0;
        short i1 = 0;
        /* first project onto an axis-aligned plane, that maximizes the area */
        /* of the triangles, compute indices i0,i1. */
        a.x = Math.abs(n.x);
        a.y = Math.abs(n.y);
        a.z = Math.abs(n.z);
        // Drops the axis with the largest normal component, leaving i0 and i1 as the two remaining
        // axes. This projection keeps the triangles' area as large as possible.
        if (a.x > a.y)
        {
            if (a.x > a.z)
            {
                i0 = 1;      /* a[0] is greatest */
                i1 = 2;
            }
            else
            {
                i0 = 0;      /* a[2] is greatest */
                i1 = 1;
            }
        }
        else   /* a[0]<=a[1] */
        {
            if (a.z > a.y)
            {
                i0 = 0;      /* a[2] is greatest */
                i1 = 1;
            }
            else
            {
                i0 = 0;      /* a[1] is greatest */
                i1 = 2;
            }
        }
        
        
        double[] v0f = {v0.x, v0.y, v0.z}; 
        double[] v1f = {v1.x, v1.y, v1.z};
        double[] v2f = {v2.x, v2.y, v2.z};
        double[] u0f = {u0.x, u0.y, u0.z};
        double[] u1f = {u1.x, u1.y, u1.z};
        double[] u2f = {u2.x, u2.y, u2.z};
        
        /* test all edges of triangle 1 against the edges of triangle 2 */
        if (edgeAgainstTriEdges(v0f, v1f, u0f, u1f, u2f, i0, i1)) return true;
        if (edgeAgainstTriEdges(v1f, v2f, u0f, u1f, u2f, i0, i1)) return true;
        if (edgeAgainstTriEdges(v2f, v0f, u0f, u1f, u2f, i0, i1)) return true;

        /* finally, test if tri1 is totally contained in tri2 or vice versa */
        if (pointInTri(v0f,u0f,u1f,u2f,i0,i1)) return true;
        if (pointInTri(u0f,v0f,v1f,v2f,i0,i1)) return true;
 
        return false;
    }

    /**
     * Each edge line gives a signed side value for V0. Requiring all three values to share a sign
     * works for either winding. The strict comparisons mean a point exactly on an edge returns
     * false; the edge tests handle that case.
     */
    private static boolean pointInTri(double[] V0, double[] U0,double[] U1,double[] U2, int i0, int i1)
    {
        double a,b,c,d0,d1,d2;
        
        /* is T1 completely inside T2? */
        /* check if V0 is inside tri(U0,U1,U2) */
        a = U1[i1] - U0[i1]; b =-(U1[i0] - U0[i0]); c =-a * U0[i0] - b * U0[i1];
        d0 = a * V0[i0] + b * V0[i1] + c;
    
        a = U2[i1] - U1[i1]; b =-(U2[i0] - U1[i0]); c =-a * U1[i0] - b * U1[i1];
        d1 = a * V0[i0] + b * V0[i1] + c;
    
        a = U0[i1] - U2[i1]; b =-(U0[i0] - U2[i0]); c =-a * U2[i0] - b * U2[i1];
        d2 = a * V0[i0] + b * V0[i1] + c;

        return d0 * d1 > 0.0 && d0 * d2 > 0.0;
    }
   
    private static boolean edgeAgainstTriEdges(double[] v0, double[] v1, double[] u0, double[] u1, double[] u2, int i0, int i1)
    {
        double aX, aY; 
    	
        aX = v1[i0] - v0[i0];
        aY = v1[i1] - v0[i1];
        
        /* test edge U0,U1 against V0,V1 */
        if (edgeEdgeTest(v0, u0, u1, i0, i1, aX, aY)) return true;
        
        /* test edge U1,U2 against V0,V1 */
        if (edgeEdgeTest(v0, u1, u2, i0, i1, aX, aY)) return true;
        
        /* test edge U2,U0 against V0,V1 */
        if (edgeEdgeTest(v0, u2, u0, i0, i1, aX, aY)) return true;

        // no hit
        return false;
    }

	/**
	 * f is the 2D cross product of the two edge directions. When f is zero the edges are parallel
	 * and never report a hit. d and e must both fall within [0, f], with endpoints included, so
	 * touching edges count.
	 */
	private static boolean edgeEdgeTest(double[] v0, double[] u0, double[] u1, int i0, int i1, double aX, double Ay) 
	{
        double Bx=u0[i0]-u1[i0]; 
        double By=u0[i1]-u1[i1];
		double Cx=v0[i0]-u0[i0]; 
        double Cy=v0[i1]-u0[i1];
		double f=Ay*Bx-aX*By;
		double d=By*Cx-Bx*Cy;
		if ((f > 0.0f && d >= 0.0f && d <= f) || (f < 0.0f && d <= 0.0f && d >= f))
		{
	        double e = aX * Cy - Ay * Cx;
			if (f > 0.0f)
			{
				if (e >= 0.0f && e <= f) return true; 
			}
			else
			{
				if (e <= 0.0f && e >= f) return true;
			}
		}
		return false;
	}
	
    /**
    * The driver method for finding triangle-triangle intersections. 
    * A precondition for this method being called is that the normals
    * to the triangles have already been found.
    * Ordering of the triangle points has no effect on the result.
    * @return true if the triangles cross
    */
    public static boolean triangleTriangleCross3d( Tuple3d[] tri1, Tuple3d[] tri2, Vector3d tri1N, Vector3d tri2N, double eps )
    {
        // catch the case where tri1 or tri2 is actually a line or point:
        if (Double.isNaN(tri1N.x)
         || Double.isNaN(tri1N.y)
         || Double.isNaN(tri1N.z)
         || Double.isNaN(tri2N.x)
         || Double.isNaN(tri2N.y)
         || Double.isNaN(tri2N.z))
        {
            return false;
        }

        // The squared normal length is compared directly against eps. A triangle below it is
        // treated as a segment, and only its edges 0-1 and 1-2 are tested.
        if (tri1N.lengthSquared() < eps)
        {
            boolean result1 = segmentIntersectsTriangle(tri1[0], tri1[1], tri2[0], tri2[1], tri2[2], eps);
            return result1 ? true : segmentIntersectsTriangle(tri1[1], tri1[2], tri2[0], tri2[1], tri2[2], eps);
        }
        
        if (tri2N.lengthSquared() < eps)
        {
            boolean result1 = segmentIntersectsTriangle(tri2[0], tri2[1], tri1[0], tri1[1], tri1[2], eps);
            return result1 ? true : segmentIntersectsTriangle(tri2[1], tri2[2], tri1[0], tri1[1], tri1[2], eps);
        }
        
        return intersection(tri1[0], tri1[1], tri1[2], tri1N, tri2[0], tri2[1], tri2[2], tri2N, eps);
    }

    /**
    * Returns true if the specified line segment intersects with the specified triangle, meaning they must cross
    * and the segment must not lie entirely within the plane of the triangle.
    * Ordering of the triangle vertices has no effect on the result.
    * @return true if the segment strictly passes through the triangle without just on planar segments
    */
    public static boolean segmentIntersectsTriangle( Tuple3d segmentP, Tuple3d segmentQ, Tuple3d triangleA, Tuple3d triangleB, Tuple3d triangleC, double eps )
    {
        // The existing comment reads 'p' as a hit only at a triangle vertex. That counts as a
        // crossing only for a triangle with a near-zero edge from triangleA, and only when the
        // segment meets no point of the remaining edge.
        char result = GeomUtils.segmentTriangleIntersection(segmentP, segmentQ, triangleA, triangleB, triangleC, new Point3d(), eps);
        if (result == 'p')
        {
            // intersection only at a triangle vertex
            Vector3d ab = new Vector3d();
            Vector3d ac = new Vector3d();
            ab.sub(triangleB, triangleA);
            ac.sub(triangleC, triangleA);
            if (ab.lengthSquared() < eps)
            {
                // intersection at one triangle point and along a line
                return (GeomUtils.segmentSegmentIntersection(segmentP, segmentQ, triangleA, triangleC) == null);    
            }
            else if (ac.lengthSquared() < eps)
            {
                return (GeomUtils.segmentSegmentIntersection(segmentP, segmentQ, triangleA, triangleB) == null);    
            }
            else
            {
                return false;
            }
        }
        else if (result == 'i')
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Calculates the region where the two boxes overlap. Method accepts also invalid bounding boxes as input 
     * and always returns a valid bounding box as output.
     */
    private static void getIntersectionBox(BoundingBox b1, BoundingBox b2, Point3d lower, Point3d upper)
    {
        double[] x = new double[4];
        double[] y = new double[4];
        double[] z = new double[4];
        
        b1.getLower(lower);
        x[0] = lower.x;
        y[0] = lower.y;
        z[0] = lower.z;
        b1.getUpper(upper);
        x[1] = upper.x;
        y[1] = upper.y;
        z[1] = upper.z;
        b2.getLower(lower);
        x[2] = lower.x;
        y[2] = lower.y;
        z[2] = lower.z;
        b2.getUpper(upper);
        x[3] = upper.x;
        y[3] = upper.y;
        z[3] = upper.z;
        Arrays.sort(x);
        Arrays.sort(y);
        Arrays.sort(z);
        lower.set(x[1],y[1],z[1]);
        upper.set(x[2],y[2],z[2]);
    }
    
    /**
     * Returns true if the two PolygonBreps cross, either by edges or by one being entirely inside the other.
     */
    public static boolean shapesCross3d( PolygonBrep pb1, PolygonBrep pb2, double eps )
    {
        // get crude bounding boxes for the two input shapes:
        BoundingBox box1 = pb1.getBoundingBox();
        BoundingBox box2 = pb2.getBoundingBox();
        if (!box1.intersect(box2))
            return false;

        // -------------------------------------------
        // phase one: two nested loops to get crossing or enclosed BBs:
        // -------------------------------------------
        // reduce first with a bounding box of the intersection between the two bounding boxes:
        Point3d iBoxLower = new Point3d(); 
        Point3d iBoxUpper = new Point3d(); 
        getIntersectionBox(box1, box2, iBoxLower, iBoxUpper);
        int numPols1 = pb1.getNumberOfPolygons();
        int numPols2 = pb2.getNumberOfPolygons();
        Point3d lower1 = new Point3d(); 
        Point3d upper1 = new Point3d(); 
        Point3d lower2 = new Point3d(); 
        Point3d upper2 = new Point3d(); 
        boolean[] b2InIntersection = new boolean[numPols2];
        boolean firstIteration = true;
        // check if smaller bounding box crosses larger shape:
        if (smallerBoundingBoxCrossesBrep(box1, box2, iBoxLower, iBoxUpper, pb1, pb2, eps))
        {
            pb1.resetIter();
            // The polygon breps are walked as cursors. getBox, getNormal and getPolygon read the
            // current polygon, so advance() must run on every pass, including skipped ones.
            for (int i = 0; i < numPols1; i++)
            {
                pb1.getBox(lower1, upper1);
                if (boxBoxCross3d(lower1, upper1, iBoxLower, iBoxUpper))
                {
                    Vector3d n1 = pb1.getNormal();
                    Point3d[] tri1 = new Point3d[] {new Point3d(),new Point3d(),new Point3d()};
                    pb1.getPolygon(tri1);
                    // bounding box 1 crosses the bounding box of the intersection of the two shapes.
                    pb2.resetIter();
                    for (int j = 0; j < numPols2; j++)
                    {
                        // An interrupt is checked every 20 polygons and returns false. The caller
                        // cannot tell that result from "no crossing".
                        if (j % 20 == 0 && Thread.currentThread().isInterrupted())
                            return false;
                        // b2InIntersection is filled during the first full inner pass.
                        // firstIteration flips only after an outer polygon whose box reaches the
                        // overlap region, so the cache is complete before it is read.
                        if (firstIteration)
                        {
                            pb2.getBox(lower2, upper2);
                            b2InIntersection[j] = boxBoxCross3d(lower2, upper2, iBoxLower, iBoxUpper);
                        }
                        if (b2InIntersection[j])
                        {
                            if (!firstIteration)
                                pb2.getBox(lower2, upper2);
                            // phase 2 look for edge - edge crossings using triangleTriangleCross3d():
                            if (boxBoxCross3d(lower1, upper1, lower2, upper2))
                            {
                                // bounding boxes of the two triangles cross
                                Point3d[] tri2 = new Point3d[] {new Point3d(),new Point3d(),new Point3d()};
                                pb2.getPolygon(tri2);
                                Vector3d n2 = pb2.getNormal();
                                if (triangleTriangleCross3d(tri1, tri2, n1, n2, eps))
                                {
                                    // triangles 1 and 2 cross - polygons also cross:
                                    return true;
                                }
                            }
                        }
                        pb2.advance();
                    }
                    firstIteration = false;
                }
                pb1.advance();
            }
        }
        
        //============================================
        // phase 3 search for hull of one within hull of other (only needed to be done if the above fails)
        //============================================
        pb1.resetIter();
        Point3d[] p1 = new Point3d[] {new Point3d(),new Point3d(),new Point3d()};
        pb1.getPolygon(p1);
        pb2.resetIter();
        Point3d[] p2 = new Point3d[] {new Point3d(),new Point3d(),new Point3d()};
        pb2.getPolygon(p2);

        if (MathUtils.pointInShape(p2[0], pb1) == 'o'
            && MathUtils.pointInShape(p1[0], pb2) == 'o')
           return false;

        return true;    
    }
    
    /**
     * Finds whether the specified bounding boxes cross.
     */
    private static boolean boxBoxCross3d( Tuple3d l1, Tuple3d u1, Tuple3d l2, Tuple3d u2 )
    {
        // Written with negated comparisons, so touching boxes count as crossing. Because
        // comparisons with NaN are false, NaN coordinates also count as crossing.
        if (!(l1.x > u2.x) && !(l1.y > u2.y) && !(l1.z > u2.z)
            && !(l2.x > u1.x) && !(l2.y > u1.y) && !(l2.z > u1.z))
            return true;
        else
            return false;
    }

    /**
     * Returns true if the smaller bounding box crosses the brep consisting of polygons from the larger polygon brep.
     */
    private static boolean smallerBoundingBoxCrossesBrep(BoundingBox box1, BoundingBox box2, Point3d iBoxLower, Point3d iBoxUpper, PolygonBrep pb1, PolygonBrep pb2, double eps)
    {
        Point3d lower1 = new Point3d();
        Point3d upper1 = new Point3d();
        box1.getLower(lower1);
        box1.getUpper(upper1);
        // Box size is measured by the squared diagonal. On a tie, box2 is treated as the smaller
        // box and pb1 as the larger shape.
        double dist1 = lower1.distanceSquared(upper1);
        box2.getLower(lower1);
        box2.getUpper(upper1);
        double dist2 = lower1.distanceSquared(upper1);
        PolygonBrep larger = null;
        // The last reads left lower1 and upper1 holding box2. They are reloaded only when box1 is
        // the smaller box.
        if (dist1 < dist2)
        {
            box1.getLower(lower1);
            box1.getUpper(upper1);
            larger = pb2;
        }
        else
        {
            larger = pb1;
        }
        // Generate triangles for the smaller bounding box:
        Point3d[] corners = new Point3d[] {
                new Point3d(lower1.x, lower1.y, lower1.z),
                new Point3d(upper1.x, lower1.y, lower1.z),
                new Point3d(upper1.x, lower1.y, upper1.z),
                new Point3d(lower1.x, lower1.y, upper1.z),
                new Point3d(lower1.x, upper1.y, lower1.z),
                new Point3d(upper1.x, upper1.y, lower1.z),
                new Point3d(upper1.x, upper1.y, upper1.z),
                new Point3d(lower1.x, upper1.y, upper1.z),
        };
        // Twelve triangles covering the six faces of the box, built over the eight corners above.
        int[][] indices = new int[][] {
                new int[] {0,2,1},
                new int[] {0,3,2},
                new int[] {0,1,5},
                new int[] {0,5,4},
                new int[] {1,6,5},
                new int[] {1,2,6},
                new int[] {6,7,5},
                new int[] {7,4,5},
                new int[] {0,7,4},
                new int[] {0,3,7},
                new int[] {3,7,6},
                new int[] {3,6,2}
        };
        int numPols = larger.getNumberOfPolygons();
        Vector3d vec1 = new Vector3d();
        Vector3d vec2 = new Vector3d();
        Vector3d n1 = new Vector3d();
        Point3d[] bTri = new Point3d[] {new Point3d(),new Point3d(),new Point3d()};
        boolean[] b2InIntersection = new boolean[numPols];
        boolean firstIteration = true;
        Point3d lower2 = new Point3d(); 
        Point3d upper2 = new Point3d(); 

        // outer loop of boolean tri-tri intersections within bounding box intersection regions:
        for (int[] ind : indices)
        {
            bTri[0].set(corners[ind[0]]);
            bTri[1].set(corners[ind[1]]);
            bTri[2].set(corners[ind[2]]);
            // generate bounding box of bTri:
            lower1.x = Math.min(bTri[0].x,Math.min(bTri[1].x,bTri[2].x));
            lower1.y = Math.min(bTri[0].y,Math.min(bTri[1].y,bTri[2].y));
            lower1.z = Math.min(bTri[0].z,Math.min(bTri[1].z,bTri[2].z));
            upper1.x = Math.max(bTri[0].x,Math.max(bTri[1].x,bTri[2].x));
            upper1.y = Math.max(bTri[0].y,Math.max(bTri[1].y,bTri[2].y));
            upper1.z = Math.max(bTri[0].z,Math.max(bTri[1].z,bTri[2].z));
            if (boxBoxCross3d(lower1, upper1, iBoxLower, iBoxUpper))
            {
                // cache the normal for bTri:
                vec1.sub(bTri[1],bTri[0]);
                vec2.sub(bTri[2],bTri[0]);
                // The normal is not normalized. Its size feeds the near-zero length check in
                // triangleTriangleCross3d, so a box with a very small face can be treated as a
                // segment there.
                n1.cross(vec1,vec2);
                
                // loop over bounding boxes of polygons:
                larger.resetIter();
                for (int j = 0; j < numPols; j++)
                {
                    // An interrupt is checked every 20 polygons and returns false, the same value
                    // as "no crossing".
                    if (j % 20 == 0 && Thread.currentThread().isInterrupted())
                        return false;
                    if (firstIteration)
                    {
                        larger.getBox(lower2, upper2);
                        b2InIntersection[j] = boxBoxCross3d(lower2, upper2, iBoxLower, iBoxUpper);
                    }
                    if (b2InIntersection[j])
                    {
                        // tri 2 is relevant:
                        if (!firstIteration)
                            larger.getBox(lower2, upper2);
                        if (boxBoxCross3d(lower1, upper1, lower2, upper2))
                        {
                            // bounding boxes of the two triangles cross
                            Point3d[] tri2 = new Point3d[] {new Point3d(),new Point3d(),new Point3d()};
                            larger.getPolygon(tri2);
                            Vector3d n2 = larger.getNormal();
                            if (triangleTriangleCross3d(bTri, tri2, n1, n2, eps))
                            {
                                // triangles 1 and 2 cross - polygons also cross:
                                return true;
                            }
                        }
                    }
                    larger.advance();
                }
                firstIteration = false;
            }
        }
        return false;
    }
}
