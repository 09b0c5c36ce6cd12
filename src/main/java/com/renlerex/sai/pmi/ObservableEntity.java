/*
 * Marker interface with no members and no supertype.
 */
package com.renlerex.sai.pmi;

public abstract interface ObservableEntity
{
}
