/*
 * Collects the triangles of a polygon brep or of an entity's scene-model geometry, keeping only
 * non-degenerate ones whose unit normal passes ComponentInsideComponentRule.checkNormalDirection
 * for the requested surface. Both constructors feed addTriangle, which stores copied corners and
 * normals in parallel lists. The TriangleIterator methods then replay the kept triangles through
 * one shared cursor, which reset rewinds.
 */
package com.renlerex.constraints.construction.componentinsidecomponentrule;

import com.renlerex.sae.geometry.PolygonBrep;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;

import java.util.ArrayList;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

/**
 * A TriangleIterator implementation, based on a collection of Points3d.
 */
final class Triangles
    extends TriangleIterator
{
    private final ArrayList<Point3d[]> triangles = new ArrayList<>();
    private final ArrayList<Vector3d> normals = new ArrayList<>();
    /**
     * Each next overload advances this cursor by one, so a triangle's points and its normal cannot
     * both be read in one step.
     */
    private int current = 0;

    /**
     * Scratch vectors reused by every addTriangle call, which is why the normal is copied before
     * it is stored.
     */
    private final Vector3d normal = new Vector3d();
    private final Vector3d n1 = new Vector3d();
    private final Vector3d n2 = new Vector3d();

    /**
     * Constructor, considering triangles in the given {@code brep} polybrep.
     * 
     * @param brep
     *            Source
     * @param surface
     *            Surface
     */
    Triangles(PolygonBrep brep, ComponentInsideComponentRule.Surface surface)
    {
        // Only the first three vertices of each polygon are used, so the brep is expected to hold
        // triangles.
        for (int i = 0; i < brep.getNumberOfPolygons(); i++) {
            Point3d[] tri = brep.getPolygon(i);
            addTriangle(tri[0], tri[1], tri[2], surface);
        }
    }

    /**
     * Constructor, considering triangles in the given {@code entity}.
     * 
     * @param entity
     *            Source
     * @param surface
     *            Surface
     */
    Triangles(SEntity entity, ComponentInsideComponentRule.Surface surface)
    {
        // The iterator refills these buffers on each next call, so addTriangle copies them rather
        // than keeping them.
        Point3d p1 = new Point3d();
        Point3d p2 = new Point3d();
        Point3d p3 = new Point3d();

        SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
        TriangleIterator tris = sm.getTriangleIterator(entity);
        while (tris.hasNext()) {
            tris.next(p1, p2, p3);
            addTriangle(p1, p2, p3, surface);
        }
    }

    private void addTriangle(Point3d p1, Point3d p2, Point3d p3,
        ComponentInsideComponentRule.Surface surface)
    {
        n1.sub(p2, p1);
        n2.sub(p3, p1);
        // Cross product of the two edges; for p1=(0,0,0), p2=(1,0,0), p3=(0,1,0) it is (0,0,1), so
        // counter-clockwise corners give a normal along +z.
        normal.cross(n1, n2);

        double lengthSquared = normal.lengthSquared();

        // Collinear or repeated corners give a zero cross product and are dropped, which also
        // avoids dividing by zero below.
        if (lengthSquared > 0) {
            double length = Math.sqrt(lengthSquared);
            normal.scale(1 / length);

            if (ComponentInsideComponentRule.checkNormalDirection(normal, surface)) {
                Point3d[] triangle = { new Point3d(p1), new Point3d(p2), new Point3d(p3) };
                triangles.add(triangle);
                normals.add(new Vector3d(normal));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasNext()
    {
        return current < triangles.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void next(Point3d p1, Point3d p2, Point3d p3)
    {
        Point3d[] tri = triangles.get(current++);
        p1.set(tri[0]);
        p2.set(tri[1]);
        p3.set(tri[2]);
    }

    /**
     * {@inheritDoc}
     */
    public void next(Point3f p1, Point3f p2, Point3f p3)
    {
        Point3d[] tri = triangles.get(current++);
        p1.set(tri[0]);
        p2.set(tri[1]);
        p3.set(tri[2]);
    }

    /**
     * {@inheritDoc}
     */
    public double next(Vector3d n)
    {
        n.set(normals.get(current++));
        // The returned value is constant; only the normal is filled.
        return 1.0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset()
    {
        current = 0;
    }

    @Override
    public int size()
    {
        return triangles.size();
    }

}
