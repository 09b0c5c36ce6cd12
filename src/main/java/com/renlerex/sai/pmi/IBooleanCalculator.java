/*
 * Calculator that computes a boolean value for a given component.
 */
package com.renlerex.sai.pmi;

public abstract interface IBooleanCalculator
  extends IValueCalculator
{
  public abstract boolean calculateValue(IComponent component);
}
