/*
 * Checks source components against the target components they intersect, and reports issues for
 * distances, counts and orphans. The default filters pick SWall in the architecture domain as
 * sources and SColumn in the structural domains as targets. preCheck must run before any check,
 * because it creates the intersection finder and resets the cached requirement list and the orphan
 * sets that check fills in. For each source, check can record orphan candidates, count intersected
 * targets and measure distances against each active dimension requirement. postCheck then reports
 * targets that no checked source intersected. Requirements live in a six-column table parameter
 * that the settings UI edits through text fields in minMaxTextFields.
 */
package com.renlerex.constraints.construction.componentinsidecomponentrule;

import com.google.common.collect.ArrayListMultimap;
import com.renlerex.constraints.construction.ConstraintUtils;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeometryFactory;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.PolygonBrep;
import com.renlerex.sae.geometry.SolidOperation;
import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.ConstraintSettingsPanel;
import com.renlerex.sae.greenox.DefaultConstraintSettingsPanel;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.FilterParameter;
import com.renlerex.sae.greenox.IntegerParameter;
import com.renlerex.sae.greenox.MaterialParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.greenox.TableParameterSettingPanel;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.OrFilter;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.ui.ParameterChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.rule.RuleLogic;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.filteringplugin.properties.IdentificationPropertyReference;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.SingleTriangleIterator;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.VolumeUnitType;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelations;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Transform3D;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Parameters are created lazily in initialize, and most per-run state sits in transient fields
 * that preCheck and postCheck reset.
 */
