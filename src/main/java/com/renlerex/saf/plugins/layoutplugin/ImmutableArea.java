/*
 * An Area that keeps its shape once built. The constructor copies the given Shape, and each of the
 * six overridden mutators throws a RuntimeException instead of changing it.
 */
package com.renlerex.saf.plugins.layoutplugin;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;

public class ImmutableArea extends Area
{
    /**
     * A single empty instance that callers can share, because the overrides reject any change to
     * it.
     */
    public final static ImmutableArea EMPTY_AREA = new ImmutableArea(new Area());

    public ImmutableArea(Shape area)
    {
        super(area);
    }

    @Override
    public void add(Area rhs)
    {
        throw new RuntimeException("Immutable area cannot be added to");
    }

    @Override
    public void intersect(Area rhs)
    {
        throw new RuntimeException("Immutable area cannot be intersected with");
    }

    @Override
    public void exclusiveOr(Area rhs)
    {
        throw new RuntimeException("Immutable area cannot be xored");
    }

    @Override
    public void reset()
    {
        throw new RuntimeException("Immutable area cannot be reset");
    }

    @Override
    public void subtract(Area rhs)
    {
        throw new RuntimeException("Immutable area cannot be subtracted from");
    }

    @Override
    public void transform(AffineTransform t)
    {
        throw new RuntimeException("Immutable area cannot be transformed");
    }
}
