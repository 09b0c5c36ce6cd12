/*
 * Calculator that computes a string value for a given component.
 */
package com.renlerex.sai.pmi;

public abstract interface IStringCalculator
  extends IValueCalculator
{
  public abstract String calculateValue(IComponent component);
}
