/*
 * Keeps the view frustum in global coordinates and classifies axis-aligned boxes against it.
 * setFrustum must run before any test: it maps the corners of the normalized device cube through
 * the inverse projection and into global coordinates. From those corners it builds a bounding box
 * for quick rejection and six plane equations. getFrustumState first rejects boxes outside that
 * bounding box, then checks all eight box corners against each plane; its scratch vectors are
 * fields, so an instance is not for concurrent use.
 */
package com.renlerex.saf.plugins.java3dplugin.java3d;

import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;

import javax.media.j3d.BoundingBox;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Point4d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4d;

final class Frustum
{
    static final double EPSILON = 1.0e-8;

    /**
     * Each plane is stored as (nx, ny, nz, d) with a unit normal, so n·p + d is the signed
     * distance of p; a negative value means outside.
     */
    private final Vector4d[] frustumPlanes = new Vector4d[6];
    /**
     * Corners 0 to 3 lie on the z = 1 face of the device cube and corners 4 to 7 on the z = -1
     * face, in matching x/y order.
     */
    private final Point4d[] frustumPoints = new Point4d[8];

    /**
     * Global-coordinate bounds of the eight corners, used for the quick rejection.
     */
    private final Point3d upper = new Point3d();
    private final Point3d lower = new Point3d();

    private final BoundingBox boundingBox = new BoundingBox();

    /**
     * Computed in view coordinates, before the corners are converted to global ones.
     */
    private final Vector3d backPlaneDiagonal = new Vector3d();

    Frustum()
    {
        for(int i = 0; i < frustumPlanes.length; i++)
        {
            frustumPlanes[i] = new Vector4d();
        }

        for(int i = 0; i < frustumPoints.length; i++)
        {
            frustumPoints[i] = new Point4d();
        }
    }

    /**
     * 
     * @return Unit vector along the back plane diagonal from corner [-1,1,-1] to [1,-1,-1]
     */
    final Vector3d getBackPlaneDiagonal()
    {
        return backPlaneDiagonal;
    }

    /** All is inside. */
    static final short ALL_IN = 0;

    /** Something is inside, something outside. */
    static final short PARTLY_IN = 1;

    /** Nothing is inside. */
    static final short ALL_OUT = 2;

    /**
     * Determine whether the box is completely or partially inside the frustum or not inside at all.
     *
     * @param bl Lower left corner.
     * @param bu Upper right corner.
     * @return All is inside: ALL_IN, Something is inside, something outside PARTLY_IN, or nothing
     *            is inside: ALL_OUT
     */
    final short getFrustumState(Point3d bl, Point3d bu)
    {
        // A box that does not overlap the frustum's axis-aligned bounds cannot meet the frustum.
        if(bu.x < lower.x || bl.x > upper.x || bu.y < lower.y || bl.y > upper.y
                || bu.z < lower.z || bl.z > upper.z)
        {
            return ALL_OUT;
        }

        boolean partlyIn = false;
        // For each plane, the eight corner sums reuse the per-axis products, and a box with all
        // eight corners outside one plane is out.
        for(int i = frustumPlanes.length - 1; i >= 0; i--)
        {
            int out = 0;

            Vector4d vc = frustumPlanes[i];

            double ux = bu.x * vc.x;
            double uy = bu.y * vc.y;
            double uz = bu.z * vc.z;
            if(ux + uy + uz + vc.w < 0)
            {
                out++;
            }
            double ly = bl.y * vc.y;
            if(ux + ly + uz + vc.w < 0)
            {
                out++;
            }
            double lz = bl.z * vc.z;
            if(ux + ly + lz + vc.w < 0)
            {
                out++;
            }
            if(ux + uy + lz + vc.w < 0)
            {
                out++;
            }
            double lx = bl.x * vc.x;
            if(lx + uy + uz + vc.w < 0)
            {
                out++;
            }
            if(lx + ly + uz + vc.w < 0)
            {
                out++;
            }
            if(lx + ly + lz + vc.w < 0)
            {
                out++;
            }
            if(lx + uy + lz + vc.w < 0)
            {
                out++;
            }

            if(out == 8)
            {
                return ALL_OUT;
            }

            // A box that straddles planes is PARTLY_IN even when it lies outside near an edge or
            // corner where no single plane excludes all of it. The result can therefore err only
            // toward visible.
            if(out > 0)
            {
                partlyIn = true;
            }
        }

        return partlyIn ? PARTLY_IN : ALL_IN;
    }

    private final Transform3D tRightInverseProjection = new Transform3D();
    private final Transform3D tLeftInverseProjection = new Transform3D();
    private final Matrix4d tMatrix = new Matrix4d();
    private final Point3d tPoint = new Point3d();
    private final Vector3d tVec1 = new Vector3d();
    private final Vector3d tVec2 = new Vector3d();
    private final Vector3d tVec3 = new Vector3d();

