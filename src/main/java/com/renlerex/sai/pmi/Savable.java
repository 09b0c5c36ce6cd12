/*
 * Flag interface that reads and sets whether the object may be saved.
 */
package com.renlerex.sai.pmi;

public abstract interface Savable
{
  public abstract boolean isSavable();

  public abstract void setSavable(boolean savable);
}
