/*
 * Another solid type with no members beyond those of ISolid.
 */
package com.renlerex.sai.geometry;

public abstract interface IExtrusion
  extends ISolid
{
}
