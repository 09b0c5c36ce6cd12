/*
 * A transformable surface described by a normal vector and a location vector.
 */
package com.renlerex.sai.geometry;

public abstract interface IPlane
  extends I3DRepresentation
{
  public abstract IVector getNormal();

  public abstract IVector getLocation();
}
