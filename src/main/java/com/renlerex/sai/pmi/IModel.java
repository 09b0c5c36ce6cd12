/*
 * A named, versioned and savable object that holds components, which can be counted, enumerated
 * and added. It reports whether it is new and whether it is modified, with an option to check
 * recursively, and it can be closed.
 */
package com.renlerex.sai.pmi;

import java.util.Enumeration;

public abstract interface IModel
  extends IObject, Savable
{
  public abstract String getName();

  public abstract IVersion getVersion();

  public abstract boolean getIsNew();

  public abstract boolean isModified(boolean recurse);

  public abstract void setModified();

  public abstract Enumeration getComponents();

  public abstract int getComponentCount();

  public abstract void addComponent(IComponent component);

  public abstract void close();
}
