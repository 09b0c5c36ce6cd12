/*
 * Checks a building model's spaces against a table of rows, each pairing a start-space filter, a
 * destination-space filter and a route requirement. The rule covers direct access, maximum or
 * minimum distance, straight-line or route measurement, and same-storey scope. The checking
 * framework filters spaces with accept, runs preCheck once to build the route graph when any row
 * needs route distances, and then calls check per start space. check collects the matching
 * destination spaces and reports problems through checkDirectAccess, checkMaxDistance,
 * checkMinDistance or createNoSpacesIssue. visualize later redraws a problem's spaces and routes.
 * readObject migrates older serialized tables into the current three-column layout.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.ClassificationParameter;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.EnumerationParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.checkingplugin.rule.problems.ProblemFactory;
import com.renlerex.saf.plugins.checkingplugin.rule.ui.TableCellRequirement;
import com.renlerex.saf.plugins.checkingplugin.rule.ui.TableCellRequirementArray;
import com.renlerex.saf.plugins.checkingplugin.rule.ui.TableCellRequirementDialog;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.externaldataplugin.ColumnReference;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceSolution;
import com.renlerex.saf.plugins.routeplugin.GraphComponent;
import com.renlerex.saf.plugins.routeplugin.RoutePlugin;
import com.renlerex.saf.plugins.routeplugin.graph.Route;
import com.renlerex.saf.plugins.routeplugin.graph.RouteEdge;
import com.renlerex.saf.plugins.routeplugin.graph.RouteEndPoint;
import com.renlerex.saf.plugins.routeplugin.graph.RouteGraph;
import com.renlerex.saf.plugins.routeplugin.graph.RoutePoint;
import com.renlerex.saf.plugins.routeplugin.graph.SpaceVertex;
import com.renlerex.saf.plugins.routeplugin.graph.routegenerators.RouteGenerator;
import com.renlerex.saf.plugins.routeplugin.graph.visualizations.GeneratedRouteVisualizationTask;
import com.renlerex.saf.plugins.routeplugin.graph.weightgetters.RouteGraphEdgeWeightGetter;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.saf.plugins.visualizationplugin.tasks.ComponentVisualizationTask;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.vecmath.Color3f;

/**
 * Checks if certain spaces are in distances of others.
 */
