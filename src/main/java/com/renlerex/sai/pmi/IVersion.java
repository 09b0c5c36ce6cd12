/*
 * Version with a date and an integer number that can be incremented.
 */
package com.renlerex.sai.pmi;

import java.util.Date;

public abstract interface IVersion
{
  public abstract Date getDate();

  public abstract int getVersionNumber();

  public abstract void incrementVersion();
}
