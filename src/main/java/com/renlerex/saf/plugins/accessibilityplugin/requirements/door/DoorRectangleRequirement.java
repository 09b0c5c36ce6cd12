package com.renlerex.saf.plugins.accessibilityplugin.requirements.door;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.AbstractRectangleRequirement;
import com.renlerex.sai.pmi.IComponent;

import java.util.Iterator;
import java.util.SortedSet;

/**
 * Common super class for (door+wall) tolerance from the bottom of the floor.
 *
 */

public abstract class DoorRectangleRequirement
    extends AbstractRectangleRequirement
{

    private static final long serialVersionUID = 5248747635580717189L;

    /**
     * A fixed value returned by getBottomTolerance. Subclasses cannot change it.
     */
    private static final double BOTTOM_TOLERANCE = 20;

    /**
     * Default constructor.
     */
    protected DoorRectangleRequirement()
    {
    }

    /**
     * Create a copy of DoorRectangleRequirement.
     *
     * @param req
     *            Requirement that has to be copied from
     */
    protected DoorRectangleRequirement(DoorRectangleRequirement req)
    {
        super(req);
    }

    @Override
    public boolean isViolatingComponent(IComponent comp, IComponent intersectingComp)
    {
        // Spaces and openings never count as obstructions, and only doors or openings are checked
        // as requirement components.
        if (intersectingComp instanceof SSpace || intersectingComp instanceof SOpening
            || !(comp instanceof SDoor || comp instanceof SOpening))
        {
            return false;
        }

        // Check if the intersecting component is a wall and the requirement component is filling
        // an opening in the wall
        if (intersectingComp instanceof SWall)
        {
            // Walk each void relation of the wall, then look at what fills that void.
            SortedSet voiding = ((Entity)intersectingComp).getRelated(SVoids.class, false);
            Iterator iter = voiding.iterator();
            while (iter.hasNext())
            {
                Entity voidingEntity = (Entity)iter.next();
                SortedSet filling = voidingEntity.getRelated(SFills.class, false);
                // A door filling an opening in this wall necessarily overlaps the wall, so that
                // overlap is not a violation.
                if (filling.contains(comp))
                {
                    // The requirement component is filling an opening in the intersecting wall
                    return false;
                }
            }
        }

        // Check for clearance
        return true;
    }

    @Override
    public double getBottomTolerance()
    {
        return BOTTOM_TOLERANCE;
    }
}
