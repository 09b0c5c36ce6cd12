package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.bounding.BoundingBox;
import com.ardor3d.bounding.BoundingSphere;
import com.ardor3d.bounding.BoundingVolume;
import com.ardor3d.math.Vector3;
import com.ardor3d.math.type.ReadOnlyTransform;
import com.ardor3d.math.type.ReadOnlyVector3;
import com.ardor3d.scenegraph.Mesh;
import com.ardor3d.scenegraph.MeshData;
import com.ardor3d.scenegraph.Node;
import com.ardor3d.scenegraph.Spatial;
import com.ardor3d.scenegraph.extension.SwitchNode;
import com.ardor3d.scenegraph.hint.CullHint;
import com.ardor3d.scenegraph.hint.PickingHint;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;

import java.util.ArrayList;
import java.util.Collections;

import javax.vecmath.Point3d;

/**
 * Utility class for performing collision detection between object bounds and entity geometry.
 */
final class CollisionDetection
{

    /**
     * Temporary object for retrieving triangle vertices data from MeshData.
     */
    private static final Vector3[] tmpTri =
            new Vector3[] {new Vector3(), new Vector3(), new Vector3()};


    /**
     * Returns the point closest to the sphere center on the nearest accepted mesh with a triangle
     * inside the sphere, or null. bounds must be a BoundingSphere once any mesh is found, and
     * filter must be non-null once a ComponentMesh is reached.
     */
    public static Vector3 checkCollision(Spatial spatial, BoundingVolume bounds,
                                         EntityFilterInterface filter)
    {
        Vector3 collision = null;

        ArrayList<PickIntersection> meshIntersections = new ArrayList<PickIntersection>();

        // Get all meshes in the given bounds.
        checkCollision(spatial, bounds, filter, meshIntersections);

        if (!meshIntersections.isEmpty())
        {
            // Sort the list to give priority to the closest mesh.
            Collections.sort(meshIntersections);

            // The first mesh in sorted order with any triangle inside the sphere wins, even if a
            // later mesh has a closer point.
            for (PickIntersection intersection : meshIntersections)
            {
                Mesh mesh = intersection.getMesh();
                collision = getCollisionPoint(mesh, (BoundingSphere)bounds);

                // Collision detected, break.
                if (collision != null)
                {
                    break;
                }
            }
        }

        return collision;
    }


    /**
     * @return true if the given spatial has no bound.
     */
    private static boolean hasNoBounds(Spatial spatial)
    {
        BoundingVolume worldBound = spatial.getWorldBound();
        // An infinite extent or radius counts as having no bounds, and such spatials always pass
        // the bounds test.
        return worldBound == null
               || (worldBound instanceof BoundingBox
                  && ((BoundingBox)worldBound).getXExtent() == Double.POSITIVE_INFINITY)
               || (worldBound instanceof BoundingSphere
                  && ((BoundingSphere)worldBound).getRadius() == Double.POSITIVE_INFINITY);
    }


    /**
     * @return <code>true</code> if the given node should be taken into account when checking for a
     *         collision. This is the case when the visibility of a spatial is not set to
     *         "CullHint.Always" and, for a mesh, the mesh is visible.
     */
    private static boolean isVisible(Spatial spatial)
    {
        return spatial.getSceneHints().getCullHint() != CullHint.Always
               && (!(spatial instanceof Mesh) || ((Mesh)spatial).isVisible());
    }


    /**
     * @return true if the given spatial is pickable and visible and the given bounds intersects
     *         with the given spatial's world bound.
     */
    private static boolean isCollideable(Spatial spatial, BoundingVolume bounds)
    {
        boolean result = false;

        // Spatials without bounds are descended into without an intersection test.
        if (spatial != null && spatial.getSceneHints().isPickingHintEnabled(PickingHint.Pickable)
            && isVisible(spatial)
            && (hasNoBounds(spatial) || spatial.getWorldBound().intersects(bounds)))
        {
            result = true;
        }

        return result;
    }