    final void setFrustum(Canvas3D canvas)
    {
        // Only the left-eye inverse projection is used.
        canvas.getInverseVworldProjection(tLeftInverseProjection, tRightInverseProjection);
        tLeftInverseProjection.get(tMatrix);

        // Retrieve corner points of viewing frustum
        frustumPoints[0].set(-1.0, -1.0, 1.0, 1.0);
        frustumPoints[1].set(-1.0, 1.0, 1.0, 1.0);
        frustumPoints[2].set(1.0, 1.0, 1.0, 1.0);
        frustumPoints[3].set(1.0, -1.0, 1.0, 1.0);
        frustumPoints[4].set(-1.0, -1.0, -1.0, 1.0);
        frustumPoints[5].set(-1.0, 1.0, -1.0, 1.0);
        frustumPoints[6].set(1.0, 1.0, -1.0, 1.0);
        frustumPoints[7].set(1.0, -1.0, -1.0, 1.0);

        for(int i = 0; i < frustumPoints.length; i++)
        {
            // A homogeneous transform followed by division by w gives the corner in view
            // coordinates.
            tMatrix.transform(frustumPoints[i]);

            double w_inv = 1.0 / frustumPoints[i].w;
            frustumPoints[i].x *= w_inv;
            frustumPoints[i].y *= w_inv;
            frustumPoints[i].z *= w_inv;
        }

        // Runs from corner 5 (-1,1,-1) to corner 7 (1,-1,-1) and is then normalized to unit
        // length.
        backPlaneDiagonal.x = frustumPoints[7].x - frustumPoints[5].x;
        backPlaneDiagonal.y = frustumPoints[7].y - frustumPoints[5].y;
        backPlaneDiagonal.z = frustumPoints[7].z - frustumPoints[5].z;
        backPlaneDiagonal.normalize();     

        Transform3D sceneToGlobal = Java3dPlugin.getInstance().getSceneModel().getSceneToGlobal();

        // Converts the corners from scene to global coordinates, so the tests work in the same
        // space as the boxes passed in.
        for(int i = 0; i < frustumPoints.length; i++)
        {
            tPoint.set(frustumPoints[i].x, frustumPoints[i].y, frustumPoints[i].z);
            sceneToGlobal.transform(tPoint);
            frustumPoints[i].set(tPoint);
        }

        tPoint.set(frustumPoints[0].x, frustumPoints[0].y, frustumPoints[0].z);
        boundingBox.setLower(tPoint);
        boundingBox.setUpper(tPoint);
        for(int i = 1; i < frustumPoints.length; i++)
        {
            tPoint.set(frustumPoints[i].x, frustumPoints[i].y, frustumPoints[i].z);
            boundingBox.combine(tPoint);
        }

        boundingBox.getLower(lower);
        boundingBox.getUpper(upper);

        // The planes are, in order, the z = -1 face, the z = 1 face, x = -1, x = 1, y = 1 and y =
        // -1. The corner order passed for each sets its normal direction, which must face inward
        // for the negative-means-outside rule in getFrustumState.
        int planeIndex = 0;
        computePlaneEq(frustumPoints[4], frustumPoints[7], frustumPoints[6], frustumPoints[5],
                frustumPlanes[planeIndex++]);
        computePlaneEq(frustumPoints[0], frustumPoints[1], frustumPoints[2], frustumPoints[3],
                frustumPlanes[planeIndex++]);
        computePlaneEq(frustumPoints[0], frustumPoints[4], frustumPoints[5], frustumPoints[1],
                frustumPlanes[planeIndex++]);
        computePlaneEq(frustumPoints[3], frustumPoints[2], frustumPoints[6], frustumPoints[7],
                frustumPlanes[planeIndex++]);
        computePlaneEq(frustumPoints[1], frustumPoints[5], frustumPoints[6], frustumPoints[2],
                frustumPlanes[planeIndex++]);
        computePlaneEq(frustumPoints[0], frustumPoints[3], frustumPoints[7], frustumPoints[4],
                frustumPlanes[planeIndex++]);
    }

    /**
     * Builds the plane through p1, p2 and p3. The normal is (p2 - p1) × (p3 - p1), normalized, and
     * w = -n·p1 so that p1 evaluates to zero. Example: p1 = (0,0,0), p2 = (1,0,0) and p3 = (0,1,0)
     * give the normal (0,0,1) and w = 0.
     */
    private final void computePlaneEq(Point4d p1, Point4d p2, Point4d p3, Point4d p4,
            Vector4d planeEq)
    {
        tVec1.x = p3.x - p1.x;
        tVec1.y = p3.y - p1.y;
        tVec1.z = p3.z - p1.z;

        tVec2.x = p2.x - p1.x;
        tVec2.y = p2.y - p1.y;
        tVec2.z = p2.z - p1.z;

        tVec3.cross(tVec2, tVec1);
        tVec3.normalize();

        planeEq.x = tVec3.x;
        planeEq.y = tVec3.y;
        planeEq.z = tVec3.z;
        planeEq.w = -(planeEq.x * p1.x + planeEq.y * p1.y + planeEq.z * p1.z);
    }
}
