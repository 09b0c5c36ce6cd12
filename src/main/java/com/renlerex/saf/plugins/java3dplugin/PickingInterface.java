package com.renlerex.saf.plugins.java3dplugin;

import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sai.pmi.IComponent;

import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Picking in the 3D scene. Screen positions are canvas pixels, points are in global coordinates.
 */
public interface PickingInterface
{
  IComponent getPickedComponent(int x, int y);

  IComponent getPickedComponent(int x, int y, EntityFilterInterface filter);

  IComponent getPickedComponent(Point3d start, Point3d end);

  IComponent[] getPickedComponents(int x, int y, EntityFilterInterface filter);

  /**
   * Adds the visible components inside (or, with includePartiallyInside, touching) the screen
   * rectangle to result.
   */
  void getPickedComponents(
      int minX,
      int minY,
      int maxX,
      int maxY,
      boolean includePartiallyInside,
      Collection<IComponent> result);

  Object getPickedObject(int x, int y);

  boolean getPickedLine(int x, int y, Point3d point, Point3d edgeStart, Point3d edgeEnd);

  boolean getPickIntersection(int x, int y, Point3d point, Vector3d normal);

  boolean getPickedClipPlane(int x, int y, Point3d point, Vector3d normal);

  Point3d getPickedPoint(Point3d start, Point3d end);

  Point3d pickCylinder(Point3d start, Point3d end, double radius, EntityFilterInterface filter);
}
