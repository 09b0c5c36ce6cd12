/*
 * Callback that receives, through update, the property it is notified about.
 */
package com.renlerex.sai.pmi;

public abstract interface PropertyObserver
{
  public abstract void update(IProperty property);
}
