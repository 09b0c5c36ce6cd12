/*
 * Checks whether a space's accessible area leaves room for a continuous corridor of the configured
 * width. getAccessibleArea shrinks that area by roughly half the width, optionally after cutting
 * out door swings. check then looks for three problems and ORs their bit flags into one violation
 * type: the area is empty, the area splits into several polygons, or a door's extended bounding
 * box misses the area. Descriptions for each problem found are appended to one text. Problem
 * components and polygons are gathered in static collections, which check fills and clears on
 * every call.
 */
package com.renlerex.saf.plugins.accessibilityplugin.requirements.space;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibleArea;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.RequirementViolation;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ViolatingComponent;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.AccessibilityRequirementEditorPanel;
import com.renlerex.saf.plugins.layoutplugin.FootprintFactory;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.text.FieldPosition;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

/**
 * This requirement indicates that the accessible area of a space must contain a corridor of
 * specified width.
 */
public class FreeCorridorRequirement
    extends FreeSpaceRequirement
{
    private static final long serialVersionUID = -8763724504141848503L;

    /**
     * Shared scratch list that receives the polygons of the shrunken area; check clears it before
     * each use.
     */
    private static final ArrayList polygons = new ArrayList();

    /**
     * The problem flags are distinct bits, so they combine with OR. For example, a split area in
     * one space plus an unreachable door gives 2 | 8 = 10.
     */
    public static final int NO_ROOM_PROBLEM = 1;

    public static final int NARROW_PASSAGE_PROBLEM = 2;

    public static final int NARROW_PASSAGE_PROBLEM_MANY_SPACES = 4;

    public static final int INACCESSIBLE_DOORS = 8;

    /**
     * Subtracted from the required width before shrinking, so a corridor that is 5 units narrower
     * than required still passes.
     */
    public static final double CORRIDOR_TOLERANCE = 5.0;

    private static final MessageFormat NO_SPACE_PROBLEM_DESC;

    private static final MessageFormat SPLIT_SPACE_PROBLEM_DESC;

    private static final MessageFormat UNACCESSIBLE_DOORS_DESC;

    /**
     * When true, door swing polygons are removed from the area before it is shrunk.
     */
    private boolean subtractDoorSwings = false;

    /**
     * Components reported as the cause of a violation; check fills this set and empties it before
     * returning.
     */
    private static final HashSet PROBLEM_COMPONENTS = new HashSet();

    private static final HashSet INFO_COMPONENTS = new HashSet();

    static {
        // The formats are built once at class load, so AccessibilityPlugin must already have an
        // instance by then.
        ResourceBundle resources = AccessibilityPlugin.getInstance().getResources();
        NO_SPACE_PROBLEM_DESC = new MessageFormat(resources.getString(
            "FreeCorridorRequirement.NO_SPACE_PROBLEM_DESCRIPTION"));
        SPLIT_SPACE_PROBLEM_DESC = new MessageFormat(resources.getString(
            "FreeCorridorRequirement.SPLIT_SPACE_PROBLEM_DESCRIPTION"));
        UNACCESSIBLE_DOORS_DESC = new MessageFormat(resources.getString(
            "FreeCorridorRequirement.UNACCESSIBLE_DOORS"));
    }

    public void setSubtractDoorSwings(boolean status)
    {
        this.subtractDoorSwings = status;
    }

    /**
     * Constructor.
     *
     * @param width the minimum allowed corridor width
     */
    public FreeCorridorRequirement(double width)
    {
        setDimension(width);
    }

    /**
     * Copy constructor.
     *
     * @param requirement the requirement to copy
     */
    public FreeCorridorRequirement(FreeCorridorRequirement requirement)
    {
        super(requirement);
        // The door-swing flag is copied as well, so the copy given to the editor keeps the same
        // behaviour.
        this.subtractDoorSwings = requirement.subtractDoorSwings;
    }

    public boolean isSubtractDoorSwings()
    {
        return subtractDoorSwings;
    }

    /**
     * Synchronized on this instance while it fills and empties the static polygons and component
     * sets.
     */
    @Override
    public synchronized RequirementViolation check(IComponent component)
    {
        RequirementViolation violation = null;

        AccessibleArea spaceArea =
            AccessibilityPlugin.getInstance().getAccessibleArea((SSpace) component);
        double diameter = getDimension();

        // This area is already shrunk by half the width minus tolerance, so any point left in it
        // can be the centre line of a wide enough corridor.
        Area area = getAccessibleArea((SSpace) component);

        int problemType = 0;

        polygons.clear();

        StringBuffer description = new StringBuffer();
        // An empty area rules out any corridor, so the split and door checks are skipped and only
        // NO_ROOM_PROBLEM is reported.
        if (area.isEmpty()) {
            String dia = UnitSettingPlugin.getInstance().getLengthFormat().format(diameter);
            NO_SPACE_PROBLEM_DESC.format(new Object[] {component.getDisplayName(), dia},
                description, new FieldPosition(0));
            PROBLEM_COMPONENTS.addAll(spaceArea.getSpaces());
            problemType |= NO_ROOM_PROBLEM;
        } else {
            LayoutPlugin.areaToPolygons(area, polygons, null);

            Collection spaces = spaceArea.getSpaces();
            // More than one polygon means narrow spots cut the corridor into separate pieces. The
            // flag depends on whether the accessible area covers one space or several.
            if (polygons.size() > 1) {
                SPLIT_SPACE_PROBLEM_DESC.format(new Object[] {component.getDisplayName()},
                    description, new FieldPosition(description.length()));
                PROBLEM_COMPONENTS.addAll(spaces);
                problemType |=
                    spaces.size() > 1 ? NARROW_PASSAGE_PROBLEM_MANY_SPACES
                        : NARROW_PASSAGE_PROBLEM;
            }

            // Openings from all covered spaces go into one set, so an opening shared by two spaces
            // is counted once.
            HashSet openings = new HashSet();
            for (Iterator iter = spaces.iterator(); iter.hasNext();) {
                SSpace space = (SSpace) iter.next();
                ConstructionUtils.getSpaceOpenings(space, openings);
            }

            Set doors = new HashSet();
            ConstructionUtils.getFillsFromOpenings(openings, SDoor.class, doors);

            ArrayList inaccessibleDoors = new ArrayList();
            for (Iterator iter = doors.iterator(); iter.hasNext();) {
                SDoor door = (SDoor) iter.next();

                // Intersect the extended bounding box of the door with the accessible area
                Point[] footprint = LayoutPlugin.getFootprint(door);
                // With a diameter of 120, the door's minimum bounding box is extended using 120
                // and 90 (0.75 × 120) before it is tested against the area.
                Point[] mbb = RotatingCalipers.minimumAreaBoundingBox2D(footprint);
                RotatingCalipers.extendBoundingBox(mbb, diameter, 0.75 * diameter);
                Area openingArea = LayoutPlugin.polygonToArea(mbb);
                openingArea.intersect(area);

                // No overlap means no corridor centre line reaches the door, so the door is
                // reported as inaccessible.
                if (openingArea.isEmpty()) {
                    inaccessibleDoors.add(door);
                }
            }

            if (inaccessibleDoors.size() > 0) {
                UNACCESSIBLE_DOORS_DESC.format(
                    new Object[] {collectionToString(inaccessibleDoors)},
                    description, new FieldPosition(description.length()));
                PROBLEM_COMPONENTS.addAll(spaces);
                PROBLEM_COMPONENTS.addAll(inaccessibleDoors);
                problemType |= INACCESSIBLE_DOORS;
            }
        }

        // Any set bit means at least one problem; all obstacles of the accessible area are then
        // listed as violating components.
        if (problemType > 0) {
            Set obstacles = spaceArea.getObstacles();
            ArrayList violations = new ArrayList(obstacles.size());
            for (Iterator iter = obstacles.iterator(); iter.hasNext();) {
                IComponent obstacle = (IComponent) iter.next();
                ViolatingComponent c = new ViolatingComponent(obstacle);
                violations.add(c);
            }

            // Removes problem components from the info set so that no component appears in both
            // roles.
            INFO_COMPONENTS.removeAll(PROBLEM_COMPONENTS);

            violation =
                new RequirementViolation(
                    PROBLEM_COMPONENTS,
                    INFO_COMPONENTS,
                    violations, description.toString());
            violation.setViolationType(problemType);
        }

        // Clearing here keeps components from one check from leaking into the next, whether or not
        // a violation was built.
        PROBLEM_COMPONENTS.clear();
        INFO_COMPONENTS.clear();

        return violation;
    }

    @Override
    protected String createViolationDescription(IComponent component)
    {
        return null;
    }

    /**
     * Creates a string from a collection of components. The components' names are sorted
     * alphabetically and separated by commas, and the last name is preceded by the word 'and'.
     *
     * @param components the components to list
     *
     * @return the sorted list of element names as a string
     */
    private static String collectionToString(ArrayList components)
    {
        // Assumes every element is an IComponent; a different element type would fail the cast.
        String[] strings = new String[components.size()];

        int i = 0;
        for (Iterator iter = components.iterator(); iter.hasNext();) {
            Object element = iter.next();
            String addString = ((IComponent) element).getDisplayName();
            strings[i++] = addString;
        }

        // Sorting makes the text independent of the set's iteration order.
        Arrays.sort(strings);

        StringBuilder buffer = new StringBuilder();

        ResourceBundle res = AccessibilityPlugin.getInstance().getResources();
        // Two names use the plain AND separator, while longer lists use LIST_AND before the last
        // name.
        String and =
            components.size() == 2 ? res.getString("FreeCorridorRequirement.AND")
                : res.getString("FreeCorridorRequirement.LIST_AND");

        for (int j = 0; j < strings.length; ++j) {
            buffer.append(strings[j]);
            if (j < strings.length - 1) {
                // Every name except the last two is followed by ", ", and the last two are joined
                // by the chosen separator. So C, A, B gives "A, B" + LIST_AND + "C", and a single
                // name gets no separator at all.
                buffer.append(j < strings.length - 2 ? ", " : and);
            }
        }
        return buffer.toString();
    }

    @Override
    public double getBottomTolerance()
    {
        // No tolerance is used
        return 0;
    }

    @Override
    public AccessibilityRequirementEditorPanel getEditorInterface()
    {
        // The panel receives a copy made by the copy constructor, not this instance.
        return new FreeSpaceRequirementPanel(new FreeCorridorRequirement(this),
            "FreeCorridorRequirement.WIDTH", "FreeCorridorRequirement.ICON");
    }

    @Override
    public ImmutableArea getRequirementFootPrint(IComponent component)
    {
        // No representation in model space
        return null;
    }

    @Override
    public boolean isViolatingComponent(IComponent component, IComponent candidate)
    {
        // This requirement is not checked against components
        return false;
    }

    @Override
    public String getName()
    {
        return AccessibilityPlugin.getInstance().getResources().getString(
            "FreeCorridorRequirement.NAME");
    }

    @Override
    public String toString()
    {
        return MessageFormat.format(AccessibilityPlugin.getInstance().getResources().getString(
            "FreeCorridorRequirement.TO_STRING"), UnitSettingPlugin.getInstance().getLengthFormat()
            .format(getDimension()));
    }

    @Override
    public Point[][] getMeasurementBaselines(IComponent component)
    {
        return new Point[0][];
    }

    /**
     * Gets the area of the space where a corridor of the required width can be placed, optionally
     * with the door swings removed.
     *
     * @param space the space to be checked
     *
     * @return Area representing the space available for placing the corridor
     */
    public Area getAccessibleArea(SSpace space)
    {
        AccessibleArea spaceArea =
            AccessibilityPlugin.getInstance().getAccessibleArea(space);
        double diameter = getDimension();

        Area area;
        // Both branches shrink by the same amount. With door swings subtracted, the full
        // accessible area is shrunk explicitly after cutting the swings out; otherwise
        // AccessibleArea is asked for the area at the reduced width directly.
        if (subtractDoorSwings) {
            // Use spaceArea to determine the area where the dimension can be placed. Return this
            // area.
            area = new Area(spaceArea.getAccessibleArea());

            // Remove the doors swings
            HashSet openings = new HashSet();
            ConstructionUtils.getSpaceOpenings(space, openings);

            // Door polygons are collected per door, and a null polygon from the factory
            // contributes nothing.
            Set doors = new TreeSet();
            ConstructionUtils.getFillsFromOpenings(openings, SDoor.class, doors);

            Set areas = new HashSet();
            for (Iterator iterator = doors.iterator(); iterator.hasNext();) {
                SDoor door = (SDoor) iterator.next();
                Point[] createDoorPolygon = FootprintFactory.createDoorPolygon(door);
                if (createDoorPolygon != null) {
                    areas.add(LayoutPlugin.polygonToArea(createDoorPolygon));
                }
            }

            Area doorsArea = new Area();
            // The door areas are merged into one area before the single subtraction.
            LayoutPlugin.areaUnion(doorsArea, areas);

            area.subtract(doorsArea);

            // With a width of 120, the area is shrunk by 0.5 × (120 − 5) = 57.5 on every side.
            LayoutPlugin.resizeArea(area, -0.5 * (diameter - CORRIDOR_TOLERANCE), 2.0);

            // Applied to the shrunken area only in this branch, with the parameters 100 and 100.
            LayoutPlugin.removePolygons(area, 100, 100);
        } else {
            // Use spaceArea to determine the area where the dimension can be placed. Return this
            // area.
            area = new Area(spaceArea.getAccessibleArea(diameter - CORRIDOR_TOLERANCE));
        }

        return area;
    }
}
