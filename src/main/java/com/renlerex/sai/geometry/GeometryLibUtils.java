/*
 * An empty class with no fields or methods.
 */
package com.renlerex.sai.geometry;

public class GeometryLibUtils
{
}
