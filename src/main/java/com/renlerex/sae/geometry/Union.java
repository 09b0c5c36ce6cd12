package com.renlerex.sae.geometry;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.Transform3D;

/**
 * Union boolean operation.
 */
public class Union extends CSGOperation
{
    static final long serialVersionUID = -7884224646138678816L;

    private final boolean isLazy;

    /**
     * Creates a new Union.
     * 
     * @param isLazy If true, the union will be faster to perform but less exact.
     */
    public Union(boolean isLazy)
    {
        this.isLazy = isLazy;
    }

    /**
     * Returns true if this is a lazy union - faster but less exact.
     */
    public boolean isLazy()
    {
        return isLazy;
    }

    /**
     * The transformation is applied only to child2; child1 is used as given.
     */
    @Override
    public GeometryArray operate(GeometryArray child1, GeometryArray child2, Transform3D transformation)
    {
        // The lazy path uses fastUnion, which is faster but less exact. Both paths produce a
        // geometry array from the result.
        if (isLazy)
        {
            PolygonBrep result = SolidOperation.fastUnion(new PolygonBrep(child1, null),
                    new PolygonBrep(child2, transformation));

            return SolidOps.getGeometryArray(result);
        } else
        {
            PolygonBrep result = SolidOperation.union(new PolygonBrep(child1, null), new PolygonBrep(child2, transformation));

            return SolidOps.getGeometryArray(result);
        }
    }

    @Override
    public PolygonBrep operate(PolygonBrep child1, PolygonBrep child2)
    {
        if (isLazy)
            return SolidOperation.fastUnion(child1, child2);
        else
            return SolidOperation.union(child1, child2);
    }
}
