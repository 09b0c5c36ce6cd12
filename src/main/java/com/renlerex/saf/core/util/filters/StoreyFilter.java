/*
 * Accepts an entity when the first storey related to it through SContains is the very same object
 * as the configured storey, with no check on its class.
 */
package com.renlerex.saf.core.util.filters;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;

import java.util.SortedSet;

public final class StoreyFilter implements EntityFilterInterface
{
  private static final long serialVersionUID = 1L;

  public SBuildingStorey storey = null;


  public StoreyFilter()
  {
  }


  public StoreyFilter(SBuildingStorey storey)
  {
    this.storey = storey;
  }


  @Override
  public boolean accept(Entity entity)
  {
    SortedSet storeys = entity.getRelated(SContains.class, false, SBuildingStorey.class);
    // The size check rejects entities without any storey before first() could throw on an empty
    // set.
    return storeys.size() > 0 && storeys.first() == storey;
  }
}
