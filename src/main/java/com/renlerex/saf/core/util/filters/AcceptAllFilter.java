/*
 * Entity filter that accepts every entity, null included, because it never reads its argument.
 */
package com.renlerex.saf.core.util.filters;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;

public final class AcceptAllFilter implements EntityFilterInterface
{
  private static final long serialVersionUID = 1L;

  @Override
  public boolean accept(Entity entity)
  {
    return true;
  }
}
