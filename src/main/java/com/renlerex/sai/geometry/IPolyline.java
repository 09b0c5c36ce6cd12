/*
 * A curve given as an array of points, each point held as a vector.
 */
package com.renlerex.sai.geometry;

public abstract interface IPolyline
  extends ICurve
{
  public abstract IVector[] getPoints();
}
