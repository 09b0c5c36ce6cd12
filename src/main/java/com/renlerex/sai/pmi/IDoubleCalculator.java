/*
 * Calculator that computes a double value for a given component.
 */
package com.renlerex.sai.pmi;

public abstract interface IDoubleCalculator
  extends IValueCalculator
{
  public abstract double calculateValue(IComponent component);
}
