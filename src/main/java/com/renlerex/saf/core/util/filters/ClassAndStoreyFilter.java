/*
 * Accepts an entity only when it is an instance of clazz and its first storey related through
 * SContains is the configured storey; a null clazz accepts everything.
 */
package com.renlerex.saf.core.util.filters;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;

import java.util.SortedSet;

public final class ClassAndStoreyFilter implements EntityFilterInterface
{
  private static final long serialVersionUID = 1L;

  public Class clazz = null;
  public SBuildingStorey storey = null;


  public ClassAndStoreyFilter()
  {
  }


  public ClassAndStoreyFilter(Class clazz, SBuildingStorey storey)
  {
    this.clazz = clazz;
    this.storey = storey;
  }


  @Override
  public boolean accept(Entity entity)
  {
    if (clazz != null) {
      if (clazz.isInstance(entity)) {
        SortedSet storeys = entity.getRelated(SContains.class, false, SBuildingStorey.class);

        // Compares object identity with the first element of the sorted set; the size check
        // rejects entities with no storey before first() could throw on an empty set.
        return storeys.size() > 0 && storeys.first() == storey;
      }
      else {
        return false;
      }

    }
    else {
      return true;
    }
  }
}