public final class ComponentInsideComponentRule
    extends RuleLogic
{
    /**
     * Each constant's name() is the key passed to getControlParameter. getSettingsPanel loops over
     * every constant and registers the panel as a listener, so each constant needs a parameter
     * created in initialize.
     */
    enum Parameters
    {
        rpCombineSource,
        rpSourceColor,
        rpTargetColor,
        rpSourceFilter,
        rpTargetFilter,
        rpDimensionRequirements,
        rpCheckComponentCounts,
        rpComponentMinCount,
        rpComponentMaxCount,
        rpCategorization,
        rpCheckInnerComponents,
        rpCheckOuterComponents,
        rpForbidOrphans,
    }

    /**
     * These constant names are stored as strings in the surface column of the requirements table
     * and read back with valueOf. They also form image file names and resource keys, so renaming
     * one makes stored rows unreadable and keys unresolvable.
     */
    enum Surface
    {
        Top,
        Side,
        Bottom,
        Any,
    }

    /**
     * Inside and Outside are the sides stored in the requirements table. Orphan appears only in
     * the synthetic requirement that reportOrphans attaches to an orphan issue, and both
     * initUIValuesFromTable and the string helpers treat it separately.
     */
    enum SurfaceSide
    {
        Outside,
        Inside,
        Orphan,
    }

    /**
     * The constant names go into problem keys and into resource keys of the form name +
     * ".TypeName" and name + ".ProblemComment".
     */
    enum Category
    {
        DimensionCategory,
        NoComponentsCategory,
        NotEnoughComponentsCategory,
        TooManyComponentsCategory,
    }

    /**
     * check only tests whether a category equals NoIntersection, so every other category counts as
     * an intersection there.
     */
    enum IntersectionCategory
    {
        /** Is intersecting, but not necessarily inside target. */
        Intersection,
        /** Does not intersect. */
        NoIntersection,
        Inside,
        Contains,
    }

    /**
     * Keys have the form side,surface,min or side,surface,max, for example "Inside,Top,min".
     * checkUIStateFromTable and initUIValuesFromTable dereference the looked-up field directly, so
     * a field must be registered for every Inside and Outside key of every surface before either
     * runs.
     */
    HashMap<String, PositiveOrEmptyValueWithUnitField> minMaxTextFields = new HashMap<String, PositiveOrEmptyValueWithUnitField>();

    /**
     * Column positions in the requirements table match the order of REQ_COLUMN_IDs. A stored table
     * with fewer than six columns is padded in initRequirementsParameter, and
     * getDimensionRequirement reads the two active columns only when all six exist.
     */
    private static final int SURFACE_COLUMN = 0;
    private static final int SURFACE_SIDE_COLUMN = 1;
    private static final int MINIMUM_COLUMN = 2;
    private static final int MAXIMUM_COLUMN = 3;
    private static final int MINIMUM_ACTIVE_COLUMN = 4;
    private static final int MAXIMUM_ACTIVE_COLUMN = 5;
    private static final String[] REQ_COLUMN_IDs = {"surface","surfaceSide","minimum","maximum","minActive","maxActive"};

    /**
     * The categorization table has one column, and each row names a property used to build the
     * category path of a problem.
     */
    private static final String[] CAT_COLUMN_IDs =
    {
        "property",
    };

    /**
     * These domain lists restrict the default source and target filters through
     * createSimpleFilters.
     */
    private static final BuildingIndustryDomains[] ARCHITECTURE = { BuildingIndustryDomains.ARCHITECTURE };
    private static final BuildingIndustryDomains[] STRUCTURAL = { BuildingIndustryDomains.STRUCTURAL_ELEMENTS, BuildingIndustryDomains.STEEL_STRUCTURE };
    /**
     * This is the half-width around a dimension point in dimIsOnSourceSurface. It sizes both the
     * search box and the square profile of the probe prism, so the profile is 10 by 10.
     */
    private static final double SAME_SURFACE_TOLERANCE = 5.0;
    /**
     * dimIsOnSourceSurface uses this value three ways: as the limit on the squared horizontal
     * distance between a dimension's endpoints, as the margin that shrinks the search box
     * vertically, and as the amount trimmed from each end of the probe route.
     */
    private static final double DISTANCE_EPSILON = 0.001;
    /**
     * dimIsOnSourceSurface compares polygon normals with this axis to find vertical faces.
     */
    private static final Vector3d VERTICAL_DIRECTION = new Vector3d(0.0, 0.0, 1.0);
    /**
     * Boolean.getBoolean is true only when the system property "corresponding_components" equals
     * "true" ignoring case. The value is read once when the rule instance is created, and it
     * decides whether check collects matching targets and relates them.
     */
    private final transient boolean CREATE_CORRESPONDING_COMPONENTS_RELATION = Boolean.getBoolean("corresponding_components");

    /**
     * This caches the active requirements for one run. getActiveDimensionRequirements builds it on
     * first use and clearTempVariables drops it, so table edits take effect at the next preCheck.
     */
    private transient ArrayList<DimensionRequirement> requirements = null;
    /**
     * This accumulates, over all checked sources, the targets that some source did not intersect.
     * Entries stay until reportOrphans subtracts intersectingItems, so one source that misses a
     * target is not enough to make it an orphan.
     */
    private transient TreeSet<SEntity> possibleOrphans = null;
    /**
     * This is the union of targets intersected by any checked source while orphans are forbidden.
     * reportOrphans removes these from the candidates.
     */
    private transient TreeSet<SEntity> intersectingItems = null;

    /**
     * preCheck replaces this finder for each run. check uses it without a null test, so check must
     * not be called before preCheck.
     */
    private transient IntersectionFinder intersectionFinder = null;

    /**
     * This builds one filter per class. When domains is null or empty, the filter tests the class
     * only; otherwise it also requires the DOMAIN identification to be ONE_OF the given domains.
     */
    @SafeVarargs
    private static Vector<ClassAndPropertyFilter> createSimpleFilters(BuildingIndustryDomains[] domains, Class<? extends Entity>... classes)
    {
        Vector<ClassAndPropertyFilter> filters = new Vector<ClassAndPropertyFilter>();
        for (Class<? extends Entity> clazz : classes)
        {
            ClassAndPropertyFilter filter = new ClassAndPropertyFilter();

            filter.setClazz(clazz);
            if (domains != null && domains.length > 0)
            {
                // The domains are copied into a list because ONE_OF takes the list as its target
                // value.
                ArrayList<Object> list = new ArrayList<Object>();
                Collections.addAll(list, domains);
                filter.setPropertyReference(new IdentificationPropertyReference(IdentificationType.DOMAIN));
                filter.setOperator(Operators.ONE_OF);
                filter.setTargetValue(list);
            }
            filters.add(filter);
        }
        return filters;
    }

    /**
     * Each parameter is created only when it is missing, so values loaded from stored settings
     * survive. The editors and enable links are attached on every call, after the checks, because
     * they need all the parameters to exist.
     */
    public void initialize()
    {
        if (getControlParameter(Parameters.rpCombineSource.name()) == null)
        {
            createBooleanParameter(Parameters.rpCombineSource.name());
        }
        if (getControlParameter(Parameters.rpSourceColor.name()) == null)
        {
            MaterialParameter param = createMaterialParameter(Parameters.rpSourceColor.name());

            param.setValue(new MaterialInfo(100,100,255,70));
        }
        if (getControlParameter(Parameters.rpTargetColor.name()) == null)
        {
            MaterialParameter param = createMaterialParameter(Parameters.rpTargetColor.name());

            param.setValue(new MaterialInfo(255,100,100,70));
        }
        if (getControlParameter(Parameters.rpSourceFilter.name()) == null)
        {
            FilterParameter param = createFilterParameter(Parameters.rpSourceFilter.name());

            param.setValue(createSimpleFilters(ARCHITECTURE, SWall.class));
        }
        if (getControlParameter(Parameters.rpTargetFilter.name()) == null)
        {
            FilterParameter param = createFilterParameter(Parameters.rpTargetFilter.name());

            param.setValue(createSimpleFilters(STRUCTURAL, SColumn.class));
        }
        if (getControlParameter(Parameters.rpDimensionRequirements.name()) == null)
        {
            // The requirements table starts with no rows. initRequirementsParameter, through
            // initUIStateInTable, then adds one row per surface for Inside and Outside.
            createTableParameter(Parameters.rpDimensionRequirements.name(),
                                 REQ_COLUMN_IDs);
        }
        if (getControlParameter(Parameters.rpCategorization.name()) == null)
        {
            TableParameter param = createTableParameter(Parameters.rpCategorization.name(),
                                                        CAT_COLUMN_IDs);
            DefaultTableParameterModel tm = param.getTableModel();

            // The default categories are the storey first and then the "IssueType"
            // pseudo-property, which the cell editor offers as an extra choice.
            tm.addRow(new Vector(Arrays.asList(IdentificationType.STOREY)));
            tm.addRow(new Vector(Arrays.asList("IssueType")));
        }
        if (getControlParameter(Parameters.rpComponentMinCount.name()) == null)
        {
            createIntegerParameter(Parameters.rpComponentMinCount.name());
        }
        if (getControlParameter(Parameters.rpComponentMaxCount.name()) == null)
        {
            createIntegerParameter(Parameters.rpComponentMaxCount.name());
        }
        if (getControlParameter(Parameters.rpCheckComponentCounts.name()) == null)
        {
            createBooleanParameter(Parameters.rpCheckComponentCounts.name());
        }
        if (getControlParameter(Parameters.rpCheckInnerComponents.name()) == null)
        {
            createBooleanParameter(Parameters.rpCheckInnerComponents.name());
        }
        if (getControlParameter(Parameters.rpCheckOuterComponents.name()) == null)
        {
            createBooleanParameter(Parameters.rpCheckOuterComponents.name());
        }
        if (getControlParameter(Parameters.rpForbidOrphans.name()) == null)
        {
            createBooleanParameter(Parameters.rpForbidOrphans.name());
        }
        // set editor for the categorization parameter
        initCategorizationParameter();
        // set editor for dimension requirements parameter
        initRequirementsParameter();
        // set parameter initial enabled state
        initCountParameters();
    }

    /**
     * ParameterEnabler ties the count checkbox to the min and max parameters, which
     * getSettingsPanel's setEditable also enables only while the checkbox is set.
     */
    private void initCountParameters()
    {
        // set min & max parameters disabled state
        BooleanParameter check = (BooleanParameter)getControlParameter(Parameters.rpCheckComponentCounts.name());
        ConstraintParameter min = getControlParameter(Parameters.rpComponentMinCount.name());
        ConstraintParameter max = getControlParameter(Parameters.rpComponentMaxCount.name());

        ParameterEnabler.setEnabler(check, min, max);
    }

    private void initCategorizationParameter()
    {
        TableParameter param = (TableParameter) getControlParameter(Parameters.rpCategorization.name());

        // This replaces row addition: a new row defaults to the TYPE property and is inserted at
        // the selected row, so it lands before the selection, or is appended when nothing is
        // selected.
        param.setSettingParameterPanel(new TableParameterSettingPanel(param)
        {
            public void addRow()
            {
                Vector<Object> newRow = new Vector<Object>(1);

                newRow.add(IdentificationType.TYPE);

                int selectedRow = getTable().getSelectedRow();
                DefaultTableParameterModel model = (DefaultTableParameterModel)getTable().getModel();

                // JTable returns -1 from getSelectedRow when no row is selected.
                if (selectedRow != -1)
                {
                    model.insertRow(selectedRow, newRow);
                }
                else
                {
                    model.addRow(newRow);
                }
            }
        });
        JTable table = param.getTable();

        // The editor offers "IssueType" in addition to the usual identification properties, and
        // the renderer shows localized names of the stored values.
        table.setDefaultEditor(Object.class,
                               ConstraintUtils.getCategorizationCellEditor(new String[] { "IssueType" }, this));
        table.setDefaultRenderer(Object.class, new ConstraintUtils.LocalizedStringRenderer(this));
    }

    /**
     * This sets the column classes, pads older two-flag-less tables to six columns and writes the
     * padded data back to the parameter. It then normalizes rows and active flags with
     * initUIStateInTable, which needs the padded columns to write the flags.
     */
    private void initRequirementsParameter()
    {
        TableParameter param = (TableParameter) getControlParameter(Parameters.rpDimensionRequirements.name());
        DefaultTableParameterModel tm = param.getTableModel();

        tm.setColumnClass(SURFACE_COLUMN, Surface.class);
        tm.setColumnClass(SURFACE_SIDE_COLUMN, SurfaceSide.class);
        tm.setColumnClass(MINIMUM_COLUMN, LengthFormat.class);
        tm.setColumnClass(MAXIMUM_COLUMN, LengthFormat.class);
        if (tm.getColumnCount() < 6)
        {
            // add two boolean columns to settings if they do not exist yet
            tm.setColumnCount(6);
            // The padded data vector is stored as the parameter value so the added columns persist
            // with the settings. The new cells are empty, and getDimensionRequirement treats empty
            // flag cells as false.
            param.setValue(tm.getDataVector());
        }
        tm.setColumnClass(MINIMUM_ACTIVE_COLUMN, Boolean.class);
        tm.setColumnClass(MAXIMUM_ACTIVE_COLUMN, Boolean.class);
        initUIStateInTable();
    }

    /**
     * Sets the minimum and maximum text fields enabled according to the active status
     * of the requirements in the table.
     */
    void checkUIStateFromTable()
    {
        // This reads every requirement row, active or not, so fields whose requirement is inactive
        // are disabled even when they hold a value.
        ArrayList<DimensionRequirement> allDrs = getAllDimensionRequirements();

        for(DimensionRequirement dr: allDrs)
        {
            // Enum toString gives the constant name here, so the key reads for example
            // "Outside,Side,", and "min" or "max" is appended for the two lookups.
            String key = dr.surfaceSide + "," + dr.surface + ",";// + ,<text field type>
            PositiveOrEmptyValueWithUnitField field = minMaxTextFields.get(key + "max");

            field.setEnabled(dr.maxActive);
            PositiveOrEmptyValueWithUnitField field2 = minMaxTextFields.get(key + "min");

            field2.setEnabled(dr.minActive);
        }
    }

    /**
     * This ensures the table holds a row for each of the four surfaces on both the Inside and
     * Outside sides, eight in all. It also recomputes every row's active flags from the inner and
     * outer checkboxes and from the values on the opposite side.
     */
    private void initUIStateInTable()
    {
        BooleanParameter inner = (BooleanParameter) getControlParameter(Parameters.rpCheckInnerComponents.name());
        BooleanParameter outer = (BooleanParameter) getControlParameter(Parameters.rpCheckOuterComponents.name());
        HashSet<SurfaceSide> enabledSurfaceSides = new HashSet<SurfaceSide>();

        if (inner.getBooleanValue())
        {
            enabledSurfaceSides.add(SurfaceSide.Inside);
        }
        if (outer.getBooleanValue())
        {
            enabledSurfaceSides.add(SurfaceSide.Outside);
        }
        ArrayList<DimensionRequirement> allDrs = getAllDimensionRequirements();
        HashMap<String, DimensionRequirement> dimensionReqsHM = new HashMap<String, DimensionRequirement>();

        for(DimensionRequirement dr: allDrs)
        {
            // A map keyed by "side,surface" finds a row per pair. If the table holds duplicate
            // rows for one pair, the last one wins.
            dimensionReqsHM.put(dr.surfaceSide + "," + dr.surface, dr);
        }
        for(Surface s: Surface.values())
        {
            DimensionRequirement insideReq = dimensionReqsHM.get(SurfaceSide.Inside.toString() + "," + s);
            DimensionRequirement outsideReq =  dimensionReqsHM.get(SurfaceSide.Outside.toString() + "," + s);

            if(insideReq == null)
            {
                // A missing pair gets a placeholder with null min and max.
                // saveDimensionRequirementToTable then appends it as a new row.
                insideReq = new DimensionRequirement(s, SurfaceSide.Inside, null, null);
            }
            if(outsideReq == null)
            {
                outsideReq = new DimensionRequirement(s, SurfaceSide.Outside, null, null);
            }
            // Worked case: with both checkboxes on and only an Inside Top minimum of 20 set, both
            // Outside Top flags become inactive and both Inside Top flags stay active.
            checkUIStatesForSurface(insideReq, outsideReq, enabledSurfaceSides.contains(SurfaceSide.Inside), enabledSurfaceSides.contains(SurfaceSide.Outside));
            saveDimensionRequirementToTable(insideReq);
            saveDimensionRequirementToTable(outsideReq);
        }
    }

    /**
     * Initializes or changes the UI from table data
     */
    public void initUIValuesFromTable()
    {
        ArrayList<DimensionRequirement> allDrs = getAllDimensionRequirements();
        HashMap<String, DimensionRequirement> dimensionReqsHM = new HashMap<String, DimensionRequirement>();

        for(DimensionRequirement dr: allDrs)
        {
            dimensionReqsHM.put(dr.surfaceSide + "," + dr.surface, dr);
        }
        // Orphan is skipped because it has no text fields and never appears in the requirements
        // table.
        for(SurfaceSide ss: SurfaceSide.values())
        {
            if(ss != SurfaceSide.Orphan)
            {
                for(Surface s: Surface.values())
                {
                    // A pair with no row clears both fields. A pair with a row copies its min and
                    // max, either of which may be null and then also clears its field.
                    if(dimensionReqsHM.get(ss + "," + s) != null)
                    {
                        DimensionRequirement dr = dimensionReqsHM.get(ss + "," + s);

                        if(dr == null)
                        {
                            minMaxTextFields.get(ss + "," + s + "," + "min").setValue(null);
                            minMaxTextFields.get(ss + "," + s + "," + "max").setValue(null);
                        } else
                        {
                            minMaxTextFields.get(ss + "," + s + "," + "min").setValue(dr.min);
                            minMaxTextFields.get(ss + "," + s + "," + "max").setValue(dr.max);
                        }
                    }
                    else
                    {
                        minMaxTextFields.get(ss + "," + s + "," + "min").setValue(null);
                        minMaxTextFields.get(ss + "," + s + "," + "max").setValue(null);
                    }
                }
            }
        }
    }

    /**
     * This is built once by getSettingsPanel and then returned on later calls.
     */
    transient DefaultConstraintSettingsPanel panel = null;

    // Settings panels
    private transient DefaultConstraintSettingsPanel checkedComponents = null;
    /**
     * These sub-panels are kept in fields because the outer panel forwards setEditable,
     * setConstraintValues and cancelParameterValues to all four of them.
     */
    private transient DefaultConstraintSettingsPanel checking = null;
    private transient DefaultConstraintSettingsPanel checkedDistances = null;
    private transient DefaultConstraintSettingsPanel results = null;

    @Override
    public ConstraintSettingsPanel getSettingsPanel()
    {
        // Everything below runs only on the first call. Later calls return the same panel with its
        // listeners already registered.
        if (panel == null)
        {
            // Create sub-panels for the groups
            checkedComponents = new DefaultConstraintSettingsPanel(this, true);
            checkedComponents.setBorder(BorderFactory.createTitledBorder(getString("CheckedComponentsTitle")));
            checkedComponents.addParameter(getControlParameter(Parameters.rpSourceFilter.name()), 0, 1, false);
            checkedComponents.addParameter(getControlParameter(Parameters.rpTargetFilter.name()), 0, 1, false);

            checking = new DefaultConstraintSettingsPanel(this, true);
            checking.setBorder(BorderFactory.createTitledBorder(getString("CheckingTitle")));
            checking.addParameter(getControlParameter(Parameters.rpForbidOrphans.name()), 0, 3, false, true);
            checking.addParameter(getControlParameter(Parameters.rpCombineSource.name()), 0, 3, false, true);
            checking.addParameter(getControlParameter(Parameters.rpCheckComponentCounts.name()), 0, 1, false, true);
            checking.addParameter(getControlParameter(Parameters.rpComponentMinCount.name()), 1, 1, false);
            checking.addParameter(getControlParameter(Parameters.rpComponentMaxCount.name()), 2, 1, false);
            TableParameter param = (TableParameter) getControlParameter(Parameters.rpDimensionRequirements.name());

            param.setSettingParameterPanel(new DimensionRequirementsParameterSettingPanel(this, param));
            param.getSettingParameterPanel().setEnabled(false);

            checkedDistances = new DefaultConstraintSettingsPanel(this, true);
            checkedDistances.setBorder(BorderFactory.createTitledBorder(getString("CheckedDistanceTitle")));
            checkedDistances.addParameter(getControlParameter(Parameters.rpDimensionRequirements.name()), 0, 2, false);

            results = new DefaultConstraintSettingsPanel(this, true);
            results.setBorder(BorderFactory.createTitledBorder(getString("ResultsTitle")));
            results.addParameter(getControlParameter(Parameters.rpSourceColor.name()), 0, 1, false);
            results.addParameter(getControlParameter(Parameters.rpTargetColor.name()), 1, 1, false);
            results.addParameter(getControlParameter(Parameters.rpCategorization.name()), 0, 3, true);

            panel = new DefaultConstraintSettingsPanel(this, true)
            {
                private static final long serialVersionUID = 1L;

                // Editability passes to the four sub-panels and to the inner and outer checkboxes,
                // which sit on none of those sub-panels. The count limits become editable only
                // while the count checkbox is also set.
                @Override
                public void setEditable(boolean editable)
                {
                    super.setEditable(editable);
                    checkedComponents.setEditable(editable);
                    checking.setEditable(editable);
                    checkedDistances.setEditable(editable);
                    results.setEditable(editable);

                    getControlParameter(Parameters.rpCheckInnerComponents.name()).getSettingParameterPanel().setEnabled(editable);
                    getControlParameter(Parameters.rpCheckOuterComponents.name()).getSettingParameterPanel().setEnabled(editable);

                    if (editable)
                    {
                        BooleanParameter checkCounts = (BooleanParameter)getControlParameter(Parameters.rpCheckComponentCounts.name());

                        // editable is reused here, so the count limits follow the checkbox value
                        // and not the incoming flag.
                        editable = checkCounts.getBooleanValue();
                        getControlParameter(Parameters.rpComponentMaxCount.name()).getSettingParameterPanel().setEnabled(editable);
                        getControlParameter(Parameters.rpComponentMinCount.name()).getSettingParameterPanel().setEnabled(editable);
                    }

                }

                // Each sub-panel's own result is ignored, and true is returned whatever they
                // report.
                @Override
                public boolean setConstraintValues()
                {
                    DefaultConstraintSettingsPanel[] constraintSettingsPanels = {checkedComponents, checking, checkedDistances, results};

                    for (DefaultConstraintSettingsPanel p : constraintSettingsPanels)
                    {
                        p.setConstraintValues();
                    }
                    return true;
                }

                @Override
                public void cancelParameterValues()
                {
                    DefaultConstraintSettingsPanel[] constraintSettingsPanels = {checkedComponents, checking, checkedDistances, results};

                    for (DefaultConstraintSettingsPanel p : constraintSettingsPanels)
                    {
                        p.cancelParameterValues();
                    }
                }

                @Override
                public void parameterChanged(ParameterChangedEvent e)
                {
                    super.parameterChanged(e);
                }
            };

            // We wish to listen to all parameter changes, to adjust the enable/disable/irrelevant stuff depending on them
            for (int i = 0; i < Parameters.values().length; i++)
            {
                // The panel is registered on the setting panel of every parameter, so every
                // parameter must already have one. This is why the inner and outer checkboxes must
                // provide one even though they are not placed on a sub-panel.
                ConstraintParameter p = getControlParameter(Parameters.values()[i].name());

                p.getSettingParameterPanel().addConstraintParameterChangedListener(panel);
            }
            // Lay out the sub-panels
            GridBagConstraints gbc = new GridBagConstraints();

            // The four groups stack in a single column at grid rows 0 to 3. They stretch
            // horizontally and have a 5-pixel inset on top, left and right.
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            gbc.insets = new Insets(5, 5, 0, 5);
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            panel.add(checkedComponents, gbc);
            gbc.anchor = GridBagConstraints.WEST;
            gbc.gridy = 1;
            panel.add(checking, gbc);
            gbc.gridy = 2;
            panel.add(checkedDistances, gbc);
            gbc.gridy = 3;
            panel.add(results, gbc);
        }
        return panel;
    }

    /**
     * Every SEntity type reaches the rule. Narrowing happens through getEntityFilter and through
     * the source test at the top of check.
     */
    public Class<? extends Entity> getCheckedClass()
    {
        return SEntity.class;
    }

    private EntityFilterInterface getFilter(Parameters param)
    {
        FilterParameter fp = (FilterParameter)getControlParameter(param.name());

        return fp.getFilter();
    }

    /** Accepts all entities matching the source or the target filter. */
    public EntityFilterInterface getEntityFilter()
    {
        // Targets pass this filter too, but check returns at once for any entity that fails the
        // source filter, so targets are only reached as intersection partners.
        OrFilter orFilter = new OrFilter();

        orFilter.addFilter(getFilter(Parameters.rpSourceFilter));
        orFilter.addFilter(getFilter(Parameters.rpTargetFilter));
        return orFilter;
    }

    /**
     * The collections are cleared and then dropped, so the next use starts from null and is
     * rebuilt lazily.
     */
    private void clearTempVariables()
    {
        if(requirements != null)
        {
            requirements.clear();
            requirements = null;
        }
        if(possibleOrphans != null)
        {
            possibleOrphans.clear();
            possibleOrphans = null;
        }
        if(intersectingItems != null)
        {
            intersectingItems.clear();
            intersectingItems = null;
        }
    }

    /**
     * A fresh finder per run comes before the reset of the cached requirements and orphan sets
     * left by an earlier run.
     */
    public void preCheck()
    {
        intersectionFinder = new IntersectionFinder();
        clearTempVariables();
    }

    /**
     * Orphans must be reported before clearTempVariables, because the clearing discards the
     * candidate and intersected sets.
     */
    public void postCheck()
    {
        reportOrphans();
        clearTempVariables();
    }

    /**
     * Worked case: source A intersects C1 and source B intersects C2 among targets C1, C2 and C3.
     * The candidates become {C2, C3} plus {C1, C3}, giving {C1, C2, C3}. The intersected set is
     * {C1, C2}, so only C3 is reported. Each orphan gets its own problem.
     */
    private void reportOrphans()
    {
        // remove all intersecting items from orphan list
        if(possibleOrphans != null && !possibleOrphans.isEmpty())
        {
            if(intersectingItems != null && !intersectingItems.isEmpty())
            {
                possibleOrphans.removeAll(intersectingItems);
            }
            if (!possibleOrphans.isEmpty())
            {
                // report all remaining items as orphans
                for(SEntity orphan: possibleOrphans)
                {
                    ArrayList<IssueInfo> issueInfos = new ArrayList<IssueInfo>();
                    TreeSet<SEntity> entitySet = new TreeSet<SEntity>();
                    Dim dim;

                    entitySet.add(orphan);
                    dim = new Dim();
                    // Both dimension points are the orphan's location, so the dimension has zero
                    // length. It only anchors the issue, and the Orphan requirement has limits
                    // 0.0.
                    dim.p1.set(orphan.getCoordinateSystem().getTransformation().getLocation());
                    dim.p2.set(orphan.getCoordinateSystem().getTransformation().getLocation());
                    DimensionRequirement req = new DimensionRequirement(Surface.Any, SurfaceSide.Orphan, 0.0, 0.0);
                    /* create an issue for the orphan entity */
                    IssueInfo issueInfo = new IssueInfo(orphan, req, dim, false);

                    issueInfos.add(issueInfo);
                    createDimensionProblem(entitySet, issueInfos);
                }
            }
        }
    }

    /**
     * This returns the largest active Inside minimum, or 0.0 when there is none. For example, an
     * Inside Top minimum of 20 and an Inside Side minimum of 50 give 50. Sources within that
     * distance of a target count as touching it.
     */
    private double getIntersectionTolerance()
    {
        double tolerance = 0.0;
        ArrayList<DimensionRequirement> activeReqs = getActiveDimensionRequirements();

        for(DimensionRequirement req: activeReqs)
        {
            // find tolerance for intersections
            if(req != null && req.surfaceSide == SurfaceSide.Inside && req.min != null)
            {
                tolerance = Math.max(req.min, tolerance);
            }
        }

        return tolerance;
    }

    /**
     * The steps are: skip entities that are not sources, find intersecting targets, record orphan
     * candidates, check counts, then measure distances. The distance step either checks this
     * source on its own, or checks each target against every source near it when combining is on.
     */
    public void check(Entity entity)
    {
        SEntity sEntity = (SEntity) entity;

        // Only source components are checked
        if(!getFilter(Parameters.rpSourceFilter).accept(sEntity))
        {
            return;
        }

        // Zero tolerance means that only actual intersections count for counting, orphan detection
        // and the per-source distance checks.
        Collection<Intersection> intersections = intersectionFinder.findIntersecting(sEntity, getFilter(Parameters.rpTargetFilter), 0);
        Set<SEntity> intersected = collectIntersectedComponents(sEntity, intersections, false);
        // This is the subset whose intersection reports the target as inside. checkDistances
        // measures such targets only against Inside requirements.
        Set<SEntity> insideComponents = collectIntersectedComponents(sEntity, intersections, true);
        BooleanParameter orphansForbidden = (BooleanParameter)getControlParameter(Parameters.rpForbidOrphans.name());

        if(orphansForbidden.getBooleanValue())
        {
            findPossibleOrphans(sEntity, intersected);
        }
        BooleanParameter param = (BooleanParameter)getControlParameter(Parameters.rpCheckComponentCounts.name());

        if(param.getBooleanValue())
        {
            checkComponentCount(sEntity, intersected);
        }
        // A source with no intersected targets gets no distance check. Counts and orphans are the
        // only things that can report it.
        if(!intersected.isEmpty())
        {
            double tolerance = getIntersectionTolerance();
            TreeSet<SEntity> sources = new TreeSet<SEntity>();
            // Key: intersected component, values: sorted sets of adjoining and completely inside source components of the key entity.
            ArrayListMultimap<SEntity, SortedSet<SEntity>> combinedSources = ArrayListMultimap.create();

            sources.add(sEntity);
            BooleanParameter combine = (BooleanParameter)getControlParameter(Parameters.rpCombineSource.name());

            if(combine.getBooleanValue())
            {
                for(SEntity ent: intersected)
                {
                    // The search runs outward from each target over the source filter with the
                    // Inside tolerance, so sources that touch the target within that distance form
                    // one combined group. The current source may or may not be among them.
                    Collection<Intersection> ints = intersectionFinder.findIntersecting(ent, getFilter(Parameters.rpSourceFilter), tolerance);
                    SortedSet<SEntity> combined = collectIntersectedComponents(ent, ints, false);
                    SortedSet<SEntity> combinedInner = collectIntersectedComponents(ent, ints, true);

                    combinedSources.put(ent, combined);
                    combinedSources.put(ent, combinedInner);
                }
                ArrayList<IssueInfo> allAdjoiningIssueInfos = new ArrayList<IssueInfo>();
                // matching is created only when the property is on. checkDistances skips
                // collecting when it is null.
                Set<SEntity> matching = CREATE_CORRESPONDING_COMPONENTS_RELATION ? new HashSet<SEntity>() : null;

                createAdjoiningIssues(combinedSources, allAdjoiningIssueInfos, matching);

                if (CREATE_CORRESPONDING_COMPONENTS_RELATION)
                {
                    // sources holds only sEntity here, so corresponding relations are made from
                    // the checked source to targets that met every requirement in any combined
                    // group.
                    relateCorrespondingComponents(sources.iterator().next(), matching);
                }
            } else
            {
                ArrayList<IssueInfo> issueInfos = new ArrayList<IssueInfo>();
                Set<SEntity> matching = CREATE_CORRESPONDING_COMPONENTS_RELATION ? new HashSet<SEntity>() : null;

                // This path measures the single checked source against each intersected target,
                // and inside targets are limited to Inside requirements.
                checkDistances(sources, intersected, insideComponents, issueInfos, matching);

                if (matching != null)
                {
                    relateCorrespondingComponents(sources.iterator().next(), matching);
                }

                if(issueInfos != null && !issueInfos.isEmpty())
                {
                    // Check that the source is still adjoining some of the targets
                    Iterator<SEntity> iter = sources.iterator();

                    // The source is kept only if, within the Inside tolerance, it still intersects
                    // at least one target that has an issue. Since sources holds only sEntity,
                    // this either keeps or drops the whole problem.
                    while(iter.hasNext())
                    {
                        SEntity ent = iter.next();
                        boolean intersects = false;

                        for (IssueInfo ii : issueInfos)
                        {
                            Intersection intersection = intersectionFinder.intersects(ent, ii.entity, tolerance);

                            intersects =  intersection.category != IntersectionCategory.NoIntersection;
                            if (intersects)
                            {
                                break;
                            }
                        }
                        if (!intersects)
                        {
                            iter.remove();
                        }
                    }
                    if(!sources.isEmpty() && issueInfos != null && !issueInfos.isEmpty())
                    {
                        createDimensionProblem(sources, issueInfos);
                    }
                }
            }
        }
    }

    /**
     * The result is a sorted set of intersection.getIntersected(intersectingComponent) over all
     * intersections, so duplicates collapse. With keepOnlyInsideComponents, only entries for which
     * isInside holds are kept. An empty input gives an empty set.
     */
    private SortedSet<SEntity> collectIntersectedComponents(SEntity intersectingComponent, Collection<Intersection> intersections, boolean keepOnlyInsideComponents)
    {
        SortedSet<SEntity> intersectedComps = new TreeSet<SEntity>();

        for (Intersection intersection : intersections)
        {
            SEntity intersected = intersection.getIntersected(intersectingComponent);

            if (keepOnlyInsideComponents && !intersection.isInside(intersected))
            {
                continue;
            }

            intersectedComps.add(intersected);
        }
        return intersectedComps;
    }

    /**
     * @param source the search root.
     * @param matching set of valid components, can be empty if no valid components were found.
     */
    private void relateCorrespondingComponents(SEntity source, Set<SEntity> matching)
    {
        if (!matching.isEmpty())
        {
            source = getDecomposedParent(source);

            for (SEntity matched : matching)
            {
                matched = getDecomposedParent(matched);
                source.relate(UserDefinedRelations.CorrespondingComponents, matched);
            }
        }
    }

    /**
     * @param source any source entity.
     * @return the first parent up in the tree which doesn't have a parent decomposing itself.
     */
    private SEntity getDecomposedParent(SEntity source)
    {
        // The first parent in sorted order is followed until an entity has no decomposing parent.
        // The recursion assumes the decomposition graph has no cycles.
        SortedSet<SEntity> parents = source.getRelated(SDecomposes.class, false, SEntity.class);

        if (parents.isEmpty())
        {
            return source;
        }
        return getDecomposedParent(parents.first());
    }

    /**
     * Each target is checked against its own combined source group, and one dimension problem is
     * created per target whose group is non-empty and has issues. joinerCollection is reused,
     * holding that single target each time.
     */
    private void createAdjoiningIssues(ArrayListMultimap<SEntity, SortedSet<SEntity>> combinedSources, ArrayList<IssueInfo> allAdjoiningIssueInfos, Set<SEntity> matching)
    {
        ArrayList<SEntity> joinerCollection = new ArrayList<SEntity>();

        for(SEntity joiner: combinedSources.keySet())
        {
            List<SortedSet<SEntity>> sets = combinedSources.get(joiner);
            SortedSet<SEntity> adjoining = sets.get(0);
            SortedSet<SEntity> inside = sets.get(1);

            joinerCollection.clear();
            joinerCollection.add(joiner);
            ArrayList<IssueInfo> adjoiningIssueInfos = new ArrayList<IssueInfo>();

            // process only components that are actually adjoining complete items
            checkDistances(adjoining, joinerCollection, inside, adjoiningIssueInfos, matching);
            if(!adjoining.isEmpty() && !adjoiningIssueInfos.isEmpty())
            {
                allAdjoiningIssueInfos.addAll(adjoiningIssueInfos);
                createDimensionProblem(adjoining, adjoiningIssueInfos);
            }
        }
    }

    private void findPossibleOrphans(SEntity sEntity, Collection<SEntity> intersecting)
    {
        // Every target in the current model that passes the target filter is fetched again for
        // each checked source. The tolerance argument does not affect this query.
        Set<SEntity> allTargetComponents = findEntityOfType(Parameters.rpTargetFilter, 0);
        Set<SEntity> unattachedComponents = new TreeSet<SEntity>(allTargetComponents);

        unattachedComponents.removeAll(intersecting);

        if(possibleOrphans == null)
        {
            possibleOrphans = new TreeSet<SEntity>();
        }
        possibleOrphans.addAll(unattachedComponents);
        if(intersectingItems == null)
        {
            intersectingItems = new TreeSet<SEntity>();
        }
        intersectingItems.addAll(intersecting);
    }

    /**
     * The sources are merged into one union brep, so the distance is measured to their combined
     * shape. For each target and requirement, at most one issue is recorded: too close is tested
     * before too far. A target goes into matching only when none of its requirements fail.
     */
    void checkDistances(SortedSet<SEntity> sources, Collection<SEntity> intersecting, Set<SEntity> insideComponents, ArrayList<IssueInfo> issueInfos, Set<SEntity> matching)
    {
        ArrayList<DimensionRequirement> reqs = getActiveDimensionRequirements();
        PolygonBrep union = Utils3d.createUnionBrep(sources);
        for (SEntity other : intersecting)
        {
            boolean matched = true;

            REQUIREMENTS:
            for(DimensionRequirement req: reqs)
            {
                // A target flagged as inside is checked only against Inside requirements. Outside,
                // and any other side, are skipped for it.
                if (req.surfaceSide != SurfaceSide.Inside && insideComponents.contains(other))
                {
                    continue;
                }
                Dim dim = getDimension(union, sources, other, req.surface, req.surfaceSide);

                if(dim != null)
                {
                    // The rounded distance is compared, not the raw one. For example, with limits
                    // min 10 and max 100, a rounded 5 adds a too-close issue and a rounded 120
                    // adds a too-far issue. A null dim skips the requirement without failing it.
                    double rounded = dim.getRoundedDistance();

                    if(req.min != null && rounded < req.min)
                    {
                        if(issueInfos != null)
                        {
                            issueInfos.add(new IssueInfo(other, req, dim, true));
                        }
                        matched = false;
                        continue REQUIREMENTS;
                    }
                    else if(req.max != null && rounded > req.max)
                    {
                        if(issueInfos != null)
                        {
                            issueInfos.add(new IssueInfo(other, req, dim, false));
                        }
                        matched = false;
                        continue REQUIREMENTS;
                    }
                }
            }
            if (matched && matching != null)
            {
                matching.add(other);
            }
        }
        if(issueInfos != null)
        {
            // The sort uses IssueInfo's natural order, so the first entry, which decides the issue
            // type name in createDimensionProblem, depends on that ordering.
            Collections.sort(issueInfos);
        }
    }

    /**
     * Inside measures between the union's triangles for the surface and the target's scene-model
     * triangles. Outside measures from the union's triangles to the target triangles that
     * Utils3d.getTargetTriangles returns. Any other side gives null, which checkDistances skips.
     */
    Dim getDimension(PolygonBrep union, SortedSet<SEntity> sources, SEntity target, Surface surface, SurfaceSide surfaceSide)
    {
        if(surfaceSide == SurfaceSide.Inside)
        {
            SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
            TriangleIterator sourceTris = new Triangles(union, surface);
            TriangleIterator targetTris = sm.getTriangleIterator(target);

            return getInsideDimension(sourceTris, targetTris, surface);
        }
        else if(surfaceSide == SurfaceSide.Outside)
        {
            TriangleIterator sourceTris = new Triangles(union, surface);
            TriangleIterator targetTris = Utils3d.getTargetTriangles(union, target, surface);

            if (targetTris.size() > 0)
            {
                return getOutsideDimension(union, sourceTris, targetTris, surface);
            }
            // No target triangles on the requested surface:
            // default to zero distance at the center of the intersection's bounding box.
            SolidOperation op = new SolidOperation(union, new PolygonBrep(target), SolidOperation.Type.Intersection);
            PolygonBrep inside = op.operate();
            Dim dimensionInside = new Dim();
            Point3d lower = new Point3d();
            Point3d upper = new Point3d();

            inside.getBoundingBox(lower, upper);
            // The dimension sits at the box centre. For example, lower (0, 0, 0) and upper (200,
            // 100, 3000) give the point (100, 50, 1500).
            Point3d centerpoint = new Point3d((lower.x+upper.x) * 0.5, (lower.y+upper.y) * 0.5, (lower.z+upper.z) * 0.5);

            dimensionInside.p1.set(centerpoint);
            dimensionInside.p2.set(centerpoint);
            return dimensionInside;
        }
        return null;
    }

    /**
     * For each target triangle, the distance is measured from each corner alone and from the whole
     * triangle. The largest distance whose dimension does not run along a source surface is kept.
     * Since maxDist starts at -1 and must be exceeded strictly, a result of -1 (nothing found) is
     * never kept, and null is returned when no candidate qualifies.
     */
    Dim getOutsideDimension(PolygonBrep sourceBrep, TriangleIterator sourceTris, TriangleIterator targetTris, Surface surface)
    {
        Dim result = null;
        Dim tmp = new Dim();
        SingleTriangleIterator triangle = new SingleTriangleIterator();
        SingleTriangleIterator point = new SingleTriangleIterator();
        double maxDist = -1;

        while(targetTris.hasNext())
        {
            triangle.reset();
            // The source iterator is rewound for each target triangle, so each measurement starts
            // from the first source triangle.
            sourceTris.reset();
            targetTris.next(triangle.p1, triangle.p2, triangle.p3);
            // get distances for all three corner points
            point.set(triangle.p1, triangle.p1, triangle.p1);
            double dist = getOutsideDimension(sourceTris, point, surface, tmp);

            if(dist > maxDist && !dimIsOnSourceSurface(tmp, sourceBrep))
            {
                // The accepted dimension is kept and a new scratch object replaces tmp, so later
                // measurements cannot overwrite the stored result.
                result = tmp;
                tmp = new Dim();
                maxDist = dist;
            }
            point.set(triangle.p2, triangle.p2, triangle.p2);
            dist = getOutsideDimension(sourceTris, point, surface, tmp);
            if(dist > maxDist && !dimIsOnSourceSurface(tmp, sourceBrep))
            {
                result = tmp;
                tmp = new Dim();
                maxDist = dist;
            }
            point.set(triangle.p3, triangle.p3, triangle.p3);
            dist = getOutsideDimension(sourceTris, point, surface, tmp);
            if(dist > maxDist && !dimIsOnSourceSurface(tmp, sourceBrep))
            {
                result = tmp;
                tmp = new Dim();
                maxDist = dist;
            }
            // get the actual distance
            dist = getOutsideDimension(sourceTris, triangle, surface, tmp);
            if(dist > maxDist && !dimIsOnSourceSurface(tmp, sourceBrep))
            {
                result = tmp;
                tmp = new Dim();
                maxDist = dist;
            }
        }
        return result;
    }

    /**
     * A vertical dimension counts as on the source surface when a near-vertical source polygon
     * lies beside its line. Any other dimension counts when a thin square prism along it cuts more
     * than 125 cubic millimetres out of the source brep.
     */
    private boolean dimIsOnSourceSurface(Dim dim, PolygonBrep sourceBrep)
    {
        // Check whether horizontally oriented target point (or normal) is directly on source triangle.
        Point p1Proj = new Point(dim.getP1());

        p1Proj.z = 0;

        Point p2Proj = new Point(dim.getP2());

        p2Proj.z = 0;
        // The comparison is against the squared horizontal distance. For example, an offset of
        // 0.01 gives 0.0001, which is below 0.001, so the dimension is treated as vertical.
        if(p1Proj.distanceSquared(p2Proj) < DISTANCE_EPSILON )
        {
            // Get all polygons within a small bounding box; if any vertical polygon is in it, the point is on a source surface which must be excluded
            Point3d minPoint = new Point3d(dim.p1.x-SAME_SURFACE_TOLERANCE, dim.p1.y-SAME_SURFACE_TOLERANCE, Math.min(dim.p1.z, dim.p2.z)+DISTANCE_EPSILON);
            Point3d maxPoint = new Point3d(dim.p1.x+SAME_SURFACE_TOLERANCE, dim.p1.y+SAME_SURFACE_TOLERANCE, Math.max(dim.p1.z, dim.p2.z)-DISTANCE_EPSILON);
            ArrayList<PolygonBrep.Polygon> polygonsClose = new ArrayList<PolygonBrep.Polygon>();

            sourceBrep.getPolygonBintree().searchBox(minPoint, maxPoint, polygonsClose);
            for(PolygonBrep.Polygon polygon: polygonsClose)
            {
                // An absolute cosine below 0.01 means the face normal is almost perpendicular to
                // the z axis, so the face itself is nearly vertical.
                double cosAngle = Math.abs(polygon.getNormal().dot(VERTICAL_DIRECTION)); // normal is horizontal if cos is 0
                if (cosAngle < 0.01)
                {
                    return true;
                }
            }
            return false;
        }
        // Generate an extruded brep that is very thin and tall to test whether objects get intersected by the dimension.
        Point[] profile = {new Point(SAME_SURFACE_TOLERANCE, SAME_SURFACE_TOLERANCE, 0),
                           new Point(-SAME_SURFACE_TOLERANCE, SAME_SURFACE_TOLERANCE, 0),
                           new Point(-SAME_SURFACE_TOLERANCE, -SAME_SURFACE_TOLERANCE, 0),
                           new Point(SAME_SURFACE_TOLERANCE, -SAME_SURFACE_TOLERANCE, 0)};
        Point[] route = getDimensionExtrusionRoute(dim);
        double len = route[1].distance(route[0]);
        // The prism is built along z from 0 to the trimmed length. It is then moved into a frame
        // built from the dimension direction and the trimmed start point.
        Geometry geom = GeometryFactory.getInstance().createExtrusion(profile, Collections.emptyList(), new Point[] {new Point(0,0,0), new Point(0,0,len)});
        PolygonBrep box = new PolygonBrep((GeometryArray)geom, null);
        Vector3d dir = new Vector3d(route[1]);

        dir.sub(route[0]);

        Matrix4d mat = GeomUtils.getOrthonormalCoordinates(dir, route[0]);
        Transform3D transform = new Transform3D(mat);

        box.transform(transform);

        SolidOperation op = new SolidOperation(sourceBrep, box, SolidOperation.Type.Intersection);
        PolygonBrep intersectionBrep = op.operate();

        // An empty result, or one at or below the volume limit, counts as not crossing the source.
        return intersectionBrep.getNumberOfPoints() > 0 && intersectionBrep.getVolume() > VolumeUnitType.CUBIC_MILLIMETER.getInternalValue(125);
    }

    /**
     * Both ends move inward by the epsilon along the dimension. For example, (0, 0, 0) to (0, 0,
     * 100) becomes (0, 0, 0.001) to (0, 0, 99.999). Dimensions that reach here have horizontal
     * length of at least the square root of the epsilon, so normalize never sees a zero vector.
     */
    private Point[] getDimensionExtrusionRoute(Dim dim)
    {
        Point[] route = {new Point(dim.p1), new Point(dim.p2)};
        Vector3d p1p2 = new Vector3d(dim.p2);

        p1p2.sub(dim.p1);
        p1p2.normalize();
        p1p2.scale(DISTANCE_EPSILON); // leave a small epsilon tolerance
        route[0].add(p1p2);
        route[1].sub(p1p2);
        return route;
    }

    /**
     * The measured points are written into result, and the distance is returned. Top rejects
     * dimensions that point downwards and Bottom rejects ones that point upwards, both by
     * returning -1. Side uses horizontal distance and Any uses plain distance.
     */
    static double getOutsideDimension(TriangleIterator iter1, TriangleIterator iter2, Surface surface, Dim result)
    {
        double dist = -1;

        switch(surface)
        {
            case Top:
            {
                dist = GeomUtils.verticalDistance(iter1, iter2, result.p1, result.p2);
                if(result.goesDownwards())
                {
                    dist = -1;
                }
                break;
            }
            case Bottom:
            {
                dist = GeomUtils.verticalDistance(iter1, iter2, result.p1, result.p2);

                if(result.goesUpwards())
                {
                    dist = -1;
                }
                break;
            }
            case Side:
                dist = GeomUtils.horizontalDistance(iter1, iter2, result.p1, result.p2);
                break;
            default:
                dist = GeomUtils.distance(iter1, iter2, result.p1, result.p2);
                break;
        }

        // Double.MAX_VALUE means that no pair was measured. It is mapped to -1 so callers treat it
        // like a rejected direction.
        if(dist == Double.MAX_VALUE)
        {
            dist = -1;
        }

        return dist;
    }

    /**
     * Top and Bottom share one vertical measurement with no direction test, unlike the outside
     * case. The returned distance is ignored, and only the points written into the Dim carry the
     * result.
     */
    Dim getInsideDimension(TriangleIterator sourceTris, TriangleIterator targetTris, Surface surface)
    {
        Dim dim = new Dim();

        switch(surface)
        {
            case Top:
            case Bottom:
                GeomUtils.verticalDistance(sourceTris, targetTris, dim.p1, dim.p2);
                break;
            case Side:
                GeomUtils.horizontalDistance(sourceTris, targetTris, dim.p1, dim.p2);
                break;
            default:
                GeomUtils.distance(sourceTris, targetTris, dim.p1, dim.p2);
                break;
        }
        return dim;
    }

    /**
     * For example, a normal of (0, 0.3, 0.95) has z above 0.9 and counts as Top, (0, 0, -1) counts
     * as Bottom, and (0.7, 0, 0.71) counts as Side. Any accepts every normal.
     */
    static boolean checkNormalDirection(Vector3d normal, Surface surface)
    {
        if (surface == Surface.Any)
        {
            return true;
        }
        if(normal.z > 0.9)
        {
            return surface == Surface.Top;
        }
        else if(normal.z < -0.9)
        {
            return surface == Surface.Bottom;
        }
        return surface == Surface.Side;
    }

    /**
     * With min 2 and max 4, a count of 0 reports NoComponents, 1 reports NotEnough and 5 reports
     * TooMany. With min 0, a count of 0 passes the first two tests and is reported only if it
     * exceeds max.
     */
    private void checkComponentCount(SEntity entity, Set<SEntity> intersecting)
    {
        IntegerParameter minParam = (IntegerParameter) getControlParameter(Parameters.rpComponentMinCount.name());
        IntegerParameter maxParam =  (IntegerParameter) getControlParameter(Parameters.rpComponentMaxCount.name());
        // get minimum and maximum count from the parameters
        int min = minParam.getIntValue();
        int max = maxParam.getIntValue();
        int count = intersecting.size();
        Category cat = null;

        if(count == 0 && min > 0)
        {
            cat = Category.NoComponentsCategory;
        }
        else if(count < min)
        {
            cat = Category.NotEnoughComponentsCategory;
        }
        else if(count > max)
        {
            cat = Category.TooManyComponentsCategory;
        }
        if(cat != null)
        {
            createComponentCountProblem(cat, entity, intersecting, min, max);
        }
    }

    /**
     * Finds all components in the current model satisfying the given filter parameter.
     *
     * @return Set<SEntity> containing all the found SEntities
     */
    private Set<SEntity> findEntityOfType(Parameters filterParam, double tolerance)
    {
        // The result is a fresh sorted set, so callers can modify it without touching the model.
        TreeSet<SEntity> list = new TreeSet<SEntity>();
        EntityFilterInterface filter = getFilter(filterParam);
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();

        list.addAll(Arrays.asList(model.findAll(SEntity.class, filter)));
        return list;
    }

    /**
     * The key combines the category path, the count category and the entity id, so each source
     * yields one problem key per count category.
     */
    private void createComponentCountProblem(Category cat, Entity entity, Set<SEntity> intersecting, int min, int max)
    {
        StringBuilder builder = new StringBuilder();
        TableParameter tp = (TableParameter) getControlParameter(Parameters.rpCategorization.name());
        String[] catKeys = ConstraintUtils.getCategories(entity, tp, getIssueTypeName(cat));
        ProblemCategory category = getCategories(builder, catKeys);
        String key = builder.toString() + "$" + cat + "$" + entity.getId();
        Problem problem = createProblem(key, IssueSeverity.NORMAL);

        // add entities and their display names
        problem.setName(entity.getDisplayName());
        problem.addEntity(entity);
        problem.addInvolvedEntities(intersecting);
        // These arguments fill the resource text cat + ".ProblemComment": the entity name, the
        // actual count, and the configured min and max.
        Object[] args = { entity.getDisplayName(), intersecting.size(), min, max};
        String comment = getString(cat + ".ProblemComment", args);

        problem.setGeneratedComment(comment);
        category.addIssue(problem);
    }

    /**
     * The category and issue type come from the first entity and the first issue. The key joins
     * the category path, DimensionCategory and the comma-separated ids of all entities, for
     * example ids 12 and 15 give a key ending in "$12,15". The comment has one "- " line per
     * issue.
     */
    private void createDimensionProblem(SortedSet<SEntity> entities, ArrayList<IssueInfo> issueInfos)
    {
        StringBuilder builder = new StringBuilder();
        TableParameter tp = (TableParameter) getControlParameter(Parameters.rpCategorization.name());
        String[] catKeys = ConstraintUtils.getCategories(entities.first(), tp, getIssueTypeName(issueInfos.get(0)));
        ProblemCategory category = getCategories(builder, catKeys);
        StringBuilder nameSB = new StringBuilder();
        StringBuilder keySB = new StringBuilder();

        for(SEntity entity: entities)
        {
            if(nameSB.length() > 0)
            {
                nameSB.append(", ");
            }
            if(keySB.length() > 0)
            {
                keySB.append(",");
            }
            nameSB.append(entity.getDisplayName());
            keySB.append(entity.getId());
        }
        String key = builder.toString() + "$" + Category.DimensionCategory + "$" + keySB;
        Problem problem = createProblem(key, IssueSeverity.NORMAL);

        problem.setName(nameSB.toString()); // add entity display names
        problem.addInvolvedEntities(entities);

        StringBuilder commentSB = new StringBuilder();

        for (IssueInfo info : issueInfos)
        {
            problem.addEntity(info.entity);
            if(commentSB.length() > 0)
            {
                commentSB.append('\n');
            }
            commentSB.append("- ");
            commentSB.append(issueInfoToString(info));
        }
        problem.setGeneratedComment(commentSB.toString());
        category.addIssue(problem);
    }

    private String issueInfoToString(IssueInfo info)
    {
        // Orphan issues use the OrphanComment text with only the entity name.
        if(info.req.surfaceSide == SurfaceSide.Orphan)
        {
            Object[] args = { info.entity.getDisplayName() };
            return getString(SurfaceSide.Orphan.name() + "Comment", args);
        }
        LengthFormat format = UnitSettingPlugin.getInstance().getLengthFormat();
        Object[] args1 = { info.entity.getDisplayName(), info.dim.toString() };
        Object[] args2 = { format.format(info.min ? info.req.min : info.req.max) };
        // Keys combine the side and surface. For example, Outside Side gives "OutsideSideComment",
        // followed by "MinimumAllowedComment" or "MaximumAllowedComment" with the limit formatted
        // in the current length unit.
        String key1 = info.req.surfaceSide.name() + info.req.surface + "Comment";
        String key2 = info.min ? "MinimumAllowedComment" : "MaximumAllowedComment";

        return getString(key1, args1) + " " + getString(key2,  args2);
    }

    private String getIssueTypeName(IssueInfo info)
    {
        if(info.req.surfaceSide == SurfaceSide.Orphan)
        {
            return getString(SurfaceSide.Orphan.name() + ".TypeName");
        }
        // For example, an Inside Top minimum violation resolves "InsideTopTooClose.TypeName".
        String key1 = info.req.surfaceSide.name() + info.req.surface;
        String key2 = info.min ? "TooClose" : "TooFar";

        return getString(key1 + key2 + ".TypeName");
    }

    private String getIssueTypeName(Category cat)
    {
        return getString(cat.name() + ".TypeName");
    }

    @Override
    public void visualize(Problem problem, VisualizerInterface visualizer)
    {
        super.visualize(problem, visualizer);

        MaterialParameter materialParam1 = (MaterialParameter) getControlParameter(Parameters.rpSourceColor.name());
        MaterialParameter materialParam2 = (MaterialParameter) getControlParameter(Parameters.rpTargetColor.name());

        // Source and target colours come from the two material parameters, and drawing is left to
        // Visualization.
        Visualization.visualize(this, problem, visualizer, materialParam1, materialParam2);
    }

    public EvaluationPossibleState isEvaluationPossible()
    {
        // Both enumerations are built before either is tested. The source filter is checked first,
        // so a model with neither kind of entity reports the source filter's comment.
        Enumeration<Entity> sourceEnu = getTargetModel().getEntities(Entity.class, getFilter(Parameters.rpSourceFilter), true);
        Enumeration<Entity> targetEnu = getTargetModel().getEntities(Entity.class, getFilter(Parameters.rpTargetFilter), true);

        if(!sourceEnu.hasMoreElements())
        {
            FilterParameter param = (FilterParameter) getControlParameter(Parameters.rpSourceFilter.name());
            String comment = ConstraintUtils.getCommonIrrelevantComment(param);
            return new EvaluationPossibleState(false, comment);
        }
        if(!targetEnu.hasMoreElements())
        {
            FilterParameter param = (FilterParameter) getControlParameter(Parameters.rpTargetFilter.name());
            String comment = ConstraintUtils.getCommonIrrelevantComment(param);
            return new EvaluationPossibleState(false, comment);
        }
        return new EvaluationPossibleState(true, "true");
    }

    // Get all dimension requirements, active and inactive, used for the UI
    ArrayList<DimensionRequirement> getAllDimensionRequirements()
    {
        // Rows with an empty or unparseable surface or side are skipped, and min and max keep
        // their values even when their active flag is off.
        ArrayList<DimensionRequirement> allReqs = new ArrayList<DimensionRequirement>();
        TableParameter param = (TableParameter)getControlParameter(Parameters.rpDimensionRequirements.name());
        JTable table = param.getTable();

        for(int row = 0; row < table.getRowCount(); row++)
        {
            DimensionRequirement req = getDimensionRequirement(table, row);

            if(req != null)
            {
                allReqs.add(req);
            }
        }
        return allReqs;
    }

    public DimensionRequirement getAllDimensionRequirementByType(SurfaceSide ss, Surface s)
    {
        return getDimensionRequirementByType(ss, s, false);
    }

    public DimensionRequirement getActiveDimensionRequirementByType(SurfaceSide ss, Surface s)
    {
        return getDimensionRequirementByType(ss, s, true);
    }

    /**
     * Returns requirement with defined surface and surface side (active, inactive, both, limited by onlyActive param).
     *
     * @return the matching DimensionRequirement; if onlyActive is set, only when it has an active minimum or maximum value, otherwise null
     */
    private DimensionRequirement getDimensionRequirementByType(SurfaceSide ss, Surface s, boolean onlyActive)
    {
        TableParameter param = (TableParameter)getControlParameter(Parameters.rpDimensionRequirements.name());
        JTable table = param.getTable();
        String[] surfaces = {s.name(), ss.name()};
        int[] columns = {SURFACE_COLUMN, SURFACE_SIDE_COLUMN};

        // Rows match on the name strings in the surface and side columns. A negative row means
        // there is no match, and null is returned.
        int row = param.getMatchingRow(surfaces, columns);

        if(row >= 0)
        {
            DimensionRequirement req = getDimensionRequirement(table, row);

            if (!onlyActive || req == null)
            {
                return req;
            }
            /*
             If the min and max don't have a value, they're treated as irrelevant even if their min and max parts are active,
             that way there's no need to fuss over the nulls so much (because the check values won't be null if there's a requirement
             and therefore a problem and so on).
             */
            if (!req.minActive)
            {
                // For example, min 10 with minActive false and max 50 with maxActive true returns
                // the requirement with min null and max 50. If both flags are off, null is
                // returned.
                req.min = null;
            }
            if (!req.maxActive)
            {
                req.max = null;
            }
            if (req.min != null || req.max != null)
            {
                return req;
            }
        }
        return null;
    }

    // Get all active dimension requirement objects defined in the table as list
    ArrayList<DimensionRequirement> getActiveDimensionRequirements()
    {
        // The list is built once per run from fresh requirement objects, so nulling their inactive
        // values does not change the table. Rows with no active value are left out entirely.
        if (requirements == null)
        {
            requirements = new ArrayList<DimensionRequirement>();

            TableParameter param = (TableParameter)getControlParameter(Parameters.rpDimensionRequirements.name());
            JTable table = param.getTable();

            for (int row = 0; row < table.getRowCount(); row++)
            {
                DimensionRequirement req = getDimensionRequirement(table, row);

                if (req != null)
                {
                    /*
                     If the min and max don't have a value, they're treated as irrelevant even if their min and max parts are active,
                     that way there's no need to fuss over the nulls so much (because the check values won't be null if there's a requirement
                     and therefore a problem and so on).
                     */
                    if (!req.minActive)
                    {
                        req.min = null;
                    }
                    if (!req.maxActive)
                    {
                        req.max = null;
                    }
                    if (req.min != null || req.max != null)
                    {
                        requirements.add(req);
                    }
                }
            }
        }
        return requirements;
    }

    private DimensionRequirement getDimensionRequirement(JTable table, int row)
    {
        // An empty surface or side cell makes the row unusable, and null is returned before
        // anything else is read.
        String surfaceName = (String) table.getValueAt(row, SURFACE_COLUMN);

        if (surfaceName == null)
        {
            return null;
        }

        String surfaceSideName = (String) table.getValueAt(row, SURFACE_SIDE_COLUMN);

        if (surfaceSideName == null)
        {
            return null;
        }

        Double min = (Double) table.getValueAt(row, MINIMUM_COLUMN);
        Double max = (Double) table.getValueAt(row, MAXIMUM_COLUMN);
        boolean minActive = false;
        boolean maxActive = false;

        // The active flags are read only when all six columns exist, and an empty flag cell reads
        // as false.
        if(table.getColumnCount() == 6)
        {
            if(table.getValueAt(row, MINIMUM_ACTIVE_COLUMN) != null)
            {
                minActive = (Boolean) table.getValueAt(row, MINIMUM_ACTIVE_COLUMN);
            }
            if(table.getValueAt(row, MAXIMUM_ACTIVE_COLUMN) != null)
            {
                maxActive = (Boolean) table.getValueAt(row, MAXIMUM_ACTIVE_COLUMN);
            }

        }
        try
        {
            // An unknown surface or side name makes valueOf throw, and the catch turns that into
            // null, so the row is skipped.
            Surface surface = Surface.valueOf(surfaceName);
            SurfaceSide surfaceSide = SurfaceSide.valueOf(surfaceSideName);
            DimensionRequirement dr = new DimensionRequirement(surface, surfaceSide, min, max);

            // With fewer than six columns, the active flags stay as DimensionRequirement's
            // constructor leaves them.
            if(table.getColumnCount() == 6)
            {
                dr.setMaxActive(maxActive);
                dr.setMinActive(minActive);
            }
            return dr;
        }
        catch (Throwable e)
        {
            return null;
        }
    }

    /**
     * This cache is static, so all rule instances share loaded icons keyed by file name.
     */
    private static final HashMap<String, ImageIcon> IMAGE_MAP = new HashMap<String, ImageIcon>();

    ImageIcon getImage(DimensionRequirement req, String postfix)
    {
        // For example, an Inside Top requirement with postfix "-x" loads "Top-Inside-x.png" from
        // the res/images folder next to this class's package.
        String fileName = req.surface.name() + "-" + req.surfaceSide.name() + postfix + ".png";
        ImageIcon imageIcon = IMAGE_MAP.get(fileName);

        if(imageIcon == null)
        {
            String className = getClass().getName();
            String packageName = className.substring(0, className.lastIndexOf('.'));
            String path = "/" + packageName.replace('.', '/') + "/res/images/" + fileName;

            imageIcon = new ImageIcon(getClass().getResource(path));
            IMAGE_MAP.put(fileName, imageIcon);
        }
        return imageIcon;
    }

    /***
     * Checks the active state of the minimum and maximum values for the inside and outside dimension requirement of one surface.
     * Except for the Any surface, a value set on one side makes the conflicting values on the other side inactive.
     */
    public void checkUIStatesForSurface(DimensionRequirement insideReq, DimensionRequirement outsideReq, boolean insideEnabled, boolean outsideEnabled)
    {
        // Each flag starts from its side's checkbox, so a side whose checkbox is off stays fully
        // inactive.
        boolean outsideMinActive = outsideEnabled;
        boolean outsideMaxActive = outsideEnabled;
        boolean insideMinActive = insideEnabled;
        boolean insideMaxActive = insideEnabled;

        if (! insideReq.surface.equals(Surface.Any))
        {
            // An active value on one side disables the conflicting values on the opposite side
            outsideMinActive = outsideMinActive && ((!insideMinActive) || (insideMinActive && insideReq.min == null)) &&
                                                   ((!insideMaxActive) || (insideMaxActive && insideReq.max == null));
            outsideMaxActive = outsideMaxActive && ((!insideMinActive) || (insideMinActive && insideReq.min == null)) ;
            insideMinActive = insideMinActive && ((!outsideMinActive) || (outsideMinActive && outsideReq.min == null)) &&
                                                  ((!outsideMaxActive) || (outsideMaxActive && outsideReq.max == null));
            insideMaxActive = insideMaxActive && ((!outsideMinActive) || (outsideMinActive && outsideReq.min == null)) ;
        }
        // set all requirements to the resulting active status
        insideReq.setMinActive(insideMinActive);
        insideReq.setMaxActive(insideMaxActive);
        if(outsideReq != null)
        {
            outsideReq.setMinActive(outsideMinActive);
            outsideReq.setMaxActive(outsideMaxActive);
        }
    }

    /**Update the table with the values of the requirement to be saved in the settings.
     * @param req Dimension requirement with updated data
     * */
    public void saveDimensionRequirementToTable(DimensionRequirement req)
    {
        // A null requirement is ignored, so callers can pass lookups that found nothing.
        if(req == null)
        {
            return;
        }
        TableParameter param = (TableParameter)getControlParameter(Parameters.rpDimensionRequirements.name());
        String[] surfaces = { req.surface.name(), req.surfaceSide.name() };
        int[] columns = { SURFACE_COLUMN, SURFACE_SIDE_COLUMN };
        int row = param.getMatchingRow(surfaces, columns);

        //New requirement is added to table
        if(row < 0)
        {
            // A new row stores the enum names as strings, matching what getDimensionRequirement
            // parses back with valueOf.
            Object[] rowData = { req.surface.name(), req.surfaceSide.name(), req.min, req.max, req.minActive, req.maxActive };

            param.getTableModel().addRow(rowData);
        } else
        {
            // override the old values in the existing row
            param.getTableModel().setValueAt(req.min, row, MINIMUM_COLUMN);
            param.getTableModel().setValueAt(req.max, row, MAXIMUM_COLUMN);
            param.getTableModel().setValueAt(req.minActive, row, MINIMUM_ACTIVE_COLUMN);
            param.getTableModel().setValueAt(req.maxActive, row, MAXIMUM_ACTIVE_COLUMN);
        }
    }
}