public class DistancesBetweenSpacesConstraint
    extends DefaultRule
    implements EntityFilterInterface
{

    /**
     * Serialization identity; the table layout version is tracked separately in versionInStream,
     * which readObject uses to migrate older rows.
     */
    static final long serialVersionUID = -2801683670915150063L;

    /**
     * Prefix of the problem keys for route-measured distance issues; visualize tests the key with
     * startsWith to decide whether to draw shortest routes.
     */
    private static final String ROUTE_KEY = "route";

    /**
     * Prefix of the problem keys for straight-line distance issues; visualize uses it to draw a
     * single edge between the closest points of two spaces.
     */
    private static final String DIRECT_KEY = "direct";

    /**
     * Main category key for problems where no destination space matches; the subcategory appends
     * the destination description.
     */
    private static final String NO_SPACES_KEY = "noReqSpaces";

    /**
     * Main category key for missing direct access problems.
     */
    private static final String NO_DIRECT_ACCESS_KEY = "noDirectAccess";

    /**
     * Main category key for too-far problems, also appended inside their problem keys.
     */
    private static final String MAX_DISTANCE_KEY = "maxDistance";

    /**
     * Main category key for too-near problems, also appended inside their problem keys.
     */
    private static final String MIN_DISTANCE_KEY = "minDistance";

    /**
     * The index of the start space column in the requirement table.
     */
    private static final int START_COLUMN = 0;

    /**
     * The index of the destination space column in the requirement table.
     */
    private static final int DESTINATION_COLUMN = 1;

    /**
     * The index of the requirement column in the requirement table.
     */
    private static final int REQUIREMENT_COLUMN = 2;

    /**
     * Indices into a requirement cell's values, in the same order as DEFAULT_ROUTE_REQS;
     * readObject builds migrated cells in this order too: direct, linear, same storey, max, min.
     */
    private final static int REQ_DIRECT_ACCESS = 0;

    /**
     * Linear measure true means straight-line distance between the spaces; false means route
     * length over the route graph.
     */
    private final static int REQ_LINEAR_MEASURE = 1;

    /**
     * When true, destination candidates are limited to the start space's building storey, if it
     * has one.
     */
    private final static int REQ_IN_SAME_STOREY = 2;

    /**
     * Distances are passed through Math.abs in check, and a value of zero disables this limit.
     */
    private final static int REQ_MAXIMUM_DISTANCE = 3;

    /**
     * Zero disables the minimum separation check.
     */
    private final static int REQ_MINIMUM_DISTANCE = 4;

    /**
     * Template for the start and destination cells. The four entries line up with the array from
     * getValues (classification, type, name, number), so a cell's matches call compares position
     * by position. It is also the fallback when a clicked cell is still empty.
     */
    private static final TableCellRequirementArray DEFAULT_SPACE_REQS =
	new TableCellRequirementArray(new TableCellRequirement[] {
		new TableCellRequirement("SPACE_USAGE", "spaceUsage", null),
		new TableCellRequirement("SPACE_TYPE", "spaceType", null),
		new TableCellRequirement("SPACE_NAME", "spaceName", null),
		new TableCellRequirement("SPACE_NUMBER", "spaceNumber", null)});

    /**
     * Template and fallback defaults for the requirement cell. req.getValue(index,
     * DEFAULT_ROUTE_REQS) takes the value here when the cell lacks one, so a new row defaults to
     * route measurement within the same storey, at most 5000 and at least 0.
     */
    private static final TableCellRequirementArray DEFAULT_ROUTE_REQS =
	new TableCellRequirementArray(new TableCellRequirement[]{
		new TableCellRequirement("BOOLEAN", "directAccess",Boolean.FALSE),
		new TableCellRequirement("BOOLEAN", "linearMeasurement",Boolean.FALSE),
		new TableCellRequirement("BOOLEAN", "inSameStorey", Boolean.TRUE),
		new TableCellRequirement("LENGTH", "maximumDistance", new Double(5000d)),
		new TableCellRequirement("LENGTH", "minimumDistance", new Double(0))});

    /**
     * Column identifiers of the requirement table; their positions are START_COLUMN,
     * DESTINATION_COLUMN and REQUIREMENT_COLUMN.
     */
    private static final String[] COLUMN_IDS = {"start", "destination", "requirement"};

    /**
     * Choices of the route generator parameter; getWeightGetter and the combo renderer compare
     * against "Metric", and anything else counts as the default generator.
     */
    private static final String[] routeGeneratorStrings = {"Default", "Metric"};

    /**
     * The requirement table. Every cell holds a TableCellRequirementArray or null.
     */
    private TableParameter cpSpaceRequirements = new TableParameter(this,
	    "requiredLocations", COLUMN_IDS);

    /**
     * When false, space groups are excluded both as start spaces in accept and as destinations in
     * getRequiredSpaces.
     */
    private BooleanParameter cpCheckSpaceGroups = new
        BooleanParameter(this, "checkSpaceGroups");

    private EnumerationParameter cpRouteGenerator = new EnumerationParameter(this,
	    "cpRouteGenerator", routeGeneratorStrings);

    /**
     * Supplies the classification string at index 0 of getValues; without one, that slot is null.
     */
    private ClassificationParameter rpClassification = new ClassificationParameter(this, "rpClassification");

    /**
     * Table layout version. Objects built by the constructor already use layout 3, and readObject
     * sets it back to 3 after migrating.
     */
    private int versionInStream = 3;
    
    /**
     * Lazily built by getWeightGetter and cleared in preCheck. Being transient, it is null after
     * deserialization and is rebuilt on first use.
     */
    private transient RouteGraphEdgeWeightGetter weightGetter = null;

    /**
     * Constructor.
     */
    public DistancesBetweenSpacesConstraint() {
	// Links the table to the external data layout that convertDataSourceSolution reads from.
	// readObject repeats this call, because constructors do not run on deserialization.
	cpSpaceRequirements.setDataSourceRequirement
	    (DataSourceRequirements.SPACE_DISTANCES);
    }

    /**
     * Builds the edge weight getter once and caches it. The generator is chosen from the combo
     * value, so a changed choice only takes effect after preCheck resets the cache. A fixed weight
     * is set for edges outside the generator's own handling.
     */
    private RouteGraphEdgeWeightGetter getWeightGetter() {
	if (weightGetter == null) {
	    RouteGenerator g;
	    if ("Metric".equals(cpRouteGenerator.getEnumValue().getSelectedItem())) {
		g = RoutePlugin.getInstance().getMetricRouteGenerator();
	    }
	    else {
		g = RoutePlugin.getInstance().getDefaultRouteGenerator();
	    }
	    weightGetter = new RouteGraphEdgeWeightGetter(g);
	    weightGetter.setWeightForOtherEdges(100000D);
	}
	return weightGetter;
    }

    /**
     * Only spaces are handed to accept and check by the framework.
     */
    protected Class<? extends Entity> getCheckedClass() {
	return SSpace.class;
    }

    @Override
    public boolean accept(Entity entity) {
        // The cast relies on the framework passing only the class from getCheckedClass.
        SSpace space = (SSpace) entity;
	if (!cpCheckSpaceGroups.getBooleanValue() && space.isSpaceGroup()) {
	    // Ignoring space groups
	    return false;
	}
	// A space is a start space when at least one row's start cell matches its four values; rows
	// with an empty start cell never match.
	String[] values = getValues(space);
	// Conditions of the start spaces.
	int[] rows = getMatchingRows(values, START_COLUMN);
        return rows.length != 0;
    }

    /**
     * The rule filters its own entities through accept.
     */
    public EntityFilterInterface getEntityFilter() {
	return this;
    }

    /**
     * Sets up the editing UI. Cells cannot be edited inline; a double click opens a dialog
     * instead. The custom renderer turns each requirement array into a readable summary.
     */
    protected void initUiComponents() {
	cpRouteGenerator.setRenderer(new RouteGeneratorComboBoxRenderer());
	// Adds a listener to the table so that when double-clicking on a cell,
        // brings up a dialog.
	JTable table = cpSpaceRequirements.getTable();
	table.addMouseListener(new MouseAdapter() {
	    public void mouseClicked(MouseEvent e) {
		// Delegated so the dialog logic can reach this rule's parameters and resource bundle.
		tableMouseClicked(e);
	    }
	});
	// The space requirements are array objects, their values are not
        // modifiable directly, they are shown in the cell as hints what the
        // cell is about.
	DefaultTableParameterModel tableModel = cpSpaceRequirements
		.getTableModel();
	tableModel.setEditable(false);
	tableModel.setColumnClass(START_COLUMN, TableCellRequirementArray.class);
	tableModel.setColumnClass(DESTINATION_COLUMN,
		TableCellRequirementArray.class);
	tableModel.setColumnClass(REQUIREMENT_COLUMN,
		TableCellRequirementArray.class);

	table.setDefaultRenderer(TableCellRequirementArray.class,
		new DefaultTableCellRenderer() {
		    private static final long serialVersionUID = 1L;

		    public Component getTableCellRendererComponent(JTable table,
			    Object value, boolean isSelected, boolean hasFocus,
			    int row, int column) {
			// Null cells fall through with value unchanged and render as empty text. Start and
			// destination cells show their filter summary; requirement cells show the distance
			// summary.
			if (value instanceof TableCellRequirementArray) {
			    if (column == START_COLUMN
				    || column == DESTINATION_COLUMN) {
				TableCellRequirementArray req = (TableCellRequirementArray) value;
				value = getSpaceIdentifier(req);
			    } else if (column == REQUIREMENT_COLUMN) {
				TableCellRequirementArray req = (TableCellRequirementArray) value;
				value = getRequirementIdentifier(req);
			    }
			}
			return super.getTableCellRendererComponent(table,
				value, isSelected, hasFocus, row, column);
		    }
		});
    }

    /**
     * Opens the requirement dialog on a left double click, but only when the table is not bound to
     * an external data source, so imported rows are not edited by hand. The selected row and
     * column pick the cell. An empty cell starts from the matching default template. A column
     * outside the three known ones leaves dialogTitle null and nothing opens.
     */
    private void tableMouseClicked(MouseEvent e) {
	if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
	    if (cpSpaceRequirements.getDataSourceSolution() == null) {
		JTable table = cpSpaceRequirements.getTable();
		int column = table.getSelectedColumn();
		int row = table.getSelectedRow();
		// Guards against a click with no selected row, where getSelectedRow returns -1.
		if (row >= 0 && row < table.getRowCount()) {
		    TableCellRequirementArray reqs = (TableCellRequirementArray) table
			    .getValueAt(row, column);
		    String dialogTitle = null;
		    if (column == START_COLUMN) {
			dialogTitle = getString("StartSpace");
			if (reqs == null) {
			    reqs = DEFAULT_SPACE_REQS;
			}
		    } else if (column == DESTINATION_COLUMN) {
			dialogTitle = getString("DestinationSpace");
			if (reqs == null) {
			    reqs = DEFAULT_SPACE_REQS;
			}
		    } else if (column == REQUIREMENT_COLUMN) {
			dialogTitle = getString("Requirements");
			if (reqs == null) {
			    reqs = DEFAULT_ROUTE_REQS;
			}
		    }
		    if (dialogTitle != null) {
			// The classification is passed so the dialog can offer its values for the first field;
			// it may be null.
			Classification c = rpClassification.getClassification();
			TableCellRequirementDialog dialog = new TableCellRequirementDialog(
				dialogTitle, reqs, c, getResourceBundle());
			Ui.centerInContainer(dialog, table);
			dialog.setVisible(true);
			// The dialog value is written back into the cell only when the dialog is accepted.
			if (dialog.getButton() == OkCancelDialog.OK_BUTTON) {
			    table.setValueAt(dialog.getValue(), row, column);
			}
		    }
		}
	    }
	}
    }

    /**
     * @see
     * com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule#isEvaluationPossible()
     */
    public boolean isEvaluationPossible() {
	// Evaluation needs at least one table row and at least one space in the target model.
	if (ConstraintUtils.isEmpty(cpSpaceRequirements)) {
	    return false;
	}
	Model model = getTargetModel();
	int number = model.getComponentCount(SSpace.class,true);
	if (number == 0) {
	    return false;
	}
	return true;
    }

    /**
     * @see
     * com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule#getIrrelevantComment()
     */
    public String getIrrelevantComment() {
	// Gives the reason that matches the first failing condition in isEvaluationPossible: an empty
	// table first, otherwise no spaces.
	if (ConstraintUtils.isEmpty(cpSpaceRequirements)) {
	    return ConstraintUtils.getCommonIrrelevantComment(cpSpaceRequirements);
	}
	return ConstraintUtils.getCommonIrrelevantComment(
		new Class[]{SSpace.class});
    }

    /**
     * Builds the values that requirement cells are matched against, in DEFAULT_SPACE_REQS order:
     * classification (null without a classification), type, name and number.
     */
    private String[] getValues(SSpace space) {
	Classification c = rpClassification.getClassification();
	return new String[] {c != null ? c.getClassification(space) : null,
	    space.getType(false),
	    space.name.getStringValue(),
	    space.spaceNumber.getStringValue()};
    }

    /**
     * Returns the indices of rows whose cell in the given column matches the values. Matches are
     * collected into a full-size array and then trimmed; for example, four rows with matches at 1
     * and 3 give rvTmp [1,3,0,0], n=2, and the result [1,3].
     */
    private int[] getMatchingRows(String[] values, int column) {
	DefaultTableParameterModel tm = cpSpaceRequirements.getTableModel();
	int rowCount = tm.getRowCount();
	int[] rvTmp = new int[rowCount];
	int n = 0;
	for (int i=0; i< rowCount; ++i) {
	    TableCellRequirementArray req =
		(TableCellRequirementArray) tm.getValueAt(i, column);
	    if (req != null && req.matches(values)) {
		rvTmp[n++] = i;
	    }
	}
	int[] rv = new int[n];
	System.arraycopy(rvTmp, 0, rv, 0, n);
	return rv;
    }

    /**
     * Checks if there is a requirement which requires distances, then builds
     * the route graph and generates routes.
     */
    public void preCheck() {
	// Routes are computed only when at least one row's linear measure flag is false, a missing
	// value falling back to DEFAULT_ROUTE_REQS. Rows with no requirement cell do not trigger it.
	boolean calculateRoutes = false;
	// Set when any start or destination cell constrains its first field (the classification) with
	// something other than the match-anything value; in that case a classification must be
	// selected.
	boolean classificationUsed = false;
	DefaultTableParameterModel tm = cpSpaceRequirements.getTableModel();
	int usage = 0;
	for (int i=0; i< tm.getRowCount(); ++i) {
	    TableCellRequirementArray start = (TableCellRequirementArray)
		tm.getValueAt(i, START_COLUMN);
	    TableCellRequirementArray dest = (TableCellRequirementArray)
		tm.getValueAt(i, DESTINATION_COLUMN);
	    TableCellRequirementArray req = (TableCellRequirementArray)
		tm.getValueAt(i, REQUIREMENT_COLUMN);
	    if (!classificationUsed) {
		if (start != null
		    && !ConstraintUtils.isMatchAnyString
		    (start.getRequirement(0).getValue())) {
		    classificationUsed = true;
		}
		if (dest != null
		    && !ConstraintUtils.isMatchAnyString
		    (dest.getRequirement(0).getValue())) {
		    classificationUsed = true;
		}
	}
	    // The row loop keeps scanning after calculateRoutes is set, because the classification
	    // test still needs every row.
	    if (!calculateRoutes && req != null
		&& Boolean.FALSE.equals(req.getValue(REQ_LINEAR_MEASURE, DEFAULT_ROUTE_REQS))) {
		calculateRoutes = true;
	    }
	}
	// Reports a missing classification but does not stop the check; matching then compares against
	// a null first value.
	if (classificationUsed && rpClassification.getClassification() == null) {
	    ProblemFactory.createMissingClassificationProblem(this, rpClassification);
	}
	// Cleared so the next getWeightGetter call picks up the current route generator choice.
	weightGetter = null;
	// Now calculates the routes.
	if (calculateRoutes) {
	    // RouteGraph holds the weight getter statically, so it is set before the graph is built
	    // and routes are generated.
	    RouteGraph.setWeightGetter(getWeightGetter());
	    RoutePlugin.getInstance().calculateRouteGraph();
	    RoutePlugin.getInstance().generateRoutes
		(getWeightGetter().getRouteGenerator());
	}
    }


    /**
     * For each row whose start cell matches this space and whose three cells are all filled, check
     * reads the requirement with defaults. It then finds the destination candidates and runs
     * either the direct access check or the distance checks. A row with direct access ignores the
     * distance limits. The distance checks run only for limits above zero.
     */
    public void check(Entity entity) {
	SSpace space = (SSpace) entity;
	// Part 1: selection of start spaces
	String[] values = getValues(space);
	int[] rows = getMatchingRows(values, START_COLUMN);
	if (rows.length == 0) {
	    // No start space
	    return;
	}
	// Rows were selected from the start column only; the destination and requirement cells are
	// read here per row.
	DefaultTableParameterModel tm = cpSpaceRequirements.getTableModel();
	// Part 2: finding of the destination spaces
	for (int i=0; i< rows.length; ++i) {
	    TableCellRequirementArray start = (TableCellRequirementArray)		tm.getValueAt(rows[i], START_COLUMN);
	    TableCellRequirementArray dest = (TableCellRequirementArray)
		tm.getValueAt(rows[i], DESTINATION_COLUMN);
	    TableCellRequirementArray req = (TableCellRequirementArray)
		tm.getValueAt(rows[i], REQUIREMENT_COLUMN);
	    if (start == null || dest == null || req == null) {
		// Requirement seems to be incomplete
		continue;
	    }
	    boolean directAccess = ((Boolean) req.getValue
		(REQ_DIRECT_ACCESS, DEFAULT_ROUTE_REQS)).booleanValue();
	    boolean inSameStorey = ((Boolean) req.getValue
		(REQ_IN_SAME_STOREY, DEFAULT_ROUTE_REQS)).booleanValue();
	    boolean linearMeasure = ((Boolean) req.getValue
		(REQ_LINEAR_MEASURE, DEFAULT_ROUTE_REQS)).booleanValue();
	    // Negative entries are treated as positive, so -3000 acts as a 3000 limit.
	    double maxDistance =
		Math.abs((( Number) req.getValue
			  (REQ_MAXIMUM_DISTANCE, DEFAULT_ROUTE_REQS))
			 .doubleValue());
	    double minDistance =
		Math.abs((( Number) req.getValue
			  (REQ_MINIMUM_DISTANCE, DEFAULT_ROUTE_REQS))
			 .doubleValue());
	    // Storey of the start space.
	    SBuildingStorey storey = null;
	    // If the space has no storey object, or it is not a building storey, storey stays null and
	    // the whole model is searched.
	    if (inSameStorey) {
		SEntity storeyObject = ConstructionUtils.getStoreyObject(space);
		if (storeyObject instanceof SBuildingStorey) {
		    storey = (SBuildingStorey) storeyObject;
		}
	    }

	    SSpace[] reqSpaces = getRequiredSpaces(dest, storey, space);
	    if (reqSpaces.length == 0) {
		// Checking the existence of the destination spaces.
		// Informs user about the situation if there is no required space.
		if (maxDistance > 0 || directAccess) {
		    createNoSpacesIssue(space, dest, storey);
		}
	    }
	    if (directAccess) {
		checkDirectAccess(space, reqSpaces, start, dest);
	    }
	    else {
		if (maxDistance > 0) {
		    checkMaxDistance(space, reqSpaces, start, dest, maxDistance, linearMeasure);
		}
		if (minDistance > 0) {
		    checkMinDistance(space, reqSpaces, start, dest, minDistance, linearMeasure);
		}
	    }
	}
    }

    /**
     * Gathers candidate spaces from the storey's contained spaces, or else from the whole model.
     * It keeps those that match the destination filter, skipping the start space itself and
     * skipping space groups unless they are enabled.
     */
    private SSpace[] getRequiredSpaces
        (TableCellRequirementArray dest, SBuildingStorey sto, SSpace skippedSpace) {
	ArrayList<SSpace> candidates = new ArrayList<SSpace>();
	if (sto != null) {
	    candidates.addAll(sto.getRelated(SContains.class,true,SSpace.class));
	}
	else {
            for (Enumeration<SSpace> enu = getTargetModel().getEntities(SSpace.class);
		 enu.hasMoreElements();) {
		candidates.add(enu.nextElement());
	    }
	}
	ArrayList<SSpace> result = new ArrayList<SSpace>();
	for (SSpace space : candidates) {
	    if (space != skippedSpace
		&& (!space.isSpaceGroup() || cpCheckSpaceGroups.getBooleanValue())) {
		String[] values = getValues(space);
		if (dest.matches(values)) {
		    result.add(space);
		}
	    }
	}
	return result.toArray(new SSpace[result.size()]);
    }

    /**
     * Labels for the four filter positions, in the same order as getValues and DEFAULT_SPACE_REQS.
     */
    private final static String[] SPACE_FIELDS = {"usageIs", "typeIs", "nameIs", "numberIs"};

    /**
     * Summarises a filter cell from its non-null values, joined by ": ". For example, null usage,
     * type "Office" and number "12" give the type label = Office, then ": ", then the number label
     * = 12. Empty filters yield an empty string.
     */
    private String getSpaceIdentifier(TableCellRequirementArray req) {
	Serializable[] reqValues = req.getValues();
	StringBuilder buffer = new StringBuilder();
	for (int i=0; i<reqValues.length; ++i) {
	    if (reqValues[i] != null) {
		if (buffer.length() > 0) {
		    buffer.append(": ");
		}
		buffer.append(getString(SPACE_FIELDS[i]));
		buffer.append(" = ");
		if (reqValues[i] != null) {
		    buffer.append(reqValues[i]);
		}
		else {
		    buffer.append(ConstraintUtils.getUndefinedType());
		}
	    }
	}
	return buffer.toString();
    }

    /**
     * Summarises a requirement cell without applying defaults, so missing values count as false or
     * zero. Direct access replaces everything else. Otherwise the parts are same storey (if set),
     * the measurement kind (always present), and the max and min limits if above zero, formatted
     * in the current length unit and joined with ", ".
     */
    private String getRequirementIdentifier(TableCellRequirementArray req) {
	Boolean directAccess = (Boolean) req.getValue(REQ_DIRECT_ACCESS);
	Boolean inSameStorey = (Boolean) req.getValue(REQ_IN_SAME_STOREY);
	Boolean linearMeasure = (Boolean) req.getValue(REQ_LINEAR_MEASURE);
	Number maxDistance =   (Number) req.getValue(REQ_MAXIMUM_DISTANCE);
	Number minDistance =   (Number) req.getValue(REQ_MINIMUM_DISTANCE);

	StringBuilder buffer = new StringBuilder();
	if (directAccess != null && directAccess.booleanValue()) {
	    buffer.append(getString("directAccessIs"));
	}
	else {
	    // Formatting of the measures
	    LengthFormat form = UnitSettingPlugin.getInstance().getLengthFormat();
	    if (inSameStorey != null && inSameStorey.booleanValue()) {
		buffer.append(getString("inSameStoreyIs"));
	    }
	    if (linearMeasure != null && linearMeasure.booleanValue()) {
		if (buffer.length() > 0) {
		    buffer.append(", ");
		}
		buffer.append(getString("directDistanceIs"));
	    }
	    else {
		if (buffer.length() > 0) {
		    buffer.append(", ");
		}
		buffer.append(getString("routeIs"));
	    }
	    if (maxDistance != null && maxDistance.doubleValue() > 0d) {
		if (buffer.length() > 0) {
		    buffer.append(", ");
		}
		Object[] args = { form.format(maxDistance) };
		buffer.append(getString("maximumDistance", args));
	    }
	    if (minDistance != null && minDistance.doubleValue() > 0d) {
		if (buffer.length() > 0) {
		    buffer.append(", ");
		}
		Object[] args = { form.format(minDistance) };
		buffer.append(getString("minimumDistance", args));
	    }
	}
	return buffer.toString();
    }

    /**
     * Like the filter summary, but shows this space's actual value for each field the filter
     * constrains. A field the space lacks shows the undefined-type text.
     */
    private String getSpaceIdentifier(SSpace space, TableCellRequirementArray req) {
	String[] values = getValues(space);
	Serializable[] reqValues = req.getValues();
	StringBuilder buffer = new StringBuilder();
	for (int i=0; i<reqValues.length; ++i) {
	    if (reqValues[i] != null) {
		if (buffer.length() > 0) {
		    buffer.append(": ");
		}
		buffer.append(getString(SPACE_FIELDS[i]));
		buffer.append(" = ");
		if (values[i] != null) {
		    buffer.append(values[i]);
		}
		else {
		    buffer.append(ConstraintUtils.getUndefinedType());
		}
	    }
	}
	return buffer.toString();
    }

    /**
     * Informs that there are no spaces which satisfy the requirement.
     */
    private void createNoSpacesIssue
        (SSpace space, TableCellRequirementArray dest, SBuildingStorey storey) {
	// Message arguments: the destination filter summary, the space's display name, and the storey
	// name or an empty string when the whole model was searched.
	Object[] args =
	{getSpaceIdentifier(dest), space.getDisplayName(),
	 storey != null ? storey.getDisplayName() : "" };
	String mainCatKey = NO_SPACES_KEY;
	// The subcategory groups spaces by destination filter; the problem key adds the space, giving
	// one problem per space and filter.
	String subCatKey = mainCatKey + args[0];
	String probKey = subCatKey + space.toString();
	Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
	prob.setName(args[1].toString());
	prob.addEntity(space);
	String comment = getString
	    (storey != null ? "issueNoSpacesInStoreyComment"
	     : "issueNoSpacesInModelComment", args);
	prob.setGeneratedComment(comment);
	ProblemCategory mainCategory = getCategory(mainCatKey);
	ProblemCategory subCategory = getSubCategory(subCatKey, mainCategory);
	subCategory.addIssue(prob);
	subCategory.setName(args[0].toString());
	mainCategory.setName(getString("categoryNameNoSpaces"));
    }

    /**
     * Passes as soon as any candidate shares a route end point with the space. Otherwise it
     * reports a major problem listing every candidate as an informational entity, so visualize can
     * colour them apart from the start space.
     */
    private void checkDirectAccess(SSpace space, SSpace[] spaces, TableCellRequirementArray start, TableCellRequirementArray dest) {

	for (int i=0; i<spaces.length; ++i) {
	    if (hasDirectAccess(space, spaces[i])) {
		// Direct access confirmed
		return;
	    }
	}
	// Positional message arguments shared with the distance checks: start description, destination
	// filter, space name, destination filter again, a distance text (empty here because no
	// distance applies) and the requirement kind.
	Object[] args = {getSpaceIdentifier(space, start),
                         getSpaceIdentifier(dest),
			 space.getDisplayName(),
			 getSpaceIdentifier(dest),
			 "",
                         getString("directAccessIs")};
	String mainCatKey = NO_DIRECT_ACCESS_KEY;
	// Rows with the same start description, destination filter and requirement kind share one
	// subcategory.
	String subCatKey = mainCatKey + args[0] + args[1] + args[5];
	String probKey = subCatKey + space.toString();
	Problem prob = createProblem(probKey, IssueSeverity.MAJOR);
	prob.setName(space.getDisplayName());
	prob.addEntity(space);
	// Spaces which should have been accessible are added
	for (int i=0; i<spaces.length; ++i) {
	    prob.addEntity(spaces[i]);
	    prob.assignDecisionState(spaces[i], DecisionState.INFORMATION);
	}
	prob.setGeneratedComment(getString("issueNoDirectAccessComment", args));
	ProblemCategory mainCategory = getCategory(mainCatKey);
	ProblemCategory subCategory = getSubCategory(subCatKey, mainCategory);
	subCategory.addIssue(prob);
	subCategory.setName(getString("subCatName", args));
	mainCategory.setName(getString("categoryNameNoDirectAccess"));

    }

    /**
     * Passes if any candidate lies within maxDistance and stops at the first one found. Otherwise
     * it reports the nearest distance found. No problem is raised when there are no candidates or
     * every distance stayed at Double.MAX_VALUE, which happens when no route exists.
     */
    private void checkMaxDistance(SSpace space, SSpace[] spaces, TableCellRequirementArray start, TableCellRequirementArray dest, double maxDistance, boolean linear) {
	boolean isNearEnough = false;
	double minDistance = Double.MAX_VALUE;
	for (int i=0; i<spaces.length; ++i) {
	    // The flag is inverted because getDistance takes "use the route" while the requirement
	    // stores "linear".
	    double dist = getDistance(space, spaces[i], !linear);
	    if (dist <= maxDistance) {
		// At least one of the spaces is close enough
		isNearEnough = true;
		break;
	    }
	    minDistance = Math.min(minDistance, dist);
	}
	if (minDistance < Double.MAX_VALUE && ! isNearEnough) {
	    LengthFormat lForm =
		UnitSettingPlugin.getInstance().getLengthFormat();
	    Object[] args =
	    {getSpaceIdentifier(space, start),
             getSpaceIdentifier(dest),
	     space.getDisplayName(),
	     getSpaceIdentifier(dest),
	     lForm.format(maxDistance),
	     getString(linear ? "directDistanceIs" : "routeIs")
    	};
	    String vizKey = linear ? DIRECT_KEY : ROUTE_KEY;
	    String mainCatKey = MAX_DISTANCE_KEY;
	    String subCatKey = mainCatKey + args[0] + args[1] + args[5];
	    // The measurement prefix comes first so visualize can pick route or straight-line drawing
	    // from the key.
	    String probKey = vizKey + subCatKey + MAX_DISTANCE_KEY + space.toString();
	    Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
	    // Sorting by the nearest distance orders problems from least to most over the limit.
	    prob.setSorterKey(new Double(minDistance));
	    // The severity scales with how far over the limit the nearest space is. With a limit of
	    // 5000, a nearest distance of 5400 is minor (under 5500), 12000 is major (over 10000), and
	    // 7000 stays normal.
	    if (minDistance < 1.1 * maxDistance) {
		prob.setSeverity(IssueSeverity.MINOR);
	    }
	    else if (minDistance > 2 * maxDistance) {
		prob.setSeverity(IssueSeverity.MAJOR);
	    }
	    prob.setName(space.getDisplayName() + " " + lForm.format(minDistance));
	    prob.addEntity(space);
	    // Spaces which should have been accessible are added
	    for (int i=0; i<spaces.length; ++i) {
		prob.addEntity(spaces[i]);
		prob.assignDecisionState(spaces[i], DecisionState.INFORMATION);
	    }
	    String comment = getString("issueTooFarAwayComment", args);
	    if (minDistance < Double.MAX_VALUE) {
		comment = comment + " "
		    + getString("issueDistanceToNearest", new Object[]{lForm.format(minDistance)});
	    }
	    prob.setGeneratedComment(comment);
	    ProblemCategory mainCategory = getCategory(mainCatKey);
	    ProblemCategory subCategory = getSubCategory(subCatKey, mainCategory);
	    subCategory.addIssue(prob);
	    subCategory.setName(getString("subCatName", args));
	    mainCategory.setName(getString("categoryNameTooFar"));
	}
    }

    /**
     * Reports each candidate that is closer than minDist. The minimum distance keeps its value
     * across iterations, so each report's name, sorter key and severity reflect the smallest
     * too-near distance found so far, not only the current space.
     */
    private void checkMinDistance
	(SSpace space, SSpace[] spaces, TableCellRequirementArray start,
	 TableCellRequirementArray dest, double minDist, boolean linear) {
	double minDistance = Double.MAX_VALUE;
	for (int i=0; i<spaces.length; ++i) {
	    double dist = getDistance(space, spaces[i], !linear);
	    // Equal to the limit counts as far enough.
	    if (dist >= minDist) {
		// Separation from this spaces is good
		continue;
	    }
	    LengthFormat lForm =
		UnitSettingPlugin.getInstance().getLengthFormat();
	    Object[] args =
		{getSpaceIdentifier(space, start),
		 getSpaceIdentifier(dest),
		 space.getDisplayName(),
		 getSpaceIdentifier(dest),
		 lForm.format(minDist),
		 getString(linear ? "directDistanceIs" : "routeIs")
		};
	    // The problem key does not include the destination space, so every too-near candidate of
	    // this start space and row passes the same key to createProblem.
	    minDistance = Math.min(minDistance, dist);
	    String vizKey = linear ? DIRECT_KEY : ROUTE_KEY;
	    String mainCatKey = MIN_DISTANCE_KEY;
	    String subCatKey = mainCatKey + args[0] + args[1] + args[5];
	    String probKey = vizKey + subCatKey + MIN_DISTANCE_KEY + space.toString();
	    Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
	    // Negated so that the closest, most severe cases sort first.
	    prob.setSorterKey(new Double(-minDistance));
	    // The severity uses the ratio to the required separation. With a minimum of 3000, a
	    // distance of 2800 (ratio 0.93) is minor, 1200 (ratio 0.4) is major, and 2000 stays
	    // normal.
	    if (minDistance / minDist > 0.9) {
		prob.setSeverity(IssueSeverity.MINOR);
	    }
	    else if (minDistance / minDist < 0.5) {
		prob.setSeverity(IssueSeverity.MAJOR);
	    }
	    prob.setName(space.getDisplayName() + " " + lForm.format(minDistance));
	    prob.addEntity(space);
	    // The too near space is added
	    prob.addEntity(spaces[i]);
	    prob.assignDecisionState(spaces[i], DecisionState.INFORMATION);
	    String comment = getString("issueTooNearComment", args);
	    if (minDistance < Double.MAX_VALUE) {
		comment = comment + " "
		    + getString("issueDistanceToNearest", new Object[]{lForm.format(minDistance)});
	    }
	    prob.setGeneratedComment(comment);
	    ProblemCategory mainCategory = getCategory(mainCatKey);
	    ProblemCategory subCategory = getSubCategory(subCatKey, mainCategory);
	    subCategory.addIssue(prob);
	    subCategory.setName(getString("subCatName", args));
	    mainCategory.setName(getString("categoryNameTooNear"));
	}
    }

    /**
     * Two spaces count as directly connected when any end point of one equals an end point of the
     * other, meaning they share a door or opening node in the route data. Each pair is compared,
     * so the cost is the product of the two counts.
     */
    private boolean hasDirectAccess(SSpace space1, SSpace space2) {
	RouteEndPoint[] points1 = RoutePlugin.getInstance().getEndPoints(space1);
	RouteEndPoint[] points2 = RoutePlugin.getInstance().getEndPoints(space2);
	for (int i=0; i<points1.length; ++i) {
	    for (int j=0; j<points2.length; ++j) {
		if (points1[i].equals(points2[j])){
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * Returns the route length over the shortest route between the spaces' graph vertices, or else
     * the straight-line distance between the closest points of the two geometries. When no route
     * exists, the result stays at Double.MAX_VALUE, and the distance callers treat that as
     * unreachable.
     */
    private double getDistance(SSpace space1, SSpace space2, boolean routeUsed) {
	double result = Double.MAX_VALUE;
	if (routeUsed) {
	    SpaceVertex sv1 =
		RoutePlugin.getInstance().getGraphComponent().getSpaceVertex(space1);
	    SpaceVertex sv2 =
		RoutePlugin.getInstance().getGraphComponent().getSpaceVertex(space2);
	    // Spaces that map to the same vertex object, including both having no vertex, get distance
	    // zero without a graph query.
	    if (sv1 != sv2) {
		// Set again before each query because the weight getter is static graph state that other
		// code may also set.
		RouteGraph.setWeightGetter(getWeightGetter());
		Route rr = RoutePlugin.getInstance().getGraph()
		    .getShortestRoute(sv1, sv2);
		if (rr != null) {
		    // The length is measured with the same generator that produced the route weights.
		    double dist = rr.getLength(getWeightGetter()
					       .getRouteGenerator());
		    if (dist < result) {
			result = dist;
		    }
		}
	    }
	    else {
		result = 0d;
	    }
	}
	else {
	    // Direct distance
	    Point p1 = new Point();
	    Point p2 = new Point();
	    result = GeomUtils.distance(space1, space2, p1, p2);
	}
	return result;
    }

    /**
     * Rebuilds the requirement table from an external data source. Existing rows are cleared, and
     * each source row becomes start and destination filters in DEFAULT_SPACE_REQS order, with
     * classification first. The requirement cell is left null, and check skips a row with a null
     * requirement cell.
     */
    public void convertDataSourceSolution(DataSourceSolution solution, TableParameter parameter) {
	ColumnReference spaceType1Ref = solution.getColumnReference("SpaceType1");
	ColumnReference spaceName1Ref = solution.getColumnReference("SpaceName1");
	ColumnReference spaceNumber1Ref = solution.getColumnReference("SpaceNumber1");
	ColumnReference spaceClassification1Ref = solution.getColumnReference("SpaceClassification1");
	ColumnReference spaceType2Ref = solution.getColumnReference("SpaceType2");
	ColumnReference spaceName2Ref = solution.getColumnReference("SpaceName2");
	ColumnReference spaceNumber2Ref = solution.getColumnReference("SpaceNumber2");
	ColumnReference spaceClassification2Ref = solution.getColumnReference("SpaceClassification2");
	DefaultTableParameterModel sourceModel = solution.getTableModel();
	DefaultTableParameterModel targetModel = parameter.getTableModel();
	targetModel.setRowCount(0);

	for (int i = 0; i < sourceModel.getRowCount(); i++) {
	    String spaceClassification1 = (String) sourceModel.getValueAt
		(i, spaceClassification1Ref.getSourceColumn());
	    String spaceType1 = (String) sourceModel.getValueAt
		(i, spaceType1Ref.getSourceColumn());
	    String spaceName1 = (String) sourceModel.getValueAt
		(i, spaceName1Ref.getSourceColumn());
	    String spaceNumber1 = (String) sourceModel.getValueAt
		(i, spaceNumber1Ref.getSourceColumn());
	    String spaceClassification2 = (String) sourceModel.getValueAt
		(i, spaceClassification2Ref.getSourceColumn());
	    String spaceType2 = (String) sourceModel.getValueAt
		(i, spaceType2Ref.getSourceColumn());
	    String spaceName2 = (String) sourceModel.getValueAt
		(i, spaceName2Ref.getSourceColumn());
	    String spaceNumber2 = (String) sourceModel.getValueAt
		(i, spaceNumber2Ref.getSourceColumn());
	    Vector<Object> row = new Vector<Object>();
	    row.add(new TableCellRequirementArray
		    (DEFAULT_SPACE_REQS, new Serializable[]
			{spaceClassification1, spaceType1, spaceName1,
			 spaceNumber1}));
	    row.add(new TableCellRequirementArray
		    (DEFAULT_SPACE_REQS, new Serializable[]
			{spaceClassification2, spaceType2, spaceName2,
			 spaceNumber2}));
	    row.add(null);
	    targetModel.addRow(row);
	}
    }

    @Override
    public ConstraintParameter[] getControlParameters() {
	// The order here is the order of the parameters in the rule's settings.
	return new ConstraintParameter[]{
	    rpClassification,
	    cpSpaceRequirements,
	    cpCheckSpaceGroups,
	    cpRouteGenerator};
    }

    // Colors for space visualization
    private static final Color3f START_SPACE_COLOR = new Color3f(0.8f,0.4f,0.6f);
    private static final Color3f END_SPACE_COLOR = new Color3f(0.4f,0.6f,0.8f);
    private static final float SPACE_TRANSPARENCY = 0.8f;

    /**
     * Draws the problem's main spaces and its informational spaces in separate colours. For
     * distance problems, the key prefix decides whether to also draw shortest routes or straight
     * edges from every main space to every informational one. Direct access and missing-space
     * problems get only the coloured spaces.
     */
    public void visualize(Problem problem, VisualizerInterface v) {
	super.visualize(problem, v);
	TreeSet issueSpaces = new TreeSet(problem.getInvolvedEntities());
	TreeSet infoSpaces = new TreeSet(problem.getForInformationEntities());
	// Remove the information spaces from the main set
	issueSpaces.removeAll(infoSpaces);
	String key = (String)problem.getKey();
	boolean routeViz = key.startsWith(ROUTE_KEY);
	boolean directViz = key.startsWith(DIRECT_KEY);
	GraphComponent graphComponent = RoutePlugin.getInstance().getGraphComponent();
	if (routeViz || directViz) {
	    ArrayList items = new ArrayList();
	    for (Iterator iter1 = issueSpaces.iterator(); iter1.hasNext(); ) {
		SSpace space1 = (SSpace) iter1.next();
		SpaceVertex sv1 = graphComponent.getSpaceVertex(space1);
		if (sv1 != null) {
		    for (Iterator iter2 = infoSpaces.iterator(); iter2.hasNext(); ) {
			SSpace space2 = (SSpace) iter2.next();
			SpaceVertex sv2 = graphComponent.getSpaceVertex(space2);
			// Checks that both of the vertices exist and differ
			if (sv2 != null && sv1 != sv2) {
			    if (routeViz) {
				// Finds the shortest route between the vertices
				RouteGraph.setWeightGetter(getWeightGetter());
				Route rr = graphComponent.getGraph()
				    .getShortestRoute(sv1, sv2);
				if (rr != null) {
				    items.add(rr);
				}
			    }
			    else if (directViz) {
				// The points are filled with the closest points between the two spaces, which
				// become the edge to draw.
				RoutePoint p1 = new RoutePoint(0,0,0);
				RoutePoint p2 = new RoutePoint(0,0,0);
				GeomUtils.distance(space1, space2, p1, p2);
				items.add(new RouteEdge(p1,p2,1));
			    }
			}
		    }
		}
	    }
	    // A task is sent only when at least one route or edge was found.
	    if (!items.isEmpty()) {
		v.visualize(new GeneratedRouteVisualizationTask
                            (items,getWeightGetter().getRouteGenerator()));
	    }
	}
	ComponentVisualizationTask task1 = new ComponentVisualizationTask
	    (issueSpaces, START_SPACE_COLOR);
	ComponentVisualizationTask task2 = new ComponentVisualizationTask
	    (infoSpaces, END_SPACE_COLOR);
	task1.setTransparency(SPACE_TRANSPARENCY);
	task2.setTransparency(SPACE_TRANSPARENCY);
	v.visualize(task1);
	v.visualize(task2);
    }

    /**
     * Shows the route generator choice as an icon only; a null value is passed to the superclass
     * so no text is drawn.
     */
    private static class RouteGeneratorComboBoxRenderer
	extends DefaultListCellRenderer {
	private static final long serialVersionUID = 1L;
	private static final Icon DEFAULT_ICON =
	    RoutePlugin.getInstance().getIcon("defaultRouteGenerator.gif");
	private static final Icon METRIC_ICON =
	    RoutePlugin.getInstance().getIcon("metricRouteGenerator.gif");

	private RouteGeneratorComboBoxRenderer() {
	    // Sized to the default icon, so both icons are assumed to share its dimensions.
	    setPreferredSize(new Dimension
			     (DEFAULT_ICON.getIconWidth(), DEFAULT_ICON.getIconHeight()));
	}

	public Component getListCellRendererComponent
	    (JList list, Object value, int index, boolean isSelected,
	     boolean cellHasFocus) {
	    // Sets the icon directly according the property
	    Component comp = super.getListCellRendererComponent
		(list, null, index, isSelected, cellHasFocus);
	    if ("Metric".equals(value)) {
		// Metric route guidance
		setIcon(METRIC_ICON);
	    }
	    else {
		// Default route guidance
		setIcon(DEFAULT_ICON);
	    }
	    return comp;
	}
    } // end of RouteGeneratorComboBoxRenderer

    /**
     * Restores fields by name so that older streams still load. Fields that are missing fall back
     * to new parameters, because field initializers do not run on deserialization. Tables with a
     * layout version below 3 are converted into requirement-array rows.
     */
    private void readObject(ObjectInputStream ois)
        throws ClassNotFoundException, IOException {
	ObjectInputStream.GetField gf = ois.readFields();
	ObjectStreamClass osc = gf.getObjectStreamClass();
	// The stream descriptor is checked first because GetField.get throws for a name that is
	// neither in the stream nor a field of this class. Those stored parameters are then
	// unregistered from the rule.
	if (osc.getField("cpCaseSensitiveCheck") != null) {
	    Object test = gf.get("cpCaseSensitiveCheck", null);
	    removeControlParameter((BooleanParameter) test);
	}
	if (osc.getField("cpUsedKeyType") != null) {
	    Object test = gf.get("cpUsedKeyType", null);
	    removeControlParameter((EnumerationParameter) test);
	}
	cpSpaceRequirements = (TableParameter) gf.get
	    ("cpSpaceRequirements", null);
	if (cpSpaceRequirements == null) {
	    cpSpaceRequirements = new TableParameter
		(this, "requiredLocations", COLUMN_IDS);
	}
	cpCheckSpaceGroups = (BooleanParameter) gf.get("cpCheckSpaceGroups", null);
	if (cpCheckSpaceGroups == null) {
	    cpCheckSpaceGroups = new BooleanParameter(this, "checkSpaceGroups");
	}
	cpRouteGenerator = (EnumerationParameter) gf.get("cpRouteGenerator", null);
	if (cpRouteGenerator == null) {
	    cpRouteGenerator = new EnumerationParameter
		(this, "cpRouteGenerator", routeGeneratorStrings);
	}
	rpClassification = (ClassificationParameter)
		gf.get("rpClassification", null);
	if (rpClassification == null) {
	        rpClassification = new ClassificationParameter(this, "rpClassification");
	}
	// A stream without the field yields 0, the oldest layout.
	versionInStream = gf.get("versionInStream", 0);
	if (versionInStream < 3) {
	    DefaultTableParameterModel oldModel = cpSpaceRequirements.getTableModel();
	    ArrayList<Vector<Object>> rows = new ArrayList<Vector<Object>>();
	    for (int i = 0; i< oldModel.getRowCount(); ++i) {
		String type1 = null;
		String name1 = null;
		String number1 = null;
		String type2 = null;
		String name2 = null;
		String number2 = null;
		DistanceRequirement req = null;
		// Old layouts differ in which start fields they stored: version 0 has type only, version 1
		// has type and number, and version 2 has type, name and number. The destination type is
		// taken from the stored requirement when the row lacks it.
		if (versionInStream == 0) {
		    type1 = (String) oldModel.getValueAt(i, 0);
		    type2 = (String) oldModel.getValueAt(i, 1);
		    req = (DistanceRequirement) oldModel.getValueAt(i, 2);
		}
		else if (versionInStream == 1) {
		    type1 = (String) oldModel.getValueAt(i, 0);
		    number1 = (String) oldModel.getValueAt(i, 1);
		    type2 = (String) oldModel.getValueAt(i, 2);
		    req = (DistanceRequirement) oldModel.getValueAt(i, 3);
		}
		else if (versionInStream == 2) {
		    type1 = (String) oldModel.getValueAt(i, 0);
		    name1 = (String) oldModel.getValueAt(i, 1);
		    number1 = (String) oldModel.getValueAt(i, 2);
		    req = (DistanceRequirement) oldModel.getValueAt(i, 3);
		}
		if (req != null) {
		    type2 = type2 == null ? req.spaceType : type2;
		    name2 = req.spaceName;
		    number2 = req.spaceNumber;
		}
		Vector<Object> row = new Vector<Object>();
		row.add(new TableCellRequirementArray
			(DEFAULT_SPACE_REQS, new Serializable[]
			    {null, type1, name1, number1}));
		row.add(new TableCellRequirementArray
			(DEFAULT_SPACE_REQS, new Serializable[]
			    {null, type2, name2, number2}));
		if (req != null) {
		    Boolean direct = req.directAccessRequired
			? Boolean.TRUE : Boolean.FALSE;
		    Boolean sameStorey = req.isSameStorey
			? Boolean.TRUE : Boolean.FALSE;
		    // The old flag meant route measurement, while the new cell stores linear measurement,
		    // so the value is inverted.
		    Boolean linear = req.route
			? Boolean.FALSE : Boolean.TRUE;
		    Double maxDist;
		    Double minDist;
		    // Direct access rows get zero limits, so check runs only the access test for them.
		    if (req.directAccessRequired) {
			maxDist = new Double(0);
			minDist = new Double(0);
		    }
		    else {
			// An unset old maximum becomes a fixed large limit, so it stays above zero and check
			// still runs its distance test.
			maxDist = req.maxDistanceRequired
			    ? new Double(req.maxDistance) : new Double(1000000);
			minDist = req.minDistanceRequired
			    ? new Double(req.minDistance) : new Double(0);
		    }
		    row.add(new TableCellRequirementArray
			(DEFAULT_ROUTE_REQS, new Serializable[]
			    {direct, linear, sameStorey, maxDist, minDist}));
		}
		else {
		    row.add(null);
		}
		rows.add(row);
	    }
	    // The old parameter is unregistered and replaced with a fresh table that has the current
	    // three columns before the converted rows are added.
	    removeControlParameter(cpSpaceRequirements);
	    cpSpaceRequirements = new TableParameter
		(this, "requiredLocations", COLUMN_IDS);
	    DefaultTableParameterModel mod = cpSpaceRequirements.getTableModel();
	    for (int j=0; j < rows.size(); ++j) {
		mod.addRow(rows.get(j));
	    }
	}
	// From here on, the object uses layout 3 regardless of which version was read.
	versionInStream = 3;
	cpSpaceRequirements.setDataSourceRequirement
	    (DataSourceRequirements.SPACE_DISTANCES);
    }
}

/* Emacs customization
 * Local Variables:
 * mode: java
 * c-basic-offset: 4
 * tab-width: 8
 * End:
 */
