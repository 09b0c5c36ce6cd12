/*
 * Base property type: an untyped value that can be removed, plus a status that can be read and
 * set.
 */
package com.renlerex.sai.pmi;

public abstract interface IProperty
{
  public abstract Object getValue();

  public abstract void removeValue();

  public abstract PropertyStatus getPropertyStatus();

  public abstract void setPropertyStatus(PropertyStatus status);
}
