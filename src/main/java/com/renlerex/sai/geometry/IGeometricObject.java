/*
 * Geometry base type whose only member returns the owning object-model object.
 */
package com.renlerex.sai.geometry;

import com.renlerex.sai.pmi.IObject;

public abstract interface IGeometricObject
{
  public abstract IObject getObjectParent();
}
