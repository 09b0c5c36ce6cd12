/*
 * Turns the triangle mesh of a stair element into steps, landings and flights, then links those
 * pieces into a route graph. getLevelMap collects horizontal triangles by rounded height.
 * getStepAreas merges nearby heights, drops overlapping or unusable surfaces and marks wide ones
 * as landings. createStairProperties groups the step areas into StairFlight and StairLanding
 * elements; elements with no triangles of their own are built by recursing into their decomposed
 * parts. addStairToGraph walks those elements in order and adds flight, landing and vertical edges
 * to the graph. Geometry comes from the Java3dPlugin scene model, and stair properties for the
 * graph come from RoutePlugin.
 */
package com.renlerex.saf.plugins.routeplugin.stair;

import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SRailing;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SStair;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.routeplugin.RoutePlugin;
import com.renlerex.saf.plugins.routeplugin.VerticalAccessElement;
import com.renlerex.saf.plugins.routeplugin.graph.RouteEdge;
import com.renlerex.saf.plugins.routeplugin.graph.RouteEndPoint;
import com.renlerex.saf.plugins.routeplugin.graph.RouteGraph;
import com.renlerex.saf.plugins.routeplugin.graph.RouteGraphEdge;
import com.renlerex.saf.plugins.routeplugin.graph.RoutePoint;
import com.renlerex.saf.plugins.routeplugin.graph.VerticalEdge;
import com.renlerex.saf.plugins.routeplugin.graph.VerticalVertex;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Holds no fields of its own, so its instance methods keep no state between calls; each result is
 * built from the scene model at call time.
 */
public class StairUtils {

  /**
   * Applied to the raw cross-product x and y components, not to a unit normal, so the allowed tilt
   * shrinks as triangle size grows.
   */
  private static final double PLANE_TOLERANCE = 0.001;

  /**
   * Sorted levels closer together than this are merged into one step surface.
   */
  private static final double STEP_TOLERANCE = 10;

  /**
   * A flight end is snapped to a space level only when it lies strictly within this distance of
   * that level.
   */
  private static final double END_POINT_LEVEL_TOLERANCE = 500;

  private static final double MIN_STEP_TRIANGLE_AREA_MM2 = 2500;

  /**
   * Minimum area a merged level surface needs, as measured by LayoutPlugin.getArea, to be kept as
   * a step.
   */
  private static final double MIN_STEP_AREA_M2 = 0.05;

  /**
   * Fraction of either surface that, once covered by the overlap of two successive surfaces, makes
   * the upper one replace the lower.
   */
  private static final double MAX_NEXT_STEP_COVERAGE = 0.75;

  /**
   * A surface is a landing candidate only when its area is at least this multiple of the mean area
   * of all kept surfaces.
   */
  private static final double MIN_LANDING_STEP_AREA_RATIO = 1.5;

  /**
   * The shorter side of a landing's minimum bounding rectangle must exceed this length.
   */
  private static final double MINIMUM_LANDING_SIZE = 700;

  private static final int STAIR_PRIORITY = 1;


  /**
   * Used for composite stairs. When any part is an SStair, each slab part becomes a landing at the
   * slab's top z. Every other part is handled recursively, so nested stairs add their flights. The
   * results are then sorted by elevation, because parts arrive in collection order rather than
   * height order.
   */
  private StairProperties createStairProperties(Collection<SElement> components) {
    StairProperties result = null;

    if (!components.isEmpty()) {
      ArrayList<VerticalAccessElement> elements = new ArrayList<VerticalAccessElement>();

      boolean hasStairs = false;
      for (SElement component : components) {
        hasStairs |= component instanceof SStair;
      }

      for (SElement component : components) {
        if (hasStairs && component instanceof SSlab) {
          Area area = LayoutPlugin.getAreaCopy(component);
          Point upper = new Point();
          Point lower = new Point();
          Java3dPlugin.getInstance().getSceneModel().getBounds(component, lower, upper);

          elements.add(new StairLanding(area, upper.z));
        } else {
          StairProperties subProperties = createStairProperties(component);
          if (subProperties != null) {
            VerticalAccessElement[] subElements = subProperties.getElements();
            for (int i = 0; i < subElements.length; i++) {
              elements.add(subElements[i]);
            }
          }
        }
      }

      if (!elements.isEmpty()) {
        // Addition order follows the components, so this sort puts flights and landings in
        // vertical order for addStairToGraph.
        Collections.sort(elements, new StairElementElevationComparator());
        result = new StairProperties(elements);
      }
    }

    return result;
  }


