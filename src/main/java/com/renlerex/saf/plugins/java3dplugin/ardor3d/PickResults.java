package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.bounding.BoundingVolume;
import com.ardor3d.math.Ray3;
import com.ardor3d.math.Vector3;
import com.ardor3d.math.type.ReadOnlyTransform;
import com.ardor3d.math.type.ReadOnlyVector3;
import com.ardor3d.renderer.IndexMode;
import com.ardor3d.renderer.state.ClipState;
import com.ardor3d.renderer.state.RenderState;
import com.ardor3d.scenegraph.Mesh;
import com.ardor3d.scenegraph.MeshData;
import com.ardor3d.scenegraph.Node;
import com.ardor3d.scenegraph.Spatial;
import com.ardor3d.scenegraph.extension.SwitchNode;
import com.ardor3d.scenegraph.hint.CullHint;
import com.ardor3d.scenegraph.hint.PickingHint;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Collects the hits of a pick ray on the visible, pickable meshes of a scene graph, skipping hits
 * cut away by the clip planes in effect. The flags given to the constructor choose what is picked
 * and kept: 1 only the closest hit, 2 triangles, 4 hit locations, 8 normals, 16 lines (which need
 * a pick tolerance). Hits are ordered by their distance from the ray origin.
 */
final class PickResults
{
    private static final int CLOSEST = 1;
    private static final int TRIANGLES = 2;
    private static final int LOCATION = 4;
    private static final int NORMAL = 8;
    private static final int LINES = 16;

    /**
     * A hit and how far the picked primitive is off the ray: zero for triangles, for lines the
     * squared tangent of the angle (perspective) or the squared distance (orthogonal view).
     */
    private static final class Hit
    {
        private final PickIntersection intersection;
        private final double offset;

        private Hit(PickIntersection intersection, double offset)
        {
            this.intersection = intersection;
            this.offset = offset;
        }
    }

    private final int flags;
    private final double minDistanceSqr;
    private final double maxDistanceSqr;
    private final ArrayList<PickIntersection> intersections = new ArrayList<PickIntersection>();
    private final ArrayList<Hit> hits = new ArrayList<Hit>();
    private boolean sorted = true;
    private EntityFilterInterface filter = null;

    /** Scratch vertices of a quad, a triangle and a line, sharing the same vectors. */
    private final Vector3[] vertices = new Vector3[] {new Vector3(), new Vector3(), new Vector3(), new Vector3()};
    private final Vector3[] triangle = new Vector3[] {vertices[0], vertices[1], vertices[2]};
    private final Vector3[] line = new Vector3[] {vertices[0], vertices[1]};
    private final Vector3 location = new Vector3();

    PickResults(int flags)
    {
        this(flags, 0.0, Double.POSITIVE_INFINITY);
    }

    /**
     * Only hits whose squared distance from the ray origin lies within the given range are kept.
     */
    PickResults(int flags, double minDistanceSqr, double maxDistanceSqr)
    {
        this.flags = flags;
        this.minDistanceSqr = minDistanceSqr;
        this.maxDistanceSqr = maxDistanceSqr;
    }

    /**
     * Component meshes whose component the filter does not accept are not picked.
     */
    void setFilter(EntityFilterInterface filter)
    {
        this.filter = filter;
    }

    void pickSpatial(Spatial spatial, Ray3 ray)
    {
        pickSpatial(spatial, ray, 0.0, 0.0);
    }

    /**
     * Picks with a tolerance for lines: a line is hit when the squared tangent of its angle from the
     * ray is at most tangentSqr (perspective view), or its squared distance from the ray at most
     * orthoDistanceSqr (orthogonal view).
     */
    void pickSpatial(Spatial spatial, Ray3 ray, double tangentSqr, double orthoDistanceSqr)
    {
        // The clip planes in effect are those of the nearest ancestor that has any.
        ClipState clip = null;
        for (Spatial s = spatial; s != null && clip == null; s = s.getParent())
        {
            clip = (ClipState) s.getLocalRenderState(RenderState.StateType.Clip);
        }
        pick(spatial, ray, tangentSqr, orthoDistanceSqr, clip);
    }

    int getNumber()
    {
        return intersections.size();
    }

    PickIntersection getIntersection(int index)
    {
        sort();
        return intersections.get(index);
    }

