/*
 * Empty marker interface that curve types such as IPolyline extend; it declares nothing.
 */
package com.renlerex.sai.geometry;

public abstract interface ICurve
{
}