  /**
   * Returns null for railings, for meshes with no usable horizontal surfaces, and for composites
   * that yield nothing.
   */
  public StairProperties createStairProperties(SElement stair) {
    if (stair instanceof SRailing) {
      return null;
    }

    StairProperties result = null;
    TriangleIterator triangleIterator =
        Java3dPlugin.getInstance().getSceneModel().getTriangleIterator(stair);

    // An element with no triangles of its own is treated as an assembly, and its decomposed parts
    // are processed instead.
    if (!triangleIterator.hasNext()) {
      SortedSet<SElement> components = stair.getRelated(SDecomposes.class, true, SElement.class);
      result = createStairProperties(components);
    } else {
      LevelArea[] stepAreas = getStepAreas(stair);
      ArrayList elementList = new ArrayList();
      ArrayList stepList = new ArrayList();

      for (int i = 0; i < stepAreas.length; i++) {
        LevelArea levelArea = stepAreas[i];
        LevelArea nextLevelArea = i + 1 < stepAreas.length ? stepAreas[i + 1] : null;
        // A landing closes the current run of steps. A run of only one step is discarded rather
        // than turned into a flight.
        if (levelArea.isLanding) {
          if (stepList.size() > 1) {
            elementList.add(new StairFlight(stepList, stair));
          }
          elementList.add(new StairLanding(levelArea, levelArea.level));
          stepList.clear();
        } else {
          // The part of this step not covered by the next higher surface; the topmost surface has
          // no next one and gets null.
          Area nonCovered = null;
          if (nextLevelArea != null) {
            nonCovered = new Area(levelArea);
            nonCovered.subtract(nextLevelArea);
          }

          stepList.add(new StairStep(levelArea, nonCovered, levelArea.level));
        }
      }

      if (stepList.size() > 1) {
        elementList.add(new StairFlight(stepList, stair));
        stepList.clear();
      }

      // Landings at either end of the stair connect nothing, so they are stripped. A lone landing
      // is kept because size is 1.
      if (elementList.size() > 1) {
        if (elementList.get(0) instanceof StairLanding) {
          elementList.remove(0);
        }
        int last = elementList.size() - 1;
        if (elementList.get(last) instanceof StairLanding) {
          elementList.remove(last);
        }
      }
      if (!elementList.isEmpty()) {
        result = new StairProperties(elementList);
      }
    }

    return result;
  }


  /**
   * Returns null when the Pset_StairCommon extension or the named property is absent.
   */
  static Object getValueFromPsets(SElement stair, String propertyName) {
    Object result = null;

    PropertySet pset = (PropertySet) stair.getExtensionProperty("Pset_StairCommon");
    if (pset != null) {
      Property property = pset.getProperty(propertyName);
      if (property != null) {
        result = property.getValue();
      }
    }

    return result;
  }


  /**
   * Picks the closest level strictly within tolerance; with no such level the target comes back
   * unchanged. Example: target 3020, levels 0 and 3000, tolerance 500 gives 3000; target 3600
   * stays 3600.
   */
  private double getNearestLevel(double targetLevel, ArrayList levels, double tolerance) {
    double result = targetLevel;
    double minDist = Double.MAX_VALUE;
    for (int i = 0; i < levels.size(); i++) {
      double level = (Double) levels.get(i);
      double dist = Math.abs(targetLevel - level);
      if (dist < minDist && dist < tolerance) {
        minDist = dist;
        result = level;
      }
    }
    return result;
  }


