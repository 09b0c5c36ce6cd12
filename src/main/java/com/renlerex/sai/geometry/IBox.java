/*
 * Describes a solid box with three edge dimensions that can be read one by one and set together.
 */
package com.renlerex.sai.geometry;

public abstract interface IBox
  extends ISolid
{
  public abstract double getXDim();

  public abstract double getYDim();

  public abstract double getZDim();

  public abstract void setDimensions(double xDim, double yDim, double zDim);
}
