/*
 * Describes a model component with an integer id, its owning model, and named extension properties
 * that can be added, looked up or iterated.
 */
package com.renlerex.sai.pmi;

import java.util.Iterator;

public abstract interface IComponent
  extends IObject
{
  public abstract IProperty getExtensionProperty(String name);

  public abstract Iterator getExtensionProperties();

  public abstract void addExtensionProperty(String name, IProperty property);

  public abstract IModel getIModel();

  public abstract int getId();
}