  /**
   * Returns an empty array when the stair has no properties, null when no flight was found, and
   * otherwise two end points per flight.
   */
  public RouteEndPoint[] addStairToGraph(SElement stair, Point center, ArrayList spaceLevels,
      RouteGraph routeGraph) {
    RouteEndPoint[] result = null;

    ArrayList routeEndPoints = new ArrayList(spaceLevels.size());
    StairProperties stairProperties = RoutePlugin.getInstance().getStairProperties(stair);

    if (stairProperties == null) {
      return new RouteEndPoint[0];
    }

    IComponent[] components = new IComponent[] {stair};
    VerticalAccessElement[] elements = stairProperties.getElements();
    RouteEndPoint lastFlightRep = null;
    RoutePoint lastLandindRp = null;
    // One vertical vertex at the given center is shared by every flight end, tying all of this
    // stair's ends together.
    VerticalVertex vv = new VerticalVertex(center, stair);
    for (int i = 0; i < elements.length; i++) {
      if (elements[i] instanceof StairFlight) {
        StairFlight flight = (StairFlight) elements[i];
        Point[] segment1 = flight.getBeginSegment();
        Point[] segment2 = flight.getEndSegment();

        RouteEndPoint rep1 = new RouteEndPoint(stair, new Vector3d(flight.getBeginDir()), RouteEndPoint.STAIR);
        RouteEndPoint rep2 = new RouteEndPoint(stair, new Vector3d(flight.getEndDir()), RouteEndPoint.STAIR);
        // Each end point is placed at the midpoint of the flight's begin or end segment, then its
        // height is snapped to a space level.
        rep1.interpolate(segment1[0], segment1[1], 0.5);
        rep2.interpolate(segment2[0], segment2[1], 0.5);
        rep1.z = getNearestLevel(flight.getBeginElevation(), spaceLevels,
            END_POINT_LEVEL_TOLERANCE);
        rep2.z = getNearestLevel(flight.getEndElevation(), spaceLevels, END_POINT_LEVEL_TOLERANCE);

        routeEndPoints.add(rep1);
        routeEndPoints.add(rep2);

        StairStep[] steps = flight.getSteps();
        // The path runs from rep1 through each step centroid to rep2, so n steps need n + 1 edges.
        RouteEdge[] flightEdges = new RouteEdge[steps.length + 1];
        RoutePoint lastRp = new RoutePoint(rep1);
        for (int j = 0; j < steps.length; j++) {
          Point[] fp = steps[j].getFootprint();
          RoutePoint rp = new RoutePoint(0, 0, 0);
          GeomUtils2D.polygonCentroid(fp, rp);
          rp.z = steps[j].getElevation();
          flightEdges[j] = new RouteEdge(lastRp, rp, STAIR_PRIORITY);
          lastRp = rp;
        }
        RoutePoint rp = new RoutePoint(rep2);
        flightEdges[flightEdges.length - 1] = new RouteEdge(lastRp, rp, STAIR_PRIORITY);

        routeGraph.addEdge(new RouteGraphEdge(rep1, rep2, flightEdges, components));
        routeGraph.addEdge(new VerticalEdge(vv, rep1));
        routeGraph.addEdge(new VerticalEdge(vv, rep2));

        // Connects the previous flight's top end to this flight's bottom end through the landing
        // centroid. This happens only when a landing was seen between the two flights.
        if (lastFlightRep != null && lastLandindRp != null) {
          RouteEdge[] landingEdges =
              new RouteEdge[] {new RouteEdge(new RoutePoint(lastFlightRep), lastLandindRp,
                  STAIR_PRIORITY), new RouteEdge(lastLandindRp, new RoutePoint(rep1),
                  STAIR_PRIORITY)};
          routeGraph.addEdge(new RouteGraphEdge(lastFlightRep, rep1, landingEdges, components));
        }
        // Cleared so that a landing is only used by the flight that directly follows it.
        lastLandindRp = null;
        lastFlightRep = rep2;
      } else if (elements[i] instanceof StairLanding) {
        StairLanding landing = (StairLanding) elements[i];
        Point[] fp = landing.getFootprint();
        lastLandindRp = new RoutePoint(0, 0, 0);
        GeomUtils2D.polygonCentroid(fp, lastLandindRp);
        lastLandindRp.z = landing.getElevation();
      }
    }

    if (routeEndPoints.size() > 1) {
      result = (RouteEndPoint[]) routeEndPoints.toArray(new RouteEndPoint[routeEndPoints.size()]);
    }

    return result;
  }


