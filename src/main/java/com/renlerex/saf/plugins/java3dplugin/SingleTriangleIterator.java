/*
 * Serves one triangle through the iterator: set copies three corners into p1 to p3, the point
 * overloads of next copy them out and end iteration, and reset allows the same triangle to be read
 * again.
 */
package com.renlerex.saf.plugins.java3dplugin;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

/**
 * Iterator for traversing one single triangle.
 */
public final class SingleTriangleIterator extends TriangleIterator
{
  public final Point3d p1 = new Point3d();
  public final Point3d p2 = new Point3d();
  public final Point3d p3 = new Point3d();

  private boolean hasNext = true;

  @Override
  public boolean hasNext()
  {
    return hasNext;
  }

  public void set(Point3d av1, Point3d av2, Point3d av3)
  {
    p1.set(av1);
    p2.set(av2);
    p3.set(av3);
  }

  @Override
  public void next(Point3d av1, Point3d av2, Point3d av3)
  {
    av1.set(p1);
    av2.set(p2);
    av3.set(p3);
    hasNext = false;
  }

  @Override
  public void next(Point3f av1, Point3f av2, Point3f av3)
  {
    av1.set(p1);
    av2.set(p2);
    av3.set(p3);
    hasNext = false;
  }

  /**
   * The cross product of the two edges from p1 has twice the triangle's area as its length; e.g.
   * (0,0,0), (1,0,0), (0,1,0) gives (0,0,1), length 1, area 0.5.
   */
  @Override
  public double next(Vector3d normal)
  {
    Vector3d a1 = new Vector3d();
    Vector3d a2 = new Vector3d();
    a1.sub(p2, p1);
    a2.sub(p3, p1);
    normal.cross(a1, a2);
    double lengthSquared = normal.lengthSquared();
    if (lengthSquared > 0)
    {
      double length = Math.sqrt(lengthSquared);
      normal.scale(1.0 / length);
      return 0.5 * length;
    }
    else
    {
      // Collinear or repeated corners give a zero cross product, so +Z is the fallback normal and
      // the area is zero.
      normal.set(0, 0, 1);
      return 0.0;
    }
  }

  @Override
  public void reset()
  {
    hasNext = true;
  }

  @Override
  public int size()
  {
    return 1;
  }
}
