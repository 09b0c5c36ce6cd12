/*
 * Describes a 3D solid that exposes a boundary representation and a volume.
 */
package com.renlerex.sai.geometry;

public abstract interface ISolid
  extends I3DRepresentation
{
  public abstract IBrep getBrep();

  public abstract double getVolume();
}
