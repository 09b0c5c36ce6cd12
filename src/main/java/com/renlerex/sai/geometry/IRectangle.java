/*
 * Polygon subtype that adds nothing to IPolygon and only marks a kind.
 */
package com.renlerex.sai.geometry;

public abstract interface IRectangle
  extends IPolygon
{
}
