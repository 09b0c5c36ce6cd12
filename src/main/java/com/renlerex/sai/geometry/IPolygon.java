/*
 * Describes a bounded planar polygon given by a vertex array plus a list of holes, each of which
 * can be read and replaced.
 */
package com.renlerex.sai.geometry;

import java.util.List;

public abstract interface IPolygon
  extends IBoundedPlane
{
  public abstract List getHoles();

  public abstract void setHoles(List holes);

  public abstract IVector[] getVertices();

  public abstract void setVertices(IVector[] vertices);
}
