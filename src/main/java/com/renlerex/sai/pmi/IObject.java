/*
 * The base of model objects: each can report a deleted flag and a display name.
 */
package com.renlerex.sai.pmi;

public abstract interface IObject
{
  public abstract boolean isDeleted();

  public abstract String getDisplayName();
}