    /**
     * @return the hit closest to the ray origin, or null.
     */
    PickIntersection getClosest()
    {
        return intersections.isEmpty() ? null : getIntersection(0);
    }

    /**
     * @return the hit whose primitive lies closest to the ray (of equally close ones the one closest
     *         to the ray origin), or null. Line hits come before triangle hits, so the picking lines
     *         laid over a drawing's image tiles can be found.
     */
    PickIntersection getClosestIntersection()
    {
        Hit best = null;
        for (Hit hit : hits)
        {
            boolean edge = hit.intersection.hasEdge();
            if (best == null || (edge && !best.intersection.hasEdge())
                || (edge == best.intersection.hasEdge() && (hit.offset < best.offset
                    || (hit.offset == best.offset && hit.intersection.compareTo(best.intersection) < 0))))
            {
                best = hit;
            }
        }
        return best != null ? best.intersection : null;
    }

    private void sort()
    {
        if (!sorted)
        {
            Collections.sort(intersections);
            sorted = true;
        }
    }

    private void pick(Spatial spatial, Ray3 ray, double tangentSqr, double orthoDistanceSqr, ClipState clip)
    {
        if (spatial.getSceneHints().getCullHint() == CullHint.Always
            || !spatial.getSceneHints().isPickingHintEnabled(PickingHint.Pickable)
            || !mayHit(spatial.getWorldBound(), ray, tangentSqr, orthoDistanceSqr))
        {
            return;
        }

        ClipState localClip = (ClipState) spatial.getLocalRenderState(RenderState.StateType.Clip);
        if (localClip != null)
        {
            clip = localClip;
        }

        if (spatial instanceof Mesh)
        {
            Mesh mesh = (Mesh) spatial;
            if (mesh.isVisible()
                && (filter == null || !(mesh instanceof ComponentMesh)
                    || filter.accept((Entity) ((ComponentMesh) mesh).getComponent())))
            {
                pickMesh(mesh, ray, tangentSqr, orthoDistanceSqr, clip);
            }
        }
        else if (spatial instanceof SwitchNode)
        {
            SwitchNode switchNode = (SwitchNode) spatial;
            for (int i = 0; i < switchNode.getNumberOfChildren(); i++)
            {
                if (switchNode.getVisible(i))
                {
                    pick(switchNode.getChild(i), ray, tangentSqr, orthoDistanceSqr, clip);
                }
            }
        }
        else if (spatial instanceof Node)
        {
            Node node = (Node) spatial;
            for (int i = 0; i < node.getNumberOfChildren(); i++)
            {
                pick(node.getChild(i), ray, tangentSqr, orthoDistanceSqr, clip);
            }
        }
    }

    /**
     * False when the ray, widened by the line tolerance, misses the bound. A spatial without a bound
     * may always be hit.
     */
    private static boolean mayHit(BoundingVolume bound, Ray3 ray, double tangentSqr, double orthoDistanceSqr)
    {
        if (bound == null)
        {
            return true;
        }
        if (tangentSqr == 0.0 && orthoDistanceSqr == 0.0)
        {
            return bound.intersects(ray);
        }
        // The bound is taken as its bounding sphere.
        Vector3 toCenter = bound.getCenter().subtract(ray.getOrigin(), null);
        double along = toCenter.dot(ray.getDirection());
        double off = Math.sqrt(Math.max(0.0, toCenter.lengthSquared() - along * along));
        double tolerance = Math.sqrt(orthoDistanceSqr) + Math.sqrt(tangentSqr) * Math.max(0.0, along + bound.getRadius());
        return off - bound.getRadius() <= tolerance;
    }

