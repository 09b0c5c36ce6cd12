/*
 * Accepts an entity when clazz is null or the entity is an instance of clazz, so subclasses pass
 * too and the no-argument constructor accepts all.
 */
package com.renlerex.saf.core.util.filters;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;

public final class ClassFilter implements EntityFilterInterface
{
  private static final long serialVersionUID = 1L;

  public Class clazz = null;


  public ClassFilter()
  {
  }


  public ClassFilter(Class clazz)
  {
    this.clazz = clazz;
  }


  @Override
  public boolean accept(Entity entity)
  {
    return clazz == null || clazz.isInstance(entity);
  }
}
