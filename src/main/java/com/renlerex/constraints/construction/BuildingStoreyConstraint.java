package com.renlerex.constraints.construction;

import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.CancelParametersSupport;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.ConstraintSettingsPanel;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.LengthMeasureParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.RealParameter;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.greenox.TableParameterSettingPanel;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SCurtainWall;
import com.renlerex.sae.renlerex.construction.SGrossAreaCompartment;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.compartmentationplugin.CompartmentationPlugin;
import com.renlerex.saf.plugins.compartmentationplugin.CompartmentationPluginTask;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.spacegroupingplugin.SpaceGroupTypes;
import com.renlerex.saf.plugins.spacegroupingplugin.SpaceGroupingPluginTask;
import com.renlerex.saf.plugins.unitsettingplugin.AreaFormat;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.FormattedTableCellRenderer;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.LengthUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.PercentFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.VolumeFormat;
import com.renlerex.saf.plugins.unitsettingplugin.VolumeUnitType;

import java.awt.Component;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Constraint to check whether the ratio of gross and net areas is good enough.
 */
public class BuildingStoreyConstraint
    extends DefaultRule
    implements EntityFilterInterface
{
    /**
     * Must stay unchanged so that stored rules still deserialize; readObject fills in any
     * parameter the stream lacks.
     */
    static final long serialVersionUID = 1716963494219270392L;

    /**
     * Should the heights of the building floors be checked
     */
    BooleanParameter cpCheckStoreyHeights = new BooleanParameter(this, "cpCheckStoreyHeights");

    /**
     * Whether different heights of buildings floors should create a warning
     */
    BooleanParameter cpStoreyHeightMustBeConsistent =
        new BooleanParameter(this, "cpStoreyHeightMustBeConsistent");

    /**
     * The minimum allowed floor height
     */
    LengthMeasureParameter cpMinimumFloorHeight =
        new LengthMeasureParameter(this, "cpMinimumFloorHeight");

    /**
     * The maximum allowed floor height
     */
    LengthMeasureParameter cpMaximumFloorHeight =
        new LengthMeasureParameter(this, "cpMaximumFloorHeight");

    /**
     * Whether the lowest building storey should be ignored by the height checker
     */
    BooleanParameter cpIgnoreLowestStorey = new BooleanParameter(this, "cpIgnoreLowestStorey");

    /**
     * Whether the heighest building storey should be ignored by the height checker
     */
    BooleanParameter cpIgnoreHighestStorey = new BooleanParameter(this, "cpIgnoreHighestStorey");

    /**
     * Whether to do the cross area check
     */
    BooleanParameter cpCheckStoreyCrossArea = new BooleanParameter(this, "cpCheckStoreyCrossArea");

    /**
     * The required net area to gross area ratio for a building floor
     */
    RealParameter cpNetAreaRatio = new RealParameter(this, "cpNetAreaRatio");

    /**
     * The maximum allowed portion of empty space in floor
     */
    RealParameter cpEmptyAreaRatio = new RealParameter(this, "cpEmptyAreaRatio");

    /**
     * Whether or not spaces that are on several building floors are included if one or more of them
     * is below the high spaces distance from the level it is on
     */
    BooleanParameter cpIncludeHighSpaces = new BooleanParameter(this, "cpIncludeHighSpaces");

    /**
     * Control to control the external wall area (as gross compartment involved) to gross area
     * ratio.
     */
    BooleanParameter cpCheckExternalWallArea =
        new BooleanParameter(this, "cpCheckExternalWallArea");

    /**
     * Control for the ratio between non-transparent external wall and gross area.
     */
    RealParameter cpExternalWallGrossAreaRatio =
        new RealParameter(this, "cpExternalWallGrossAreaRatio");

    /**
     * Control whether the area of transparent portions of external walls is checked or not.
     */
    BooleanParameter cpCheckWindowArea = new BooleanParameter(this, "cpCheckWindowArea");

    /**
     * Parameter controlling the maximum ratio of transparent area to the total external walls area
     * for one storey.
     */
    RealParameter cpWindowAreaRatioStorey = new RealParameter(this, "cpWindowArearatioStorey");

    /**
     * Parameter controlling the maximum ratio of transparent area to the total external walls area
     * for the entire model.
     */
    RealParameter cpWindowAreaRatio = new RealParameter(this, "cpWindowAreaRatio");

    /**
     * Parameter controlling whether to use GrossAreaCompartment as gross areas
     */
    BooleanParameter cpUseGrossAreaCompartment =
        new BooleanParameter(this, "cpUseGrossAreaCompartment");

    /**
     * Parameter controlling whether to use subgrouped space group of gross area as gross areas
     */
    BooleanParameter cpUseGrossAreaGroup = new BooleanParameter(this, "cpUseGrossAreaGroup");

    /**
     * Created in createSettingsPanel and used by cancelParameterValues, so cancelling requires a
     * settings panel to have been created first.
     */
    private transient CancelParametersSupport cancelSupport = null;

    /**
     * Each constant's ordinal is its column index in every report row, and the order of values()
     * is the table's column order. columnClass picks the cell renderer registered in
     * getReportParameters. Rows created in check have one extra slot after the last column for the
     * storey number read by ReportComparator.
     */
    private enum REPORT_COLUMNS
    {
        STOREY("BuildingStorey", String.class),
        HEIGHT("Height", LengthFormat.class),
        GROSS_AREA("GrossArea", AreaFormat.class),
        NET_AREA("NetArea", AreaFormat.class),
        NET_AREA_RATIO("NetAreaRatio", PercentFormat.class),
        COMPONENT_AREA("WallArea", AreaFormat.class),
        EMPTY_AREA_RATIO("EmptyAreaRatio", PercentFormat.class),
        VOLUME("Volume", VolumeFormat.class),
        EXT_WALL_AREA("ExtWallArea", AreaFormat.class),
        EXT_WALL_BOTTOM_AREA("ExtWallBottomArea", AreaFormat.class),
        EXT_WALL_GROSS_AREA("ExtWallGrossAreaRatio", PercentFormat.class),
        GROSS_AREA_MINUS_EXT_WALL_AREA("GrossAreaMinusExtWallArea", AreaFormat.class),
        WINDOW_AREA("WindowArea", AreaFormat.class),
        WINDOW_AREA_RATIO("WindowAreaRatio", PercentFormat.class);

        private final String resourceName;
        private final Class<?> columnClass;

        private REPORT_COLUMNS(String resourceName, Class<?> columnClass)
        {
            this.resourceName = resourceName;
            this.columnClass = columnClass;
        }
    }

    /**
     * One row per checked storey, sorted by storey number, plus a totals row appended in
     * postCheck; unset cells stay null and render as "-". The field is not transient, so the last
     * report is serialized with the rule and restored in readObject.
     */
    private Vector reportData = new Vector();

    // Per-storey caches of spaces, external wall areas and window areas
    transient Hashtable storeySpaces;
    transient Hashtable storeyWallAreas;
    transient Hashtable storeyWindowAreas;

    /**
     * Both flags are set in preCheck before any storey is checked; check and getStoreyGrossArea
     * read them.
     */
    private transient boolean isGrossAreaSpaceGrousInModel = false; // Whether there is sGA spacegroups in the model
    private transient boolean isGrossAreaCompartmentsInModel = false; // Whether there is sGrossAreaCompartments in the model

    /**
     * Creates a new BuildingStoreyConstraint object.
     */
    public BuildingStoreyConstraint()
    {
        setEntityClass(SBuildingStorey.class);
    }

    protected Class<? extends Entity> getCheckedClass()
    {
        return SBuildingStorey.class;
    }

    /**
     * Restricts checking to entities whose model is in the architecture domain; the cast assumes
     * the entity's model is an SModel.
     */
    @Override
    public boolean accept(Entity entity)
    {
        // only check for architecture component spaces
        return ((SModel) entity.getModel()).getDomain() == BuildingIndustryDomains.ARCHITECTURE;
    }

    public EntityFilterInterface getEntityFilter()
    {
        return this;
    }

    /**
     * At most one extra task is added, and the space grouping task wins when both gross area
     * options are on.
     */
    @Override
    public void getDefaultPluginTasks(Collection<PluginTask> newTasks)
    {
        if (cpUseGrossAreaGroup.getBooleanValue()) {
            newTasks.add(new SpaceGroupingPluginTask());
        }
        else if (cpUseGrossAreaCompartment.getBooleanValue()) {
            newTasks.add(new CompartmentationPluginTask(
                CompartmentationPluginTask.Type.GrossAreaCompartment));
        }
        super.getDefaultPluginTasks(newTasks);
    }

    /**
     * To find problems for created information about NO_GROSS_AREA without an entity reference
     */
    @Override
    public Collection<Entity> getComponentsWithProblems(DecisionState state, IssueSeverity severity)
    {
        // Problems whose key starts with NO_GROSS_AREA (NO_GROSS_AREAS_NOR_COMPARTMENTS,
        // NO_GROSS_AREAS, NO_GROSS_AREA_COMPARTMENT) can sit on the building rather than on a
        // storey. The building's storeys are added here so that they still count as components
        // with problems, and the HashSet drops storeys the superclass already returned.
        Collection<Entity> components =
            new HashSet<Entity>(super.getComponentsWithProblems(state, severity));
        Collection<Problem> problems = getProblems();
        for (Problem problem : problems) {
            // A null severity matches every severity.
            if ((severity == null || severity == problem.getSeverity())
                && problem.getKey().toString().startsWith("NO_GROSS_AREA")) {
                Collection<Entity> entities;
                // With a state given, only entities in that state are used; without one, every
                // entity except those in INFORMATION state is used.
                if (state != null) {
                    entities = problem.getEntitiesWithState(state);
                }
                else {
                    entities = problem.getEntitiesWithoutState(DecisionState.INFORMATION);
                }
                // Only SBuilding entities are expanded; issues attached to a storey or to the
                // model add nothing here.
                for (Object object : entities) {
                    if (object instanceof SBuilding) {
                        SBuilding building = (SBuilding)object;
                        SortedSet<SBuildingStorey> storeys =
                            building.getRelated(SContains.class, SBuildingStorey.class);
                        components.addAll(storeys);
                    }
                }
            }
        }
        return components;
    }

    /**
     * Reads the serialized parameters, creating defaults for parameters missing from older
     * versions and removing parameters that are no longer used.
     */
    private void readObject(ObjectInputStream ois)
        throws ClassNotFoundException, IOException
    {
        // Every field is read with a null default and replaced by a fresh parameter when absent,
        // so a stream lacking some of them still yields a fully populated rule. Field initializers
        // do not run on deserialization, so the transient fields stay null or false here; preCheck
        // recreates the caches and flags, and createSettingsPanel recreates cancelSupport.
        ObjectInputStream.GetField gf = ois.readFields();

        cpStoreyHeightMustBeConsistent =
            (BooleanParameter)gf.get("cpStoreyHeightMustBeConsistent", null);
        if (cpStoreyHeightMustBeConsistent == null) {
            cpStoreyHeightMustBeConsistent =
                new BooleanParameter(this, "cpStoreyHeightMustBeConsistent");
        }

        cpIgnoreLowestStorey = (BooleanParameter)gf.get("cpIgnoreLowestStorey", null);
        if (cpIgnoreLowestStorey == null) {
            cpIgnoreLowestStorey = new BooleanParameter(this, "cpIgnoreLowestStorey");
        }

        cpIgnoreHighestStorey = (BooleanParameter)gf.get("cpIgnoreHighestStorey", null);
        if (cpIgnoreHighestStorey == null) {
            cpIgnoreHighestStorey = new BooleanParameter(this, "cpIgnoreHighestStorey");
        }

        cpCheckStoreyCrossArea = (BooleanParameter)gf.get("cpCheckStoreyCrossArea", null);
        if (cpCheckStoreyCrossArea == null) {
            cpCheckStoreyCrossArea = new BooleanParameter(this, "cpCheckStoreyCrossArea");
        }

        cpNetAreaRatio = (RealParameter)gf.get("cpNetAreaRatio", null);
        if (cpNetAreaRatio == null) {
            cpNetAreaRatio = new RealParameter(this, "cpNetAreaRatio");
        }

        cpEmptyAreaRatio = (RealParameter)gf.get("cpEmptyAreaRatio", null);
        if (cpEmptyAreaRatio == null) {
            cpEmptyAreaRatio = new RealParameter(this, "cpEmptyAreaRatio");
        }

        cpCheckExternalWallArea = (BooleanParameter)gf.get("cpCheckExternalWallArea", null);
        if (cpCheckExternalWallArea == null) {
            cpCheckExternalWallArea = new BooleanParameter(this, "cpCheckExternalWallArea");
        }

        cpExternalWallGrossAreaRatio =
            (RealParameter)gf.get("cpExternalWallGrossAreaRatio", null);
        if (cpExternalWallGrossAreaRatio == null) {
            cpExternalWallGrossAreaRatio =
                new RealParameter(this, "cpExternalWallGrossAreaRatio");
        }

        cpIncludeHighSpaces = (BooleanParameter)gf.get("cpIncludeHighSpaces", null);
        if (cpIncludeHighSpaces == null) {
            cpIncludeHighSpaces = new BooleanParameter(this, "cpIncludeHighSpaces");
        }

        cpCheckWindowArea = (BooleanParameter)gf.get("cpCheckWindowArea", null);
        if (cpCheckWindowArea == null) {
            cpCheckWindowArea = new BooleanParameter(this, "cpCheckWindowArea");
        }

        cpWindowAreaRatioStorey = (RealParameter)gf.get("cpWindowAreaRatioStorey", null);
        if (cpWindowAreaRatioStorey == null) {
            // Created with the same parameter name as the field initializer, which differs in case
            // from the field name read above; keep both spellings as they are.
            cpWindowAreaRatioStorey = new RealParameter(this, "cpWindowArearatioStorey");
        }

        cpWindowAreaRatio = (RealParameter)gf.get("cpWindowAreaRatio", null);
        if (cpWindowAreaRatio == null) {
            cpWindowAreaRatio = new RealParameter(this, "cpWindowAreaRatio");
        }

        cpUseGrossAreaCompartment = (BooleanParameter)gf.get("cpUseGrossAreaCompartment", null);
        if (cpUseGrossAreaCompartment == null) {
            cpUseGrossAreaCompartment = new BooleanParameter(this, "cpUseGrossAreaCompartment");
        }

        cpUseGrossAreaGroup = (BooleanParameter)gf.get("cpUseGrossAreaGroup", null);
        if (cpUseGrossAreaGroup == null) {
            cpUseGrossAreaGroup = new BooleanParameter(this, "cpUseGrossAreaGroup");
        }

        // Read after cpStoreyHeightMustBeConsistent on purpose. A stream without
        // cpCheckStoreyHeights gets a new parameter that takes over the consistency setting, so a
        // stored rule with consistency turned on still runs the height checks.
        cpCheckStoreyHeights = (BooleanParameter)gf.get("cpCheckStoreyHeights", null);
        if (cpCheckStoreyHeights == null) {
            cpCheckStoreyHeights = new BooleanParameter(this, "cpCheckStoreyHeights");
            cpCheckStoreyHeights.setValue(cpStoreyHeightMustBeConsistent.getValue());
        }

        cpMinimumFloorHeight = (LengthMeasureParameter)gf.get("cpMinimumFloorHeight", null);
        if (cpMinimumFloorHeight == null) {
            cpMinimumFloorHeight = new LengthMeasureParameter(this, "cpMinimumFloorHeight");
        }

        cpMaximumFloorHeight = (LengthMeasureParameter)gf.get("cpMaximumFloorHeight", null);
        if (cpMaximumFloorHeight == null) {
            cpMaximumFloorHeight = new LengthMeasureParameter(this, "cpMaximumFloorHeight");
        }

        // Restored so the last report can be shown before the rule runs again; a stream without it
        // gets an empty report.
        reportData = (Vector)gf.get("reportData", null);
        if (reportData == null) {
            reportData = new Vector();
        }

        // see if this field exists in persistent version
        // Notice that old version of this field had type TableParameter
        // This is to handle the case when an old version persistent file
        // is loaded.
        if (gf.getObjectStreamClass().getField("cpLightOpeningAreaTable") != null) {
            // The getField guard above is needed because GetField.get throws
            // IllegalArgumentException for a name that neither the stream nor this class declares,
            // and this class does not declare this field. A parameter found in the stream is
            // handed to removeControlParameter rather than kept.
            TableParameter removing =
                (TableParameter)gf.get("cpLightOpeningAreaTable", null);
            if (removing != null)
                removeControlParameter(removing);
        }

        // see if this field exists in persistent version
        // Notice that old version of this field had type LengthMeasureParameter
        // This is to handle the case when an old version persistent file
        // is loaded.
        if (gf.getObjectStreamClass().getField("cpDefaultFrameWidth") != null) {
            LengthMeasureParameter removing =
                (LengthMeasureParameter)gf.get("cpDefaultFrameWidth", null);
            if (removing != null)
                removeControlParameter(removing);
        }
    }

    @Override
    public void preCheck()
    {
        // Runs before any check(entity) call. It clears the previous report and fixes the two
        // model-wide flags that check relies on.
        reportData.clear();
        isGrossAreaCompartmentsInModel =
            getTargetModel().getComponentCount(SGrossAreaCompartment.class, true) > 0;
        isGrossAreaSpaceGrousInModel = false;
        Enumeration<SSpace> spaces = getTargetModel().getEntities(SSpace.class);
        while (spaces.hasMoreElements()) {
            SSpace space = spaces.nextElement();
            // Stops at the first space group typed as gross area, since one is enough to set the
            // flag.
            if (space.isSpaceGroup()
                && SpaceGroupTypes.GROSS_AREA.equals(space.spaceGroupType.getValue())) {
                isGrossAreaSpaceGrousInModel = true;
                break;
            }
        }

        // At most one model-wide issue is created; missing both sources takes precedence over
        // missing only the source chosen by the two options.
        if (!isGrossAreaCompartmentsInModel && !isGrossAreaSpaceGrousInModel) {
            createNoGrossCompartmentIssue(
                null,
                "NO_GROSS_AREAS_NOR_COMPARTMENTS",
                "NoGrossAreasNorCompartments");
        }
        else if (!isGrossAreaSpaceGrousInModel && cpUseGrossAreaGroup.getBooleanValue()) {
            createNoGrossCompartmentIssue(null, "NO_GROSS_AREAS", "NoGrossAreas");
        }
        else if (!isGrossAreaCompartmentsInModel && cpUseGrossAreaCompartment.getBooleanValue()) {
            createNoGrossCompartmentIssue(null, "NO_GROSS_AREA_COMPARTMENT", "NoCompartments");
        }

        // The caches are transient and have no initializer, so they are null on a new or
        // deserialized rule until this point; check therefore depends on preCheck having run.
        if (storeyWallAreas == null) {
            storeyWallAreas = new Hashtable();
        }
        if (storeyWindowAreas == null) {
            storeyWindowAreas = new Hashtable();
        }

        storeyWindowAreas.clear();
        storeyWallAreas.clear();

        if (storeySpaces == null) {
            storeySpaces = new Hashtable();
        }
        else {
            storeySpaces.clear();
        }
    }

    @Override
    public void postCheck()
    {
        // Height limits and consistency are checked across all storeys at once, so this runs after
        // every storey has been checked.
        if (cpCheckStoreyHeights.getBooleanValue()) {
            checkStoreyHeights();
        }

        // Sorting must come before calculateReportTotals. The comparator reads the trailing storey
        // number that calculateReportTotals removes, and the totals row is appended after the sort
        // so it stays last.
        if (reportData.size() > 0) {
            Collections.sort(reportData, new ReportComparator());
            calculateReportTotals();
        }

        if (cpCheckWindowArea.getBooleanValue()) {
            // Calculation of the whole model average ratio of wall area and window area

            double wallArea = 0;
            double windowArea = 0;

            // Summation of all wall and window areas for the whole model
            Enumeration enu = getTargetModel().getEntities(SBuildingStorey.class);
            // Only storeys that went through the window check in check() have entries; the others
            // add nothing.
            while (enu.hasMoreElements()) {
                SBuildingStorey sto = (SBuildingStorey)enu.nextElement();
                if (storeyWallAreas.containsKey(sto)) {
                    Double value = (Double)storeyWallAreas.get(sto);
                    if (value != null) {
                        wallArea += value.doubleValue();
                    }
                }

                if (storeyWindowAreas.containsKey(sto)) {
                    Double value = (Double)storeyWindowAreas.get(sto);
                    if (value != null) {
                        windowArea += value.doubleValue();
                    }
                }
            }

            // Calculate the window to wall area ratio for the whole model
            if (wallArea > 0) {
                // This is a model-wide ratio of summed areas, not an average of storey ratios:
                // 10/100 and 30/100 give 40/200 = 0.20. No issue is possible when no wall area was
                // recorded.
                double ratio = roundRatio(windowArea / wallArea);
                if (ratio > cpWindowAreaRatio.getDoubleValue()) {
                    createTooBigWindowRatioIssue(null, ratio, cpWindowAreaRatio.getDoubleValue());
                }
            }
        }
    }

    /**
     * Builds one report row for the storey and raises the storey's issues. It depends on preCheck
     * for the caches and the gross area flags. The row is added to the report before any other
     * step, so a storey that leaves early through the cross-area branch still keeps a row with its
     * name and height.
     */
    public void check(Entity entity)
    {
        SBuildingStorey storey = (SBuildingStorey)entity;
        // The extra slot after the last report column holds the storey number for sorting;
        // calculateReportTotals removes it again.
        int N_COLUMNS = REPORT_COLUMNS.values().length;
        Vector<Object> reportRowData = new Vector<Object>(N_COLUMNS + 1);
        reportRowData.setSize(N_COLUMNS + 1);
        reportData.add(reportRowData);
        // Last column of the data used for report sorting, but won't displayed to users
        reportRowData.set(N_COLUMNS, new Integer(storey.number.getIntValue()));

        if (storey.getRelated(SContains.class, true).size() == 0) {
            // Empty storey
            createNoComponentsInStoreyIssue(storey);
        }

        Set spaces = getSpacesOnStorey(storey);
        HashSet<SSpace> rootSpaces = new HashSet<SSpace>();
        HashSet<SSpace> groupedSpaces = new HashSet<SSpace>();
        HashSet<SSpace> notGroupedSpaces = new HashSet<SSpace>();
        if (!spaces.isEmpty()) {
            getSpaceSets(spaces, rootSpaces, groupedSpaces, notGroupedSpaces);
        }

        // This is cleared only when one of the wall or window checks is on, so it stays true
        // whenever both are off; it matters only to those two checks.
        boolean hasGrossAreaCompartements = true;
        boolean hasGrossAreaSpaceGroups = !rootSpaces.isEmpty();
        if ((cpCheckExternalWallArea.getBooleanValue() || cpCheckWindowArea.getBooleanValue())
            && storey.getRelated(SContains.class, true, SGrossAreaCompartment.class).size() == 0) {
            if (isGrossAreaCompartmentsInModel && cpUseGrossAreaCompartment.getBooleanValue()) {
                createNoGrossCompartmentIssue(
                    storey,
                    "NO_GROSS_AREA_COMPARTMENT",
                    "NoCompartments");
            }
            hasGrossAreaCompartements = false;
        }

        // True when the storey has gross area compartments or gross area space groups; without
        // either, the wall and window checks are skipped.
        boolean hasGrossArea = hasGrossAreaCompartements || hasGrossAreaSpaceGroups;
        /*
         * The same list of external walls is used by the wall area calculation and
         * the net-gross area calculation where external walls are subtracted from the gross area.
         */
        Collection<SWall> walls = getStoreyExternalWalls(storey);
        // The issue is created only when a wall or window check is on. With no external walls,
        // both wall sums below are 0.
        if (walls.isEmpty()
            && (cpCheckExternalWallArea.getBooleanValue() || cpCheckWindowArea.getBooleanValue())) {
            createNoExternalWallsIssue(storey);
        }

        // Check of the area of external walls.
        double[] wallAreas = getStoreyWallAreas(storey);
        // wallAreas holds the summed gross and bottom areas of the external walls. For example,
        // 120 of wall area over 400 of gross area gives 0.30. A zero gross area makes the division
        // infinite or NaN, which roundRatio turns into 0, so no issue is raised.
        if (cpCheckExternalWallArea.getBooleanValue() && hasGrossArea) {
            double wallArea = wallAreas[0];

            Area gArea = getStoreyGrossArea(rootSpaces, storey);

            double grossArea = AreaUnitType.SQUARE_METER.getRoundedInternalValue(LayoutPlugin.getArea(gArea));

            double ratio = roundRatio(wallArea / grossArea);

            if (ratio > cpExternalWallGrossAreaRatio.getDoubleValue()) {
                createTooGrossAreaRatioIssue(storey, ratio, cpExternalWallGrossAreaRatio.getDoubleValue());
            }

            // Added the wall area and bottomarea
            reportRowData.set(REPORT_COLUMNS.EXT_WALL_AREA.ordinal(), new Double(wallArea));
            reportRowData.set(
                REPORT_COLUMNS.EXT_WALL_BOTTOM_AREA.ordinal(),
                new Double(wallAreas[1]));
            reportRowData.set(REPORT_COLUMNS.GROSS_AREA.ordinal(), new Double(grossArea));
            reportRowData.set(
                REPORT_COLUMNS.EXT_WALL_GROSS_AREA.ordinal(),
                new Double(ratio));
        }

        // Window area check
        if (cpCheckWindowArea.getBooleanValue() && hasGrossArea) {

            // wall area calculated above.
            double wallArea = wallAreas[0];
            double windowArea = getStoreyWindowArea(storey);
            // A storey with no external wall area gets ratio 0 and so never gets a window issue.
            // For example, 30 of window area in 120 of wall area gives 0.25.
            double ratio = (wallArea > 0) ? roundRatio(windowArea / wallArea) : 0;

            // Calculation of the window-area to wall-area ratio for every storey
            if (ratio > cpWindowAreaRatioStorey.getDoubleValue()) {
                createTooBigWindowRatioIssue(
                    storey,
                    ratio,
                    cpWindowAreaRatioStorey.getDoubleValue());
            }

            // windows and walls saved for later global use
            storeyWallAreas.put(storey, new Double(wallArea));
            // Only storeys that reach this branch feed the model-wide ratio in postCheck.
            storeyWindowAreas.put(storey, new Double(windowArea));

            // Report data added
            reportRowData.set(REPORT_COLUMNS.EXT_WALL_AREA.ordinal(), new Double(wallArea));
            reportRowData.set(
                REPORT_COLUMNS.EXT_WALL_BOTTOM_AREA.ordinal(),
                new Double(wallAreas[1]));
            reportRowData.set(REPORT_COLUMNS.WINDOW_AREA.ordinal(), new Double(windowArea));
            reportRowData.set(REPORT_COLUMNS.WINDOW_AREA_RATIO.ordinal(), new Double(ratio));

        }

        // Runs before the cross-area block because that block can return early; this way the
        // storey name and height cells are always filled.
        checkFloorHeights(storey, rootSpaces, reportRowData);

        // Skipped for storeys without spaces, whose net, empty and volume cells stay null.
        if (cpCheckStoreyCrossArea.getBooleanValue() && spaces.size() > 0) {
            // True when the storey contains gross area compartments. Those take priority over
            // gross area space groups as the gross components below.
            boolean hasExtWalls =
                storey.getRelated(SContains.class, true, SGrossAreaCompartment.class).size() > 0;
            // With neither gross area space groups nor compartments there is no gross area to
            // measure, so the row keeps only the name, the height and any wall or window values.
            if (rootSpaces.size() == 0 && !hasExtWalls) {
                // the space groups are not available for checking
                if (isGrossAreaSpaceGrousInModel) {
                    // there are sGA spaceGroups in the model, but we could not get the sets on
                    // the current storey, therefore there are no subgroups under the sGA space group
                    // --> issue
                    createNoGrossAreasIssue(storey);
                }
                // else: There are no sGA spaceGroups in the model, and therefore we should not look
                // at the sGA spaceGroups as gross areas when calculating
                return;
            }

            // Ungrouped spaces are reported here only when space groups exist on the storey; with
            // compartments, the sets are recomputed below.
            if (rootSpaces.size() > 0 && notGroupedSpaces.size() > 0) {
                // warning about ungrouped spaces
                createNotGroupedSpacesIssue(storey, notGroupedSpaces);
            }

            HashSet components = getComponentSet(storey);

            HashSet grossComponents = new HashSet();
            if (hasExtWalls) {
                // grouped spaces are moved to other places, and information
                // of grouped, notgrouped spaces need to be recalculated
                Iterator ite =
                    storey
                        .getRelated(SContains.class, true, SGrossAreaCompartment.class)
                        .iterator();
                while (ite.hasNext()) {
                    SGrossAreaCompartment gs = (SGrossAreaCompartment)ite.next();
                    // Each updateGroupedSpaces call clears both sets and recomputes them against
                    // all compartments of the storey. The sets therefore come out the same after
                    // one or many iterations, and spaces touching no compartment of this storey
                    // end up not grouped.
                    grossComponents.add(gs);
                    // This is the main place of vertual groupedSpace changes
                    updateGroupedSpaces(storey, spaces, groupedSpaces, notGroupedSpaces);
                }
            }
            else {
                // Without compartments, the gross area space groups themselves are the gross
                // components.
                Iterator ite = rootSpaces.iterator();
                while (ite.hasNext()) {
                    SSpace gs = (SSpace)ite.next();
                    grossComponents.add(gs);
                }
            }

            // When a storey has both sources, their areas are compared relative to the larger one.
            // 500 and 485 give 15/500 = 0.03, which is over 0.02 and raises an issue; 500 and 490
            // give exactly 0.02 and do not. If both are zero, 0/0 is NaN, which never exceeds the
            // limit.
            if (rootSpaces.size() > 0 && hasExtWalls) {
                // check areas icreated from space groups and gross
                // area compartments
                SortedSet compartments =
                    storey.getRelated(SContains.class, true, SGrossAreaCompartment.class);
                Area extWallArea = LayoutPlugin.areaUnion(compartments, 0.0);
                Area grossSpaceArea = LayoutPlugin.areaUnion(rootSpaces, 0.0);
                double areaFromExtWalls = AreaUnitType.SQUARE_METER
                    .getRoundedInternalValue(LayoutPlugin.getArea(extWallArea));
                double areaFromGrossSpace = AreaUnitType.SQUARE_METER
                    .getRoundedInternalValue(LayoutPlugin.getArea(grossSpaceArea));
                double diff = Math.abs(areaFromExtWalls - areaFromGrossSpace);
                double perDiff = diff / Math.max(areaFromExtWalls, areaFromGrossSpace);
                if (perDiff > 0.02) {
                    createAreasDifferIssue(
                        storey,
                        areaFromExtWalls,
                        areaFromGrossSpace,
                        perDiff,
                        rootSpaces,
                        storey.getRelated(SContains.class, true, SGrossAreaCompartment.class));
                }
            }

            // Gross area is the union of the gross components. Component area is the walls and
            // columns clipped to it, and net area is the spaces minus the components, clipped to
            // it. This first net area uses the grouped spaces.
            Area gArea = LayoutPlugin.areaUnion(grossComponents, 0.0);
            Area cArea = createComponentArea(gArea, components);
            Area nArea = createNetArea(gArea, cArea, groupedSpaces);
            // Copied so that subtracting the external walls leaves gArea intact for the other
            // figures.
            Area grossAreaMinusExtWalls = new Area(gArea);
            for (SWall wall : walls) {
                grossAreaMinusExtWalls.subtract(LayoutPlugin.getArea(wall));
            }

            // if we had grouped spaces, use net area calculated using the groupedSpaces.
            // if there weren't any grouped spaces, use the ungrouped spaces in net area calculations.
            if (groupedSpaces.size() == 0) {
                nArea = createNetArea(gArea, cArea, notGroupedSpaces);
            }

            double grossArea = AreaUnitType.SQUARE_METER.getRoundedInternalValue(LayoutPlugin.getArea(gArea));
            double componentArea =
                AreaUnitType.SQUARE_METER.getRoundedInternalValue(LayoutPlugin.getArea(cArea));
            double netArea = AreaUnitType.SQUARE_METER.getRoundedInternalValue(LayoutPlugin.getArea(nArea));
            // Whatever part of the gross area is neither net area nor component area. For example,
            // gross 400, net 300 and components 40 give an empty area of 60, a net ratio of 0.75
            // and an empty ratio of 0.15.
            double emptyArea = AreaUnitType.SQUARE_METER.getRoundedInternalValue(grossArea - netArea - componentArea);
            // Sum of the spaces' own area values, not their geometry; it is compared with the net
            // area below to detect overlaps.
            double spacesArea = AreaUnitType.SQUARE_METER.getRoundedInternalValue(getSpaceAreaSum(groupedSpaces));
            // A zero gross area gives ratios of 0 through roundRatio, so the net ratio then falls
            // below any positive required ratio.
            double netAreaRatio = roundRatio(netArea / grossArea);
            double emptyAreaRatio = roundRatio(emptyArea / grossArea);

            // Volume is the gross area times the storey height converted to metres.
            double volume =
                VolumeUnitType.CUBIC_METER.getRoundedInternalValue(
                    grossArea * LengthUnitType.METER.getExternalValue(storey.height.getDoubleValue()));
            double grossAreaMinusExtWallsValue = AreaUnitType.SQUARE_METER
                .getRoundedInternalValue(LayoutPlugin.getArea(grossAreaMinusExtWalls));

            if (netAreaRatio < cpNetAreaRatio.getDoubleValue()) {
                createTooLowNetAreaIssue(storey, grossComponents, netAreaRatio, groupedSpaces);
            }

            if (emptyAreaRatio > cpEmptyAreaRatio.getDoubleValue()) {
                createTooBigEmptyAreaRatioIssue(
                    storey,
                    grossComponents,
                    emptyAreaRatio,
                    groupedSpaces,
                    components);
            }

            // warning about intersecting spaces
            if ((spacesArea - netArea) > 0.5) {
                // The pairwise geometry test runs only when the summed space areas exceed the net
                // area by more than 0.5. For example, two spaces of 20 overlapping by 1 give 40
                // against a union of 39. The gap also grows where spaces overlap walls or columns,
                // since those are subtracted from the net area.
                TreeSet intersectingComponents = getIntersectingComponents(groupedSpaces, components);
                if (intersectingComponents.size() > 0) {
                    createIntersectingSpacesIssue(storey, intersectingComponents);
                }
            }

            // Replaces any gross area set by the external wall branch with the union of all gross
            // components.
            reportRowData.set(REPORT_COLUMNS.GROSS_AREA.ordinal(), new Double(grossArea));
            reportRowData.set(REPORT_COLUMNS.NET_AREA.ordinal(), new Double(netArea));
            reportRowData.set(REPORT_COLUMNS.NET_AREA_RATIO.ordinal(), new Double(netAreaRatio));
            reportRowData.set(REPORT_COLUMNS.COMPONENT_AREA.ordinal(), new Double(componentArea));
            reportRowData.set(REPORT_COLUMNS.EMPTY_AREA_RATIO.ordinal(), new Double(emptyAreaRatio));
            reportRowData.set(REPORT_COLUMNS.VOLUME.ordinal(), new Double(volume));

            reportRowData.set(
                REPORT_COLUMNS.GROSS_AREA_MINUS_EXT_WALL_AREA.ordinal(),
                new Double(grossAreaMinusExtWallsValue));
        }
    }

    /**
     * One issue per storey, because the key embeds storey.toString().
     */
    private void createNoExternalWallsIssue(SBuildingStorey storey)
    {
        Object[] args = {storey.getDisplayName()};
        String probKey = storey.toString() + "StoreyWithoutExternalWalls";
        Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
        prob.setName(getString("issNameStorey", args));
        prob.addEntity(storey);
        prob.setGeneratedComment(getString("issCommentDoesntHaveExternalWalls", args));
        ProblemCategory probCat = getCategory("BuildingStoriesWithoutExternalWalls");
        probCat.addIssue(prob);
        probCat.setName(getString("catNameStoriesWithoutExternalWalls"));
    }

    /**
     * Fills the name and height cells for every checked storey. The per-storey consistency test
     * compares each gross area space group's height with the storey height. It runs only when both
     * height options are on and the storey has such groups.
     */
    private void checkFloorHeights(SBuildingStorey storey, HashSet<SSpace> rootSpaces, Vector reportRowData)
    {
        // Both the storey height and the gross space heights are rounded in meters or millimeters
        // so that unit conversion round off errors don't make equal heights compare as different.
        double storeyHeight =
            LengthUnitType.METER_OR_MILLIMETER.getRoundedInternalValue(storey.height.getDoubleValue());
        reportRowData.set(REPORT_COLUMNS.STOREY.ordinal(), storey.getDisplayName());
        reportRowData.set(REPORT_COLUMNS.HEIGHT.ordinal(), new Double(storeyHeight));

        if (cpCheckStoreyHeights.getBooleanValue()) {
            if (cpStoreyHeightMustBeConsistent.getBooleanValue() && rootSpaces.size() > 0) {
                Iterator ite = rootSpaces.iterator();
                while (ite.hasNext()) {
                    SSpace aSpace = (SSpace)ite.next();
                    double rootSpaceHeight = LengthUnitType.METER_OR_MILLIMETER.getRoundedInternalValue(
                        aSpace.height.getDoubleValue());
                    if (rootSpaceHeight != storeyHeight) {
                        createDifferentHeightsIssue(storey, aSpace);
                    }
                }
            }
        }
    }

    /**
     * Gross area of the storey for the external wall ratio. Compartments are used when chosen or
     * when the model has no gross area space groups. The given space groups are the fallback
     * whenever the compartment union is empty; with neither, the returned Area is empty and
     * measures 0.
     */
    private Area getStoreyGrossArea(HashSet<SSpace> spaces, SBuildingStorey storey)
    {
        Area gArea = new Area();
        if (cpUseGrossAreaCompartment.getBooleanValue() || !isGrossAreaSpaceGrousInModel) {
            // Use gross area compartment only if the user wants OR there is no gross area space group in the model.
            SortedSet<SGrossAreaCompartment> compartments =
                storey.getRelated(SContains.class, true, SGrossAreaCompartment.class);
            Iterator<SGrossAreaCompartment> ite = compartments.iterator();
            while (ite.hasNext()) {
                SGrossAreaCompartment gs = ite.next();
                gArea.add(LayoutPlugin.getArea(gs));
            }
        }
        if (gArea.isEmpty()) {
            // No compartment area was found, so the given gross area spaces are used directly.
            Iterator<SSpace> ite = spaces.iterator();
            while (ite.hasNext()) {
                SSpace space = ite.next();
                gArea.add(LayoutPlugin.getArea(space));
            }
        }
        return gArea;
    }

    /**
     * Returns {gross area sum, bottom area sum} of the external walls, taken from their stored
     * property values rather than from geometry; both are 0 without external walls.
     */
    private double[] getStoreyWallAreas(SBuildingStorey storey)
    {
        double area = 0.0;
        double bottomArea = 0.0;
        Collection<SWall> walls = getStoreyExternalWalls(storey);
        for (SWall wall : walls) {
            area += wall.grossArea.getDoubleValue();
            bottomArea += wall.bottomArea.getDoubleValue();
        }
        return new double[] {area, bottomArea};

    }

    /**
     * Returns the spaces contained in the storey and, if high spaces are included, the spaces
     * of other storeys that extend over the storey's bottom or top. Results are cached per storey.
     */
    private Set getSpacesOnStorey(SBuildingStorey sto)
    {
        // A cached set is returned as is, so callers share it and must not change it. An empty set
        // is cached too.
        if (storeySpaces.get(sto) != null) {
            return (Set)storeySpaces.get(sto);
        }

        // The elevations here and the 1000 margin below are in internal length units.
        double stoBottom = sto.bottomElevation.getDoubleValue();
        double stoTop = stoBottom + sto.height.getDoubleValue();

        // first select those spaces that are directly under the storey
        Set spaces = sto.getRelated(SContains.class, true, SSpace.class);

        // Example with bottom 3000 and height 3000, so top 6000. A space from 2500 to 4200 is
        // added by the first test and one from 4800 to 7000 by the second. A space from 5200 to
        // 7000 is added by neither, because it starts above 5000.
        if (cpIncludeHighSpaces.getBooleanValue()) {
            // add unclaimed spaces that are on two neighbouring storeys
            Enumeration enu = getTargetModel().getEntities(SSpace.class, BuildingIndustryDomains.ARCHITECTURE);

            while (enu.hasMoreElements()) {
                SSpace aSpace = (SSpace)enu.nextElement();
                // Space groups and spaces already contained are skipped, so a space is added at
                // most once.
                if (aSpace.isSpaceGroup() || spaces.contains(aSpace))
                    continue;

                // calculate the space's bottom and top elevations
                double spaceBottom = ConstraintUtils.getComponentGlobalElevation(aSpace, true);
                double spaceTop = ConstraintUtils.getComponentGlobalElevation(aSpace, false);

                // if the space starts at or below the storey's bottom and reaches well above it
                if ((spaceBottom <= stoBottom) && (spaceTop >= (stoBottom + 1000))) {
                    spaces.add(aSpace);
                }
                else
                    // if the space starts under the storey's top and ends above it
                    if ((spaceBottom <= (stoTop - 1000)) && (spaceTop >= stoTop)) {
                        spaces.add(aSpace);
                    }
            }
        }

        // The set from getRelated, together with the added spaces, is what gets cached.
        storeySpaces.put(sto, spaces);
        return spaces;
    }

    /**
     * Returns the external walls contained in the given storey.
     */
    private Collection<SWall> getStoreyExternalWalls(SBuildingStorey sto)
    {
        // Non-external walls are removed from the set returned by getRelated. check,
        // getStoreyWallAreas and getStoreyWindowArea each call this separately, so each works on
        // its own query result.
        SortedSet walls = sto.getRelated(SContains.class, true, SWall.class);
        Iterator<SWall> iterator = walls.iterator();
        while (iterator.hasNext()) {
            SWall wall = iterator.next();
            if (!wall.isExternal.getBooleanValue()) {
                iterator.remove();
            }
        }
        return walls;
    }

    /**
     * The function will use physical model structure to get the area of windows into walls. If no walls or no windows are found, the result will be zero.
     * The elements of the structure are :
     *  Storey -(contains)-> Wall -(void)-> Opening -(fill)-> Window 
     * If a wall has no openings, it is checked for curtain wall, and it's area is added.
     * 
     * @param sto
     * @return windows area for the windows on the given storey
     */
    private double getStoreyWindowArea(SBuildingStorey sto)
    {
        double value = 0;
        // Get all external walls for the given storey
        Collection<SWall> walls = getStoreyExternalWalls(sto);
        for (SWall wall : walls) {
            // Get the openings (voids) for each wall
            SortedSet openings = wall.getRelated(SVoids.class, false, SOpening.class);
            // A wall with openings counts only the windows filling them, even if it is a curtain
            // wall; openings without windows add nothing.
            if (!openings.isEmpty()) {
                Iterator ite3 = openings.iterator();
                while (ite3.hasNext()) {
                    // Get the windows (fills) for each opening:
                    SOpening open = (SOpening)ite3.next();
                    Iterator ite4 = open.getRelated(SFills.class, false, SWindow.class).iterator();
                    while (ite4.hasNext()) {
                        SWindow window = (SWindow)ite4.next();
                        // Window area:
                        value += window.area.getDoubleValue();
                    }
                }
            }
            else if (wall instanceof SCurtainWall) {
                // Add the area of the curtain wall.
                SCurtainWall curtainWall = (SCurtainWall)wall;
                value += curtainWall.area.getDoubleValue();
            }
        }

        return value;
    }

    /**
     * This creates an issue indicating that there are no components on an empty storey.
     * 
     * @param storey the storey that is empty
     */
    private void createNoComponentsInStoreyIssue(SBuildingStorey storey)
    {
        Object[] args = {storey.getDisplayName()};
        String probKey = storey.toString() + "BuildingStoriesWithoutComponents";
        Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
        prob.setName(getString("issNameStorey", args));
        prob.addEntity(storey);
        prob.setGeneratedComment(getString("issCommentDoesntHaveComponents", args));
        ProblemCategory probCat = getCategory("BuildingStoriesWithoutComponents");
        probCat.addIssue(prob);
        probCat.setName(getString("catNameStoriesWithoutComponents"));
    }

    /**
     * This creates an issue indicating that a storey has no gross area space groups although
     * such groups exist in the model.
     * 
     * @param storey the storey without gross area space groups
     */
    private void createNoGrossAreasIssue(SBuildingStorey storey)
    {
        // In this class it is called only with a storey, but it also handles null by falling back
        // to the building, then the architecture model, then the target model.
        Entity building = getTargetModel().find(SBuilding.class);
        Object[] args = {getTargetModel().getDisplayName()};
        if (storey != null) {
            args[0] = storey.getDisplayName();
        }
        else if (building != null) {
            args[0] = building.getDisplayName();
        }
        // The key uses the display name chosen above, so two storeys with the same display name
        // share one key.
        String probKey = args[0] + "BuildingStoriesWithoutGroupingSpaces";
        Problem prob = createProblem(probKey, IssueSeverity.MAJOR);
        if (storey != null) {
            prob.addEntity(storey);
            prob.setName(getString("issNameStorey", args));
        }
        else if (building != null) {
            prob.addEntity(building);
            prob.setName(building.getDisplayName());
        }
        else {
            Entity model = getTargetModel().find(SModel.class, BuildingIndustryDomains.ARCHITECTURE);
            if (model == null) {
                model = getTargetModel();
            }

            prob.addEntity(model);
            prob.setName(model.getDisplayName());
        }
        prob.setGeneratedComment(getString("issCommentDoesntHaveGroupingSpaces", args));

        String mainCatKey = "INADEQUATE_INFO";
        String subCatKey = "BuildingStoriesWithoutGroupingSpaces";

        ProblemCategory mainCategory = getCategory(mainCatKey);
        ProblemCategory subCategory = getSubCategory(subCatKey, mainCategory);
        subCategory.addIssue(prob);
        subCategory.setName(getString("catNameNoGroupingSpaces", args));
        mainCategory.setName(getString("catInadequateInfo"));
    }

    /**
     * This creates an issue indicating that there are spaces on the storey that don't belong to any
     * gross area.
     * 
     * @param storey the storey that has ungrouped spaces on it
     * @param notGroupedSpaces the spaces that don't belong to any gross area
     */
    private void createNotGroupedSpacesIssue(SBuildingStorey storey, Set notGroupedSpaces)
    {
        Object[] args = {storey.getDisplayName()};
        String probKey = storey.toString() + "BuildingStoriesWithNotGroupedSpaces";
        Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
        prob.setName(getString("issNameStorey", args));
        prob.addEntity(storey);
        Iterator ite = notGroupedSpaces.iterator();
        while (ite.hasNext()) {
            SSpace aSpace = (SSpace)ite.next();
            prob.addEntity(aSpace);
            prob.assignDecisionState(aSpace, DecisionState.INFORMATION);
        }
        prob.setGeneratedComment(getString("issCommentUngroupedSpaces", args));
        ProblemCategory probCat = getCategory("BuildingStoriesWithNotGroupedSpaces");
        probCat.addIssue(prob);
        probCat.setName(getString("catNameUngroupedSpaces"));
    }

    /**
     * This creates an issue indicating that the net area of the floor is too small
     * 
     * @param storey the storey whose net area is too small
     * @param rootSpaces the spaces that one should edit to correct the situation
     * @param netAreaRatio the current spaces area to floor area ratio
     * @param groupedSpaces the spaces that should be edited in order to fix the problem
     */
    private void createTooLowNetAreaIssue(
        SBuildingStorey storey,
        Set rootSpaces,
        double netAreaRatio,
        Set groupedSpaces)
    {
        PercentFormat percentFormat = UnitSettingPlugin.getInstance().getPercentFormat();
        String netAreaRatioFormatted = percentFormat.format(netAreaRatio);
        String cpNetAreaRatioFormatted = percentFormat.format(cpNetAreaRatio.getDoubleValue());
        Object[] args = new String[] {storey.getDisplayName(), netAreaRatioFormatted, cpNetAreaRatioFormatted};
        String probKey = storey.toString() + "TooLowSpaceAreaRatio";
        Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
        // Severity follows the shortfall: under 0.02 is MINOR, over 0.1 is MAJOR, otherwise
        // NORMAL. For example, required 0.80 and actual 0.75 give 0.05, which is NORMAL.
        double diff = cpNetAreaRatio.getDoubleValue() - netAreaRatio;
        if (diff < 0.02) {
            prob.setSeverity(IssueSeverity.MINOR);
        }
        if (diff > 0.1) {
            prob.setSeverity(IssueSeverity.MAJOR);
        }
        prob.setName(getString("issNameNetAreaRatio", args));
        // rootSpaces receives the storey's gross components, either compartments or gross area
        // space groups, and all of them become entities of the issue.
        Iterator ite = rootSpaces.iterator();
        while (ite.hasNext()) {
            SEntity ent = (SEntity)ite.next();
            prob.addEntity(ent);
        }
        // Negated so that a lower ratio gives a larger sorter key.
        prob.setSorterKey(new Double(-netAreaRatio));
        Iterator ite2 = groupedSpaces.iterator();
        while (ite2.hasNext()) {
            SSpace aSpace = (SSpace)ite2.next();
            // Space groups are left out; only leaf spaces are added, in INFORMATION state.
            if (!aSpace.isSpaceGroup()) {
                prob.addEntity(aSpace);
                prob.assignDecisionState(aSpace, DecisionState.INFORMATION);
            }
        }
        prob.setGeneratedComment(getString("issCommentTooLowSpaceAreaRatio", args));
        ProblemCategory probCat = getCategory("TooLowSpaceAreaRatio");
        probCat.addIssue(prob);
        probCat.setName(getString("catNameTooLowSpaceAreaRatio"));
    }

    /**
     * This creates an issue indicating that the empty area on the floor is too big
     * 
     * @param storey the too empty storey
     * @param rootSpaces the spaces that one should edit to correct the situation
     * @param emptyAreaRatio the portion of empty (no spaces and no components) space on the floor
     * @param groupedSpaces the spaces that should be edited in order to fix the problem
     */
    private void createTooBigEmptyAreaRatioIssue(
        SBuildingStorey storey,
        Set rootSpaces,
        double emptyAreaRatio,
        Set groupedSpaces,
        Set components)
    {
        PercentFormat percentFormat = UnitSettingPlugin.getInstance().getPercentFormat();
        String emptyAreaRatioFormatted = percentFormat.format(emptyAreaRatio);
        String cpEmptyAreaRatioFormatted = percentFormat.format(cpEmptyAreaRatio.getDoubleValue());
        Object[] args = new String[] {storey.getDisplayName(), emptyAreaRatioFormatted, cpEmptyAreaRatioFormatted};
        String probKey = storey.toString() + "TooHighEmptyAreaRatio";
        Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
        // Same severity bands as the net area issue, measured by the excess: 0.25 against an
        // allowed 0.10 gives 0.15, which is MAJOR.
        double diff = emptyAreaRatio - cpEmptyAreaRatio.getDoubleValue();
        if (diff < 0.02) {
            prob.setSeverity(IssueSeverity.MINOR);
        }
        if (diff > 0.1) {
            prob.setSeverity(IssueSeverity.MAJOR);
        }
        prob.setName(getString("issNameEmptyAreaRatio", args));
        prob.setSorterKey(new Double(emptyAreaRatio));
        Iterator ite = rootSpaces.iterator();
        while (ite.hasNext()) {
            SEntity ent = (SEntity)ite.next();
            prob.addEntity(ent);
        }
        Iterator ite2 = groupedSpaces.iterator();
        while (ite2.hasNext()) {
            SSpace aSpace = (SSpace)ite2.next();
            if (!aSpace.isSpaceGroup()) {
                prob.addEntity(aSpace);
                prob.assignDecisionState(aSpace, DecisionState.INFORMATION);
            }
        }
        // Walls and columns only receive an INFORMATION state here; they are not added with
        // addEntity.
        ite2 = components.iterator();
        while (ite2.hasNext()) {
            SEntity ent = (SEntity)ite2.next();
            prob.assignDecisionState(ent, DecisionState.INFORMATION);
        }

        prob.setGeneratedComment(getString("issCommentTooHighEmptyAreaRatio", args));
        ProblemCategory probCat = getCategory("TooHighEmptyAreaRatio");
        probCat.addIssue(prob);
        probCat.setName(getString("catNameTooHighEmptyAreaRatio"));
    }

    /**
     * This creates issues indicating that there's spaces on the storey that intersect with other
     * spaces or components
     * 
     * @param storey the floor that has intersecting spaces
     * @param intComps the spaces and components that intersect
     */
    private void createIntersectingSpacesIssue(SBuildingStorey storey, TreeSet intComps)
    {
        // Each space in intComps is paired with every entry not yet used as the current space, so
        // each pair of spaces is reported once, under whichever of the two comes first in set
        // order. Components are never the current entry and are tested against every space.
        Iterator ite = intComps.iterator();
        TreeSet usedSpaces = new TreeSet();
        while (ite.hasNext()) {
            SEntity ent = (SEntity)ite.next();
            if (!(ent instanceof SSpace)) {
                continue;
            }
            usedSpaces.add(ent);

            Iterator compIte = intComps.iterator();
            HashSet intersectWitMe = new HashSet();
            double totalIntArea = 0;
            while (compIte.hasNext()) {
                SEntity ent2 = (SEntity)compIte.next();
                if (usedSpaces.contains(ent2)) {
                    continue;
                }
                // check the size of the intersection
                double intArea = getIntersectionSize(ent, ent2);
                // The total also includes intersections too small to list.
                totalIntArea += intArea;

                // Only intersections over 0.05 make an entry part of the issue, and the issue is
                // created only if at least one does.
                if (intArea > 0.05) {
                    intersectWitMe.add(ent2);
                }
            }

            if (intersectWitMe.size() > 0) {
                // Creating issue with all intersecting spaces listed in it
                // (also includes all components)
                createIntersectionIssue(storey, (SSpace)ent, intersectWitMe, totalIntArea);

            }
        }
    }

    /**
     * Calculates the common area of two entities
     */
    private double getIntersectionSize(SEntity ent1, SEntity ent2)
    {
        Area gArea1 = LayoutPlugin.getAreaCopy(ent1);
        gArea1.intersect(LayoutPlugin.getArea(ent2));
        return LayoutPlugin.getArea(gArea1);
    }

    /**
     * Creates an intersecting spaces issue
     * 
     * @param sto the storey whose spaces intersect each other
     * @param aSpace one of the spaces in the intersection
     * @param intComps spaces or components that intersect with aSpace
     */
    private void createIntersectionIssue(
        SBuildingStorey sto,
        SSpace aSpace,
        Set intComps,
        double intersectingArea)
    {
        AreaFormat areaFormat = UnitSettingPlugin.getInstance().getAreaFormat();
        String interArea = areaFormat.format(intersectingArea);
        Object[] args = {aSpace.getDisplayName(), sto.getDisplayName(), interArea};
        // One issue per space and storey.
        String probKey = sto.toString() + "IntersectingSpaces" + aSpace.toString();
        Problem prob = createProblem(probKey, IssueSeverity.MINOR);
        // Severity follows the total intersection area: up to 1 is MINOR, over 1 is NORMAL, over
        // 10 is MAJOR.
        if (intersectingArea > 1) {
            prob.setSeverity(IssueSeverity.NORMAL);
        }
        if (intersectingArea > 10) {
            prob.setSeverity(IssueSeverity.MAJOR);
        }
        prob.setName(getString("issNameIntersects", args));
        prob.addEntity(aSpace);
        Iterator ite = intComps.iterator();
        while (ite.hasNext()) {
            SEntity ent = (SEntity)ite.next();
            prob.addEntity(ent);
        }
        prob.setSorterKey(new Double(intersectingArea));
        prob.setGeneratedComment(getString("issSpaceIntersects", args));

        // put this issue to a per-storey sub category under the INTERSECTIONS category
        ProblemCategory mainCat = getCategory("INTERSECTIONS");
        // Sub-category keyed per storey, placed under INTERSECTIONS.
        ProblemCategory subCat = getCategory("INTERSECTIONS_" + sto.toString());
        subCat.addIssue(prob);
        mainCat.addSubCategory(subCat);
        subCat.setName(getString("spaceIntersectssbCatName", args));
        mainCat.setName(getString("spaceIntersectsMainCatName"));
    }

    /**
     * Creates a storey heights differ issue
     * 
     * @param storey the storey with wrong space height
     * @param grossSpace the gross space within the gross area with wrong height
     */
    private void createDifferentHeightsIssue(SBuildingStorey storey, SEntity grossSpace)
    {
        Object[] args = new String[] {storey.getDisplayName()};
        String probKey = storey.toString() + "StoreyHeightDiffers";
        Problem prob = createProblem(probKey, IssueSeverity.MINOR);
        prob.setName(getString("issNameStorey", args));
        prob.addEntity(storey);
        prob.addEntity(grossSpace);
        prob.assignDecisionState(grossSpace, DecisionState.INFORMATION);
        prob.setGeneratedComment(getString("issCommentHeightDiffers", args));
        ProblemCategory probCat = getCategory("StoreyHeightDiffers");
        probCat.addIssue(prob);
        probCat.setName(getString("catNameGrossAreaHeightDiffers"));
    }

    /**
     * Creates an issue indicating situation where the storey areas don't match
     * 
     * @param storey the storey where areas don't match
     * @param areaFromExtWalls total area from gross area compartments
     * @param areaFromGrossSpace total area from gross space groups
     * @param perDiff difference percentage between two areas
     * @param extWalls entities added to the issue for information
     * @param grossAreas entities added to the issue for information
     */
    private void createAreasDifferIssue(
        SBuildingStorey storey,
        double areaFromExtWalls,
        double areaFromGrossSpace,
        double perDiff,
        Set extWalls,
        Set grossAreas)
    {
        AreaFormat aform = UnitSettingPlugin.getInstance().getAreaFormat();
        PercentFormat perForm = UnitSettingPlugin.getInstance().getPercentFormat(); 
        Object[] args = new String[] {
                storey.getDisplayName(),
                aform.format(areaFromGrossSpace),
                aform.format(areaFromExtWalls),
                perForm.format(perDiff)
        };

        String probKey = storey.toString() + "AreaDiffers";
        Problem prob = createProblem(probKey, IssueSeverity.MAJOR);
        prob.setName(getString("issNameStorey", args));
        prob.addEntity(storey);
        Iterator ite = extWalls.iterator();
        while (ite.hasNext()) {
            SEntity ent = (SEntity)ite.next();
            prob.addEntity(ent);
            prob.assignDecisionState(ent, DecisionState.INFORMATION);
        }
        ite = grossAreas.iterator();
        while (ite.hasNext()) {
            SEntity ent = (SEntity)ite.next();
            prob.addEntity(ent);
            prob.assignDecisionState(ent, DecisionState.INFORMATION);
        }

        prob.setGeneratedComment(getString("issAreasDifferDesc", args));
        ProblemCategory probCat = getCategory("AreaDiffers");
        probCat.addIssue(prob);
        probCat.setName(getString("catNameAreasDiffer"));
    }

    /**
     * Creates a problem describing a situation where gross areas or compartments don't exist
     * @param sto the storey, or null if the issue concerns the whole building
     * @param key the key of the type of the issue
     * @param resourceKey the rescourseKey to fetch correct text strings
     */
    private void createNoGrossCompartmentIssue(SBuildingStorey sto, String key, String resourceKey)
    {
        // Model-wide issues end in _AT_ALL, while storey issues append the storey instead.
        // getComponentsWithProblems matches on the key prefix.
        String probKey = key + "_AT_ALL";
        if (sto != null) {
            probKey = key + sto.toString();
        }
        Problem prob = createProblem(probKey, IssueSeverity.MAJOR);
        if (sto == null) {
            // This is about the whole building -> so use the SModel or SBuilding.
            SBuilding build = getTargetModel().find(SBuilding.class);
            Object[] args = {getTargetModel().getDisplayName()};
            if (build != null) {
                // There's a SBuilding
                args[0] = build.getDisplayName();
            }
            prob.setName(getString("issBuildingName", args));
            if (build != null) {
                // Add SBuilding reference to issue.
                prob.addEntity(build);
            }
            else {
                // Add SModel reference to issue.
                prob.addEntity(getTargetModel());
            }
            // Resource keys are built from resourceKey, so both iss<resourceKey>Desc and
            // cat<resourceKey> must exist.
            prob.setGeneratedComment(getString("iss" + resourceKey + "Desc", args));
        }
        else {
            // Storey based issue
            Object[] args = {sto.getDisplayName()};
            prob.setName(getString("issNameStorey", args));
            prob.addEntity(sto);
            prob.setGeneratedComment(getString("iss" + resourceKey + "Desc", args));
        }

        String mainCatKey = "INADEQUATE_INFO";
        String subCatKey = key;

        ProblemCategory mainCategory = getCategory(mainCatKey);
        ProblemCategory subCategory = getSubCategory(subCatKey, mainCategory);
        subCategory.addIssue(prob);
        subCategory.setName(getString("cat" + resourceKey));
        mainCategory.setName(getString("catInadequateInfo"));
    }

    /**
     * A null storey means the model-wide ratio from postCheck. The issue then goes on the building
     * or, if there is none, on the target model. Only storey issues get a sorter key.
     */
    private void createTooBigWindowRatioIssue(SBuildingStorey sto, double ratio, double reqRatio)
    {
        PercentFormat pForm = UnitSettingPlugin.getInstance().getPercentFormat();
        String probKey = "TOO_BIG_WINDOW_AREA";
        if (sto != null) {
            probKey = "TOO_BIG_WINDOW_AREAT" + sto.toString();
        }
        Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
        if (sto == null) {
            // This is about the whole building -> so use the SModel or SBuilding.
            SBuilding build = getTargetModel().find(SBuilding.class);
            Object[] args = {
                getTargetModel().getDisplayName(),
                pForm.format(ratio),
                pForm.format(reqRatio)};
            if (build != null) {
                // There's a SBuilding
                args[0] = build.getDisplayName();
            }
            prob.setName(getString("issTooHeightWindowAreaRationName", args));
            if (build != null) {
                // Add SBuilding reference to issue.
                prob.addEntity(build);
            }
            else {
                // Add SModel reference to issue.
                prob.addEntity(getTargetModel());
            }
            prob.setGeneratedComment(getString(
                "issTooHeightWindowAreaRationInBuildingDesc",
                args));
        }
        else {
            // This is a storey based issue.
            Object[] args = {sto.getDisplayName(), pForm.format(ratio), pForm.format(reqRatio)};
            prob.setName(getString("issTooHeightWindowAreaRationName", args));
            prob.addEntity(sto);
            prob.setSorterKey(new Double(ratio));
            prob.setGeneratedComment(getString(
                "issTooHeightWindowAreaRationInStoreyDesc",
                args));
        }

        String catKey = "WINDOW_AREA";
        ProblemCategory probCat = getCategory(catKey);
        probCat.addIssue(prob);
        probCat.setName(getString("catTooHeightWindowArea"));
    }

    /**
     * The storey must not be null. The storey's gross area compartments are attached in
     * INFORMATION state.
     */
    private void createTooGrossAreaRatioIssue(SBuildingStorey sto, double ratio, double reqRatio)
    {
        PercentFormat pForm = UnitSettingPlugin.getInstance().getPercentFormat();
        String probKey = "TOO_BIG_EXT_WALL_AREA" + sto.toString();
        Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
        Object[] args =
            {sto.getDisplayName(), pForm.format(ratio), pForm.format(reqRatio)};
        prob.setName(getString("issTooHeightExternalWallAreaRationName", args));
        prob.addEntity(sto);
        Iterator ite = sto
            .getRelated(SContains.class, true, SGrossAreaCompartment.class)
            .iterator();
        while (ite.hasNext()) {
            SGrossAreaCompartment co = (SGrossAreaCompartment)ite.next();
            prob.addEntity(co);
            prob.assignDecisionState(co, DecisionState.INFORMATION);
        }
        prob.setSorterKey(new Double(ratio));
        prob.setGeneratedComment(getString("issTooHeightExternalWallAreaRationDesc", args));
        String catKey = "TOO_BIG_EXT_WALL_AREA";
        ProblemCategory probCat = getCategory(catKey);
        probCat.addIssue(prob);
        probCat.setName(getString("catTooHeightExternalWallArea"));
    }

    // Rounds the ratio to two decimals, half up
    private double roundRatio(double value)
    {
        // new BigDecimal(double) throws NumberFormatException for these values, and a zero
        // denominator produces them.
        if (Double.isInfinite(value) || Double.isNaN(value)) {
            return 0; // No rounding so that no exception is thrown.
        }

        // BigDecimal(double) keeps the exact binary value of the double, and rounding to two
        // places works on that value: 0.125 becomes 0.13 and 0.3349 becomes 0.33.
        BigDecimal bd = new BigDecimal(value);
        return bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Builds the totals row from the sorted storey rows and strips the sort slot from each row.
     * Ratios are recomputed from the totals rather than averaged: net 300 of 400 and 100 of 200
     * give 400/600 = 0.67, not 0.625.
     */
    private void calculateReportTotals()
    {
        boolean grossAreaFound = false;
        boolean extWallAreaFound = false;

        double totalHeight = 0;

        double totalGrossArea = 0;
        double totalNetArea = 0;
        double totalComponentArea = 0;
        double totalVolume = 0;

        double totalExtWallArea = 0;
        double totalWindowArea = 0.0;

        int N_COLUMNS = REPORT_COLUMNS.values().length;

        // Count the totals
        Iterator iter = reportData.iterator();
        while (iter.hasNext()) {
            Vector row = (Vector)iter.next();
            Object height = row.get(REPORT_COLUMNS.HEIGHT.ordinal());
            // A missing height counts as 0.
            totalHeight += height != null ? (Double)height : 0.0;

            // Net, component and volume values count only on rows that also have a gross area.
            Double grossArea = (Double)row.get(REPORT_COLUMNS.GROSS_AREA.ordinal());
            if (grossArea != null) {
                grossAreaFound = true;
                totalGrossArea += grossArea;
                if (row.get(REPORT_COLUMNS.NET_AREA.ordinal()) != null) {
                    totalNetArea += (Double)row.get(REPORT_COLUMNS.NET_AREA.ordinal());
                }
                if (row.get(REPORT_COLUMNS.COMPONENT_AREA.ordinal()) != null) {
                    totalComponentArea += (Double)row.get(REPORT_COLUMNS.COMPONENT_AREA.ordinal());
                }
                if (row.get(REPORT_COLUMNS.VOLUME.ordinal()) != null) {
                    totalVolume += (Double)row.get(REPORT_COLUMNS.VOLUME.ordinal());
                }
            }

            Double extWallArea = (Double)row.get(REPORT_COLUMNS.EXT_WALL_AREA.ordinal());
            if (extWallArea != null) {
                extWallAreaFound = true;
                totalExtWallArea += extWallArea;
                Double warea = (Double)row.get(REPORT_COLUMNS.WINDOW_AREA.ordinal());
                if (warea != null) {
                    totalWindowArea += warea;
                }
            }

            // Drops the trailing storey number that is used only for sorting. This must run after
            // the sort in postCheck and only once per check: the rows are then exactly N_COLUMNS
            // long, so a second pass would throw ArrayIndexOutOfBoundsException.
            row.remove(N_COLUMNS);
        }

        // The totals row has no sort slot and is appended after sorting, so it stays last.
        Vector reportTotals = new Vector(N_COLUMNS);
        reportTotals.setSize(N_COLUMNS);
        reportTotals.set(REPORT_COLUMNS.STOREY.ordinal(), getString("rowTotal"));
        reportTotals.set(REPORT_COLUMNS.HEIGHT.ordinal(), new Double(totalHeight));

        if (grossAreaFound) {
            reportTotals.set(REPORT_COLUMNS.GROSS_AREA.ordinal(), new Double(totalGrossArea));

            if (totalGrossArea > 0) {
                double totalNetAreaRatio = roundRatio(totalNetArea / totalGrossArea);
                double totalEmptyAreaRatio = roundRatio((totalGrossArea
                        - totalNetArea - totalComponentArea) / totalGrossArea);

                // Net and empty figures appear only when the cross-area check is on. The gross
                // area cell can also be filled by the external wall branch alone.
                if (cpCheckStoreyCrossArea.getBooleanValue()) {
                    reportTotals.set(REPORT_COLUMNS.NET_AREA.ordinal(), new Double(totalNetArea));
                    reportTotals
                        .set(REPORT_COLUMNS.NET_AREA_RATIO.ordinal(), new Double(totalNetAreaRatio));
                    reportTotals.set(
                        REPORT_COLUMNS.COMPONENT_AREA.ordinal(),
                        new Double(totalComponentArea));
                    reportTotals.set(
                        REPORT_COLUMNS.EMPTY_AREA_RATIO.ordinal(),
                        new Double(totalEmptyAreaRatio));
                    reportTotals.set(REPORT_COLUMNS.VOLUME.ordinal(), new Double(totalVolume));
                }
            }
        }

        if (extWallAreaFound) {
            reportTotals.set(REPORT_COLUMNS.EXT_WALL_AREA.ordinal(), new Double(totalExtWallArea));

            if (totalExtWallArea > 0) {
                double totalWindowAreaRatio = roundRatio(totalWindowArea / totalExtWallArea);

                if (cpCheckWindowArea.getBooleanValue()) {
                    reportTotals.set(REPORT_COLUMNS.WINDOW_AREA.ordinal(), new Double(
                        totalWindowArea));
                    if (cpCheckWindowArea.getBooleanValue()) {
                        reportTotals.set(
                            REPORT_COLUMNS.WINDOW_AREA_RATIO.ordinal(),
                            new Double(totalWindowAreaRatio));
                    }
                }
            }
        }

        if (extWallAreaFound && grossAreaFound) {
            // If the total gross area is zero, the ratio becomes infinite, and roundRatio turns it
            // into 0.
            reportTotals.set(REPORT_COLUMNS.EXT_WALL_AREA.ordinal(), new Double(totalExtWallArea));

            if (cpCheckExternalWallArea.getBooleanValue() && totalExtWallArea > 0) {
                double totalExtWallAreaRatio = roundRatio(totalExtWallArea / totalGrossArea);
                reportTotals.set(REPORT_COLUMNS.EXT_WALL_GROSS_AREA.ordinal(), new Double(
                    totalExtWallAreaRatio));
            }
        }

        reportData.add(reportTotals);
    }

    /**
     * Checks storey heights against the allowed limits and, if required, their consistency.
     */
    private void checkStoreyHeights()
    {
        // Works on all storeys of the model, sorted by STOREY_COMPARATOR, so the lowest and
        // highest are the first and last in that order. The isEmpty guards keep a model with one
        // storey and both ignore options from failing on the second removal.
        LengthFormat format = UnitSettingPlugin.getInstance().getLengthFormat();
        SModel model = (SModel)getTargetModel();
        HashMap heights = new HashMap();
        Enumeration enu = model.getEntities(SBuildingStorey.class);
        ArrayList storeys = Collections.list(enu);
        Collections.sort(storeys, SBuildingStorey.STOREY_COMPARATOR);

        if (cpIgnoreLowestStorey.getBooleanValue() && !storeys.isEmpty()) {
            storeys.remove(0);
        }

        if (cpIgnoreHighestStorey.getBooleanValue() && !storeys.isEmpty()) {
            storeys.remove(storeys.size() - 1);
        }

        double maxHeight = cpMaximumFloorHeight.getDoubleValue();
        double minHeight = cpMinimumFloorHeight.getDoubleValue();

        // we need to work with internal units
        LengthUnitType lengthUnitType = UnitSettingPlugin.getInstance().getLengthFormat().getUnitType();
        // The limits are converted with the length unit currently chosen in the unit settings and
        // then rounded. Each height is rounded the same way before the comparison.
        maxHeight = lengthUnitType.getRoundedInternalValue(maxHeight);
        minHeight = lengthUnitType.getRoundedInternalValue(minHeight);

        Iterator iter = storeys.iterator();
        while (iter.hasNext()) {
            SBuildingStorey storey = (SBuildingStorey)iter.next();
            double height = storey.height.getDoubleValue();
            // Storeys are grouped by their formatted height, so heights that format to the same
            // text count as equal for the consistency check.
            String key = format.format(height);
            HashSet data = (HashSet)heights.get(key);
            if (data == null) {
                data = new HashSet();
                heights.put(key, data);
            }
            data.add(storey);

            // add some warnings on floors which are not within the acceptable limits
            height = lengthUnitType.getRoundedInternalValue(height);

            if (height < minHeight) {
                createStoreyHeightOutOfBoundsIssue(storey, "tooLowStorey", height, minHeight);
            }

            if (height > maxHeight) {
                createStoreyHeightOutOfBoundsIssue(storey, "tooHighStorey", height, maxHeight);
            }
        }

        if (cpStoreyHeightMustBeConsistent.getBooleanValue()) {
            // create the heights warning
            Set keys = heights.keySet();
            // One issue per distinct height, each listing the storeys with that height; nothing is
            // created when all storeys share one height.
            if (keys.size() > 1) {
                // heights differ
                String catKey = "HeightsOfBuildingStoriesDiffer";

                ProblemCategory probCat = getCategory(catKey);

                Iterator iter1 = keys.iterator();
                while (iter1.hasNext()) {
                    String key = (String)iter1.next();
                    Problem prob = createProblem(catKey + key, IssueSeverity.NORMAL);
                    String name = getString("issNameHeight", new Object[] {key});
                    prob.setName(name);
                    prob.addInvolvedEntities((HashSet)heights.get(key));
                    prob.setGeneratedComment(getString(
                        "issCommentStoriesWithHeight",
                        new Object[] {key}));
                    probCat.addIssue(prob);
                }

                probCat.setName(getString("catNameHeightOfStoriesDiffer"));
            }
        }
    }

    private void createStoreyHeightOutOfBoundsIssue(SBuildingStorey storey,
                                                            String catKey,
                                                            double height,
                                                            double limit)
    {
        // Keyed by category and storey id, so a storey gets at most one too-low and one too-high
        // issue.
        String key = catKey + storey.getId();
        Problem problem = createProblem(key, IssueSeverity.NORMAL);

        problem.addEntity(storey);

        LengthFormat lengthFormat = UnitSettingPlugin.getInstance().getLengthFormat();
        Object[] args = {
            storey.getDisplayName(),
            lengthFormat.format(height),
            lengthFormat.format(limit)};
        problem.setName(getString(catKey + ".ProblemName", args));
        problem.setGeneratedComment(getString(catKey + ".ProblemDescription", args));

        ProblemCategory category = getCategory(catKey);
        category.setName(getString(catKey));
        category.addIssue(problem);
    }

    /**
     * Returns null until the rule has been checked and has report rows. The table model receives
     * reportData, totals row included.
     */
    public ConstraintParameter[] getReportParameters()
    {
        if (isChecked() && getTargetModel() != null && reportData.size() != 0) {
            String[] columnNames = new String[REPORT_COLUMNS.values().length];
            for (int i = 0; i < REPORT_COLUMNS.values().length; i++) {
                columnNames[i] = REPORT_COLUMNS.values()[i].resourceName;
            }
            TableParameter reportParameter = new TableParameter(this, "rpReport", columnNames);

            DefaultTableParameterModel model = reportParameter.getTableModel();
            model.setDataVector(reportData);
            for (int i = 0; i < REPORT_COLUMNS.values().length; i++) {
                REPORT_COLUMNS column = REPORT_COLUMNS.values()[i];
                // Column classes from REPORT_COLUMNS select the renderers registered below; String
                // columns use the table's default renderer.
                model.setColumnClass(column.ordinal(), column.columnClass);
            }
            JTable table =
                ((TableParameterSettingPanel)reportParameter.getSettingParameterPanel())
                    .getTable();

            table.setDefaultRenderer(
                LengthFormat.class,
                new MyFormattedTableCellRenderer((UnitFormat)UnitSettingPlugin.getInstance().getLengthFormat()));
            table.setDefaultRenderer(
                AreaFormat.class,
                new MyFormattedTableCellRenderer((UnitFormat)UnitSettingPlugin.getInstance().getAreaFormat()));
            table.setDefaultRenderer(
                VolumeFormat.class,
                new MyFormattedTableCellRenderer((UnitFormat)UnitSettingPlugin.getInstance().getVolumeFormat()));
            table.setDefaultRenderer(
                PercentFormat.class,
                new MyFormattedTableCellRenderer(UnitSettingPlugin.getInstance().getPercentFormat()));

            return new ConstraintParameter[] {reportParameter};
        }

        return null;
    }

    /**
     * Orders rows by the storey number in the trailing slot. It is usable only before
     * calculateReportTotals removes that slot.
     */
    private class ReportComparator
        implements Comparator
    {
        @Override
        public int compare(Object arg0, Object arg1)
        {
            int N_COLUMNS = REPORT_COLUMNS.values().length;

            Vector v0 = (Vector)arg0;
            Vector v1 = (Vector)arg1;

            int c0 = (Integer)v0.get(N_COLUMNS);
            int c1 = (Integer)v1.get(N_COLUMNS);

            return ((c0 == c1) ? 0 : ((c0 < c1) ? -1 : 1));
        }
    }

    /**
     * Renders report cells: empty cells as a centered "-", numbers with the given format.
     */
    private class MyFormattedTableCellRenderer
        extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        /**
         * Set by both format constructors. The no-argument constructor is only reached through
         * them, so Double cells always have a delegate.
         */
        private FormattedTableCellRenderer doubleDelegate = null;

        private DefaultTableCellRenderer nullDelegate = null;

        private MyFormattedTableCellRenderer()
        {
            nullDelegate = new DefaultTableCellRenderer();
            nullDelegate.setHorizontalAlignment(SwingConstants.CENTER);
            setHorizontalAlignment(SwingConstants.RIGHT);
        }

        private MyFormattedTableCellRenderer(UnitFormat format)
        {
            this();
            doubleDelegate = new FormattedTableCellRenderer(format);
        }

        private MyFormattedTableCellRenderer(NumberFormat format)
        {
            this();
            doubleDelegate = new FormattedTableCellRenderer(format);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column)
        {
            // No focus border in single-column tables.
            if (hasFocus && table.getColumnCount() == 1) {
                hasFocus = false;
            }

            if (value == null) {
                value = "-";
                return nullDelegate.getTableCellRendererComponent(
                    table,
                    value,
                    isSelected,
                    hasFocus,
                    row,
                    column);
            }

            if (value instanceof Double) {
                return doubleDelegate.getTableCellRendererComponent(
                    table,
                    value,
                    isSelected,
                    hasFocus,
                    row,
                    column);
            }

            return super.getTableCellRendererComponent(
                table,
                value,
                isSelected,
                hasFocus,
                row,
                column);
        }

    }

    /**
     * Finds spaces on the storey and sorts them into three categories.
     * 
     * @param allSpaces The set of spaces on the floor.
     * @param rootSpaces Set of spaces that belong to Gross area space groups on the storey
     * @param groupedSpaces The set of spaces that belong only to subgroups of gross area groups
     * @param notGroupedSpaces The set of spaces that do not belong to any gross area groups
     */
    private void getSpaceSets(Set allSpaces,
                              HashSet rootSpaces,
                              HashSet groupedSpaces,
                              HashSet notGroupedSpaces)
    {
        // A space typed as gross area is a root. Other non-group spaces are grouped if they have a
        // parent group and ungrouped if not. Space groups that are not gross areas go into no set.
        boolean spaceGroupTypesInUse = false;
        Iterator iter = allSpaces.iterator();
        while (iter.hasNext()) {
            SSpace space = (SSpace)iter.next();
            if (space.spaceGroupType.getValue() == SpaceGroupTypes.GROSS_AREA) {
                // In sGA tree, the gross area is the root.
                rootSpaces.add(space);
                spaceGroupTypesInUse = true;
            }
            else {
                Set parentGroups = space.getRelated(Groups.class, false, SSpace.class);
                if (!parentGroups.isEmpty() && !space.isSpaceGroup()) {
                    groupedSpaces.add(space);
                }
                else if (parentGroups.isEmpty() && !space.isSpaceGroup()) {
                    notGroupedSpaces.add(space);
                }
            }
        }

        if (!spaceGroupTypesInUse && rootSpaces.size() > 0
            && !(rootSpaces.size() == 1 && groupedSpaces.size() > 2 && notGroupedSpaces.size() == 1)) {
            // Without gross area space group types, root spaces are accepted as gross areas
            // only if they cover most of the total space area.

            double totalArea = getSpaceAreaSum(groupedSpaces) + getSpaceAreaSum(notGroupedSpaces);

            Iterator iter1 = rootSpaces.iterator();
            while (iter1.hasNext()) {
                SSpace rootSpace = (SSpace)iter1.next();
                if ((rootSpace.area.getDoubleValue() / totalArea) < 0.7) {
                    // exclude this rootSpace, because it takes up less than 70 %
                    // of total space area; its leaf spaces become ungrouped.
                    iter1.remove();
                    Set leaves = rootSpace.getRelated(Groups.class, true, SSpace.class, 20);
                    Iterator iter2 = leaves.iterator();
                    while (iter2.hasNext()) {
                        SSpace leaf = (SSpace)iter2.next();
                        if (!leaf.isSpaceGroup()) {
                            groupedSpaces.remove(leaf);
                            notGroupedSpaces.add(leaf);
                        }
                    }
                }
            }
        }
    }

    /**
     * Recalculates the grouped and not grouped spaces from their intersections with the
     * storey's gross area compartments. Existing contents of both sets are discarded.
     * 
     * @param sto floor to be used in updating
     * @param allSpaces all spaces on that storey
     * @param groupedSpaces used spaces
     * @param notGroupedSpaces unused spaces
     */
    private void updateGroupedSpaces(SBuildingStorey sto,
                                     Set allSpaces,
                                     HashSet groupedSpaces,
                                     HashSet notGroupedSpaces)
    {
        // Both sets are emptied first, so the result depends only on allSpaces and the storey's
        // compartments.
        groupedSpaces.clear();
        notGroupedSpaces.clear();
        CompartmentationPlugin plug = CompartmentationPlugin.getInstance();
        Iterator ite = allSpaces.iterator();
        Set comps = sto.getRelated(SContains.class, true, SGrossAreaCompartment.class);
        while (ite.hasNext()) {
            SSpace aSpace = (SSpace)ite.next();
            // Space groups go into neither set.
            if (aSpace.isSpaceGroup()) {
                continue;
            }

            // calculate intersecting areas for the given space
            Collection intAreas =
                plug.getIntersectionCompartments(
                    aSpace,
                    SGrossAreaCompartment.class,
                    1.0);
            if (intAreas.size() == 0) {
                // if empty, not grouped space
                notGroupedSpaces.add(aSpace);
                continue;
            }

            // the intersections may include compartments of other storeys,
            // so only compartments of the current storey are accepted
            Iterator grossIterator = comps.iterator();
            boolean status = false;
            while (grossIterator.hasNext()) {
                SGrossAreaCompartment grossArea = (SGrossAreaCompartment)grossIterator.next();
                if (intAreas.contains(grossArea)) {
                    groupedSpaces.add(aSpace);
                    status = true;
                    break;
                }
            }

            if (!status) {
                notGroupedSpaces.add(aSpace);
            }
        }
    }

    /**
     * @param storey the building storey
     * @return All Walls and Columns on the given BuildingStorey.
     */
    private HashSet getComponentSet(SBuildingStorey storey)
    {
        HashSet components = new HashSet();
        components.addAll(storey.getRelated(SContains.class, true, SWall.class));
        components.addAll(storey.getRelated(SContains.class, true, SColumn.class));
        return components;
    }

    /**
     * Calculates the total area of spaces
     * 
     * @param spaces
     * @return the total area of the given spaces in internal value
     */
    private double getSpaceAreaSum(Set spaces)
    {
        double area = 0;
        Iterator iter = spaces.iterator();
        while (iter.hasNext()) {
            SSpace space = (SSpace)iter.next();
            area += space.area.getDoubleValue();
        }

        return area;
    }

    /**
     * Finds the spaces and components that intersect a space.
     * 
     * @param spaces spaces set
     * @param components components set
     * @return sorted TreeSet containing all intersecting spaces
     */
    private TreeSet getIntersectingComponents(Set spaces, Set components)
    {
        // put all entities in to an array for fast handling
        int nEntities = spaces.size() + components.size();
        // Spaces are stored first and components after, so index i is always a space when the
        // inner loop runs, and pairs of two components are never compared.
        SEntity[] entities = new SEntity[nEntities];
        Area[] areas = new Area[nEntities];
        Rectangle2D[] rectangles = new Rectangle2D[nEntities];
        Double[] areaValues = new Double[nEntities];
        int index = 0;
        Iterator iter = spaces.iterator();
        while (iter.hasNext()) {
            entities[index] = (SEntity)iter.next();
            areas[index] = LayoutPlugin.getArea(entities[index]);
            rectangles[index] = areas[index].getBounds2D();
            index++;
        }
        Iterator iter1 = components.iterator();
        while (iter1.hasNext()) {
            entities[index] = (SEntity)iter1.next();
            areas[index] = LayoutPlugin.getArea(entities[index]);
            rectangles[index] = areas[index].getBounds2D();
            index++;
        }

        TreeSet result = new TreeSet();

        // find intersections
        for (int i = 0; i < nEntities; i++) {
            if (!(entities[i] instanceof SSpace)) {
                continue;
            }
            for (int j = i + 1; j < nEntities; j++) {
                // Bounding boxes filter out pairs before the costlier Area union.
                if (rectangles[i].intersects(rectangles[j])) {
                    Area combinedArea = new Area();
                    combinedArea.add(areas[i]);
                    combinedArea.add(areas[j]);
                    double combinedAreaValue = LayoutPlugin.getArea(combinedArea);
                    // Single areas are computed only when needed and kept per index.
                    if (areaValues[i] == null) {
                        areaValues[i] = new Double(LayoutPlugin.getArea(areas[i]));
                    }
                    if (areaValues[j] == null) {
                        areaValues[j] = new Double(LayoutPlugin.getArea(areas[j]));
                    }
                    double sumAreaValue = areaValues[i].doubleValue() + areaValues[j].doubleValue();
                    // We need to consider the round off error added to the area calculations.
                    // This also compensates for thin intersections
                    if (combinedAreaValue + 0.01 < sumAreaValue) {
                        // The union falls short of the sum by more than 0.01 only when the overlap
                        // exceeds 0.01. For example, two shapes of 10 overlapping by 0.5 give 19.5
                        // + 0.01 < 20 and are both reported.
                        result.add(entities[i]);
                        result.add(entities[j]);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Creates the component area of a floor.
     * 
     * @param gArea The gross area of the floor
     * @param components Walls and columns that are on the floor
     * @return Component area that is within the gross area
     */
    private Area createComponentArea(Area gArea, Set components)
    {
        // Walls and columns outside the gross area do not count.
        Area componentArea = LayoutPlugin.areaUnion(components, 0.0);
        componentArea.intersect(gArea);
        return componentArea;
    }

    /**
     * Creates net area. Unions the spaces and subtracts all obstacles.
     * 
     * @param gArea the gross area of the floor
     * @param componentArea the area of walls and columns within the gross area
     * @param spaces spaces that are to be used in calculation
     * @return The net area of the given spaces
     */
    private Area createNetArea(Area gArea, Area componentArea, Set spaces)
    {
        // Parts of spaces lying outside the gross area or under walls and columns are excluded.
        Area netArea = LayoutPlugin.areaUnion(spaces, 0.0);
        netArea.subtract(componentArea);
        netArea.intersect(gArea);
        return netArea;
    }

    @Override
    protected ConstraintSettingsPanel createSettingsPanel()
    {
        cancelSupport = new CancelParametersSupport(this);
        return new BuildingStoreyConstraintSettingsPanel(this);
    }

    /**
     * Requires createSettingsPanel to have run, since cancelSupport is null before that.
     */
    void cancelParameterValues()
    {
        cancelSupport.cancel();
    }

    private boolean isRuleTurnedOff()
    {
        // The rule is off when none of its four checks is enabled.
        return !cpCheckExternalWallArea.getBooleanValue() && !cpCheckWindowArea.getBooleanValue()
            && !cpCheckStoreyCrossArea.getBooleanValue() && !cpCheckStoreyHeights.getBooleanValue();
    }

    public boolean isEvaluationPossible()
    {
        // Evaluation needs at least one check on, an architecture model, and at least one storey
        // and one space.
        if (isRuleTurnedOff()
            || getTargetModel().find(SModel.class, BuildingIndustryDomains.ARCHITECTURE) == null)
            return false;

        Model model = getTargetModel();
        if (model.getComponentCount(SBuildingStorey.class, true) == 0
            || model.getComponentCount(SSpace.class, true) == 0)
            return false;

        return true;
    }

    public String getIrrelevantComment()
    {
        // Checked in the same order as isEvaluationPossible, so the comment names the first
        // failing condition; reaching the end means there are no spaces.
        if (isRuleTurnedOff())
            return ConstraintUtils.getCommonIrrelevantNoParametersComment();

        if (getTargetModel().find(SModel.class, BuildingIndustryDomains.ARCHITECTURE) == null) {
            BuildingIndustryDomains[] domains = {BuildingIndustryDomains.ARCHITECTURE};
            return ConstraintUtils.getCommonIrrelevantComment(domains);
        }

        Model model = getTargetModel();

        if (model.getComponentCount(SBuildingStorey.class, true) == 0)
            return getString("irrelevantCommentStories");

        return ConstraintUtils.getCommonIrrelevantComment(new Class[] {SSpace.class});
    }
}