    private void pickMesh(Mesh mesh, Ray3 ray, double tangentSqr, double orthoDistanceSqr, ClipState clip)
    {
        MeshData meshData = mesh.getMeshData();
        ReadOnlyTransform transform = mesh.getWorldTransform();
        boolean pickLines = (flags & LINES) != 0 && (tangentSqr > 0.0 || orthoDistanceSqr > 0.0);

        for (int section = 0; section < meshData.getSectionCount(); section++)
        {
            IndexMode mode = meshData.getIndexMode(section);
            int count = mode.getVertexCount();
            boolean triangles = mode.hasPolygons();
            if (triangles ? (flags & TRIANGLES) == 0 : (count != 2 || !pickLines))
            {
                continue;
            }
            Vector3[] store = count == 4 ? vertices : count == 3 ? triangle : line;
            for (int p = 0; p < meshData.getPrimitiveCount(section); p++)
            {
                meshData.getPrimitiveVertices(p, section, store);
                for (Vector3 v : store)
                {
                    transform.applyForward(v);
                }
                if (count == 2)
                {
                    pickLine(mesh, ray, tangentSqr, orthoDistanceSqr, clip);
                }
                else
                {
                    pickTriangle(mesh, ray, vertices[0], vertices[1], vertices[2], clip);
                    if (count == 4)
                    {
                        pickTriangle(mesh, ray, vertices[0], vertices[2], vertices[3], clip);
                    }
                }
            }
        }
    }

    private void pickTriangle(Mesh mesh, Ray3 ray, Vector3 v0, Vector3 v1, Vector3 v2, ClipState clip)
    {
        if (ray.intersectsTriangle(v0, v1, v2, location))
        {
            Vector3 normal = null;
            if ((flags & NORMAL) != 0)
            {
                normal = v1.subtract(v0, null).crossLocal(v2.getX() - v0.getX(), v2.getY() - v0.getY(), v2.getZ() - v0.getZ());
            }
            add(new PickIntersection(mesh, hitLocation(), normal, location.distanceSquared(ray.getOrigin())), 0.0, clip);
        }
    }

    /**
     * Picks the line vertices[0]-vertices[1] at its point closest to the ray.
     */
    private void pickLine(Mesh mesh, Ray3 ray, double tangentSqr, double orthoDistanceSqr, ClipState clip)
    {
        ReadOnlyVector3 origin = ray.getOrigin();
        ReadOnlyVector3 dir = ray.getDirection();
        Vector3 a = vertices[0];
        Vector3 edge = vertices[1].subtract(a, null);
        Vector3 w = a.subtract(origin, null);

        // Parameters of the closest points: s on the segment, t on the ray.
        double ee = edge.dot(edge);
        double ed = edge.dot(dir);
        double we = w.dot(edge);
        double wd = w.dot(dir);
        double denominator = ee - ed * ed;
        double s = denominator > 1e-12 * ee ? (ed * wd - we) / denominator : 0.0;
        s = ee > 0.0 ? Math.max(0.0, Math.min(1.0, s)) : 0.0;
        location.set(edge).multiplyLocal(s).addLocal(a);
        double t = location.subtract(origin, null).dot(dir);
        if (t <= 0.0)
        {
            return;
        }
        double offSqr = location.distanceSquared(origin) - t * t;
        double offset = tangentSqr > 0.0 ? offSqr / (t * t) : offSqr;
        if (offset <= (tangentSqr > 0.0 ? tangentSqr : orthoDistanceSqr))
        {
            add(new PickIntersection(mesh, hitLocation(), new Vector3(a), new Vector3(vertices[1]),
                location.distanceSquared(origin)), offset, clip);
        }
    }

    private Vector3 hitLocation()
    {
        return (flags & LOCATION) != 0 ? new Vector3(location) : null;
    }

    private void add(PickIntersection intersection, double offset, ClipState clip)
    {
        double distanceSqr = intersection.getSquaredDistance();
        if (distanceSqr < minDistanceSqr || distanceSqr > maxDistanceSqr || isClipped(clip))
        {
            return;
        }
        if ((flags & CLOSEST) != 0 && !intersections.isEmpty())
        {
            if (intersections.get(0).compareTo(intersection) <= 0)
            {
                return;
            }
            intersections.clear();
            hits.clear();
        }
        intersections.add(intersection);
        hits.add(new Hit(intersection, offset));
        sorted = intersections.size() < 2;
    }

    /**
     * True when the hit location lies on the cut-away side of an enabled clip plane.
     */
    private boolean isClipped(ClipState clip)
    {
        if (clip != null)
        {
            for (int i = 0; i < ClipState.MAX_CLIP_PLANES; i++)
            {
                if (clip.getPlaneEnabled(i))
                {
                    double[] eq = clip.getPlaneEquations(i);
                    if (eq[0] * location.getX() + eq[1] * location.getY() + eq[2] * location.getZ() + eq[3] < 0.0)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
