/*
 * Double property exposing its value and an integer quantity-type code; it declares no setter.
 */
package com.renlerex.sai.pmi;

public abstract interface IDoubleProperty
  extends IProperty
{
  public abstract double getDoubleValue();

  public abstract int getQuantityType();
}
