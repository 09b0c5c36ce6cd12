/*
 * Checks each wall chosen by the filter parameter. Its geometry must match a row of the
 * allowed-types table, which may also demand space boundaries and a Z-axis extrusion; gross area
 * can be compared with net plus door, window and opening areas; zero-net, positive-gross walls are
 * reported as empty unless accepted; otherwise openings and wall edges are measured against the
 * dimensioning table. For distances, wall and openings are projected into a face frame, reduced to
 * Bounding rectangles and compared pairwise via DistanceRequirement, and failing IssueInfo records
 * become one problem per wall. visualizationMap is cleared in preCheck and filled during check
 * under each problem key, and visualize reads its graphics back.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.geometry.BoundaryRepresentation;
import com.renlerex.sae.geometry.Box;
import com.renlerex.sae.geometry.CSGSolid;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.MappedGeometry;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.greenox.AreaMeasureParameter;
import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.ClassificationParameter;
import com.renlerex.sae.greenox.ConstraintSettingsPanel;
import com.renlerex.sae.greenox.DefaultConstraintSettingsPanel;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.EnumerationParameter;
import com.renlerex.sae.greenox.FilterParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.SProvides;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSpaceBoundary;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.MultiHashMap;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.checkingplugin.rule.ui.TableCellRequirement;
import com.renlerex.saf.plugins.checkingplugin.rule.ui.TableCellRequirementArray;
import com.renlerex.saf.plugins.checkingplugin.rule.ui.TableCellRequirementDialog;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.filteringplugin.properties.ClassificationPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.IdentificationPropertyReference;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.unitsettingplugin.AreaFormat;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.Visualizable;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.TextEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.VisualizationEntity;
import com.renlerex.saf.plugins.visualizationplugin.tasks.ComponentVisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.tasks.TransparentVisualizationTask;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * The Base wall check. Inter alia, checks that walls have "correct" geometry types. I.e. they have to have a supported
 * type of geometry, must not be empty etc
 */
