/*
 * A solid type with no members of its own beyond ISolid.
 */
package com.renlerex.sai.geometry;

public abstract interface IHalfspace
  extends ISolid
{
}
