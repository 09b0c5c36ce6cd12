/*
 * Calculator that computes an int value for a given component.
 */
package com.renlerex.sai.pmi;

public abstract interface IIntegerCalculator
  extends IValueCalculator
{
  public abstract int calculateValue(IComponent component);
}