  /**
   * Maps each rounded z height to the union of the horizontal triangles lying at it. A triangle
   * counts as horizontal when the x and y components of its cross product are near zero. The size
   * test compares half the squared cross-product length with the squared constant, which is
   * 6,250,000.
   */
  private static HashMap getLevelMap(SElement element) {
    HashMap levelMap = new HashMap();
    Vector3d edge1 = new Vector3d();
    Vector3d edge2 = new Vector3d();
    Vector3d normal = new Vector3d();
    Point3d vertex0 = new Point3d();
    Point3d vertex1 = new Point3d();
    Point3d vertex2 = new Point3d();
    double minStepArea = MIN_STEP_TRIANGLE_AREA_MM2;
    minStepArea *= minStepArea;

    SceneModel sceneModel = Java3dPlugin.getInstance().getSceneModel();
    TriangleIterator triangles = sceneModel.getTriangleIterator(element);

    while (triangles.hasNext()) {
      triangles.next(vertex0, vertex1, vertex2);
      edge1.sub(vertex1, vertex0);
      edge2.sub(vertex2, vertex0);
      normal.cross(edge1, edge2);
      if (Math.abs(normal.x) < PLANE_TOLERANCE && Math.abs(normal.y) < PLANE_TOLERANCE &&
          0.5 * normal.lengthSquared() >= minStepArea) {
        // Accept horizontal non-zero area triangles.
        Double level = new Double(Math.round(vertex0.z));
        Point3d[] triangle = new Point3d[] {vertex0, vertex1, vertex2};
        Area triangleArea = LayoutPlugin.polygonToArea(triangle);
        Area levelArea = (Area) levelMap.get(level);
        if (levelArea == null) {
          levelMap.put(level, triangleArea);
        } else {
          levelArea.add(triangleArea);
        }
      }
    }

    return levelMap;
  }


  /**
   * Walks the levels in ascending order and merges each chain of levels spaced under
   * STEP_TOLERANCE. For example, 100, 105 and 112 become one surface kept at level 100. Each
   * merged surface must pass hasAreaHoles. If it overlaps the previous kept surface too much, it
   * replaces that surface. Finally, landings are flagged by area relative to the mean and by
   * shape.
   */
  private LevelArea[] getStepAreas(SElement element) {
    HashMap levelMap = getLevelMap(element);
    ArrayList levelList = new ArrayList(levelMap.keySet());

    if (levelList.isEmpty()) {
      return new LevelArea[0];
    }

    ArrayList resultAreas = new ArrayList();

    Collections.sort(levelList);

    Area levelAreaSum = null;
    Double levelAreaSumLevel = null;
    int levelListSize = levelList.size();
    LevelArea lastLevelArea = null;

    for (int i = 0; i < levelListSize; i++) {
      Double currentLevel = (Double) levelList.get(i);
      Area currentArea = (Area) levelMap.get(currentLevel);

      if (levelAreaSum == null) {
        // The sum starts as the map's own Area object, so later adds change that map entry as
        // well.
        levelAreaSum = currentArea;
        levelAreaSumLevel = currentLevel;
      }

      double currentLevelValue = currentLevel.doubleValue();
      double nextlevelValue = i + 1 < levelListSize ? ((Double) levelList.get(i + 1)).doubleValue()
          : Double.MAX_VALUE;
      double distanceToNext = Math.abs(nextlevelValue - currentLevelValue);
      if (distanceToNext < STEP_TOLERANCE) {
        levelAreaSum.add((Area) levelMap.get(levelList.get(i + 1)));
      } else {
        if (!hasAreaHoles(levelAreaSum, MIN_STEP_AREA_M2)) {
          LevelArea levelArea = new LevelArea(levelAreaSumLevel, levelAreaSum);
          if (lastLevelArea != null && isTop(lastLevelArea, levelArea)) {
            resultAreas.remove(resultAreas.size() - 1);
          }
          resultAreas.add(levelArea);
          lastLevelArea = levelArea;
        }
        levelAreaSum = null;
        levelAreaSumLevel = null;
      }
    }

    if (!resultAreas.isEmpty()) {
      double average = 0;
      Iterator iter = resultAreas.iterator();
      while (iter.hasNext()) {
        LevelArea levelArea = (LevelArea) iter.next();
        average += levelArea.calculatedArea;
      }

      average /= resultAreas.size();
      iter = resultAreas.iterator();
      while (iter.hasNext()) {
        LevelArea levelArea = (LevelArea) iter.next();
        // Example: areas 1, 1, 1 and 4 average 1.75. The threshold is then 2.625, so only the 4
        // can become a landing, and only if canBeLanding also passes. A single surface skips the
        // ratio test.
        if ((resultAreas.size() == 1 || levelArea.calculatedArea >=
            MIN_LANDING_STEP_AREA_RATIO * average) && canBeLanding(levelArea)) {
          levelArea.isLanding = true;
        }
      } // while
    }

    return (LevelArea[]) resultAreas.toArray(new LevelArea[resultAreas.size()]);
  }