public final class WallValidation
        extends DefaultRule
{
    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = -4819620690581237116L;
    /**
     * The first column of the geometry requirement table.
     */
    private static final int GEOMETRY_TYPE_COLUMN = 0;
    /**
     * The second column of the geometry requirement table.
     */
    private static final int SPACE_BOUNDARY_COLUMN = 1;
    /**
     * Identifier for BoundaryRepresentation geometry.
     */
    private static final String BOUNDARY_REPRESENTATION = "boundaryRepresentation";
    /**
     * Identifier for Extrusion geometry.
     */
    private static final String EXTRUSION = "extrusion";
    /**
     * Identifier for CSGSolid geometry.
     */
    private static final String SOLID = "solid";
    /**
     * Identifier for Box geometry.
     */
    private static final String BOUNDING_BOX = "boundingBox";
    /**
     * Identifier for all geometry types.
     */
    private static final String ANY = "any";
    /**
     * Constraint name prefix for "No limitations" in the extrusion direction check.
     */
    private static final String NO_LIMITATIONS = "noLimitations";
    /**
     * Constraint name prefix for "Z-axis" in the extrusion direction check.
     */
    private static final String Z_AXIS = "ZAxis";
    /**
     * Constraint name prefix for "Positive Z-axis" in the extrusion direction check.
     */
    private static final String POSITIVE_Z_AXIS = "positiveZAxis";
    /**
     * Issue key prefix for unknown geometry.
     */
    private static final String UNKNOWN_GEOMETRY_TYPE = "UnknownGeometryType";
    /**
     * Issue key prefix for missing space boundary.
     */
    private static final String MISSING_SPACE_BOUNDARIES = "MissingSpaceBoundaries";
    /**
     * Issue key prefix for wrong extrusion direction.
     */
    private static final String WRONG_EXTRUSION_DIRECTION = "WrongExtrusionDirection";
    /**
     * Issue key prefix for Wrong dimensioning.
     */
    private static final String WRONG_DIMENSIONING = "WrongDimensioning";
    /**
     * Issue key prefix for not Z direction extrusion.
     */
    private static final String NOT_ALONG_Z = "NotAlongZ";
    /**
     * Issue key prefix for extrusion along negative Z direction.
     */
    private static final String ALONG_NEGATIVE_Z = "AlongNegativeZ";
    /**
     * Empty wall issue constant.
     */
    private static final String EMPTY_WALL = "EmptyWall";
    /**
     * Issue key for inconsistent wall area.
     */
    private static final String InConsistentWallArea = "InconsistentWallArea";
    /**
     * Dimension table column ids.
     */
    private final static String[] DIMENSION_COLUMN_IDS = new String[] {"Start", "End", "Direction", "Distance"};
    /**
     * Geometry type table column ids.
     */
    private final static String[] GEOMETRY_COLUMN_IDS = new String[] {"geometryType", "spaceBoundaries"};
    /**
     * Extrusion direction values.
     */
    private final static String[] EXTRUSION_DIRECTIONS = new String[] {NO_LIMITATIONS, Z_AXIS, POSITIVE_Z_AXIS};
    /**
     * Column index for dimension start entity.
     */
    private final static int START_COLUMN = 0;
    /**
     * Column index for dimension end entity.
     */
    private final static int END_COLUMN = 1;
    /**
     * Column index for dimension direction.
     */
    private final static int DIRECTION_COLUMN = 2;
    /**
     * Column index for dimension distance limit.
     */
    private final static int DISTANCE_COLUMN = 3;
    /**
     * Door row index in start/end table cells.
     */
    private final static int DOOR_INDEX = 0;
    /**
     * Window row index in start/end table cells.
     */
    private final static int WINDOW_INDEX = 1;
    /**
     * Opening row index in start/end table cells.
     */
    private final static int OPENING_INDEX = 2;
    /**
     * Top side row index in start/end table cells.
     */
    private final static int TOP_INDEX = 3;
    /**
     * Bottom side row index in start/end table cells.
     */
    private final static int BOTTOM_INDEX = 4;
    /**
     * Side (parallel to the wall height) row index in start/end table cells.
     */
    private final static int SIDE_INDEX = 5;
    /**
     * Horizontal direction column index in direction table cells.
     */
    private final static int HORIZONTAL_INDEX = 0;
    /**
     * Vertical direction column index in direction table cells.
     */
    private final static int VERTICAL_INDEX = 1;
    /**
     * Free direction column index in direction table cells.
     */
    private final static int FREE_DIR_INDEX = 2;
    /**
     * Minimum distance row index in distance table cells.
     */
    private final static int MIN_DIST_INDEX = 0;
    /**
     * Maximum distance row index in distance table cells.
     */
    private final static int MAX_DIST_INDEX = 1;
    /**
     * Fixed distance row index in distance table cells.
     */
    private final static int FIXED_DIST_INDEX = 2;
    /**
     * Maximum overlap row index in distance table cells.
     */
    private final static int MAX_OVERLAP_INDEX = 3;
    /**
     * Distance tolerance row index in distance table cells.
     */
    private final static int TOLERANCE_INDEX = 4;

    /**
     * Default Start cell. Dimension starts are always holes, so it holds only the door, window and
     * opening flags, in the order of DOOR_INDEX, WINDOW_INDEX and OPENING_INDEX, which isCheckable
     * uses to read them. All three default to TRUE, so every hole type is measured from.
     */
    private final static TableCellRequirementArray DEFAULT_START_REQS = new TableCellRequirementArray(new TableCellRequirement[] {
        new TableCellRequirement("BOOLEAN", "Door", Boolean.TRUE),
        new TableCellRequirement("BOOLEAN", "Window", Boolean.TRUE),
        new TableCellRequirement("BOOLEAN", "Opening", Boolean.TRUE)});
    /**
     * Default End cell. It adds the three wall-edge bands at positions TOP_INDEX, BOTTOM_INDEX and
     * SIDE_INDEX. These must stay at 3 to 5 because a Bounding's reqIndex is used directly as the
     * index into this array. The edge flags default to FALSE, so by default only hole-to-hole
     * distances are measured.
     */
    private final static TableCellRequirementArray DEFAULT_END_REQS = new TableCellRequirementArray(new TableCellRequirement[] {
        new TableCellRequirement("BOOLEAN", "Door", Boolean.TRUE),
        new TableCellRequirement("BOOLEAN", "Window", Boolean.TRUE),
        new TableCellRequirement("BOOLEAN", "Opening", Boolean.TRUE),
        new TableCellRequirement("BOOLEAN", "WallTop", Boolean.FALSE),
        new TableCellRequirement("BOOLEAN", "WallBottom", Boolean.FALSE),
        new TableCellRequirement("BOOLEAN", "WallSide", Boolean.FALSE)});
    /**
     * Default Direction cell, indexed by HORIZONTAL_INDEX, VERTICAL_INDEX and FREE_DIR_INDEX.
     * Horizontal and vertical gaps are measured; the straight polygon-to-polygon distance is not.
     */
    private final static TableCellRequirementArray DEFAULT_DIRECTION_REQS = new TableCellRequirementArray(new TableCellRequirement[] {
        new TableCellRequirement("BOOLEAN", "Horizontal", Boolean.TRUE),
        new TableCellRequirement("BOOLEAN", "Vertical", Boolean.TRUE),
        new TableCellRequirement("BOOLEAN", "FreeDirection", Boolean.FALSE)});
    /**
     * Default Distance cell, indexed by MIN_DIST_INDEX through TOLERANCE_INDEX.
     * DistanceRequirement reads a null limit as unset, so this default sets no limit and only
     * supplies a tolerance of 1. The entry order also fixes which label IssueInfo.getDescription
     * picks for each distance index.
     */
    private final static TableCellRequirementArray DEFAULT_DISTANCE_REQS = new TableCellRequirementArray(new TableCellRequirement[] {
        new TableCellRequirement("LENGTH", "MinimumDistance", null),
        new TableCellRequirement("LENGTH", "MaximumDistance", null),
        new TableCellRequirement("LENGTH", "FixedDistance", null),
        new TableCellRequirement("LENGTH", "MaximumOverlap", null),
        new TableCellRequirement("LENGTH", "Tolerance", new Double(1))});

    /**
     * The filter to use for walls.
     */
    private FilterParameter rpFilterParameter = new FilterParameter(this, "rpFilterParameter");
    /**
     * Parameters for wall opening requirements.
     */
    private TableParameter cpDimensioningRequirements = new TableParameter(this, "cpDimensioningRequirements", DIMENSION_COLUMN_IDS);
    /**
     * Parameters for empty wall check. If property is true, then empty walls pass the constraint.
     */
    private BooleanParameter cpAcceptEmptyWalls = new BooleanParameter(this, "acceptEmptyWalls");
    /**
     * Parameters for allowed geometry types.
     */
    private TableParameter cpAllowedGeometryTypes = new TableParameter(this, "allowedGeometryTypes", GEOMETRY_COLUMN_IDS);
    /**
     * Parameters for wall extrusion directions.
     */
    private EnumerationParameter cpExtrusionDirection = new EnumerationParameter(this, "extrusionDirection", EXTRUSION_DIRECTIONS);
    /**
     * Minimum opening size parameter.
     */
    private AreaMeasureParameter cpMinimumOpeningSize = new AreaMeasureParameter(this, "cpMinimumOpeningSize");
    /**
     * If true then wall area will be checked.
     */
    private BooleanParameter rpCheckWallArea = new BooleanParameter(this, "rpCheckWallArea");
    /**
     * Area measure tolerance parameter.
     */
    private AreaMeasureParameter rpCheckWallAreaTolerance = new AreaMeasureParameter(this, "rpCheckWallAreaTolerance");

    /**
     * Default constructor for Wall Validation.
     */
    public WallValidation()
    {
        // A new rule starts with a class-only wall filter, so every wall is checked until the user
        // narrows it.
        addWallFilter(rpFilterParameter);
        // One allowed geometry row: extrusion, with space boundaries not required. A wall with any
        // other representation gets a geometry issue until more rows are added.
        cpAllowedGeometryTypes.getTableModel().addRow(new Object[] {EXTRUSION, Boolean.FALSE});
        // The row holds the static default arrays themselves, one per column, in Start, End,
        // Direction, Distance order.
        Object[] newDimReqRow = {
            DEFAULT_START_REQS,
            DEFAULT_END_REQS,
            DEFAULT_DIRECTION_REQS,
            DEFAULT_DISTANCE_REQS};
        cpDimensioningRequirements.getTableModel().addRow(newDimReqRow);
    }

    /**
     * Reading object.
     *
     * @param ois the input stream
     * @throws ClassNotFoundException if class is not found
     * @throws IOException if IO error occurs
     */
    private void readObject(ObjectInputStream ois)
            throws ClassNotFoundException, IOException
    {
        // Reading through GetField lets a stream that lacks some of these fields load. A field of
        // this class absent from the stream comes back as the supplied null, and each such
        // parameter is then recreated below.
        ObjectInputStream.GetField gf = ois.readFields();
        // If the stream has no filter parameter, the settings use the separate domain and
        // classification parameters. These are read if present and folded into one filter.
        rpFilterParameter = (FilterParameter)gf.get("rpFilterParameter", null);
        if (rpFilterParameter == null) {
            EnumerationParameter cpDomain = null;
            // GetField.get throws IllegalArgumentException for a name that is neither in the
            // stream nor a field of this class. These legacy names are not fields here, so the
            // stream's own class description is asked first.
            if (gf.getObjectStreamClass().getField("cpDomain") != null) {
                cpDomain = (EnumerationParameter)gf.get("cpDomain", null);
            }
            ClassificationParameter cpClassification = null;
            if (gf.getObjectStreamClass().getField("cpClassification") != null) {
                cpClassification = (ClassificationParameter)gf.get("cpClassification", null);
            }
            TableParameter cpClassificationNames = null;
            if (gf.getObjectStreamClass().getField("cpClassificationNames") != null) {
                cpClassificationNames = (TableParameter)gf.get("cpClassificationNames", null);
            }
            // The legacy parameters are converted into a filter and then passed to
            // removeControlParameter, leaving the new filter parameter in their place.
            rpFilterParameter = createWallFilterParameter(cpDomain, cpClassification, cpClassificationNames);
            removeControlParameter(cpDomain);
            removeControlParameter(cpClassification);
            removeControlParameter(cpClassificationNames);
        }
        // From here, each parameter missing from the stream is recreated with its default value. A
        // recreated table is empty and lacks the default rows the constructor adds.
        cpDimensioningRequirements = (TableParameter)gf.get("cpDimensioningRequirements", null);
        if (cpDimensioningRequirements == null) {
            cpDimensioningRequirements = new TableParameter(this, "cpDimensioningRequirements", DIMENSION_COLUMN_IDS);
        }
        cpMinimumOpeningSize = (AreaMeasureParameter)gf.get("cpMinimumOpeningSize", null);
        if (cpMinimumOpeningSize == null) {
            cpMinimumOpeningSize = new AreaMeasureParameter(this, "cpMinimumOpeningSize");
        }
        // Deserialization runs neither the constructor nor field initialisers, and this map is not
        // assigned from the stream here. Without this step it would stay null and preCheck would
        // throw NullPointerException.
        if (visualizationMap == null) {
            visualizationMap = new MultiHashMap(101);
        }
        rpCheckWallArea = (BooleanParameter)gf.get("rpCheckWallArea", null);
        if (rpCheckWallArea == null) {
            rpCheckWallArea = new BooleanParameter(this, "rpCheckWallArea");
        }
        rpCheckWallAreaTolerance = (AreaMeasureParameter)gf.get("rpCheckWallAreaTolerance", null);
        if (rpCheckWallAreaTolerance == null) {
            rpCheckWallAreaTolerance = new AreaMeasureParameter(this, "rpCheckWallAreaTolerance");
        }
        cpAcceptEmptyWalls = (BooleanParameter)gf.get("cpAcceptEmptyWalls", null);
        if (cpAcceptEmptyWalls == null) {
            cpAcceptEmptyWalls = new BooleanParameter(this, "acceptEmptyWalls");
        }
        cpAllowedGeometryTypes = (TableParameter)gf.get("cpAllowedGeometryTypes", null);
        if (cpAllowedGeometryTypes == null) {
            cpAllowedGeometryTypes = new TableParameter(this, "allowedGeometryTypes", GEOMETRY_COLUMN_IDS);
        }
        cpExtrusionDirection = (EnumerationParameter)gf.get("cpExtrusionDirection", null);
        if (cpExtrusionDirection == null) {
            cpExtrusionDirection = new EnumerationParameter(this, "extrusionDirection", EXTRUSION_DIRECTIONS);
        }
    }

    /**
     * Creates a filter parameter containing the correct filters for wall entities. This method is used to decode older
     * rule setting files.
     *
     * @param cpDomain The wall domain parameter (deprecated).
     * @param cpClassification The wall classification parameter (deprecated).
     * @param cpClassificationNames The allowed categories for walls (deprecated).
     * @return Filter parameter matching the original filter settings.
     */
    private FilterParameter createWallFilterParameter(
            EnumerationParameter cpDomain,
            ClassificationParameter cpClassification,
            TableParameter cpClassificationNames)
    {
        // A fresh parameter is built and the legacy domain parameter is turned into a discipline
        // list. Each legacy setting that still limits anything becomes one entry in the filter
        // vector.
        FilterParameter filterParameter = new FilterParameter(this, "rpFilterParameter");
        ArrayList<BuildingIndustryDomains> disciplines = filterParameter.getDisciplines(cpDomain);
        ClassAndPropertyFilter domainFilter = getDomainFilter(disciplines);
        ClassAndPropertyFilter classificationFilter = getClassificationFilter(cpClassification, cpClassificationNames);

        Vector<ClassAndPropertyFilter> filters = new Vector<ClassAndPropertyFilter>(3);

        if (domainFilter != null) {
            filters.add(domainFilter);
        }
        if (classificationFilter != null) {
            filters.add(classificationFilter);
        }
        // When neither legacy setting restricts walls, the parameter falls back to the plain
        // class-only wall filter, the same one a new rule starts with, rather than an empty filter
        // list.
        if (filters.isEmpty()) {
            filters.add(createWallFilter());
        }
        filterParameter.setValue(filters);
        return filterParameter;
    }

    /**
     * Creates a domain filter for later decoding.
     *
     * @param disciplines The chosen disciplines.
     * @return Domain filter or null if no discipline is required.
     */
    private ClassAndPropertyFilter getDomainFilter(ArrayList<BuildingIndustryDomains> disciplines)
    {
        ClassAndPropertyFilter domainFilter = null;
        // A null or empty discipline list, or one containing ANY, yields null, and the caller then
        // leaves the domain out of the filter.
        if (disciplines != null && !disciplines.isEmpty() && !disciplines.contains(BuildingIndustryDomains.ANY)) {
            domainFilter = createWallFilterForDiscipline(disciplines);
        }
        return domainFilter;
    }

    /**
     * Creates a classification filter for later decoding.
     *
     * @param cpClassification The chosen classification.
     * @param cpClassificationNames The chosen allowed names.
     * @return Filter representing the requirements, or null if no classification is required.
     */
    @SuppressWarnings("rawtypes")
    private ClassAndPropertyFilter getClassificationFilter(
            ClassificationParameter cpClassification,
            TableParameter cpClassificationNames)
    {
        ClassAndPropertyFilter filter = null;
        if (cpClassification != null) {
            String classification = cpClassification.getValueAsString();
            // Classification is filtered only when a value is set and the parameter is not on its
            // not-required value; otherwise null is returned.
            if (classification != null && !cpClassification.isNotRequiredValue()) {
                ClassificationPropertyReference ref = new ClassificationPropertyReference(classification);
                DefaultTableParameterModel tm = cpClassificationNames.getTableModel();
                Collection<String> values = new Vector<String>(tm.getRowCount());
                // Only column 0 of the names table is read. Each name is trimmed, and null or
                // blank cells are skipped: rows holding " Outer " and a blank cell give just
                // Outer.
                for (int i = 0; i < tm.getRowCount(); i++) {
                    Object value = tm.getValueAt(i, 0);
                    if (value != null) {
                        String name = value.toString().trim();
                        if (!name.isEmpty()) {
                            values.add(name);
                        }
                    }
                }
                // If every cell was blank there is nothing to match, so no classification filter
                // is made.
                if (!values.isEmpty()) {
                    filter = FilterParameter.getClassAndPropertyFilter(SWall.class, ref, values);
                }
            }
        }
        return filter;
    }

    /**
     * Creates a domain filter for disciplines.
     *
     * @param disciplines The disciplines to create filter for
     * @return The filter representing the disciplines
     */
    @SuppressWarnings("rawtypes")
    private ClassAndPropertyFilter createWallFilterForDiscipline(ArrayList<BuildingIndustryDomains> disciplines)
    {
        // Include filter on SWall whose domain identification must be one of the given
        // disciplines.
        ClassAndPropertyFilter wallFilter = new ClassAndPropertyFilter();
        wallFilter.setFilterState(ClassAndPropertyFilter.FilterState.include);
        wallFilter.setClazz(SWall.class);
        wallFilter.setPropertyReference(new IdentificationPropertyReference(IdentificationType.DOMAIN));
        wallFilter.setOperator(Operators.ONE_OF);
        wallFilter.setTargetValue(disciplines);
        return wallFilter;
    }

    /**
     * Creates the wall filter to filter SWall components
     *
     * @return The filter representing walls
     */
    @SuppressWarnings("rawtypes")
    private ClassAndPropertyFilter createWallFilter()
    {
        // Property reference, operator and target are cleared, so the filter tests the SWall class
        // alone. Unlike the discipline filter, no filter state is set.
        ClassAndPropertyFilter wallFilter = new ClassAndPropertyFilter();
        wallFilter.setClazz(SWall.class);
        wallFilter.setPropertyReference(null);
        wallFilter.setOperator(null);
        wallFilter.setTargetValue(null);
        return wallFilter;
    }

    /**
     * Add the wall filter as default.
     *
     * @param fp the FilterParameter as an input
     */
    @SuppressWarnings("rawtypes")
    private void addWallFilter(FilterParameter fp)
    {
        // The parameter's value is replaced by a one-element list holding the class-only wall
        // filter, discarding any filters it held before.
        Vector<ClassAndPropertyFilter> filters = new Vector<ClassAndPropertyFilter>();

        ClassAndPropertyFilter wallFilter = createWallFilter();
        filters.add(wallFilter);
        fp.setValue(filters);
    }

    @Override
    protected ConstraintSettingsPanel createSettingsPanel()
    {
        // Registers all eight parameters that check and its helpers read, in the order of these
        // calls. The numeric arguments are passed to DefaultConstraintSettingsPanel unchanged.
        DefaultConstraintSettingsPanel panel = new DefaultConstraintSettingsPanel(this);
        panel.addParameter(rpFilterParameter, 0, 2, false);
        panel.addParameter(cpDimensioningRequirements, 0, 2, false);
        panel.addParameter(cpMinimumOpeningSize, 0, 1, false);
        panel.addParameter(cpAcceptEmptyWalls, 1, 1, false);
        panel.addParameter(cpAllowedGeometryTypes, 0, 2, false);
        panel.addParameter(cpExtrusionDirection, 0, 2, false);
        panel.addParameter(rpCheckWallArea, 0, 1, false);
        panel.addParameter(rpCheckWallAreaTolerance, 1, 1, false);

        return panel;
    }

    protected Class<?> getCheckedClass()
    {
        // check casts every entity it receives to SWall.
        return SWall.class;
    }

    protected void initUiComponents()
    {
        // Right-clicking or double-clicking the dimensioning table opens the requirement dialog
        // for the selected cell; see tableMouseClicked.
        cpDimensioningRequirements.getTable().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                tableMouseClicked(e);
            }
        });

        DefaultTableParameterModel tm = cpDimensioningRequirements.getTableModel();
        // All four columns hold TableCellRequirementArray values. Declaring that class lets the
        // renderer registered for it below summarise each cell.
        tm.setColumnClass(START_COLUMN, TableCellRequirementArray.class);
        tm.setColumnClass(END_COLUMN, TableCellRequirementArray.class);
        tm.setColumnClass(DIRECTION_COLUMN, TableCellRequirementArray.class);
        tm.setColumnClass(DISTANCE_COLUMN, TableCellRequirementArray.class);

        cpDimensioningRequirements.getTable().setDefaultRenderer(TableCellRequirementArray.class,
                                                                 new RequirementTableRenderer());

        DefaultTableParameterModel tableModel = cpAllowedGeometryTypes.getTableModel();
        tableModel.setColumnClass(GEOMETRY_TYPE_COLUMN, String.class);
        tableModel.setColumnClass(SPACE_BOUNDARY_COLUMN, Boolean.class);

        // The editor combo box offers exactly the five identifiers isSameGeometry understands, so
        // values picked in the table are among them. Both renderers only translate identifiers to
        // display names through allowedGeometryTypes.<id>.NAME.
        JComboBox geometryT = new JComboBox();
        geometryT.setRenderer(new GeometryTypeComboBoxRenderer());
        geometryT.addItem(EXTRUSION);
        geometryT.addItem(BOUNDARY_REPRESENTATION);
        geometryT.addItem(SOLID);
        geometryT.addItem(BOUNDING_BOX);
        geometryT.addItem(ANY);
        cpAllowedGeometryTypes.getTable().setDefaultRenderer(String.class, new GeometryTypeTableRenderer());
        cpAllowedGeometryTypes.getTable().setDefaultEditor(String.class, new DefaultCellEditor(geometryT));

        // The enumeration still stores NO_LIMITATIONS, Z_AXIS or POSITIVE_Z_AXIS. This renderer
        // only swaps each one for its extrusionDirection.<id>.NAME resource text.
        cpExtrusionDirection.setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(
                    JList list,
                    Object value,
                    int index,
                    boolean isSelected,
                    boolean cellHasFocus)
            {
                value = getString("extrusionDirection." + value + ".NAME");

                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });
    }

    /**
     * Opens a TableCellRequirementDialog for the selected dimensioning cell. The edited array is
     * written back only when the dialog is confirmed with OK.
     */
    private void tableMouseClicked(MouseEvent e)
    {
        // Only right clicks and double clicks open the editor; other clicks are ignored here.
        if (SwingUtilities.isRightMouseButton(e) || (e.getClickCount() == 2)) {
            JTable table = cpDimensioningRequirements.getTable();
            int column = table.getSelectedColumn();
            int row = table.getSelectedRow();
            // getSelectedRow returns -1 when nothing is selected, so the bounds test stops a read
            // of a nonexistent row.
            if (row >= 0 && row < table.getRowCount()) {
                Object value = table.getValueAt(row, column);
                String dialogTitle = null;
                TableCellRequirementArray reqs = null;
                // An empty cell opens with the matching default array, giving the dialog a
                // complete set of entries for that column.
                if (column == START_COLUMN) {
                    dialogTitle = getString("cpDimensioningRequirements.Start.COLUMN_TOOLTIP");
                    reqs = (value != null) ? (TableCellRequirementArray)value : DEFAULT_START_REQS;
                } else if (column == END_COLUMN) {
                    dialogTitle = getString("cpDimensioningRequirements.End.COLUMN_TOOLTIP");
                    reqs = (value != null) ? (TableCellRequirementArray)value : DEFAULT_END_REQS;
                } else if (column == DIRECTION_COLUMN) {
                    dialogTitle = getString("cpDimensioningRequirements.Direction.COLUMN_TOOLTIP");
                    reqs = (value != null) ? (TableCellRequirementArray)value : DEFAULT_DIRECTION_REQS;
                } else if (column == DISTANCE_COLUMN) {
                    dialogTitle = getString("cpDimensioningRequirements.Distance.COLUMN_TOOLTIP");
                    reqs = (value != null) ? (TableCellRequirementArray)value : DEFAULT_DISTANCE_REQS;
                }

                // A column outside the four known ones leaves the title null, and no dialog opens.
                if (dialogTitle != null) {
                    TableCellRequirementDialog dialog = new TableCellRequirementDialog(dialogTitle,
                                                                                       reqs,
                                                                                       this.getResourceBundle());
                    Ui.centerInContainer(dialog, table);
                    // Width is forced to 250 after centring, while the height the dialog computed
                    // is kept.
                    dialog.setSize(250, dialog.getHeight());
                    dialog.setVisible(true);
                    // Only when the dialog is accepted is the cell written back.
                    if (dialog.getButton() == OkCancelDialog.OK_BUTTON) {
                        table.setValueAt(dialog.getValue(), row, column);
                    }
                }
            }
        }
    }

    /**
     * Gets the filter for this constraint.
     *
     * @return EntityFilterInterface for this constraint.
     */
    public EntityFilterInterface getEntityFilter()
    {
        // check, isEvaluationPossible and getIrrelevantComment all use this same filter from the
        // filter parameter.
        return rpFilterParameter.getFilter();
    }

    public boolean isEvaluationPossible()
    {
        // Evaluation is possible once the target model holds at least one SWall that passes the
        // filter.
        return getTargetModel().find(SWall.class, getEntityFilter()) != null;
    }

    public String getIrrelevantComment()
    {
        // For each class named by the filter's entries, the model is asked how many components of
        // that class pass the filter. The first positive count returns the
        // irrelevantNoWallsToCheck text with the filter parameter's name. With no filter, or all
        // counts at zero, the shared text from ConstraintUtils is returned.
        if (getEntityFilter() != null) {
            Collection<ClassAndPropertyFilter> filters = new Vector<ClassAndPropertyFilter>();
            rpFilterParameter.getFilters(filters);
            for (ClassAndPropertyFilter filter : filters) {
                Class<? extends Entity> clazz = filter.getClazz();
                if (getTargetModel().getComponentCount(clazz, getEntityFilter(), true) > 0) {
                    Object[] args = {rpFilterParameter.getName()};
                    return getString("irrelevantNoWallsToCheck", args);
                }
            }
        }
        return ConstraintUtils.getCommonIrrelevantComment(rpFilterParameter);
    }

    /**
     * Holds several graphics per problem key. mapVisualization fills it during check, and
     * visualize(Object, VisualizerInterface) reads it back.
     */
    @SuppressWarnings("rawtypes")
    private MultiHashMap visualizationMap = new MultiHashMap(101);

    @SuppressWarnings("unchecked")
    @Override
    public void preCheck()
    {
        // Cleared before each run so graphics from an earlier run are not replayed under a problem
        // key that is created again.
        visualizationMap.clear();
    }

    private void mapVisualization(
            Object key,
            VisualizationEntity entity)
    {
        // Adds a graphic under the key without removing earlier ones, so one dimension problem can
        // collect lines, labels and outlines for all of its IssueInfo records.
        visualizationMap.put(key, entity);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public void visualize(
            Problem problem,
            VisualizerInterface visualizer)
    {
        // After the base visualisation, the problem key decides what is added. Keys containing
        // WrongDimensioning come from createDimensionIssue, and keys containing
        // InconsistentWallArea come from checkWallArea; both methods embed those strings.
        super.visualize(problem, visualizer);
        problem.getAllInvolvedEntities();
        String key = (String)problem.getKey();

        if (key.indexOf(WRONG_DIMENSIONING) != -1) {
            Collection<?> ents = problem.getAllInvolvedEntities();

            // The involved entities, the wall and the owners of the measured holes, are drawn
            // transparent, and then the graphics stored under this exact key are added.
            visualizer.visualize(new TransparentVisualizationTask((Collection)ents));
            visualize(key, visualizer);
        } else if (key.indexOf(InConsistentWallArea) != -1) {
            Collection<?> ents = problem.getAllInvolvedEntities();
            // checkWallArea adds only the wall to this problem, so the first involved entity is
            // the SWall whose gross area property is highlighted.
            SWall wall = (SWall)ents.iterator().next();
            HashSet<Property<?>> properties = new HashSet<Property<?>>();
            properties.add(wall.grossArea);
            wall.visualizeProperties(properties, InConsistentWallArea);

            // Collect openings to visualize
            HashSet<SOpening> openings = new HashSet<SOpening>();
            // Empty openings, plus the doors and windows that fill the wall's openings, are
            // gathered into one set and shown in green. Nothing is added when the wall has no
            // openings.
            ConstructionUtils.getOpenings(wall, openings);
            if (!openings.isEmpty()) {
                HashSet<SEntity> highlight = new HashSet<SEntity>();
                ConstructionUtils.getEmptyOpeningsFromOpenings(openings, highlight);
                ConstructionUtils.getFillsFromOpenings(openings, SDoor.class, highlight);
                ConstructionUtils.getFillsFromOpenings(openings, SWindow.class, highlight);
                visualizer.visualize(new ComponentVisualizationTask(highlight, new Color3f(0, 1, 0)));
            }
        }
    }

    @SuppressWarnings("rawtypes")
    private void visualize(
            Object key,
            VisualizerInterface visualizer)
    {
        // Replays every graphic stored under the key; a key with no entries does nothing.
        List visualizations = visualizationMap.getList(key);
        if (visualizations != null && !visualizations.isEmpty()) {
            Iterator iterator = visualizations.iterator();
            while (iterator.hasNext()) {
                // Each graphic is tried separately, so an exception from one is printed to
                // standard error and the rest are still shown.
                try {
                    visualizer.visualize((Visualizable)iterator.next());
                } catch (Exception e) {
                    System.err.println(this.getClass() + ": " + e);
                }
            }
        }
    }

    /**
     * Runs the checks for one wall in a fixed order: geometry type always, wall area only when
     * enabled, then either the empty-wall issue or the dimension check, never both.
     */
    public void check(Entity entity)
    {
        SWall wall = (SWall)entity;

        // The unwrapped geometry is used for the type test and is also passed on to
        // checkWallDimensions.
        GEntity geom = getGEntity(wall);
        checkGeometryType(wall, geom);

        if (rpCheckWallArea.getBooleanValue()) {
            checkWallArea(wall);
        }

        // The wall counts as non-empty if empty walls are accepted, the net area is non-zero, or
        // the gross area is zero. It then goes on to the dimension check when the table has at
        // least one row.
        if (!cpAcceptEmptyWalls.getBooleanValue() && wall.area.getDoubleValue() == 0
                && wall.grossArea.getDoubleValue() > 0) {
            // A wall with zero net area but positive gross area is treated as empty.
            createEmptyWallIssue(wall);
        } else if (cpDimensioningRequirements.getTableModel().getRowCount() > 0) {
            checkWallDimensions(wall, geom);
        }
    }

    /**
     * Compares the gross area with the sum of net area and the door, window and opening areas. The
     * wall is reported when the gap exceeds the absolute tolerance.
     */
    private void checkWallArea(SWall wall)
    {
        double wallArea = wall.area.getDoubleValue();
        double doorArea = wall.areaOfDoors.getDoubleValue();
        double windowArea = wall.areaOfWindows.getDoubleValue();
        double openingArea = wall.areaOfOpenings.getDoubleValue();
        double sumArea = wallArea + doorArea + windowArea + openingArea;
        double grossArea = wall.grossArea.getDoubleValue();

        // A positive difference means the parts add up to less than the gross area; a negative one
        // means more. Example: gross 12, net 9, doors 2, windows and openings 0 give sum 11 and
        // difference 1.
        double difference = grossArea - sumArea;
        double tolerance = Math.abs(rpCheckWallAreaTolerance.getDoubleValue());

        // Severity uses the signed difference: above 1 is MAJOR, and below 0.2 is MINOR, which
        // includes every negative difference; the rest stay NORMAL. In the example above, with
        // tolerance 0.5, a difference of exactly 1 is reported as NORMAL.
        if (Math.abs(difference) > tolerance) {
            IssueSeverity severity = IssueSeverity.NORMAL;
            severity = IssueSeverity.NORMAL;
            if (difference > 1) {
                severity = IssueSeverity.MAJOR;
            } else if (difference < 0.2) {
                severity = IssueSeverity.MINOR;
            }
            String type = wall.getType(true);
            AreaFormat af = UnitSettingPlugin.getInstance().getAreaFormat();
            Object[] args = {
                wall.getDisplayName(),
                af.format(grossArea),
                af.format(sumArea),
                af.format(wallArea),
                af.format(doorArea),
                af.format(windowArea),
                af.format(openingArea),
                af.format(Math.abs(difference))};
            // The subcategory key groups all walls of one type. The problem key adds the display
            // name so each wall gets its own problem, and visualize relies on the
            // InconsistentWallArea text inside the key.
            String subCatKey = type + " " + InConsistentWallArea;
            String problemKey = subCatKey + "." + wall.getDisplayName();
            Problem problem = createProblem(problemKey, severity);
            problem.setName(wall.getDisplayName() + ", " + af.format(Math.abs(difference)));
            problem.setGeneratedComment(getString("InconsistentWallAreaDesc", args));
            problem.addEntity(wall);
            // Sorting uses the absolute difference, the same amount shown in the problem name.
            problem.setSorterKey(new Double(Math.abs(difference)));
            ProblemCategory mainCat = getCategory(type);
            mainCat.setName(type);
            ProblemCategory subCat = getSubCategory(subCatKey, mainCat);
            subCat.setName(getString("InconsistentWallAreaCat"));
            subCat.addIssue(problem);
        }
    }

    /**
     * Projects the wall's triangles into the face frame and fills three areas: faceArea with the
     * projected face, wallConvexArea with its minimum-area bounding rectangle, and openingsArea
     * with that rectangle minus the face, which leaves the holes and notches. Returns the wall's
     * extent along the face normal, which callers use as its thickness.
     */
    private double getWallAreas(
            SWall wall,
            Transform3D invertedFaceTransform,
            Area faceArea,
            Area wallConvexArea,
            Area openingsArea)
    {
        double thickness = getTrianglesArea(wall, invertedFaceTransform, faceArea);
        // The rectangle comes from the projected face itself, so a wall with a notch at a corner
        // still yields its full outer rectangle, and the notch ends up in openingsArea.
        Point[] mabb = LayoutPlugin.getMinumumAreaBoundingRectangle(faceArea);
        Area convexArea = LayoutPlugin.polygonToArea(mabb);
        openingsArea.add(convexArea);
        openingsArea.subtract(faceArea);
        wallConvexArea.add(convexArea);
        return thickness;
    }

    /**
     * Builds four bands just outside the wall rectangle, one above, one below and one at each end,
     * so wall edges can be measured like holes. Each band is a copy of the wall bounds given an
     * edge index and then pushed outward by 1000 on one axis.
     */
    private Bounding[] getWallBoundingsAndArea(
            SWall wall,
            Transform3D invertedFaceTransform,
            Area wallConvexArea)
    {
        // Built from the SWall, this Bounding has reqIndex -1; only the edge copies carry
        // TOP_INDEX, BOTTOM_INDEX or SIDE_INDEX.
        Bounding wallBounds = new Bounding(wallConvexArea, wall);

        final double scale = 1000;
        final Bounding[] result = new Bounding[4]; // expand the wall area to final bounds
        // Array slots use the direction constants as indexes but hold edges: 0 top, 1 bottom, 2
        // right side, 3 left side. For wall bounds (0,0)-(5000,3000) the bands span y 3000..4000,
        // y -1000..0, x 5000..6000 and x -1000..0, each keeping the wall's extent on the other
        // axis.
        result[HORIZONTAL_INDEX] = new Bounding(wallBounds, TOP_INDEX);
        result[HORIZONTAL_INDEX].lower.y = result[HORIZONTAL_INDEX].upper.y;
        result[HORIZONTAL_INDEX].upper.y += scale;
        result[VERTICAL_INDEX] = new Bounding(wallBounds, BOTTOM_INDEX);
        result[VERTICAL_INDEX].upper.y = result[VERTICAL_INDEX].lower.y;
        result[VERTICAL_INDEX].lower.y -= scale;
        result[HORIZONTAL_INDEX + 2] = new Bounding(wallBounds, SIDE_INDEX);
        result[HORIZONTAL_INDEX + 2].lower.x = result[HORIZONTAL_INDEX + 2].upper.x;
        result[HORIZONTAL_INDEX + 2].upper.x += scale;
        result[VERTICAL_INDEX + 2] = new Bounding(wallBounds,  SIDE_INDEX);
        result[VERTICAL_INDEX + 2].upper.x = result[VERTICAL_INDEX + 2].lower.x;
        result[VERTICAL_INDEX + 2].lower.x -= scale;
        return result;
    }

    /**
     * Collects a Bounding for each opening that passes through most of the wall and touches a gap
     * in the wall face, owned by its filling door or window when there is one. When no opening
     * qualifies but the face still has gaps, each gap polygon becomes an owner-less opening
     * instead.
     */
    private Bounding[] getOpeningBoundings(
            SWall wall,
            Transform3D invertedFaceTransform,
            Area wallConvexArea,
            Area openingsArea,
            double wallThickness)
    {
        HashSet openings = new HashSet();
        ConstructionUtils.getOpenings(wall, openings);

        ArrayList resultList = new ArrayList();
        // Bounds whose polygon area is below this minimum are dropped, both here and in the
        // fallback list.
        double minArea = cpMinimumOpeningSize.getDoubleValue();
        Area testArea = new Area();
        Iterator iter = openings.iterator();
        while (iter.hasNext()) {
            SOpening opening = (SOpening)iter.next();
            SEntity entity = opening;

            Area faceArea = new Area();
            // Each opening is projected with the wall's inverted face transform, so its outline
            // and depth sit in the same frame as the wall areas.
            double thickness = getTrianglesArea(opening, invertedFaceTransform, faceArea);

            // Take all openings, which has thickness most of wall.
            if (thickness > (wallThickness * 0.8)) {
                // A filled opening is measured as its fill: the first related fill becomes the
                // owner, so the reqIndex follows the fill's type, such as DOOR_INDEX or
                // WINDOW_INDEX. The outline still comes from the opening's own projection.
                SortedSet fills = opening.getRelated(SFills.class, false);
                if (fills.isEmpty()) {
                    // An empty opening is clipped to the wall rectangle, so any part beyond the
                    // wall is not measured.
                    faceArea.intersect(wallConvexArea);
                } else {
                    entity = (SEntity)fills.first();
                }

                // Don't take openings which has not intersection with openingsArea.
                testArea.reset();
                testArea.add(faceArea);
                testArea.intersect(openingsArea);
                if (!testArea.isEmpty()) {
                    // Only the largest polygon of the projected area is kept, and an invalid or
                    // too small bound is skipped.
                    Bounding bound = new Bounding(faceArea, entity);
                    if (bound.isValid() && bound.getArea() >= minArea) {
                        resultList.add(bound);
                    }
                }
            }
        }

        // Fallback for gaps with no usable opening entity. Every polygon of openingsArea,
        // including a notch at a wall edge, is measured as a plain opening with no owner.
        if (resultList.isEmpty() && !openingsArea.isEmpty()) {
            ArrayList polygons = new ArrayList();
            LayoutPlugin.areaToPolygons(openingsArea, polygons, null);
            Iterator iter1 = polygons.iterator();
            while (iter1.hasNext()) {
                Point[] polygon = (Point[])iter1.next();
                Bounding bound = new Bounding(polygon);
                if (bound.isValid() && bound.getArea() >= minArea) {
                    resultList.add(bound);
                }
            }
        }

        Bounding[] result = (Bounding[])resultList.toArray(new Bounding[resultList.size()]);
        return result;
    }

    /**
     * True only for an explicit Boolean.TRUE. A null, FALSE or non-Boolean entry means the hole
     * type, wall edge or direction at that index is not checked.
     */
    private static boolean isCheckable(
            TableCellRequirementArray req,
            int reqIndex)
    {
        return Boolean.TRUE.equals(req.getValue(reqIndex));
    }

    /**
     * Measures distances between holes, and from holes to wall edges, for every dimensioning row.
     * The failures that survive filtering are then reported together in one problem for the wall.
     */
    private void checkWallDimensions(
            SWall wall,
            GEntity geom)
    {
        // The face transform maps face coordinates back to global: x runs along the longer side of
        // the minimum-area rectangle, y is vertical, and z goes through the wall. Its inverse
        // brings geometry into that frame for all the area and Bounding work.
        Transform3D faceTransform = getFaceTransform(wall);
        Transform3D invertedFaceTransform = new Transform3D(faceTransform);
        invertedFaceTransform.invert();

        Area faceArea = new Area();
        Area openingsArea = new Area();
        Area wallConvexArea = new Area();
        double wallThickness = getWallAreas(wall, invertedFaceTransform, faceArea, wallConvexArea, openingsArea);
        Bounding[] wallBounds = getWallBoundingsAndArea(wall, invertedFaceTransform, wallConvexArea);
        Bounding[] holes = getOpeningBoundings(wall, invertedFaceTransform, wallConvexArea, openingsArea, wallThickness);
        // A wall with no measurable holes gets no dimension issue, whatever the rows say about
        // wall edges, because wall edges are only ever end points.
        if (holes.length == 0) {
            return;
        }

        // issueInfos gathers failures from all rows. passedInfos gathers fixed-distance results
        // that passed, which cancel equal failures below.
        HashSet issueInfos = new HashSet();
        HashSet passedInfos = new HashSet();

        DefaultTableParameterModel tm = cpDimensioningRequirements.getTableModel();
        final int rowCount = tm.getRowCount();
        // Rows are independent: each row adds its failures to the same sets, so a hole pair that
        // fails two rows yields two records unless the records are equal.
        for (int row = 0; row < rowCount; row++) {
            TableCellRequirementArray startReqs = (TableCellRequirementArray)tm.getValueAt(row, START_COLUMN);
            TableCellRequirementArray endReqs = (TableCellRequirementArray)tm.getValueAt(row, END_COLUMN);
            TableCellRequirementArray dirReqs = (TableCellRequirementArray)tm.getValueAt(row, DIRECTION_COLUMN);
            TableCellRequirementArray distReqs = (TableCellRequirementArray)tm.getValueAt(row, DISTANCE_COLUMN);
            // A row with any empty cell is skipped.
            if (startReqs == null || endReqs == null || dirReqs == null || distReqs == null) {
                continue;
            }
            boolean checkHorizontal = isCheckable(dirReqs, HORIZONTAL_INDEX);
            boolean checkVertical = isCheckable(dirReqs, VERTICAL_INDEX);
            boolean checkFreeDirection = isCheckable(dirReqs, FREE_DIR_INDEX);
            DistanceRequirement requirement = new DistanceRequirement(distReqs);
            // Each ordered pair of distinct holes is tried, with the start hole tested against the
            // Start flags and the end hole against the End flags. A pair allowed both ways is
            // measured twice, but IssueInfo orders its ends so both directions give equal records.
            for (int i = 0; i < holes.length; i++) {
                if (isCheckable(startReqs, holes[i].reqIndex)) {
                    for (int j = 0; j < holes.length; j++) {
                        if (i != j && isCheckable(endReqs, holes[j].reqIndex)) {
                            if (checkHorizontal) {
                                checkHorizontalDistance(wall,
                                                        faceTransform,
                                                        holes[i],
                                                        holes[j],
                                                        requirement,
                                                        issueInfos,
                                                        passedInfos);
                            }
                            if (checkVertical) {
                                checkVerticalDistance(wall,
                                                      faceTransform,
                                                      holes[i],
                                                      holes[j],
                                                      requirement,
                                                      issueInfos,
                                                      passedInfos);
                            }
                            if (checkFreeDirection) {
                                checkFreeDistance(wall,
                                                  faceTransform,
                                                  holes[i],
                                                  holes[j],
                                                  requirement,
                                                  issueInfos,
                                                  passedInfos);
                            }
                        }
                    }
                    // Next, the current hole is measured against each wall edge band whose flag is
                    // set in the End cell.
                    for (int j = 0; j < wallBounds.length; j++) {
                        if (isCheckable(endReqs, wallBounds[j].reqIndex)) {
                            if (checkHorizontal) {
                                checkHorizontalDistance(wall,
                                                        faceTransform,
                                                        holes[i],
                                                        wallBounds[j],
                                                        requirement,
                                                        issueInfos,
                                                        passedInfos);
                            }
                            if (checkVertical) {
                                checkVerticalDistance(wall,
                                                      faceTransform,
                                                      holes[i],
                                                      wallBounds[j],
                                                      requirement,
                                                      issueInfos,
                                                      passedInfos);
                            }
                            if (checkFreeDirection) {
                                checkFreeDistance(wall,
                                                  faceTransform,
                                                  holes[i],
                                                  wallBounds[j],
                                                  requirement,
                                                  issueInfos,
                                                  passedInfos);
                            }
                        }
                    }
                }
            }
        }
        // A failed fixed-distance record is dropped when an equal passed record exists. For fixed
        // distances, equality ignores the measured and required values, so a pair meeting any
        // row's fixed distance in one direction clears all its fixed-distance failures in that
        // direction.
        issueInfos.removeAll(passedInfos);

        if (!issueInfos.isEmpty()) {
            // remove found issues that have other Boundings between them
            @SuppressWarnings("rawtypes")
            Iterator iter = issueInfos.iterator();
            while (iter.hasNext()) {
                IssueInfo info = (IssueInfo)iter.next();
                for (int i = 0; i < holes.length; i++) {
                    Bounding bounding = holes[i];
                    if (info.start != bounding && info.end != bounding) {
                        // The dimension line p1-p2 is tested against the diagonal of every other
                        // hole's rectangle, pulled in by 50 at each end. A crossing means another
                        // hole lies between the measured items, and the record is discarded.
                        if (bounding.intersectsDimension(info.p1, info.p2, 50)) {
                            iter.remove();
                            break;
                        }
                    }
                }
            }
        }

        // The remaining records are sorted by the index of their start owner, and all of them go
        // into a single problem for this wall.
        if (!issueInfos.isEmpty()) {
            ArrayList sorted = new ArrayList(issueInfos);
            Collections.sort(sorted);
            createDimensionIssue(wall, faceTransform, sorted);
        }
    }

    /**
     * Limits from one Distance cell. A null or zero entry becomes Double.MAX_VALUE, which each
     * check treats as unset; the tolerance defaults to 0 when null.
     */
    private static class DistanceRequirement
    {
        private final double min;
        private final double max;
        private final double fixed;
        private final double overlap;
        private final double tolerance;

        private DistanceRequirement(TableCellRequirementArray distReqs)
        {
            final Double minValue = (Double)distReqs.getValue(MIN_DIST_INDEX);
            final Double maxValue = (Double)distReqs.getValue(MAX_DIST_INDEX);
            final Double fixedValue = (Double)distReqs.getValue(FIXED_DIST_INDEX);
            final Double overValue = (Double)distReqs.getValue(MAX_OVERLAP_INDEX);
            final Double toleranceValue = (Double)distReqs.getValue(TOLERANCE_INDEX);

            this.min = (minValue != null && minValue.doubleValue() != 0) ? minValue.doubleValue()
                    : Double.MAX_VALUE;
            this.max = (maxValue != null && maxValue.doubleValue() != 0) ? maxValue.doubleValue()
                    : Double.MAX_VALUE;
            this.fixed = (fixedValue != null && fixedValue.doubleValue() != 0) ? fixedValue.doubleValue()
                    : Double.MAX_VALUE;
            this.overlap = (overValue != null && overValue.doubleValue() != 0) ? overValue.doubleValue()
                    : Double.MAX_VALUE;
            this.tolerance = (toleranceValue != null) ? toleranceValue.doubleValue() : 0;
        }

        private boolean checkMin(double distance)
        {
            // Passes when the limit is unset, when the distance is at least min minus tolerance,
            // or when it is no more than the tolerance, so touching items pass. With min 100 and
            // tolerance 1: 99 passes, 98 fails, and 0 and 1 pass.
            return min == Double.MAX_VALUE || distance >= (min - tolerance) || distance <= tolerance;
        }

        private boolean checkMax(double distance)
        {
            // With max 500 and tolerance 1: 501 passes and 502 fails.
            return max == Double.MAX_VALUE || distance <= max + tolerance || distance <= tolerance;
        }

        private boolean checkFixed(double distance)
        {
            // With fixed 200 and tolerance 1, distances from 199 to 201 pass; a distance within
            // the tolerance of zero also passes.
            return fixed == Double.MAX_VALUE || Math.abs(distance - fixed) <= tolerance || distance <= tolerance;
        }

        private boolean checkOverlap(double distance)
        {
            // Overlap has no small-distance exception: with overlap 50 and tolerance 1, 51 passes
            // and 52 fails.
            return overlap == Double.MAX_VALUE || distance <= overlap + tolerance;
        }
    }

    /**
     * When the two bounds share a vertical range but not a horizontal one, they stand side by
     * side, and the rounded gap between their facing x edges is tested against min, max and fixed.
     * When they overlap on both axes and the second bound is a side band, the overlap width is
     * tested against the maximum overlap.
     */
    private void checkHorizontalDistance(
            SWall wall,
            Transform3D faceTransform,
            Bounding bound1,
            Bounding bound2,
            DistanceRequirement requirement,
            Set issueInfos,
            Set passedInfos)
    {
        final boolean intersectsVertically = bound1.intersectsVertically(bound2);
        final boolean intersectsHorizantally = bound1.intersectsHorizantally(bound2);

        // Side bands reach this branch too. A hole at x 500..1500 against the left band -1000..0
        // gives candidates 500 and 2500, so the hole's distance to the wall end is 500.
        if (intersectsVertically && !intersectsHorizantally) {
            Point p1 = new Point();
            Point p2 = new Point();
            // Both gap candidates are computed and the smaller is the real gap. Example: bound1 at
            // x 1000..2000 and bound2 at x 2500..3500 give 2500 and 500, so the distance is 500,
            // measured between x 2000 and 2500 at the middle of their shared y range.
            double distance1 = Math.round(Math.abs(bound1.lower.x - bound2.upper.x));
            double distance2 = Math.round(Math.abs(bound2.lower.x - bound1.upper.x));
            double distance;
            if (distance1 < distance2) {
                distance = distance1;
                double center = bound1.getVerticalCenter(bound2);
                p1.set(bound1.lower.x, center, 0);
                p2.set(bound2.upper.x, center, 0);
            } else {
                distance = distance2;
                double center = bound1.getVerticalCenter(bound2);
                p1.set(bound2.lower.x, center, 0);
                p2.set(bound1.upper.x, center, 0);
            }
            if (!requirement.checkMin(distance)) {
                issueInfos.add(new IssueInfo(HORIZONTAL_INDEX, MIN_DIST_INDEX, bound1, bound2, p1, p2, distance,
                        requirement.min));
            }
            if (!requirement.checkMax(distance)) {
                issueInfos.add(new IssueInfo(HORIZONTAL_INDEX, MAX_DIST_INDEX, bound1, bound2, p1, p2, distance,
                        requirement.max));
            }
            // Fixed-distance results are recorded either way; a pass goes into passedInfos so
            // checkWallDimensions can use it to cancel an equal failure.
            if (requirement.fixed != Double.MAX_VALUE) {
                IssueInfo info = new IssueInfo(HORIZONTAL_INDEX, FIXED_DIST_INDEX, bound1, bound2, p1, p2, distance,
                        requirement.fixed);
                if (requirement.checkFixed(distance)) {
                    passedInfos.add(info);
                } else {
                    issueInfos.add(info);
                }
            }
        }
        // A hole reaching past a wall end overlaps that side band. Example: a hole at x 4800..5200
        // against the right band 5000..6000 overlaps from 5000 to 5200, giving 200; the ends are
        // swapped so p1 holds the larger x.
        if (intersectsVertically && intersectsHorizantally && bound2.reqIndex == SIDE_INDEX) {
            double center = bound1.getVerticalCenter(bound2);
            Point p1 = new Point(Math.max(bound1.lower.x, bound2.lower.x), center, 0);
            Point p2 = new Point(Math.min(bound1.upper.x, bound2.upper.x), center, 0);
            double distance = Math.round(Math.abs(p1.x - p2.x));
            if (p1.x < p2.x) {
                Point tmp = p1;
                p1 = p2;
                p2 = tmp;
            }
            if (!requirement.checkOverlap(distance)) {
                issueInfos.add(new IssueInfo(HORIZONTAL_INDEX, MAX_OVERLAP_INDEX, bound1, bound2, p1, p2, distance,
                        requirement.overlap));
            }
        }
    }

    /**
     * Vertical counterpart of checkHorizontalDistance. Bounds that share an x range but not a y
     * range lie one above the other, and their gap is tested. Bounds overlapping on both axes are
     * tested for overlap only against the top and bottom bands, with no swap of end points.
     */
    private void checkVerticalDistance(
            SWall wall,
            Transform3D faceTransform,
            Bounding bound1,
            Bounding bound2,
            DistanceRequirement requirement,
            Set issueInfos,
            Set passedInfos)
    {
        final boolean intersectsVertically = bound1.intersectsVertically(bound2);
        final boolean intersectsHorizantally = bound1.intersectsHorizantally(bound2);

        if (!intersectsVertically && intersectsHorizantally) {
            Point p1 = new Point();
            Point p2 = new Point();
            // Example: a door at y 0..2100 in a wall 3000 high, against the top band y 3000..4000,
            // gives 4000 and 900. The door head to wall top distance is 900, measured at the
            // middle of their shared x range.
            double distance1 = Math.round(Math.abs(bound1.lower.y - bound2.upper.y));
            double distance2 = Math.round(Math.abs(bound2.lower.y - bound1.upper.y));
            double distance;
            double center = bound1.getHorizontalCenter(bound2);
            if (distance1 < distance2) {
                distance = distance1;
                p1.set(center, bound1.lower.y, 0);
                p2.set(center, bound2.upper.y, 0);
            } else {
                distance = distance2;
                p1.set(center, bound2.lower.y, 0);
                p2.set(center, bound1.upper.y, 0);
            }
            if (!requirement.checkMin(distance)) {
                issueInfos.add(new IssueInfo(VERTICAL_INDEX, MIN_DIST_INDEX, bound1, bound2, p1, p2, distance,
                        requirement.min));
            }
            if (!requirement.checkMax(distance)) {
                issueInfos.add(new IssueInfo(VERTICAL_INDEX, MAX_DIST_INDEX, bound1, bound2, p1, p2, distance,
                        requirement.max));
            }
            if (requirement.fixed != Double.MAX_VALUE) {
                IssueInfo info = new IssueInfo(VERTICAL_INDEX, FIXED_DIST_INDEX, bound1, bound2, p1, p2, distance,
                        requirement.fixed);
                if (requirement.checkFixed(distance)) {
                    passedInfos.add(info);
                } else {
                    issueInfos.add(info);
                }
            }
        }
        // Overlap with the top or bottom band is the height of the shared y range; a hole at y
        // 2900..3100 against the top band 3000..4000 overlaps by 100.
        if (intersectsVertically && intersectsHorizantally
                && (bound2.reqIndex == TOP_INDEX || bound2.reqIndex == BOTTOM_INDEX)) {
            double center = bound1.getHorizontalCenter(bound2);
            Point p1 = new Point(center, Math.max(bound1.lower.y, bound2.lower.y), 0);
            Point p2 = new Point(center, Math.min(bound1.upper.y, bound2.upper.y), 0);
            double distance = Math.round(Math.abs(p1.y - p2.y));
            if (!requirement.checkOverlap(distance)) {
                issueInfos.add(new IssueInfo(VERTICAL_INDEX, MAX_OVERLAP_INDEX, bound1, bound2, p1, p2, distance,
                        requirement.overlap));
            }
        }
    }

    /**
     * Free direction. Against holes, meaning door, window or opening bounds, the shortest distance
     * between the two polygons is used. Against wall edge bands only the overlap tests are made,
     * labelled with the free direction.
     */
    private void checkFreeDistance(
            SWall wall,
            Transform3D faceTransform,
            Bounding bound1,
            Bounding bound2,
            DistanceRequirement requirement,
            Set issueInfos,
            Set passedInfos)
    {
        // Edge bands carry TOP_INDEX or higher; every lower reqIndex is a hole.
        if (bound2.reqIndex < TOP_INDEX) {
            Point p1 = new Point();
            Point p2 = new Point();
            // p1 and p2 are handed to the distance routine and then serve as the ends of the drawn
            // dimension. The squared result is rooted and rounded: corners 300 apart in x and 400
            // in y give 500.
            double distSqr = GeomUtils2D.polygonPolygonDistanceSqr(bound1.polygon, bound2.polygon, p1, p2);
            double distance = Math.round(Math.sqrt(distSqr));
            if (!requirement.checkMin(distance)) {
                issueInfos.add(new IssueInfo(FREE_DIR_INDEX, MIN_DIST_INDEX, bound1, bound2, p1, p2, distance,
                        requirement.min));
            }
            if (!requirement.checkMax(distance)) {
                issueInfos.add(new IssueInfo(FREE_DIR_INDEX, MAX_DIST_INDEX, bound1, bound2, p1, p2, distance,
                        requirement.max));
            }
            if (requirement.fixed != Double.MAX_VALUE) {
                IssueInfo info = new IssueInfo(FREE_DIR_INDEX, FIXED_DIST_INDEX, bound1, bound2, p1, p2, distance,
                                               requirement.fixed);
                if (requirement.checkFixed(distance)) {
                    passedInfos.add(info);
                } else {
                    issueInfos.add(info);
                }
            }
        } else {
            // These branches repeat the side-band and top/bottom overlap tests of the horizontal
            // and vertical checks.
            final boolean intersectsVertically = bound1.intersectsVertically(bound2);
            final boolean intersectsHorizantally = bound1.intersectsHorizantally(bound2);
            if (intersectsVertically && intersectsHorizantally && bound2.reqIndex == SIDE_INDEX) {
                double center = bound1.getVerticalCenter(bound2);
                Point p1 = new Point(Math.max(bound1.lower.x, bound2.lower.x), center, 0);
                Point p2 = new Point(Math.min(bound1.upper.x, bound2.upper.x), center, 0);
                double distance = Math.round(Math.abs(p1.x - p2.x));
                if (p1.x < p2.x) {
                    Point tmp = p1;
                    p1 = p2;
                    p2 = tmp;
                }
                if (!requirement.checkOverlap(distance)) {
                    issueInfos.add(new IssueInfo(FREE_DIR_INDEX, MAX_OVERLAP_INDEX, bound1, bound2, p1, p2, distance,
                                                 requirement.overlap));
                }
            }
            if (intersectsVertically && intersectsHorizantally
                    && (bound2.reqIndex == TOP_INDEX || bound2.reqIndex == BOTTOM_INDEX)) {
                double center = bound1.getHorizontalCenter(bound2);
                Point p1 = new Point(center, Math.max(bound1.lower.y, bound2.lower.y), 0);
                Point p2 = new Point(center, Math.min(bound1.upper.y, bound2.upper.y), 0);
                double distance = Math.round(Math.abs(p1.y - p2.y));
                if (!requirement.checkOverlap(distance)) {
                    issueInfos.add(new IssueInfo(FREE_DIR_INDEX, MAX_OVERLAP_INDEX, bound1, bound2, p1, p2, distance,
                                                 requirement.overlap));
                }
            }
        }
    }

    /**
     * One failed or passed measurement between two bounds. It holds the direction index, the
     * distance index, both bounds in canonical order, the measuring line and both values. Equality
     * and hashing drive the deduplication and cancelling in checkWallDimensions.
     */
    private class IssueInfo
            implements Comparable
    {
        private final Bounding start;
        private final Bounding end;
        private final Point p1;
        private final Point p2;
        private final double distance;
        private final double reqDistance;
        private final int dirIndex;
        private final int distIndex;

        private IssueInfo(
                int dirIndex,
                int distIndex,
                Bounding start,
                Bounding end,
                Point p1,
                Point p2,
                double distance,
                double reqDistance)
        {
            this.dirIndex = dirIndex;
            this.distIndex = distIndex;
            this.distance = distance;
            this.reqDistance = reqDistance;
            // Ends are ordered by reqIndex, and by owner index when those are equal, so measuring
            // A to B and B to A gives the same start and end. A window (1) paired with a door (0)
            // always stores the door as start.
            if (start.reqIndex < end.reqIndex) {
                this.start = start;
                this.end = end;
            } else if (start.reqIndex > end.reqIndex) {
                this.start = end;
                this.end = start;
            } else if (getOwnerIndex(start.owner) < getOwnerIndex(end.owner)) {
                this.start = start;
                this.end = end;
            } else {
                this.start = end;
                this.end = start;
            }
            this.p1 = p1;
            this.p2 = p2;
        }

        @Override
        public int compareTo(Object obj)
        {
            if (this == obj) {
                return 0;
            }
            IssueInfo other = (IssueInfo)obj;
            int ownerIndex1 = getOwnerIndex(start.owner);
            int ownerIndex2 = getOwnerIndex(other.start.owner);
            // Orders by the start owner's index alone, so records with the same start owner
            // compare as 0. Collections.sort is stable and keeps such records in the iteration
            // order of the list.
            return ownerIndex1 == ownerIndex2 ? 0 : ownerIndex1 < ownerIndex2 ? -1 : 1;
        }

        private String getDescription()
        {
            String description;
            LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();
            // The arguments are the start name, the end name, the measured distance, the label of
            // the violated limit taken from the default Distance cell at distIndex, and the
            // required value. The direction picks one of three message keys.
            Object[] args = {start.ownerToString(),
                             end.ownerToString(),
                             lf.format(distance),
                             getString(DEFAULT_DISTANCE_REQS.getRequirement(distIndex).getNameKey()),
                             lf.format(reqDistance)};
            if (dirIndex == HORIZONTAL_INDEX) {
                description = getString("WrongDimensioning.Horizontal", args);
            } else if (dirIndex == VERTICAL_INDEX) {
                description = getString("WrongDimensioning.Vertical", args);
            } else {
                description = getString("WrongDimensioning.Free", args);
            }
            return description;
        }

        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + dirIndex;
            result = prime * result + distIndex;
            result = prime * result + ((end == null) ? 0 : end.hashCode());
            result = prime * result + ((start == null) ? 0 : start.hashCode());
            // For fixed distances the distance values stay out of the hash, matching equals, so a
            // passed and a failed fixed result for the same pair and direction share one hash.
            if (distIndex != FIXED_DIST_INDEX) {
                long temp;
                temp = Double.doubleToLongBits(distance);
                result = prime * result + (int)(temp ^ (temp >>> 32));
                temp = Double.doubleToLongBits(reqDistance);
                result = prime * result + (int)(temp ^ (temp >>> 32));
            }
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj) {
                return true;
            }
            IssueInfo other = (IssueInfo)obj;
            if (dirIndex != other.dirIndex) {
                return false;
            }
            if (distIndex != other.distIndex) {
                return false;
            }
            if (!end.equals(other.end)) {
                return false;
            }
            if (!start.equals(other.start)) {
                return false;
            }
            if (distIndex != FIXED_DIST_INDEX) {
                if (distance != other.distance) {
                    return false;
                }
                if (reqDistance != other.reqDistance) {
                    return false;
                }
            }
            return true;
        }
    }

    private static int getOwnerIndex(SEntity entity)
    {
        return entity != null ? entity.getIndex().getIntValue() : 10000; // large index for owner-less boundings
    }

    /**
     * Creates one normal-severity problem per wall for all surviving records, with each violation
     * on its own line of the comment. Graphics for each record are stored under the problem key.
     */
    @SuppressWarnings("rawtypes")
    private void createDimensionIssue(
            SWall wall,
            Transform3D faceTransform,
            Collection issueInfos)
    {
        String type = wall.getType(true);
        ProblemCategory mainCat = getCategory(type);
        mainCat.setName(type);
        String subCatKey = type + WRONG_DIMENSIONING;
        ProblemCategory subCat = getSubCategory(subCatKey, mainCat);
        subCat.setName(getString(WRONG_DIMENSIONING + ".CategoryName"));
        // The wall id makes the key unique per wall. The same key indexes the visualization map,
        // and it contains WrongDimensioning so visualize can recognise it.
        String problemKey = subCatKey + wall.getId();
        Problem problem = createProblem(problemKey, IssueSeverity.NORMAL);
        problem.setName(wall.getDisplayName());

        Object[] args = new Object[] {wall.getDisplayName(), type};
        String desc = getString(WRONG_DIMENSIONING + ".Desc", args);
        StringBuilder descBuffer = new StringBuilder(desc);
        problem.addEntity(wall);
        subCat.addIssue(problem);
        Iterator iter = issueInfos.iterator();
        while (iter.hasNext()) {
            IssueInfo info = (IssueInfo)iter.next();
            // Owner-less bounds from the fallback gap polygons add no entity; the wall itself may
            // be added again as the owner of an edge band.
            if (info.start.owner != null) {
                problem.addEntity(info.start.owner);
            }
            if (info.end.owner != null) {
                problem.addEntity(info.end.owner);
            }
            descBuffer.append("\n - ").append(info.getDescription());
            addDimVisualization(problemKey, faceTransform, info.p1, info.p2);
            addHoleVisualization(problemKey, info, faceTransform);
        }
        problem.setGeneratedComment(descBuffer.toString());
    }

    private static final Color3f HOLE_COLOR = new Color3f(0, 0, 1); // blue

    /**
     * Stores a dashed outline for each end of the record that is not a wall edge band. A null
     * owner, from a fallback gap, is outlined too.
     */
    private void addHoleVisualization(
            final String problemKey,
            final IssueInfo info,
            final Transform3D faceTransform)
    {
        if (!(info.start.owner instanceof SWall)) {
            // The polygon is deep-copied before it is moved to global coordinates, so the
            // Bounding's own polygon stays in face coordinates. A hole that appears in several
            // records is then outlined from unchanged data each time.
            Point[] polygon = GeomUtils.deepCopy(info.start.polygon);
            for (int i = 0; i < polygon.length; i++) {
                faceTransform.transform(polygon[i]);
            }
            LineArrayEntity lines = new LineArrayEntity(polygon, (Point3d[][])null, HOLE_COLOR, 0.5f, 3f);
            lines.setPatternType(LineArrayEntity.PATTERN_DASH);
            mapVisualization(problemKey, lines);
        }

        if (!(info.end.owner instanceof SWall)) {
            Point[] polygon = GeomUtils.deepCopy(info.end.polygon);
            for (int i = 0; i < polygon.length; i++) {
                faceTransform.transform(polygon[i]);
            }
            LineArrayEntity lines = new LineArrayEntity(polygon, (Point3d[][])null, HOLE_COLOR, 0.5f, 3f);
            lines.setPatternType(LineArrayEntity.PATTERN_DASH);
            mapVisualization(problemKey, lines);
        }
    }
    /**
     * Font and colour shared by dimension lines and their length labels.
     */
    private static final Font DIMENSION_FONT = new Font("Dialog", Font.BOLD, 36);
    private static final Color3f DIMENSION_COLOR = new Color3f(0.7529412f, 0, 0.7529412f); // purple

    /**
     * Stores a dimension line between p1 and p2, given in face coordinates, with a perpendicular
     * tick at each end and the length as text.
     */
    private void addDimVisualization(
            final String problemKey,
            final Transform3D faceTransform,
            final Point p1,
            final Point p2)
    {
        Vector3d dir = new Vector3d();
        // Only the in-face direction counts: z is zeroed, so the drawn length is the distance
        // within the face.
        dir.sub(p2, p1);
        dir.z = 0;
        double length = dir.length();
        // Coincident end points give no direction to build ticks from, so nothing is drawn; this
        // is also the case for a distance of 0.
        if (length == 0) {
            return;
        }
        // Rotating the unit direction by 90 degrees within the face, (x, y) to (-y, x), gives the
        // tick direction.
        dir.normalize();
        double t = dir.x;
        dir.x = -dir.y;
        dir.y = t;

        Point[] points = {
            new Point(p1),
            new Point(p2),
            new Point(),
            new Point(),
            new Point(),
            new Point()
        };
        // Ticks reach scale on each side of the line, which is at least 50 and otherwise 10% of
        // the length: 900 gives 90, 200 gives 50.
        double scale = Math.max(50, length * 0.1);
        points[2].scaleAdd(scale, dir, p1);
        points[3].scaleAdd(-scale, dir, p1);
        points[4].scaleAdd(scale, dir, p2);
        points[5].scaleAdd(-scale, dir, p2);
        // Points 0 and 1 are the dimension ends, 2 and 3 the tick ends at p1, and 4 and 5 those at
        // p2. All are moved into global coordinates before they are stored.
        for (int i = 0; i < points.length; i++) {
            faceTransform.transform(points[i]);
        }

        mapVisualization(problemKey, new LineArrayEntity(points, DIMENSION_COLOR, 0f, 3f));

        // The face normal in global coordinates orients the label. up, perpendicular to both the
        // line and the normal, lifts the text 0.6 of its size off the line's midpoint.
        Vector3d normal = new Vector3d(0, 0, 1);
        faceTransform.transform(normal);
        dir.sub(points[1], points[0]);
        Vector3d location = new Vector3d();
        location.interpolate(points[0], points[1], 0.5);

        double size = Math.max(50, length * 0.1);

        Vector3d up = new Vector3d();
        up.cross(dir, normal);
        up.normalize();
        location.scaleAdd(0.6 * size, up, location);
        LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();
        // The label shows the in-face length between p1 and p2, not the rounded distance stored on
        // the record.
        String text = lf.format(length);
        mapVisualization(problemKey,
                         new TextEntity(text, DIMENSION_FONT, DIMENSION_COLOR, size, 0f, normal, up, location));
        // A second copy faces the opposite way, so the label exists for both directions of the
        // face normal.
        normal = new Vector3d(normal);
        normal.negate();
        mapVisualization(problemKey,
                         new TextEntity(text, DIMENSION_FONT, DIMENSION_COLOR, size, 0f, normal, up, location));
    }

    /**
     * Builds a frame for the entity's face from the minimum-area bounding rectangle of its layout
     * area. x runs along the rectangle's longer side, y is the global vertical (0,0,1), and z = x
     * cross y goes through the thickness. The rotation is set on the entity's global
     * transformation.
     */
    private static Transform3D getFaceTransform(SEntity entity)
    {
        ImmutableArea archArea = LayoutPlugin.getArea(entity);
        Point[] mabb = LayoutPlugin.getMinumumAreaBoundingRectangle(archArea);
        Vector3d xAxis = new Vector3d();
        Vector3d yAxis = new Vector3d(0, 0, 1);
        Vector3d zAxis = new Vector3d();

        // The two rectangle edges from corner 0 give candidate axes. With lengths 5000 and 200,
        // the first edge divided by 5000 is the x axis; with 200 and 5000, the second edge divided
        // by 5000 is used.
        xAxis.sub(mabb[0], mabb[1]);
        zAxis.sub(mabb[0], mabb[3]);
        double lenX = xAxis.length();
        double lenZ = zAxis.length();

        TransformationMatrix transform = entity.getGlobalTransformation();
        // A rectangle with a zero-length edge leaves the global transformation as returned, with
        // no new rotation.
        if (lenX > 0 && lenZ > 0) {
            if (lenX >= lenZ) {
                xAxis.scale(1 / lenX);
            } else {
                xAxis.scale(1 / lenZ, zAxis);
            }
            zAxis.cross(xAxis, yAxis);
            transform.setRotation(xAxis, yAxis, zAxis);
        }
        return transform;
    }

    /**
     * Scratch objects shared by every call of getTrianglesArea; each triangle overwrites them.
     * polygon wraps t0 to t2, so a projected triangle can be turned into an area without building
     * a new array per triangle.
     */
    private final static Point t0 = new Point();
    private final static Point t1 = new Point();
    private final static Point t2 = new Point();
    private final static Point[] polygon = new Point[] {t0, t1, t2};
    private final static Vector3d n0 = new Vector3d();
    private final static Vector3d n1 = new Vector3d();
    private final static Vector3d cross = new Vector3d();

    /**
     * Transforms every triangle of the entity's scene geometry by planeTransform and unions into
     * area the projections of those not seen edge-on. Returns the z extent of all vertices, max
     * minus min, clamped at 0.
     */
    private static double getTrianglesArea(
            SEntity entity,
            Transform3D planeTransform,
            Area area)
    {
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        @SuppressWarnings("rawtypes")
        ArrayList areas = new ArrayList();

        SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
        TriangleIterator iter = sm.getTriangleIterator(entity);
        while (iter.hasNext()) {
            iter.next(t0, t1, t2);
            planeTransform.transform(t0);
            planeTransform.transform(t1);
            planeTransform.transform(t2);
            n0.sub(t1, t0);
            n1.sub(t2, t0);
            cross.cross(n0, n1);
            // cross.z is twice the signed area of the projected triangle. Triangles with a z
            // magnitude of 0.1 or less lie almost edge-on and are left out of the area, but their
            // vertices still count for the extent.
            if (Math.abs(cross.z) > 0.1) {
                areas.add(LayoutPlugin.polygonToArea(polygon));
            }
            max = Math.max(t0.z, max);
            max = Math.max(t1.z, max);
            max = Math.max(t2.z, max);
            min = Math.min(t0.z, min);
            min = Math.min(t1.z, min);
            min = Math.min(t2.z, min);
        }
        // With no triangles, min and max keep their start values, max minus min is negative
        // infinity, and the result is 0.
        LayoutPlugin.areaUnion(area, areas);
        return Math.max(max - min, 0);
    }

    /**
     * Mapped geometry is replaced by its source, so the type tests see the actual representation;
     * any other value, null included, is returned as is.
     */
    private GEntity getGEntity(SWall wall)
    {
        GEntity gEntity = wall.getGeometry();
        if (gEntity instanceof MappedGeometry) {
            // Internal geometry is mapped geometry.
            gEntity = ((MappedGeometry)gEntity).getSource();
        }
        return gEntity;
    }

    /**
     * Axis-aligned rectangle in face coordinates, given by lower and upper corners, with the
     * polygon it bounds, the owning entity, and the requirement index used to look up Start and
     * End flags.
     */
    private class Bounding
    {
        private final Point lower;
        private final Point upper;
        private final Point[] polygon;
        private final SEntity owner;
        private final int reqIndex;

        private Bounding(
                Area area,
                SEntity entity)
        {
            // Only the largest polygon of the area is kept, so a face split into several pieces is
            // bounded by its biggest piece.
            polygon = LayoutPlugin.getLargestPolygon(area, 0.0);

            // The index follows the entity type: door is tested first, then window, then opening.
            // A wall or any other entity gets -1 and can only be measured through its edge copies.
            if (entity instanceof SDoor) {
                this.reqIndex = DOOR_INDEX;
            } else if (entity instanceof SWindow) {
                this.reqIndex = WINDOW_INDEX;
            } else if (entity instanceof SOpening) {
                this.reqIndex = OPENING_INDEX;
            } else {
                this.reqIndex = -1;
            }
            this.owner = entity;
            this.lower = new Point();
            this.upper = new Point();
            // If no polygon was found, lower and upper stay at the origin and isValid reports
            // false.
            if (polygon != null) {
                GeomUtils2D.getBoundingRectangle(polygon, lower, upper);
            }
        }

        /**
         * Tests whether segment p1-p2 crosses the line from (lower.x+t, lower.y+t) to (upper.x-t,
         * upper.y-t), the rectangle's diagonal pulled in by t at both ends.
         */
        public boolean intersectsDimension(
                Point p1,
                Point p2,
                double t)
        {
            return Line2D.linesIntersect(p1.x, p1.y, p2.x, p2.y, lower.x + t, lower.y + t, upper.x - t, upper.y - t);
        }

        /**
         * Owner-less opening bound for a gap polygon; its index is always OPENING_INDEX.
         */
        public Bounding(Point[] polygon)
        {
            this.polygon = polygon;
            this.owner = null;
            this.lower = new Point();
            this.upper = new Point();
            this.reqIndex = OPENING_INDEX;
            if (polygon != null) {
                GeomUtils2D.getBoundingRectangle(polygon, lower, upper);
            }
        }

        /**
         * lower and upper are copied because getWallBoundingsAndArea moves them on each copy and
         * the wall bounds must stay unchanged; owner and polygon are shared.
         */
        private Bounding(
                Bounding clone,
                int index)
        {
            this.lower = new Point(clone.lower);
            this.upper = new Point(clone.upper);
            this.owner = clone.owner;
            this.polygon = clone.polygon;
            this.reqIndex = index;
        }

        /**
         * Area of the polygon itself, not of the rectangle, taken as square millimetres and
         * converted to internal units for comparison with cpMinimumOpeningSize. Invalid bounds
         * give 0.
         */
        private double getArea()
        {
            double areaMM2 = isValid() ? GeomUtils2D.polygonArea(polygon) : 0;
            return AreaUnitType.SQUARE_MILLIMETER.getInternalValue(areaMM2);
        }

        private double getHorizontalCenter(Bounding other)
        {
            // Midpoint of the shared x range: 1000..3000 and 2000..4000 give 2500. Both centre
            // methods are used only where the ranges overlap.
            return 0.5 * (Math.max(lower.x, other.lower.x) + Math.min(upper.x, other.upper.x));

        }

        private double getVerticalCenter(Bounding other)
        {
            return 0.5 * (Math.max(lower.y, other.lower.y) + Math.min(upper.y, other.upper.y));

        }

        private boolean isValid()
        {
            return polygon != null;
        }

        private final boolean intersectsHorizantally(Bounding other)
        {
            return intersects1D(lower.x, upper.x, other.lower.x, other.upper.x);
        }

        private final boolean intersectsVertically(Bounding other)
        {
            return intersects1D(lower.y, upper.y, other.lower.y, other.upper.y);
        }

        /**
         * Overlap counts only when it exceeds 0.01, so bounds that merely touch, such as 0..1000
         * and 1000..2000, do not intersect and are measured as a gap of 0.
         */
        private final boolean intersects1D(
                double min1,
                double max1,
                double min2,
                double max2)
        {
            return Math.min(max1, max2) - Math.max(min1, min2) > 0.01;
        }

        @Override
        public String toString()
        {
            return "Index : " + reqIndex + " Size: " + getArea();
        }

        /**
         * Text for issue descriptions: edge bands are named by their side, other owners by their
         * display name, and an owner-less gap by the Opening resource.
         */
        private String ownerToString()
        {
            String result = "";
            if (owner instanceof SWall) {
                if (reqIndex == TOP_INDEX) {
                    result = getString("WallTop");
                } else if (reqIndex == BOTTOM_INDEX) {
                    result = getString("WallBottom");
                } else if (reqIndex == SIDE_INDEX) {
                    result = getString("WallSide");
                } else {
                    result = owner.getDisplayName();
                }
            } else if (owner != null) {
                result = owner.getDisplayName();
            } else if (owner == null) {
                result = getString("Opening");
            }
            return result;
        }

        /**
         * Identity rests on owner and reqIndex alone, with geometry ignored; IssueInfo uses this
         * equality to tell its records apart.
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((owner == null) ? 0 : owner.hashCode());
            result = prime * result + reqIndex;
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            Bounding other = (Bounding)obj;
            if (owner != other.owner) {
                return false;
            }
            if (reqIndex != other.reqIndex) {
                return false;
            }
            return true;
        }
    }

    /**
     * Finds the first allowed-types row whose type matches the geometry, and only that row's extra
     * checks run, so row order matters when an any row comes before a specific one. With no
     * matching row, including an empty table, the geometry issue is created.
     */
    private void checkGeometryType(
            SWall wall,
            GEntity gEntity)
    {
        boolean geomTypeOk = false;
        DefaultTableParameterModel tm = cpAllowedGeometryTypes.getTableModel();

        for (int i = 0; i < tm.getRowCount(); i++) {
            String geomType = (String)tm.getValueAt(i, GEOMETRY_TYPE_COLUMN);
            if (isSameGeometry(gEntity, geomType)) {
                // Ok. Seems that this geometry is allowed.
                geomTypeOk = true;

                // A TRUE flag requires at least one related SSpaceBoundary reached through
                // SProvides; a null flag counts as not required.
                Boolean spaceBoundariesRequired = (Boolean)tm.getValueAt(i, SPACE_BOUNDARY_COLUMN);

                // Then do further checks.
                if (Boolean.TRUE.equals(spaceBoundariesRequired)) {
                    // We may look do we have space boundaries for the wall
                    if (wall.getRelated(SProvides.class, true, SSpaceBoundary.class).isEmpty()) {
                        createMissingSpaceBoundariesIssue(wall, gEntity);
                    }
                }
                // Check extrusion direction
                if ((EXTRUSION.equals(geomType) || ANY.equals(geomType)) &&
                        gEntity instanceof Extrusion &&
                        !NO_LIMITATIONS.equals(cpExtrusionDirection.getEnumValue().getSelectedItem())) {
                    // The direction check needs Extrusion geometry, a row of type extrusion or
                    // any, and a setting other than no limitations. A wall failing the Z test gets
                    // NotAlongZ; a wall along Z but pointing down gets AlongNegativeZ, only under
                    // the positive setting.
                    if (!isInZDirection(wall)) {
                        createWrongExtrusionDirectionIssue(wall, NOT_ALONG_Z);
                    } else if (POSITIVE_Z_AXIS.equals(cpExtrusionDirection.getEnumValue().getSelectedItem())
                            && !isInPositiveZDirection(wall)) {
                        createWrongExtrusionDirectionIssue(wall, ALONG_NEGATIVE_Z);
                    }
                }
                // No need to check other rows if geometry has matched already.
                break;
            }
        }

        if (!geomTypeOk) {
            // Geometry type does not match to accepted geometry types.
            createNotAllowedGeometryIssue(wall, gEntity);
        }
    }

    /**
     * Checks if wall geometry is along Z direction.
     */
    private static boolean isInZDirection(SWall aWall)
    {
        // Along Z means the normalised direction's z component exceeds 0.99 in magnitude. An
        // unknown, null, direction counts as not along Z.
        Vector3d dir = getExtrusionDirection(aWall);
        return dir != null && Math.abs(dir.z) > 0.99;
    }

    /**
     * Checks if wall geometry is along positive Z direction.
     */
    private static boolean isInPositiveZDirection(SWall aWall)
    {
        // Same test without the absolute value, so only upward directions pass.
        Vector3d dir = getExtrusionDirection(aWall);
        return dir != null && dir.z > 0.99;
    }

    /**
     * Global direction of a two-point extrusion route, normalised. Returns null when the entity
     * has no Extrusion, the route has another point count, or its ends coincide.
     */
    private static Vector3d getExtrusionDirection(SElement entity)
    {
        TransformationMatrix global = entity.getGlobalTransformation();
        Extrusion extrusion = GeomUtils.getGeometry(entity, Extrusion.class);
        if (extrusion != null) {
            Point[] route = extrusion.route.getOuterCurve();
            if (route.length == 2) {
                // A route ending at the origin is treated as flipped.
                boolean flipped = route[1].epsilonEquals(new Point3d(), 0.01);
                // Route points are transformed by the entity's global transformation before
                // subtracting, so the direction includes the entity's placement.
                Point[] globalRoute = extrusion.route.getPointListValue(global);
                Vector3d dir = new Vector3d();
                dir.sub(globalRoute[1], globalRoute[0]);
                if (dir.lengthSquared() > 0) {
                    dir.normalize();
                    // With an identity transformation, a route from the origin to (0,0,3000) gives
                    // (0,0,1). A route from (0,0,3000) to the origin first gives (0,0,-1), is
                    // flipped, and also returns (0,0,1).
                    if (flipped) {
                        dir.negate();
                    }
                    return dir;
                }
            }
        }
        return null;
    }

    /**
     * Returns true if geometry is a "accepted geometry type" or the acceptable type is "any".
     */
    private static boolean isSameGeometry(
            GEntity geom,
            String acceptedType)
    {
        // ANY matches any geometry, null included; each other identifier matches only its own
        // geometry class.
        boolean status = false;
        if (ANY.equals(acceptedType)) {
            status = true;
        } else if (geom instanceof Extrusion && EXTRUSION.equals(acceptedType)) {
            status = true;
        } else if (geom instanceof BoundaryRepresentation && BOUNDARY_REPRESENTATION.equals(acceptedType)) {
            status = true;
        } else if (geom instanceof Box && BOUNDING_BOX.equals(acceptedType)) {
            status = true;
        } else if (geom instanceof CSGSolid && SOLID.equals(acceptedType)) {
            status = true;
        }
        return status;
    }

    private static String getGeometryType(GEntity geom)
    {
        // Reverse of isSameGeometry, used for messages. Null or an unlisted type gives -, which
        // the messages look up as allowedGeometryTypes.-.NAME.
        String type = "-"; // Unknown geometry type
        if (geom instanceof Extrusion) {
            type = EXTRUSION;
        } else if (geom instanceof BoundaryRepresentation) {
            type = BOUNDARY_REPRESENTATION;
        } else if (geom instanceof Box) {
            type = BOUNDING_BOX;
        } else if (geom instanceof CSGSolid) {
            type = SOLID;
        }
        return type;
    }

    private void createNotAllowedGeometryIssue(
            SWall aWall,
            GEntity geom)
    {
        // The message arguments are the localised geometry type name and the wall type.
        Object[] args =
            {getString("allowedGeometryTypes." + getGeometryType(geom) + ".NAME"),
             aWall.getType(true)};
        String catKey = UNKNOWN_GEOMETRY_TYPE;
        ProblemCategory category = getCategory(catKey);
        category.setName(getString("UnknownGeometryTypeCat"));
        // The subcategory is per geometry class, and the problem key adds the wall type, so walls
        // of one type with the same geometry class share a key.
        String geomClass = (geom != null) ? geom.getClass().toString() : "null";
        String subCatKey = UNKNOWN_GEOMETRY_TYPE + geomClass;
        ProblemCategory subcat = getSubCategory(subCatKey, category);
        subcat.setName(getString(UNKNOWN_GEOMETRY_TYPE + "SubCat", args));
        String problemKey = UNKNOWN_GEOMETRY_TYPE + geomClass + args[1];
        Problem problem = createProblem(problemKey, IssueSeverity.NORMAL);
        problem.setName(getString(UNKNOWN_GEOMETRY_TYPE + "Name", args));
        problem.setGeneratedComment(getString(UNKNOWN_GEOMETRY_TYPE + "Desc", args));
        problem.addEntity(aWall);
        subcat.addIssue(problem);
    }

    private void createMissingSpaceBoundariesIssue(
            SWall aWall,
            GEntity geom)
    {
        Object[] args =
            {getString("allowedGeometryTypes." + getGeometryType(geom) + ".NAME"),
             aWall.getType(true)};
        String catKey = MISSING_SPACE_BOUNDARIES;
        ProblemCategory category = getCategory(catKey);
        category.setName(getString("MissingSpaceBoundariesCat"));
        // The key combines geometry class and wall type. There is no subcategory; the problem goes
        // straight into the category.
        String problemKey = MISSING_SPACE_BOUNDARIES + (geom != null ? geom.getClass().toString() : "null") + args[1];
        Problem problem = createProblem(problemKey, IssueSeverity.NORMAL);
        problem.setName(getString(MISSING_SPACE_BOUNDARIES + "Name", args));
        problem.setGeneratedComment(getString(MISSING_SPACE_BOUNDARIES + "Desc", args));
        problem.addEntity(aWall);
        category.addIssue(problem);
    }

    private void createWrongExtrusionDirectionIssue(
            SWall aWall,
            String key)
    {
        Object[] args = {aWall.getType(true)};

        String catKey = WRONG_EXTRUSION_DIRECTION;
        ProblemCategory category = getCategory(catKey);
        category.setName(getString("WrongExtrusionDirectionCat"));
        String subCatKey = WRONG_EXTRUSION_DIRECTION + key;
        ProblemCategory subcat = getSubCategory(subCatKey, category);

        subcat.setName(getString(WRONG_EXTRUSION_DIRECTION + "." + key + "SubCat", args));
        // The key is the prefix plus the wall type only, so NotAlongZ and AlongNegativeZ walls of
        // the same type share a problem key while landing in different subcategories.
        String problemKey = WRONG_EXTRUSION_DIRECTION + args[0];
        Problem problem = createProblem(problemKey, IssueSeverity.NORMAL);
        problem.setName(getString(WRONG_EXTRUSION_DIRECTION + "Name", args));
        problem.setGeneratedComment(getString(WRONG_EXTRUSION_DIRECTION + "." + key + "Desc", args));
        problem.addEntity(aWall);
        subcat.addIssue(problem);
    }


    private void createEmptyWallIssue(SWall aWall)
    {
        Object[] args = {aWall.getType(true)};

        String catKey = EMPTY_WALL;
        ProblemCategory category = getCategory(catKey);
        category.setName(getString("EmptyWallCat"));
        // The key is the prefix plus the wall type, giving one key per wall type.
        String problemKey = EMPTY_WALL + args[0];
        Problem problem = createProblem(problemKey, IssueSeverity.NORMAL);
        problem.setName(getString(EMPTY_WALL + "Name", args));
        problem.setGeneratedComment(getString(EMPTY_WALL + "Desc", args));
        problem.addEntity(aWall);
        category.addIssue(problem);
    }

    /**
     * Renderer used to translate the geometry type names.
     */
    private class GeometryTypeComboBoxRenderer
            extends DefaultListCellRenderer
    {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus)
        {
            // Entries that are not strings are shown unchanged.
            if (value instanceof String) {
                value = getString("allowedGeometryTypes." + value + ".NAME");
            }
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }

    private class GeometryTypeTableRenderer
            extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(
                JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column)
        {
            // Cells of the geometry column show the same translated names as the combo box.
            if (value instanceof String) {
                value = getString("allowedGeometryTypes." + value + ".NAME");
            }

            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

    /**
     * Prefix for a numeric entry at position i of a Distance cell. HORIZONTAL_INDEX and
     * VERTICAL_INDEX share the values 0 and 1 with MIN_DIST_INDEX and MAX_DIST_INDEX, so minimum
     * shows > and maximum shows <. Fixed shows =, overlap ]> and tolerance +-.
     */
    private static String getDimensionMark(int i)
    {
        String mark = "";
        switch (i) {
            case HORIZONTAL_INDEX:
                mark = "> ";
                break;
            case VERTICAL_INDEX:
                mark = "< ";
                break;
            case FIXED_DIST_INDEX:
                mark = "= ";
                break;
            case MAX_OVERLAP_INDEX:
                mark = "]> ";
                break;
            case TOLERANCE_INDEX:
                mark = "+- ";
                break;
            default:
                break;
        }
        return mark;
    }

    /**
     * Sums up a requirement cell in one line: the names of TRUE flags, plus each positive length
     * with its mark, joined by commas. The default Distance cell shows +- followed by 1 in the
     * current length format, and the default Direction cell lists the Horizontal and Vertical
     * names.
     */
    private class RequirementTableRenderer
            extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(
                JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column)
        {
            if (value instanceof TableCellRequirementArray) {
                StringBuilder buffer = new StringBuilder();
                TableCellRequirementArray array = (TableCellRequirementArray)value;
                TableCellRequirement[] reqs = array.getRequirements();
                for (int i = 0; i < reqs.length; i++) {
                    if (Boolean.TRUE.equals(reqs[i].getValue())) {
                        if (buffer.length() > 0) {
                            buffer.append(',');
                        }
                        buffer.append(getString(reqs[i].getNameKey()));
                    } else if (reqs[i].getValue() instanceof Double) {
                        double dValue = ((Double)reqs[i].getValue()).doubleValue();
                        if (dValue > 0) {
                            if (buffer.length() > 0) {
                                buffer.append(',');
                            }
                            buffer.append(getDimensionMark(i));
                            buffer.append(UnitSettingPlugin.getInstance().getLengthFormat().format(dValue));
                        }
                    }
                }
                value = buffer.toString();
            }

            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }
}
