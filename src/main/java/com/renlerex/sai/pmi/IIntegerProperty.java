/*
 * Integer property whose value can be set directly, given a default, or derived from a component
 * by a calculator.
 */
package com.renlerex.sai.pmi;

public abstract interface IIntegerProperty
  extends IProperty
{
  public abstract int getIntValue();

  public abstract void setIntValue(int value);

  public abstract IIntegerCalculator getIntegerCalculator();

  public abstract void setIntegerCalculator(IIntegerCalculator calculator);

  public abstract void setDefaultValue(int value);
}