  /**
   * Returns false, meaning usable, only when a 100 by 100 probe at the bounding-box center touches
   * the area and the area is at least minSize. Rings or L shapes whose center is empty therefore
   * count as having holes.
   */
  private boolean hasAreaHoles(Area area, double minSize) {
    Rectangle2D bounds2D = area.getBounds2D();
    double x = bounds2D.getCenterX();
    double y = bounds2D.getCenterY();
    double probeHalfSize = 50;

    if (area.intersects(x - probeHalfSize, y - probeHalfSize, 2 * probeHalfSize, 2 * probeHalfSize)) {
      double areaValue = LayoutPlugin.getArea(area);
      if (areaValue >= minSize) {
        return false;
      }
    }

    return true;
  }


  /**
   * True when the overlap exceeds 75% of either surface, meaning one surface largely sits above
   * the other rather than stepping past it.
   */
  private boolean isTop(LevelArea area1, LevelArea area2) {
    Area testArea = new Area(area1);
    testArea.intersect(area2);
    double testValue = LayoutPlugin.getArea(testArea);
    return testValue / area1.calculatedArea > MAX_NEXT_STEP_COVERAGE ||
      testValue / area2.calculatedArea > MAX_NEXT_STEP_COVERAGE;
  }


  /**
   * Compares squared side lengths of the minimum-area bounding rectangle against 700 squared
   * (490,000), which avoids a square root. Points 0, 1 and 2 are taken as consecutive corners.
   */
  private static boolean canBeLanding(Area area) {
    Point[] mbr = LayoutPlugin.getMinumumAreaBoundingRectangle(area);
    double shorterSqr = Math.min(mbr[0].distanceSquared(mbr[1]), mbr[1].distanceSquared(mbr[2]));

    return shorterSqr > MINIMUM_LANDING_SIZE * MINIMUM_LANDING_SIZE;
  }


  /**
   * A step surface with its level and its area computed once at construction. isLanding is set
   * afterwards by getStepAreas.
   */
  private class LevelArea extends ImmutableArea {

    private final double level;

    private boolean isLanding;

    private final double calculatedArea;


    private LevelArea(Double level, Area area) {
      super(area);
      this.isLanding = false;
      this.level = level.doubleValue();
      this.calculatedArea = LayoutPlugin.getArea(area);
    }

  }


  /**
   * Orders flights by the mean of their begin and end elevations and landings by their own
   * elevation; any other element counts as 0. For example, a flight from 0 to 3000 ranks at 1500,
   * equal to a landing at 1500.
   */
  private static class StairElementElevationComparator implements Comparator<VerticalAccessElement> {

    public int compare(VerticalAccessElement element1, VerticalAccessElement element2) {
      double ele1 = 0;
      if (element1 instanceof StairFlight) {
        StairFlight flight = (StairFlight) element1;
        ele1 = 0.5 * (flight.getBeginElevation() + flight.getEndElevation());
      } else if (element1 instanceof StairLanding) {
        ele1 = ((StairLanding) element1).getElevation();
      }
      double ele2 = 0;
      if (element2 instanceof StairFlight) {
        StairFlight flight = (StairFlight) element2;
        ele2 = 0.5 * (flight.getBeginElevation() + flight.getEndElevation());
      } else if (element2 instanceof StairLanding) {
        ele2 = ((StairLanding) element2).getElevation();
      }

      return ele1 == ele2 ? 0 : ele1 < ele2 ? -1 : 1;
    }

  }

}
