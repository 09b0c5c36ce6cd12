package com.renlerex.saf.plugins.accessibilityplugin.requirements.space;

import com.renlerex.saf.plugins.accessibilityplugin.requirements.AbstractLayoutRequirement;

/**
 * A requirement for free room inside the accessible area of a space, sized by one dimension
 * (circle diameter, corridor width, rectangle length).
 */
public abstract class FreeSpaceRequirement
    extends AbstractLayoutRequirement
{
    private static final long serialVersionUID = 1L;

    private double dimension;

    protected FreeSpaceRequirement()
    {
        super();
    }

    protected FreeSpaceRequirement(FreeSpaceRequirement requirement)
    {
        super(requirement);
        this.dimension = requirement.dimension;
    }

    public double getDimension()
    {
        return dimension;
    }

    public void setDimension(double dimension)
    {
        this.dimension = dimension;
    }
}
