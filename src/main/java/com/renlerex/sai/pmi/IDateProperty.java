/*
 * Date property that takes a default value or a calculator deriving the date from a component.
 */
package com.renlerex.sai.pmi;

import java.util.Date;

public abstract interface IDateProperty
  extends IProperty
{
  public abstract IDateCalculator getDateCalculator();

  public abstract void setDateCalculator(IDateCalculator calculator);

  public abstract void setDefaultValue(Date value);
}
