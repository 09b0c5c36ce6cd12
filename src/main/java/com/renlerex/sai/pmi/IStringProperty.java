/*
 * String property type that declares no members beyond IProperty.
 */
package com.renlerex.sai.pmi;

public abstract interface IStringProperty
  extends IProperty
{
}
