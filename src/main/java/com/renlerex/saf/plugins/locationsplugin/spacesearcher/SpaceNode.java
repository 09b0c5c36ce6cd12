/*
 * Octree entry that pairs a space with the min and max corners of its box. The Point3d objects are
 * stored as passed, so changing them afterwards changes the node's bounds.
 */
package com.renlerex.saf.plugins.locationsplugin.spacesearcher;

import com.renlerex.sae.geometry.octree.OctreeNode;
import com.renlerex.sae.renlerex.construction.SSpace;

import javax.vecmath.Point3d;

public class SpaceNode
    implements OctreeNode
{
    private final SSpace space;
    private final Point3d min;
    private final Point3d max;

    public SpaceNode(SSpace space, Point3d min, Point3d max)
    {
        this.space = space;
        this.min = min;
        this.max = max;
    }

    @Override
    public Point3d getMin()
    {
        return min;
    }

    @Override
    public Point3d getMax()
    {
        return max;
    }

    public SSpace getSpace()
    {
        return space;
    }

    @Override
    public String toString()
    {
        return space.toString();
    }
}
