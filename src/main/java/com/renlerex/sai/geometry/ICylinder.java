/*
 * A solid type that adds no members to those of ISolid.
 */
package com.renlerex.sai.geometry;

public abstract interface ICylinder
  extends ISolid
{
}
