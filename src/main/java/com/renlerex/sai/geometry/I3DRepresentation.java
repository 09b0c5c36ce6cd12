/*
 * Geometric object that also carries a transform, which can be read and replaced.
 */
package com.renlerex.sai.geometry;

public abstract interface I3DRepresentation
  extends IGeometricObject
{
  public abstract ITransform getTransform();

  public abstract void setTransform(ITransform transform);
}
