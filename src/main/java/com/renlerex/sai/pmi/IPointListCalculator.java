/*
 * A value calculator whose result for a given component is an array of points.
 */
package com.renlerex.sai.pmi;

import com.renlerex.sae.geometry.Point;

public abstract interface IPointListCalculator
  extends IValueCalculator
{
  public abstract Point[] calculateValue(IComponent component);
}
