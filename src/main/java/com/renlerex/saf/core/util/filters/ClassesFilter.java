/*
 * Accepts an entity that is an instance of at least one listed class; a null array accepts
 * everything, while an empty array rejects everything.
 */
package com.renlerex.saf.core.util.filters;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;

import java.util.Collection;

public final class ClassesFilter implements EntityFilterInterface
{
  private static final long serialVersionUID = 1L;

  public Class<?>[] classes = null;


  public ClassesFilter()
  {
  }


  public ClassesFilter(Collection<Class> classes)
  {
    // Copies the collection into an array so both constructors end in the same varargs path.
    this( classes.toArray( new Class[classes.size()] ) );
  }


  public ClassesFilter(Class<?>... classes)
  {
    this.classes = classes;
  }


  @Override
  public boolean accept(Entity entity)
  {
    if (classes != null) {
      for (int i = 0; i < classes.length; i++) {
        if (classes[i].isInstance(entity)) {
          return true;
        }
      }
      return false;

    }
    return true;
  }
}
