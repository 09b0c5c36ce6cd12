/*
 * Base for furniture requirements built on the rectangle requirement: it sets the bottom tolerance
 * at 20.0 and narrows which components count as violators.
 */
package com.renlerex.saf.plugins.accessibilityplugin.requirements.furniture;

import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.AbstractRectangleRequirement;
import com.renlerex.sai.pmi.IComponent;

/**
 * Abstract base class for furniture requirements.
 */
public abstract class AbstractFurnitureRequirement extends AbstractRectangleRequirement
{
  private static final long serialVersionUID = 2245346458040365372L;

  public AbstractFurnitureRequirement()
  {
    super();
  }

  public AbstractFurnitureRequirement(FurnitureSideRequirement sideRequirement)
  {
    super(sideRequirement);
  }

  @Override
  public double getBottomTolerance()
  {
    return 20.0;
  }

  @Override
  public boolean isViolatingComponent(IComponent violationSource, IComponent candidate)
  {
    // Furniture shouldn't violate spaces
    if (candidate instanceof SSpace)
    {
      return false;
    }

    // Identity comparison, so the furniture never violates its own requirement, while every other
    // candidate that is not a space does.
    return violationSource != candidate;
  }
}
