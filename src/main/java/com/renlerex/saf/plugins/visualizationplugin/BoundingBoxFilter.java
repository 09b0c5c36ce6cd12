package com.renlerex.saf.plugins.visualizationplugin;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;

import javax.media.j3d.BoundingBox;

/**
 * Accepts {@link SEntity}s that intersect with bounding box
 */
public class BoundingBoxFilter implements EntityFilterInterface
{
    private static final long serialVersionUID = 6248572728619059941L;
    /**
     * Sentinels for an unbounded corner; getBoundingBoxFilter refuses a corner equal to these.
     */
    private static final Point INF_LOWER = new Point(-Double.MAX_VALUE, -Double.MAX_VALUE,
        -Double.MAX_VALUE);
    private static final Point INF_UPPER = new Point(Double.MAX_VALUE, Double.MAX_VALUE,
        Double.MAX_VALUE);

    private final BoundingBox bb;

    /**
     * Scratch objects overwritten on every accept call, so no box is allocated per entity.
     */
    private final Point tmpLower = new Point();
    private final Point tmpUpper = new Point();
    private final BoundingBox tmpbb = new BoundingBox();

    public BoundingBoxFilter(Point lower, Point upper)
    {
        this.bb = new BoundingBox(lower, upper);
    }

    /**
     * Create a filter for the bounding box with given points. Returns null if any of the point is
     * null or unbounded
     * 
     * @param lower
     * @param upper
     * @return bounding box filter
     */
    public static BoundingBoxFilter getBoundingBoxFilter(Point lower, Point upper)
    {
        // Returns null rather than a filter when either corner is missing or equals the unbounded
        // sentinel.
        if (lower == null || upper == null || lower.equals(INF_LOWER) || upper.equals(INF_UPPER))
        {
            return null;
        }
        return new BoundingBoxFilter(lower, upper);
    }

    @Override
    public boolean accept(Entity entity)
    {
        if (entity instanceof SEntity)
        {
            SEntity sEntity = (SEntity)entity;
            // getBounds fills tmpLower and tmpUpper for this entity; they are copied into tmpbb
            // before the intersection test.
            Java3dPlugin.getInstance().getSceneModel().getBounds(sEntity, tmpLower, tmpUpper);
            tmpbb.setLower(tmpLower);
            tmpbb.setUpper(tmpUpper);
            return bb.intersect(tmpbb);
        }
        else
        {
            // Entities that are not SEntity are never accepted.
            return false;
        }
    }

}
