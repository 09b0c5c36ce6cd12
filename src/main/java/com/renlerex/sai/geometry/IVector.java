/*
 * Three-component vector whose x, y and z coordinates are read as doubles.
 */
package com.renlerex.sai.geometry;

public abstract interface IVector
{
  public abstract double x();

  public abstract double y();

  public abstract double z();
}
