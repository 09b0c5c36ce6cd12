package com.renlerex.saf.plugins.accessibilityplugin.requirements.furniture;

import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.sae.greenox.ClassificationParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.LayoutRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.RequirementViolation;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.AccessibilityRequirementEditorPanel;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.unitsettingplugin.LengthUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;

import javax.vecmath.Vector3d;

/**
 * Defines a requirement for furniture.
 * 
 */
public class FurnitureDistanceRequirement
    implements LayoutRequirement
{
  private static final long serialVersionUID = -3859359263274172723L;
  
  //problem types
  public static final int NO_WALLS_CLOSE_TO = 0;
  public static final int WALLS_TOO_CLOSE_BOTH_SIDES = 1;
  public static final int WALLS_TOO_FAR_BOTH_SIDES = 2;
  public static final int ONE_WALL_TOO_CLOSE_OTHER_TOO_FAR = 3;
  public static final int WALL_TOO_CLOSE_ONE_SIDE = 4;
  public static final int WALL_TOO_FAR_ONE_SIDE = 5;
  public static final int WALL_OK_ONE_SIDE_NO_WALL_ON_OTHER_SIDE = 6;
  public static final int WALL_TOO_CLOSE_ONE_SIDE_NO_WALL_ON_OTHER_SIDE = 7;
  public static final int WALL_TOO_FAR_ONE_SIDE_NO_WALL_ON_OTHER_SIDE = 8;


  private double maxDistance = 455.0;

  private double minDistance = 405.0;

  private String classification = "";

  private boolean isDoubleSided = false;

  /** The classification parameter of the furniture. */
  private transient ClassificationParameter furnitureClassificationParameter;

  /**
   * A copy constructor. Performs a shallow copy on the classification parameter.
   *
   * @param requirement the requirement to copy from.
   */
  public FurnitureDistanceRequirement(FurnitureDistanceRequirement requirement)
  {
    setMaxDistance(requirement.getMaxDistance());
    setMinDistance(requirement.getMinDistance());
    setClassificationName(requirement.getClassificationName());
    setDoubleSided(requirement.isDoubleSided());
    furnitureClassificationParameter = requirement.getFurnitureClassificationParameter();
  }

  public FurnitureDistanceRequirement(ClassificationParameter furnitureClassificationParameter)
  {
    this.furnitureClassificationParameter = furnitureClassificationParameter;
  }

  ClassificationParameter getFurnitureClassificationParameter()
  {
    return this.furnitureClassificationParameter;
  }

  public void setFurnitureClassificationParameter(ClassificationParameter classification)
  {
    this.furnitureClassificationParameter = classification;
  }

  @Override
  public RequirementViolation check(IComponent furniture)
  {
    // Stays null when no problem is found, so callers get null for compliant furniture.
    RequirementViolation violation = null;
    
    // Fetch resources
    ResourceBundle res = AccessibilityPlugin.getInstance().getResources();
    
    // The larger of the two limits is used as the search reach, so walls are still found if the
    // minimum is set above the maximum.
    ClosestWallInfo[] infos =
        getClosestWallInfo(furniture, true, Math.max(this.maxDistance, this.minDistance));
    
    // Empty means no wall candidates were found at all. Candidates with no parallel edge instead
    // give two entries, each with distance Double.MAX_VALUE plus half the width.
    if (infos.length == 0)
    {
      //no walls found close enough
      
      violation = new RequirementViolation(furniture, Collections.EMPTY_LIST,
      MessageFormat.format(res.getString("FurnitureDistanceRequirement.Violation.NO_WALLS_CLOSE_TO"),
          furniture.getDisplayName()));
      
      violation.setViolationType(NO_WALLS_CLOSE_TO);
    }
    else
    {

      String pattern = null;
      // This is only read when a pattern is chosen, so its start value of NO_WALLS_CLOSE_TO is
      // never reported from this branch.
      int violationType = NO_WALLS_CLOSE_TO;
      //See the javadoc of 'getClosestWallInfo()' for explanation.
      
      //Round to the internal value shown to user
      LengthUnitType unitType = UnitSettingPlugin.getInstance().getLengthFormat().getUnitType();
      // Both limits are rounded to the displayed unit, as the measured distances are, so a value
      // shown as equal to a limit compares as equal.
      double roundedMinD = unitType.getRoundedInternalValue(getMinDistance());
      double roundedMaxD = unitType.getRoundedInternalValue(getMaxDistance());
      
      //If this is double sided furniture, the furniture is between two walls
      //and checking left and right side distances
      if (isDoubleSided() && infos[1].distance < 1500.0)
      {
        // infos[0] is always the closer side. So once the far wall is too close, both are, and
        // once the near wall is too far, both are.
        if (infos[0].distance < roundedMinD && infos[1].distance > roundedMaxD)
        {
          violationType = ONE_WALL_TOO_CLOSE_OTHER_TOO_FAR;
          //one wall too close, other too far
          pattern = res.getString(
          "FurnitureDistanceRequirement.Violation.ONE_WALL_TOO_CLOSE_OTHER_TOO_FAR");
        }
        else if (infos[0].distance < roundedMinD && infos[1].distance < roundedMinD)
        {
          violationType = WALLS_TOO_CLOSE_BOTH_SIDES;
          //both walls too close
          pattern = res.getString(
              "FurnitureDistanceRequirement.Violation.WALLS_TOO_CLOSE_BOTH_SIDES");
        }
        else if (infos[0].distance > roundedMaxD && infos[1].distance > roundedMaxD)
        {
          violationType = WALLS_TOO_FAR_BOTH_SIDES;
          //both walls too far
          pattern = res.getString(
              "FurnitureDistanceRequirement.Violation.WALLS_TOO_FAR_BOTH_SIDES");
        }
      }
      else if(isDoubleSided() && infos[1].distance > 1500.0)
      {
        if(infos[0].distance < roundedMinD)
        {
          violationType = WALL_TOO_CLOSE_ONE_SIDE_NO_WALL_ON_OTHER_SIDE;
          pattern = res.getString(
              "FurnitureDistanceRequirement.Violation.WALL_TOO_CLOSE_ONE_SIDE_NO_WALL_ON_OTHER_SIDE");
        }
        else if(infos[0].distance > roundedMaxD)
        {
          violationType = WALL_TOO_FAR_ONE_SIDE_NO_WALL_ON_OTHER_SIDE;
          pattern = res.getString(
              "FurnitureDistanceRequirement.Violation.WALL_TOO_FAR_ONE_SIDE_NO_WALL_ON_OTHER_SIDE");
        }
        else
        {
          // Double-sided furniture with no second wall is always reported, even when the near wall
          // is within range.
          violationType = WALL_OK_ONE_SIDE_NO_WALL_ON_OTHER_SIDE;
          pattern = res.getString(
              "FurnitureDistanceRequirement.Violation.WALL_OK_ONE_SIDE_NO_WALL_ON_OTHER_SIDE");
        }
        
        
      }
      
      else if (infos[0].distance < roundedMinD)
      {
        violationType = WALL_TOO_CLOSE_ONE_SIDE;
        //single sided: wall too close
        pattern = res.getString("FurnitureDistanceRequirement.Violation.WALL_TOO_CLOSE_ONE_SIDE");
      }
      else if (infos[0].distance > roundedMaxD)
      {
        violationType = WALL_TOO_FAR_ONE_SIDE;
        //single sided: wall too far
        pattern = res.getString("FurnitureDistanceRequirement.Violation.WALL_TOO_FAR_ONE_SIDE");
      }
      
      if (pattern != null)
      {
        //problem to report, generate it

        Object[] args = new Object[] {furniture.getDisplayName(),
            infos[0].wall != null ? infos[0].wall.getDisplayName() : "",
            UnitSettingPlugin.getInstance().getLengthFormat().format(infos[0].distance),
            infos[1].wall != null ? infos[1].wall.getDisplayName() : "",
            UnitSettingPlugin.getInstance().getLengthFormat().format(infos[1].distance)};
        // The capacity covers the furniture plus up to two walls.
        ArrayList components = new ArrayList(3);
        components.add(furniture);
        if (infos[0].wall != null) // some room have no walls
        {
          components.add(infos[0].wall);
        }
          
        // this is only needed for display purposes where both walls
        // are presented even if one of them is already OK.
        if (isDoubleSided() && infos[1].wall != null)
        {
          components.add(infos[1].wall);
        }
        
        
        // The message arguments are, in order: the furniture name, near wall, near distance, far
        // wall and far distance. A missing wall is shown as an empty name.
        violation = new RequirementViolation(components, Collections.EMPTY_LIST,
            Collections.EMPTY_LIST, MessageFormat.format(pattern, args));

        
        violation.setViolationType(violationType);
      }
    }

    return violation;
  }

  /**
   * Method to get a segment that represents the distance between the furniture and wall based on
   * present situation.
   *
   * @param furniture whose distance rendering is being asked for.
   * @return array of points, two in this case, that define a segment
   */
  public Point[] getCenterSegment(Entity furniture)
  {
    // The result is the midpoints of the two short sides, so the segment runs along the long axis
    // through the centre. For example, a 1000 by 600 box gives a 1000-long segment.
    Point[] bb = LayoutPlugin.getMinumumAreaBoundingRectangle(LayoutPlugin.getArea(furniture));
    Point[][] segments = RotatingCalipers.getShortSegmentsFromBoundingBox(bb);
    Point[] segment = new Point[] {new Point(), new Point()};
    segment[0].interpolate(segments[0][0], segments[0][1], 0.5);
    segment[1].interpolate(segments[1][0], segments[1][1], 0.5);

    // Short segments are used here, so these distances are raw edge distances, with no centre
    // offset and no rounding.
    ClosestWallInfo[] infos =
        getClosestWallInfo(furniture, false, Math.max(this.maxDistance, this.minDistance));

    // Without a matched wall edge, p1 is null and the segment keeps its original order.
    if (infos.length > 0 && infos[0].p1 != null)
    {
      double d1 = GeomUtils2D.pointLineDistance(infos[0].p1, infos[0].p2, segment[0]);
      double d2 = GeomUtils2D.pointLineDistance(infos[0].p1, infos[0].p2, segment[1]);
      // This orders the segment so that segment[0] is the end nearer the closest wall line.
      if (d2 < d1)
      {
        Point swap = segment[1];
        segment[1] = segment[0];
        segment[0] = swap;
      }

    }

    return segment;
  }
  
  /**
   * Method to get the segments of walls that are closest to furniture component. The closer wall
   * comes first.
   * 
   * @param component IComponent the requirement is being checked on.
   * @param lengthTolerance tolerance as defined in requirement.
   * @return array of segments, each with two Points.
   */
  public Point[][] getClosestWallSegments(Entity component, double lengthTolerance)
  {
    ClosestWallInfo[] infos = getClosestWallInfo(component, true, lengthTolerance);
    
    // Entries from getClosestWallInfo are never null. A side with no matched edge yields a pair of
    // null points rather than a null row.
    Point[][] segments = new Point[infos.length][];
    for(int i =0; i< infos.length;i++)
    {
      if(infos[i] != null)
      {
        segments[i] = new Point[2];
        segments[i][0] = infos[i].p1;
        segments[i][1] = infos[i].p2;
      }
      else
      {
        segments[i] = null;
      }
    }
    
    return segments;
  }

  /**
   * Small status class to keep info on the closest wall.
   */
  private static class ClosestWallInfo
  {
    public double distance = Double.MAX_VALUE;
    public IComponent wall = null;
    public Point p1 = null;
    public Point p2;
  }

  /**
   * Bundles (if exists) the information regarding the closest wall on each side of furniture. The
   * first element in the array is the closer side, and the second element is the farther side.
   * <p>
   * If the length of array has length 2 the distances
   * {@link com.renlerex.saf.plugins.accessibilityplugin.requirements.furniture.FurnitureDistanceRequirement.ClosestWallInfo#distance distance}
   * are the real minimal distances to wall on each side.
   * </p>
   * <p>
   * If the length of array is 0, there are no walls close to furniture and thus no need to
   * calculate the result for such furniture.
   * </p>
   * 
   * @param furniture the furniture whose distances are evaluated
   * @param useLongerSegments boolean value telling if the long or short segments of furniture
   *        bounding box are used to search for walls.
   * @param horizontalDistance the horizontal distance
   * @return the wall info for the walls that are closest to furniture on each side.
   */
  private ClosestWallInfo[] getClosestWallInfo(IComponent furniture, boolean useLongerSegments,
      double horizontalDistance)
  {
    ModelSearchTreePlugin searchTree = ModelSearchTreePlugin.getInstance();

    // The reach is widened by half. With the defaults, max(455, 405) * 1.5 gives 682.5.
    IComponent[] wallCandidates = searchTree.search(furniture, SWall.class,
        1.5 * horizontalDistance, -50.0);

    ClosestWallInfo[] infos = null;

    if (wallCandidates != null && wallCandidates.length != 0)
    {
      // The code below fetches the edges of the furniture
      // minimum area bounding box and finds the walls closest to
      // them.
      Point[] bb =
          LayoutPlugin.getMinumumAreaBoundingRectangle(LayoutPlugin.getArea(furniture));

      Point[][] segments;

      segments =
          useLongerSegments ? RotatingCalipers.getLongSegmentsFromBoundingBox(bb)
              : RotatingCalipers.getShortSegmentsFromBoundingBox(bb);

      Vector3d segmentVector = new Vector3d();
      Vector3d fpVector = new Vector3d();
      Vector3d cross = new Vector3d();

      // infos is indexed by segment number, so this relies on the bounding box giving exactly two
      // segments.
      infos = new ClosestWallInfo[] {new ClosestWallInfo(), new ClosestWallInfo()};

      // Iterate each segment of the furniture bounding box and check
      // the distance between it and each edge of each wall candidate
      // footprint. Only footprint points on the right side of the
      // segment (negative cross product) are considered, and only
      // footprint edges nearly parallel to the segment. The closest
      // such edge is stored.
      for (int i = 0; i < segments.length; i++)
      {
        segmentVector.sub(segments[i][1], segments[i][0]);

        // Segments shorter than 2 units are skipped. Normalizing a near-zero vector would give
        // meaningless directions.
        if (segmentVector.lengthSquared() < 4.0)
        {
          continue;
        }

        segmentVector.normalize();

        for (int j = 0; j < wallCandidates.length; j++)
        {
          Point[] fp = LayoutPlugin.getFootprint(wallCandidates[j]);

          for (int k = 0; k < fp.length; k++)
          {
            fpVector.sub(fp[k], segments[i][0]);

            cross.cross(segmentVector, fpVector);

            if (cross.z < 0)
            {
              // The modulo wraps the last vertex to the first, so the footprint is treated as a
              // closed polygon.
              fpVector.sub(fp[(k + 1) % fp.length], fp[k]);
              // Skip very short footprint edges
              if (fpVector.lengthSquared() > 4)
              {
                fpVector.normalize();
                cross.cross(segmentVector, fpVector);

                // Note! This assumes that the orientation of furniture footprint and
                // wall footprint is the same! If they are not directed
                // the same way, the angle needs to be included as well.
                if (cross.lengthSquared() < 0.3d)
                {
                  double d =
                      GeomUtils2D.segmentSegmentDistance(segments[i][0], segments[i][1],
                          fp[(k + 1) % fp.length], fp[k]);
                  // Only the nearest matching edge is kept for each side, across all candidate
                  // walls.
                  if (d < infos[i].distance)
                  {
                    infos[i].distance = d;
                    infos[i].wall = wallCandidates[j];
                    infos[i].p1 = fp[k];
                    infos[i].p2 = fp[(k + 1) % fp.length];
                  }
                }
              }
            }
          }
        }
      }

      // Measure the distances from the center line of the furniture
      // bounding box instead of its edges.
      if (useLongerSegments)
      {
        // Adding half the short side converts edge distance into distance from the centre line.
        // For example, a wall 100 from a long edge of 600-wide furniture counts as 400.
        Point[] shortSegment = RotatingCalipers.getShorterBoundingBoxSegment(bb);
        double half = shortSegment[0].distance(shortSegment[1]) / 2.0d;
        infos[0].distance += half;
        infos[1].distance += half;
        LengthUnitType unitType = UnitSettingPlugin.getInstance().getLengthFormat().getUnitType();
        // Rounding to the displayed unit keeps these comparable with the rounded limits in
        // check().
        infos[0].distance = unitType.getRoundedInternalValue(infos[0].distance);
        infos[1].distance = unitType.getRoundedInternalValue(infos[1].distance);
      }

      // Ensure the requirement checker handles the sides of the furniture
      // correctly. The mapping should not depend on the walls discovery
      // order.
      if (infos[1].distance < infos[0].distance)
      {
        ClosestWallInfo swapInfo = infos[0];
        infos[0] = infos[1];
        infos[1] = swapInfo;
      }
    }
    else
    {
      infos = new ClosestWallInfo[] {};
    }

    return infos;
  }

  public AccessibilityRequirementEditorPanel getEditorInterface()
  {
    return new FurnitureDistanceRequirementEditorPanel(this);
  }

  /**
   * Return a name for the requirement (not the instance).
   *
   * @return the name of this requirement.
   */
  public String getName()
  {
    return AccessibilityPlugin.getInstance().getResources()
        .getString("FurnitureDistanceRequirement.NAME");
  }

  /**
   * Provides a string representation of this requirement.
   *
   * @return a string
   */
  public String toString()
  {
    ResourceBundle res = AccessibilityPlugin.getInstance().getResources();
    // The minimum is formatted first and the maximum second, both in the user's length unit.
    String string =
        MessageFormat.format(res.getString("FurnitureDistanceRequirement.toString"), UnitSettingPlugin
              .getInstance().getLengthFormat().format(this.getMinDistance()), UnitSettingPlugin.getInstance().getLengthFormat().format(this.getMaxDistance()));
    return string;
  }

  /**
   * Sets the maximum distance to wall / other furniture.
   *
   * @param maxDistance being set
   */
  public void setMaxDistance(double maxDistance)
  {
    this.maxDistance = maxDistance;
  }

  /**
   * Returns the maximum distance from furniture to wall / other furniture.
   *
   * @return maximum distance value
   */
  public double getMaxDistance()
  {
    return this.maxDistance;
  }

  /**
   * Sets the minimum distance to wall / other furniture.
   *
   * @param minDistance being set
   */
  public void setMinDistance(double minDistance)
  {
    this.minDistance = minDistance;
  }

  /**
   * Returns the minimum distance from furniture to wall / other furniture.
   *
   * @return minimum distance value
   */
  public double getMinDistance()
  {
    return this.minDistance;
  }

  /**
   * Sets comment description of the furniture category.
   *
   * @param classification category name
   */
  public void setClassificationName(String classification)
  {
    this.classification = classification;
  }

  /**
   * Returns the furniture category name, if there is any.
   *
   * @return category name/description
   */
  public String getClassificationName()
  {
    return this.classification;
  }

  /**
   * Sets whether or not the furniture is checked against walls on both sides.
   *
   * @param isDoubleSided whether or not furniture is checked on both sides
   */
  public void setDoubleSided(boolean isDoubleSided)
  {
    this.isDoubleSided = isDoubleSided;
  }

  /**
   * Returns whether or not furniture is checked against walls on both sides.
   *
   * @return is furniture checked on both sides
   */
  public boolean isDoubleSided()
  {
    return this.isDoubleSided;
  }

  @Override
  public double getBottomTolerance()
  {
    return 0;
  }

  @Override
  public double getGlobalBottomElevation(IComponent furniture)
  {
    return 0;
  }

  @Override
  public double getHorizontalTolerance()
  {
    return 0;
  }

  @Override
  public Area getIntersectionArea(IComponent violationSource, IComponent candidate,
      Area requirementFootprint)
  {
    return null;
  }

  @Override
  public ImmutableArea getRequirementFootPrint(IComponent furniture)
  {
    return null;
  }

  @Override
  public double getRequirementHeight(IComponent furniture)
  {
    return 0;
  }

  @Override
  public Point[][] getMeasurementBaselines(IComponent furniture)
  {
    return null;
  }

  @Override
  public boolean isViolatingComponent(IComponent violationSource, IComponent candidate)
  {
    return false;
  }

}