    private static void checkCollision(Spatial spatial, BoundingVolume bounds,
                                       EntityFilterInterface filter,
                                       ArrayList<PickIntersection> meshIntersections)
    {
        // Check if the node is collideable.
        if (isCollideable(spatial, bounds))
        {
            if (spatial instanceof ComponentMesh)
            {
                ComponentMesh mesh = (ComponentMesh)spatial;

                if (filter.accept((Entity)mesh.getComponent()))
                {
                    // The squared distance between bound centers (or the mesh's world translation
                    // when it has no bound) is the intersection's distance used by the sort.
                    BoundingVolume worldBound = mesh.getWorldBound();
                    ReadOnlyVector3 meshCenter = worldBound != null ? worldBound.getCenter()
                                                                    : mesh.getWorldTranslation();
                    double distSqr = meshCenter.distanceSquared(bounds.getCenter());
                    meshIntersections.add(new PickIntersection(mesh, null, null, distSqr));
                }
            }
            else if (spatial instanceof SwitchNode)
            {
                SwitchNode switchNode = (SwitchNode)spatial;

                for (int i = switchNode.getNumberOfChildren() - 1; i >= 0; i--)
                {
                    // Hidden children of a switch node are skipped along with their subtrees.
                    if (switchNode.getVisible(i))
                    {
                        checkCollision(switchNode.getChild(i), bounds, filter, meshIntersections);
                    }
                }
            }
            else if (spatial instanceof Node)
            {
                // Check the collision for child nodes.
                Node node = (Node)spatial;

                for (int i = node.getNumberOfChildren() - 1; i >= 0; i--)
                {
                    checkCollision(node.getChild(i), bounds, filter, meshIntersections);
                }
            }
        }
    }

    // Temporary points for the following method.
    private static final Point3d point = new Point3d();
    /**
     * These static scratch points, like tmpTri, are shared by every call, so calls must not
     * overlap.
     */
    private static final Point3d vertex0 = new Point3d();
    private static final Point3d vertex1 = new Point3d();
    private static final Point3d vertex2 = new Point3d();
    private static final Point3d result = new Point3d();

    /**
     * Returns the point of the mesh closest to the center of the given sphere.
     *
     * @param mesh Mesh to inspect for collision.
     * @param sphere Bounds to test the mesh against.
     * @return Point of the mesh closest to the given bounds or <code>null</code> if collision was
     *         not detected.
     */
    private static Vector3 getCollisionPoint(Mesh mesh, BoundingSphere sphere)
    {
        ReadOnlyVector3 center = sphere.getCenter();
        point.set(center.getX(), center.getY(), center.getZ());

        Vector3 closestPoint = null; // Closest point to return.
        // Starting at the squared radius means only triangles strictly inside the sphere count.
        // For example, radius 2 gives 4.
        double minDistSqr = sphere.getRadius() * sphere.getRadius();

        MeshData meshData = mesh.getMeshData();
        ReadOnlyTransform transform = mesh.getWorldTransform();

        for (int s = meshData.getSectionCount() - 1; s >= 0; s--)
        {
            for (int p = meshData.getPrimitiveCount(s) - 1; p >= 0; p--)
            {
                // Vertices come back in mesh space and are moved in place to world space to match
                // the sphere's center.
                meshData.getPrimitiveVertices(p, s, tmpTri);
                transform.applyForward(tmpTri[0]);
                transform.applyForward(tmpTri[1]);
                transform.applyForward(tmpTri[2]);

                vertex0.set(tmpTri[0].getX(), tmpTri[0].getY(), tmpTri[0].getZ());
                vertex1.set(tmpTri[1].getX(), tmpTri[1].getY(), tmpTri[1].getZ());
                vertex2.set(tmpTri[2].getX(), tmpTri[2].getY(), tmpTri[2].getZ());
                // result is overwritten for every triangle, so a closer point is copied out at
                // once.
                double distSqr = GeomUtils.trianglePointDistanceSqr(vertex0,
                                                                    vertex1,
                                                                    vertex2,
                                                                    point,
                                                                    result);

                // Replace the picked intersection with closer intersection.
                if (distSqr < minDistSqr)
                {
                    minDistSqr = distSqr;

                    // Only create a new Ardor3D vector if one is not yet created.
                    if (closestPoint == null)
                    {
                        // The returned vector is new for each call, unlike the shared scratch
                        // objects.
                        closestPoint = new Vector3(result.x, result.y, result.z);
                    }
                    else
                    {
                        closestPoint.set(result.x, result.y, result.z);
                    }
                }
            }
        }

        return closestPoint;
    }

}
