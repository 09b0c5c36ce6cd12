/*
 * Describes a geometric transform made of a translation, an axis and a reference direction. It can
 * also be linked to another transform as its origin.
 */
package com.renlerex.sai.geometry;

public abstract interface ITransform
  extends IGeometricObject
{
  public abstract IVector getAxis();

  public abstract IVector getTranslation();

  public abstract ITransform getOriginTransformation();

  public abstract IVector getRefDirection();

  /**
   * All three vectors are supplied together, so a transform is never updated one vector at a time
   * through this interface.
   */
  public abstract void set(IVector translation, IVector axis, IVector refDirection);

  public abstract void setOriginTransformation(ITransform originTransformation);
}
