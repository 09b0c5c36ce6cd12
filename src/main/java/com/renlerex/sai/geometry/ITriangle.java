/*
 * Polygon subtype with no members beyond those IPolygon declares.
 */
package com.renlerex.sai.geometry;

public abstract interface ITriangle
  extends IPolygon
{
}
