/*
 * A solid built from two operand solids and an operation, which can be read and changed.
 */
package com.renlerex.sai.geometry;

public abstract interface ICsgSolid
  extends ISolid
{
  public abstract ISolid getFirstSolid();

  public abstract ISolid getSecondSolid();

  public abstract CsgOperationEnum getOperation();

  public abstract void setOperation(CsgOperationEnum operation);
}
