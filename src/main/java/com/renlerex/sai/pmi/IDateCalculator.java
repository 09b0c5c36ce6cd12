/*
 * Calculator that computes a date value for a given component.
 */
package com.renlerex.sai.pmi;

import java.util.Date;

public abstract interface IDateCalculator
  extends IValueCalculator
{
  public abstract Date calculateValue(IComponent component);
}
