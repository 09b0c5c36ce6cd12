/*
 * A polygon type that declares no members of its own.
 */
package com.renlerex.sai.geometry;

public abstract interface IQuad
  extends IPolygon
{
}
