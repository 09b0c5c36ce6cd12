/*
 * Generic property of type T whose value can be set, given a default, or supplied by a calculator
 * of the same type.
 */
package com.renlerex.sai.pmi;

public abstract interface IObjectProperty<T>
  extends IProperty
{
  public abstract IObjectCalculator<T> getObjectCalculator();

  public abstract void setObjectCalculator(IObjectCalculator<T> calculator);

  public abstract void setObjectValue(T value);

  public abstract void setDefaultValue(T value);
}
