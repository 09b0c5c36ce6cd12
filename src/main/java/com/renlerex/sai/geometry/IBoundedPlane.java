/*
 * A plane that also reports its area as a double.
 */
package com.renlerex.sai.geometry;

public abstract interface IBoundedPlane
  extends IPlane
{
  public abstract double getArea();
}
