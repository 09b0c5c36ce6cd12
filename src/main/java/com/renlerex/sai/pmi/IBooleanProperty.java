/*
 * Boolean property whose value can be set directly, given a default, or supplied by a calculator
 * that derives it from a component.
 */
package com.renlerex.sai.pmi;

public abstract interface IBooleanProperty
  extends IProperty
{
  public abstract boolean getBooleanValue();

  public abstract void setBooleanValue(boolean value);

  public abstract IBooleanCalculator getBooleanCalculator();

  public abstract void setBooleanCalculator(IBooleanCalculator calculator);

  public abstract void setDefaultValue(boolean value);
}
