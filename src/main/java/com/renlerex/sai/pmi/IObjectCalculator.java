/*
 * Generic calculator that computes a value of type T for a component.
 */
package com.renlerex.sai.pmi;

public abstract interface IObjectCalculator<T>
  extends IValueCalculator
{
  public abstract T calculateValue(IComponent component);
}
