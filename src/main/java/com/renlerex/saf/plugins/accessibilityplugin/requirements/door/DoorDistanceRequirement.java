package com.renlerex.saf.plugins.accessibilityplugin.requirements.door;

import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.construction.DoorOperationType;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.LayoutRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.RequirementViolation;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.AccessibilityRequirementEditorPanel;
import com.renlerex.saf.plugins.layoutplugin.FootprintFactory;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import javax.vecmath.Vector3d;

/**
 * Layout requirement that defines the minimum distance between adjacent doors opening towards the
 * same direction.
 *
 */
public class DoorDistanceRequirement
    implements LayoutRequirement
{

    private static final long serialVersionUID = 7901986750411441630L;
    private double distance;

    /**
     * Creates a new door distance requirement with default parameters (1200 mm distance).
     */
    public DoorDistanceRequirement()
    {
        this.distance = 1200;
    }

    /**
     * Creates a new door distance requirement as a copy of the given requirement.
     *
     * @param other
     *            Requirement that will be copied
     */
    private DoorDistanceRequirement(DoorDistanceRequirement other)
    {
        this.distance = other.distance;
    }

    /**
     * Always null: this requirement reports violations only through check(SDoor, SSpace), because
     * it needs the door together with the space it opens into.
     */
    @Override
    public RequirementViolation check(IComponent comp)
    {
        // No checks performed directly for this requirement.
        return null;
    }

    /**
     * Helper method for collecting the doors with issue using same direction. Finds those doors
     * using the same model search, which are close (even when not adjacent in MST) and would cause
     * issues.
     *
     * Note that search doors are represented by a polygon to allow area based evaluation with
     * fuzzy cases.
     *
     * @param door
     *            The door to be checked
     * @param space
     *            The space from which doors are searched
     * @param result
     *            The result where the list of issue door are added into
     * @param dimensions
     *            a list where visual information will be added which will allow the painting of
     *            the requirement (the actual distance between the door segments).
     *
     * @return Distance between the input door and its closest door
     */
    private double getNearDoorsWithSameDirection(
        SDoor door, SSpace space, ArrayList<SDoor> result, ArrayList<Point[]> dimensions)
    {
        // Stays Double.MAX_VALUE unless at least one door is found closer than the required
        // distance.
        double minDist = Double.MAX_VALUE;
        //Check near by doors using model-search-tree
        IComponent[] nearDoors =
            ModelSearchTreePlugin.getInstance().search(
                door, SDoor.class, distance + 3000, 0.0);

        // With one hit or none, nothing is compared, and the result list stays unchanged.
        if (nearDoors.length > 1)
        {
            HashSet openings = new HashSet();
            // Only doors that fill openings of this space are compared, so nearby doors of
            // unrelated spaces are ignored. The door itself is removed so it never pairs with
            // itself.
            ConstructionUtils.getSpaceOpenings(space, openings);
            HashSet spaceDoors = new HashSet();
            ConstructionUtils.getFillsFromOpenings(openings, SDoor.class, spaceDoors);
            spaceDoors.remove(door);

            // Door directions and centers
            Vector3d doorDir = ConstructionUtils.getDoorGlobalDirection(door);
            Vector3d doorOrigo =
                ConstructionUtils.getDoorGlobalOrigin(door);

            Vector3d test = new Vector3d();
            Point[] doorPolygon =
                FootprintFactory.createDoorPolygon(door);

            Point tmpDim1 = new Point();
            Point tmpDim2 = new Point();
            //For height information
            Point lower = new Point();
            // Only the lower corner is needed here, to set the height of the dimension lines.
            ModelSearchTreePlugin.getInstance().getBounds(space, lower, null);


            if (doorPolygon != null)
            {
                for (int i = 0; i < nearDoors.length; i++)
                {
                    SDoor otherDoor = (SDoor)nearDoors[i];
                    if (spaceDoors.contains(otherDoor))
                    {
                        //Helpers
                        Vector3d otherDoorDir =
                            ConstructionUtils.getDoorGlobalDirection(otherDoor);
                        Vector3d otherDoorOrigo =
                            ConstructionUtils.getDoorGlobalOrigin(otherDoor);

                        // Are the doors parallel?
                        test.cross(otherDoorDir, doorDir);
                        // The cross product is zero for both same and opposite directions, so
                        // doors facing each other also pass this test. For unit directions, 0.2 is
                        // sin² of the angle, about 27 degrees.
                        if (test.lengthSquared() > 0.2)
                        {
                            // Not parallel
                            continue;
                        }

                        // Are the doors on the "same side" - direction check
                        //Checking the sine of angle of the vector between the centers to the door
                        //direction
                        test.sub(otherDoorOrigo, doorOrigo);
                        // The cross product below then depends only on the angle, not on how far
                        // apart the centres are.
                        test.normalize();
                        test.cross(test, doorDir);
                        // A small value means the line between the centres runs nearly along the
                        // door direction. Either sense of that line passes.
                        if (test.lengthSquared() > 0.4)
                        {
                            //True if the squared sine of the angle is above 0.4 (~39 degrees)
                            continue;
                        }

                        Point[] otherDoorPolygon =
                            FootprintFactory.createDoorPolygon(otherDoor);
                        if (otherDoorPolygon != null)
                        {
                            //The polygons are quite close, so will check
                            double dist =
                                GeomUtils2D.polygonPolygonDistanceSqr(
                                    doorPolygon, otherDoorPolygon, tmpDim1, tmpDim2);
                            // The helper returns the squared distance, and it also fills tmpDim1
                            // and tmpDim2 with the closest points.
                            dist = Math.sqrt(dist);
                            // Strict comparison: doors exactly at the required distance are
                            // accepted.
                            if (dist < distance)
                            {
                                // Door pairs are added whether or not a dimension line is added
                                // below.
                                result.add(otherDoor);
                                //If the two polygons are not touching each other or intersect
                                if (dist > 10.0)
                                {
                                    //send visual information for painting the requirement type
                                    tmpDim1.z = lower.z + 10.0; //a bit above bottom.
                                    tmpDim2.z = lower.z + 10.0; //a bit above bottom.
                                    // The points are copied because tmpDim1 and tmpDim2 are reused
                                    // on each pass.
                                    dimensions.add(new Point[] {new Point(tmpDim1), new Point(
                                        tmpDim2)});
                                }
                                else
                                {
                                    // Keeps the dimension list aligned with the result list.
                                    dimensions.add(null);
                                }
                                if (minDist > dist)
                                {
                                    minDist = dist;
                                }
                            }
                        }
                    } // end of we deal with a door associate with given space
                } // end of loop the doors received using model search
            } // end of our door's polygon is valid
        } // end of "enough" doors received from model search
        return minDist;
    }

    public RequirementViolation[] check(SDoor door, SSpace space)
    {
        // Without a space there is nothing to search, so the result is null rather than an empty
        // array.
        if (space != null)
        {
            DoorOperationType type =
                (DoorOperationType)door.operation.getValue();
            // Only single-swing doors are checked. Other or unset operation types give null.
            if (type != null && type.isSingleSwing())
            {
                ArrayList<SDoor> issueDoors = new ArrayList<SDoor>();
                ArrayList<Point[]> dimensions = new ArrayList<Point[]>();
                double minDist = getNearDoorsWithSameDirection(door, space, issueDoors, dimensions);

                // An empty array (not null) means the door was checked and no issues were found.
                RequirementViolation[] violations = new RequirementViolation[issueDoors.size()];
                for (int i = 0; i < issueDoors.size(); i++)
                {
                    ArrayList<IComponent> info = new ArrayList<IComponent>(1);
                    ArrayList<IComponent> issueDoorPair = new ArrayList<IComponent>(2);
                    issueDoorPair.add(door);
                    issueDoorPair.add(issueDoors.get(i));
                    info.add(space);
                    LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();
                    // Every violation message shows the closest distance found, not the distance
                    // of its own pair. For example, doors at 500 and 900 with a 1200 rule both
                    // report 500.
                    Object[] args = {lf.format(minDist), lf.format(distance)};
                    String pattern = "DoorDistanceRequirement.VIOLATION_DESCRIPTION"; //$NON-NLS-1$
                    String message =
                        MessageFormat.format(
                            AccessibilityPlugin.getInstance().getResources().getString(pattern),
                            args);
                    RequirementViolation violation =
                        new RequirementViolation(issueDoorPair, info, Collections.EMPTY_LIST,
                            message);
                    violation.setData(dimensions.get(i));
                    violations[i] = violation;
                }
                return violations;
            }
        }
        return null;
    }

    @Override
    public ImmutableArea getRequirementFootPrint(IComponent comp)
    {
        return null;
    }

    @Override
    public double getGlobalBottomElevation(IComponent comp)
    {
        return 0;
    }

    @Override
    public double getRequirementHeight(IComponent comp)
    {
        // No height for this requirement.
        return 0;
    }

    @Override
    public boolean isViolatingComponent(IComponent requirementComp, IComponent comp)
    {
        return false;
    }

    @Override
    public double getBottomTolerance()
    {
        return 0;
    }

    @Override
    public double getHorizontalTolerance()
    {
        return 0;
    }

    @Override
    public Area getIntersectionArea(
        IComponent requirementComp, IComponent comp, Area componentsIntersectionArea)
    {
        return ImmutableArea.EMPTY_AREA;
    }

    @Override
    public AccessibilityRequirementEditorPanel getEditorInterface()
    {
        // The editor works on a copy, so this instance keeps its distance until the edited copy is
        // taken back from the panel.
        return new DoorDistanceRequirementEditorPanel(new DoorDistanceRequirement(this));
    }

    @Override
    public String getName()
    {
        return AccessibilityPlugin.getInstance().getResources().getString(
            "DoorDistanceRequirement.NAME"); //$NON-NLS-1$
    }

    @Override
    public String toString()
    {
        LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();
        Object[] args = {lf.format(getDistance())};
        return MessageFormat.format(AccessibilityPlugin.getInstance().getResources().getString(
            "DoorDistanceRequirement.TO_STRING"), //$NON-NLS-1$
            args);
    }

    /**
     * Gets the value of the distance field, which defines the minimum distance.
     *
     * @return Distance
     */
    public double getDistance()
    {
        return distance;
    }

    /**
     * Sets the value of the distance field, which defines the minimum distance
     *
     * @param newDistance
     *            Distance
     */
    public void setDistance(double newDistance)
    {
        // No range check is done. With zero or a negative value, dist < distance never holds, so
        // no violations are reported.
        distance = newDistance;
    }

    @Override
    public Point[][] getMeasurementBaselines(IComponent component)
    {
        return new Point[0][];
    }

}
