/*
 * Checks that storage spaces listed in a requirement table can hold enough running metres of
 * shelving, estimated from a 2D shelf layout placed inside each space. A space is selected when
 * its classification, type, name and number match a table row through getMathchingRow. check lays
 * out shelves with getShelfArea, which cuts door clearance strips out of the floor area, tries two
 * shelf directions and keeps the layout with more metres; it then compares that total with the
 * row's requirement and also flags spaces too low for the top shelf. preCheck reports a missing
 * classification or table rows that no space matches. The same layout code feeds a report table
 * and 3D line visualizations started from a problem or from the tools panel.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.greenox.ClassificationParameter;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.ConstraintToolsPanel;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.LengthMeasureParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.sae.ui.EntityListCellRenderer;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.checkingplugin.rule.problems.ProblemFactory;
import com.renlerex.saf.plugins.checkingplugin.rule.ui.SpaceNameListModel;
import com.renlerex.saf.plugins.checkingplugin.rule.ui.SpaceNumberListModel;
import com.renlerex.saf.plugins.checkingplugin.rule.ui.SpaceTypeListModel;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.tasks.ComponentVisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.tasks.VisualizationEntityTask;
import com.renlerex.sai.pmi.IModel;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.vecmath.Color3f;
import javax.vecmath.Vector3d;

/**
 * getEntityFilter returns this rule itself, so accept decides which spaces the model searches in
 * visualizeAll and getReportParameters return: only those for which getMathchingRow finds a table
 * row.
 */
public class ShelfRunningMetreRule extends DefaultRule implements EntityFilterInterface {
    private static final long serialVersionUID = 6814737829430006268L;

    // Visualization colors
    private static final Color3f SHELF_LINE_COLOR = new Color3f(0, 0, 0);
    /**
     * Shelf outlines and levels are drawn in this colour and transparency with line width 2, while
     * the usable floor outline uses the rectangle colour below with width 3.
     */
    private static final float SHELF_LINE_TRANSPARENCY = 0.6f;

    private static final Color3f SHELF_RECT_COLOR = new Color3f(0, 0, 1);
    private static final float SHELF_RECT_TRANSPARENCY = 0.4f;

    // Table columns
    private static final int CLASSIFICATION_NAME_COLUMN = 0;
    private static final int TYPE_COLUMN = 1;
    private static final int NAME_COLUMN = 2;
    private static final int NUMBER_COLUMN = 3;
    private static final int METRE_COLUMN = 4;
    /**
     * Only the first four columns are compared when matching a space; the required running metres
     * in METRE_COLUMN are read after a row is found, never matched.
     */
    private static final int[] MATCHING_COLUMNS = new int[] { CLASSIFICATION_NAME_COLUMN, TYPE_COLUMN, NAME_COLUMN,
            NUMBER_COLUMN };
    /**
     * Column ids must stay in the same order as the index constants above, because cells are read
     * and column classes set by those indices.
     */
    private static final String[] columnIds = new String[] { "spaceUsage", "type", "name", "number", "runningMetre" };

    /**
     * Supplies the classification whose value for each space is compared with the first table
     * column; when it is unset, no space matches and preCheck reports only the missing
     * classification.
     */
    private ClassificationParameter rpClassification = new ClassificationParameter(this, "rpClassification");
    private TableParameter cpStorages = new TableParameter(this, "cpStorages", columnIds);
    /**
     * The length parameters are read through Math.abs wherever they are used, so a negative entry
     * acts like its positive value.
     */
    private final LengthMeasureParameter cpDoorFreeSpace = new LengthMeasureParameter(this, "cpDoorFreeSpace");
    private final LengthMeasureParameter cpHorizontalSpacing = new LengthMeasureParameter(this, "cpHorizontalSpacing");
    private final LengthMeasureParameter cpVerticalSpacing = new LengthMeasureParameter(this, "cpVerticalSpacing");
    private final LengthMeasureParameter cpDepth = new LengthMeasureParameter(this, "cpDepth");
    private final LengthMeasureParameter cpBottomElevation = new LengthMeasureParameter(this, "cpBottomElevation");
    private final LengthMeasureParameter cpTopElevation = new LengthMeasureParameter(this, "cpTopElevation");

    @Override
    protected Class<? extends Entity> getCheckedClass() {
        return SSpace.class;
    }

    /**
     * Seeds the table with one row for the storage classification, empty type, name and number
     * cells, and a required value of 50000 in the metre column.
     */
    public ShelfRunningMetreRule() {
        DefaultTableParameterModel tableModel = cpStorages.getTableModel();
        Vector defaultRow = new Vector();
        defaultRow.add(ClassificationPlugin.getInstance().getResources().getString("Classification.STORAGE"));
        defaultRow.add(null);
        defaultRow.add(null);
        defaultRow.add(null);
        defaultRow.add(new Double(50000));
        tableModel.addRow(defaultRow);
    }

    // This is for backwards compatibility
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        ois.defaultReadObject();
        // A stream that carries no rpClassification leaves the field null; the parameter is then
        // created and every parameter is removed and re-added in the listed order, so the
        // classification comes first, ahead of those stored in the stream.
        if (rpClassification == null) {
            rpClassification = new ClassificationParameter(this, "rpClassification");

            ConstraintParameter[] params = new ConstraintParameter[] { rpClassification, cpStorages, cpDoorFreeSpace,
                    cpHorizontalSpacing, cpVerticalSpacing, cpDepth, cpBottomElevation, cpTopElevation };
            for (ConstraintParameter p : params) {
                removeControlParameter(p);
            }
            for (ConstraintParameter p : params) {
                addControlParameter(p);
            }
        }
    }

    /**
     * Each column class is paired with a matching default editor, so cells in the first four
     * columns are edited by choosing from classifications or from space types, names and numbers,
     * and the metre column is given the LengthFormat class.
     */
    @Override
    protected void initUiComponents() {
        DefaultTableParameterModel tableModel = cpStorages.getTableModel();
        tableModel.setColumnClass(CLASSIFICATION_NAME_COLUMN, Classification.class);
        tableModel.setColumnClass(TYPE_COLUMN, SpaceTypeListModel.class);
        tableModel.setColumnClass(NAME_COLUMN, SpaceNameListModel.class);
        tableModel.setColumnClass(NUMBER_COLUMN, SpaceNumberListModel.class);
        tableModel.setColumnClass(METRE_COLUMN, LengthFormat.class);
        JTable table = cpStorages.getTable();
        table.setDefaultEditor(Classification.class, rpClassification.getClassificationTableCellEditor());
        table.setDefaultEditor(SpaceTypeListModel.class, ConstraintUtils.getSpaceTypeCellEditor());
        table.setDefaultEditor(SpaceNameListModel.class, ConstraintUtils.getSpaceNameCellEditor());
        table.setDefaultEditor(SpaceNumberListModel.class, ConstraintUtils.getSpaceNumberCellEditor());
    }

    @Override
    public EntityFilterInterface getEntityFilter() {
        return this;
    }

    /**
     * The cast assumes the caller passes only spaces, which holds for the SSpace searches in this
     * class.
     */
    public boolean accept(Entity entity) {
        // Accept all spaces that are on the list.
        return getMathchingRow((SSpace) entity) >= 0;
    }

    /**
     * Evaluation needs at least one space in the target model and at least one requirement row;
     * getIrrelevantComment gives the no-rows message first when both are missing.
     */
    @Override
    public boolean isEvaluationPossible() {
        Model model = getTargetModel();
        if (model.getComponentCount(SSpace.class, true) == 0)
            return false;
        return cpStorages.getTableModel().getRowCount() > 0;
    }

    @Override
    public String getIrrelevantComment() {
        if (cpStorages.getTableModel().getRowCount() < 1) {
            return getString("irrelevantNoRows");
        }
        return ConstraintUtils.getCommonIrrelevantComment(new Class[] { SSpace.class });
    }

    /**
     * Returns the index of the table row matching the space, or -1 for a space group or when no
     * classification is chosen.
     */
    private int getMathchingRow(SSpace space) {

        if (!space.isSpaceGroup()) {
            Classification usage = rpClassification.getClassification();
            if (usage != null) {
                // Values are built in the same order as MATCHING_COLUMNS: classification value,
                // type, name, number.
                String[] values = new String[] { usage.getClassification(space), space.getType(false),
                        space.name.getStringValue(), space.spaceNumber.getStringValue() };
                return cpStorages.getMatchingRow(values, MATCHING_COLUMNS);
            }
        }
        return -1;
    }

    /**
     * A missing classification is reported alone, because without it no space could match a row
     * and every row would otherwise be reported as unmatched.
     */
    @Override
    public void preCheck() {
        if (rpClassification.getClassification() == null) {
            // If there is problem with classification -> don't report any more problems.
            ProblemFactory.createMissingClassificationProblem(this, rpClassification);
        } else {
            checkNoRequiredSpaces();
        }
    }

    @Override
    public void check(Entity entity) {
        SSpace space = (SSpace) entity;

        // The layout is computed first so the same result is passed to checkRunningMetres;
        // checkSpaceHeight does not use it.
        ShelfArea shelfRectangle = getShelfArea(space);

        checkSpaceHeight(space);

        checkRunningMetres(space, shelfRectangle);
    }

    /**
     * Marks every table row that at least one space in the current model matches, then creates a
     * MAJOR problem for each unmarked row, attached to the model itself rather than to a space.
     */
    private void checkNoRequiredSpaces() {
        IModel currentModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (currentModel instanceof SModel) {
            // The row count comes from the table component; the bounds test below ignores any
            // matched row index that falls outside this array.
            int rowCount = cpStorages.getTable().getRowCount();
            boolean[] ok = new boolean[rowCount];
            SModel model = (SModel) currentModel;
            for (Enumeration entities = model.getEntities(SSpace.class); entities.hasMoreElements();) {
                SSpace space = (SSpace) entities.nextElement();
                int row = getMathchingRow(space);
                if (row >= 0 && row < ok.length) {
                    ok[row] = true;
                }
            }
            for (int i = 0; i < ok.length; i++) {
                if (!ok[i]) {
                    String catKey = "catNoRequiredSpaces";
                    ProblemCategory category = this.getCategory(catKey);
                    category.setName(getString(catKey));

                    String key = "probNoRequiredSpaces";
                    String c = (String) cpStorages.getValueAt(i, CLASSIFICATION_NAME_COLUMN);
                    // The key ends with the row's classification text, so two unmatched rows with
                    // the same classification produce the same key.
                    String problemKey = catKey + key + c;
                    IssueSeverity severity = IssueSeverity.MAJOR;
                    Object[] args = new Object[] { c };

                    Problem problem = this.createProblem(problemKey, severity);
                    problem.setName(c);
                    problem.setGeneratedComment(getString(key, args));
                    problem.addEntity(model);
                    category.addIssue(problem);
                }
            }
        }
    }

    /**
     * Reports a space whose height is below the top shelf elevation plus one vertical spacing, the
     * room needed above the highest shelf.
     */
    private void checkSpaceHeight(SSpace space) {
        LengthFormat f = UnitSettingPlugin.getInstance().getLengthFormat();

        double height = space.height.getDoubleValue();
        double top = Math.abs(cpTopElevation.getDoubleValue());
        double vSpacing = Math.abs(cpVerticalSpacing.getDoubleValue());
        double sum = top + vSpacing;

        // Comparing the values as the length format renders them means a shortfall smaller than
        // the displayed precision is not reported.
        if (f.getFormatValue(height) < f.getFormatValue(sum)) {
            // If height of space is insufficient.
            String catKey = "catTooLowSpace";
            ProblemCategory category = this.getCategory(catKey);
            category.setName(getString(catKey));

            String key = "probTooLowSpace";
            String problemKey = catKey + key + space.getId();

            IssueSeverity severity = IssueSeverity.NORMAL;
            // Example: top 2000 and spacing 400 give a limit of 2400; a height of 1900 is below
            // 0.8 * 2000 + 400 = 2000 and is MAJOR, 2150 is below 0.9 * 2000 + 400 = 2200 and is
            // MINOR, and 2300 stays NORMAL.
            if (height < 0.8 * top + vSpacing)
                severity = IssueSeverity.MAJOR;
            else if (height < 0.9 * top + vSpacing)
                severity = IssueSeverity.MINOR;

            // The sorter key is the shortfall, so the lowest spaces sort furthest from the
            // sufficient ones.
            Double sorterKey = new Double(sum - height);
            Object[] args = new Object[] { space.getDisplayName(), f.format(height), f.format(top), f.format(vSpacing),
                    f.format(sum) };

            Problem problem = this.createProblem(problemKey, severity);
            problem.setName(space.getDisplayName() + ", " + f.format(height));
            problem.setGeneratedComment(getString(key, args));
            problem.addEntity(space);
            problem.setSorterKey(sorterKey);
            category.addIssue(problem);
        }
    }

    private void checkRunningMetres(SSpace space, ShelfArea shelfArea) {
        int row = getMathchingRow(space);
        if (row >= 0) {
            Object value = cpStorages.getValueAt(row, METRE_COLUMN);
            // A metre cell left empty or holding anything other than a Double skips the running
            // metre check for that space.
            if (value instanceof Double) {
                double required = ((Double) value).doubleValue();

                LengthFormat f = UnitSettingPlugin.getInstance().getLengthFormat();
                // Calculate sum of shelf lengths.
                double metres = shelfArea.getMetres();

                // As in checkSpaceHeight, values are compared after formatting, so a shortfall
                // below the displayed precision is ignored.
                if (f.getFormatValue(required) > f.getFormatValue(metres)) {
                    String catKey = "catNotEnoughShelves";
                    ProblemCategory category = this.getCategory(catKey);
                    category.setName(getString(catKey));

                    String key = "probNotEnoughShelves";
                    String problemKey = catKey + key + space.getId();

                    IssueSeverity severity = IssueSeverity.NORMAL;
                    // Example: a requirement of 50000 is MAJOR when fewer than about 33333 metres
                    // fit. Otherwise it is MINOR while metres stay below about 45455.
                    if ((metres * 1.5) < required)
                        severity = IssueSeverity.MAJOR;
                    else if ((metres * 1.1) < required)
                        severity = IssueSeverity.MINOR;

                    // Sorting by the missing amount ranks spaces by how far their shelving falls
                    // short of the requirement.
                    Double sorterKey = new Double(required - metres);
                    Object[] args = new Object[] { space.getDisplayName(), f.format(metres), f.format(required) };

                    Problem problem = this.createProblem(problemKey, severity);
                    problem.setName(space.getDisplayName() + ", " + f.format(metres));
                    problem.setGeneratedComment(getString(key, args));
                    problem.addEntity(space);
                    problem.setSorterKey(sorterKey);
                    category.addIssue(problem);
                }
            }
        }
    }

    /**
     * Builds two candidate shelf layouts for the space and returns the one with more running
     * metres; the vertical extent comes from the space's bounds in the search tree, the floor
     * shape from the layout plugin.
     */
    private ShelfArea getShelfArea(SSpace space) {
        Point lower = new Point();
        Point upper = new Point();
        ModelSearchTreePlugin.getInstance().getBounds(space, lower, upper);
        double spaceBottom = lower.z;
        double spaceTop = upper.z;

        double depth = Math.abs(cpDepth.getDoubleValue());
        double top = Math.abs(cpTopElevation.getDoubleValue());
        double bottom = Math.abs(cpBottomElevation.getDoubleValue());

        double vSpacing = Math.abs(cpVerticalSpacing.getDoubleValue());

        double height = Math.abs(spaceTop - spaceBottom);
        double freespace = Math.abs(cpDoorFreeSpace.getDoubleValue());

        // Example: bottom 300, top 2000, spacing 400 and a space 2700 high give top = min(2000 +
        // 400, 2700) = 2400, so the level count is (int) ((2400 - 300 + 50) / 400) = 5; raising
        // top to at least bottom keeps the count from going negative.
        top = Math.max(top, bottom);
        // Clamping to the space height stops levels from being counted above the ceiling.
        top = Math.min(top + vSpacing, height);

        // Check how many shelf levels will fit in the space.
        int verticalCount = (int) ((top - bottom + 50.0) / vSpacing);

        TreeSet doors = new TreeSet();
        // With a zero door free space no doors are collected, so the layout below uses the whole
        // floor and the rectangle of that floor.
        if (freespace > 0.0) {
            getDoors(space, doors);
        }

        ArrayList shelfAreas = new ArrayList();
        // With exactly one door, both layouts use the door's own direction: shelves run along it
        // in one layout and across it in the other, each with its own clearance strip. With no
        // doors or several, the two layouts follow two adjacent sides of the bounding rectangle of
        // the floor left after clearance strips are removed.
        if (doors.size() == 1) { // only 1

            Area spaceArea = LayoutPlugin.getArea(space);

            Area boundingArea1 = new Area(spaceArea);
            Area boundingArea2 = new Area(spaceArea);

            // Only the first corner of the rectangle is used here, as the start point of both
            // layouts.
            Point[] rectangle = LayoutPlugin.getMinumumAreaBoundingRectangle(spaceArea);

            // Layout 1 runs shelves along the door direction and clears a strip across it; layout
            // 2 runs shelves across the door and clears a narrower strip along the door direction.
            Area doorsArea1 = getDoorsArea(doors, freespace, false);
            Area doorsArea2 = getDoorsArea(doors, freespace, true);

            boundingArea1.subtract(doorsArea1);
            boundingArea2.subtract(doorsArea2);

            SDoor door = (SDoor) doors.first();
            Vector3d doorDir = ConstructionUtils.getDoorGlobalDirection(door);
            Vector3d doorDirPerp = new Vector3d();
            // Rotating (x, y) to (y, -x) gives the horizontal direction at right angles to the
            // door.
            doorDirPerp.x = doorDir.y;
            doorDirPerp.y = -doorDir.x;

            // Shelf layouts in two perpendicular directions.
            Area area1 = getShelfArea(boundingArea1, rectangle[0], doorDir);
            Area area2 = getShelfArea(boundingArea2, rectangle[0], doorDirPerp);

            shelfAreas.add(new ShelfArea(boundingArea1, area1, verticalCount, spaceBottom, bottom, vSpacing, depth));
            shelfAreas.add(new ShelfArea(boundingArea2, area2, verticalCount, spaceBottom, bottom, vSpacing, depth));
        } else {

            Area boundingArea = LayoutPlugin.getAreaCopy(space);

            Area doorsArea = getDoorsArea(doors, freespace, false);
            boundingArea.subtract(doorsArea);

            // Corners 0 to 1 and 1 to 2 are adjacent sides of the rectangle, so the two layouts
            // run at right angles to each other.
            Point[] rectangle = LayoutPlugin.getMinumumAreaBoundingRectangle(boundingArea);
            // Shelf layouts along both sides of the bounding rectangle.
            Area area1 = getShelfArea(boundingArea, rectangle[0], rectangle[1]);
            Area area2 = getShelfArea(boundingArea, rectangle[1], rectangle[2]);

            shelfAreas.add(new ShelfArea(boundingArea, area1, verticalCount, spaceBottom, bottom, vSpacing, depth));
            shelfAreas.add(new ShelfArea(boundingArea, area2, verticalCount, spaceBottom, bottom, vSpacing, depth));
        }
        // ShelfArea compares by running metres, so this picks the layout with more metres; when
        // both are equal the first one is kept.
        ShelfArea max = (ShelfArea) Collections.max(shelfAreas);

        return max;
    }

    /**
     * Length by which construction lines and clearance strips are stretched in each direction from
     * their start points, and the limit for shelf offsets in the layout loops.
     */
    private final double SPACE_MAX = 100000.0;

    // Area where no shelves can be placed.
    private Area getDoorsArea(Collection doors, double freespace, boolean toDoordirection) {

        // Unions one long strip per door, centred on the centroid of the door's footprint; the
        // strip runs either along the door direction with 0.5 * freespace passed as its size, or
        // across the door with the full freespace passed.
        Area doorArea = new Area();

        Point[] rectangle = new Point[] { new Point(), new Point(), new Point(), new Point() };

        for (Iterator iter = doors.iterator(); iter.hasNext();) {

            SDoor door = (SDoor) iter.next();

            Vector3d doorDir = ConstructionUtils.getDoorGlobalDirection(door);
            // Doors whose direction has little horizontal component, with |x| + |y| no more than
            // 0.5, add no strip, since a strip needs a horizontal line through the door.
            if (Math.abs(doorDir.x) + Math.abs(doorDir.y) > 0.5) {

                Vector3d doorOrigo = new Vector3d();
                Point[] footprint = LayoutPlugin.getFootprint(door);
                GeomUtils2D.polygonCentroid(footprint, doorOrigo);

                Point p1 = new Point(doorOrigo);
                Point p2 = new Point(doorOrigo);

                if (toDoordirection) {
                    p1.scaleAdd(SPACE_MAX, doorDir, p1);
                    p2.scaleAdd(-SPACE_MAX, doorDir, p2);
                    GeomUtils2D.getSegmentRectangle(p1, p2, 0.5 * freespace, 0.0, rectangle);
                } else {
                    // The z component is kept while x and y are rotated, giving the horizontal
                    // perpendicular used for the cross strip.
                    Vector3d doorDirPerp = new Vector3d(doorDir.y, -doorDir.x, doorDir.z);

                    p1.scaleAdd(SPACE_MAX, doorDirPerp, p1);
                    p2.scaleAdd(-SPACE_MAX, doorDirPerp, p2);
                    GeomUtils2D.getSegmentRectangle(p1, p2, freespace, 0.0, rectangle);
                }

                doorArea.add(LayoutPlugin.polygonToArea(rectangle));
            }
        }
        return doorArea;
    }

    /**
     * Turns a start point and a direction into the two-point form used by the next method, with
     * the second point one direction vector away.
     */
    private Area getShelfArea(Area boundingArea, Point p1, Vector3d dir) {
        Point p2 = new Point();
        p2.add(p1, dir);
        return getShelfArea(boundingArea, p1, p2);
    }

    // Input defines line segment, which is direction for placing shelf on
    // the area.
    private Area getShelfArea(Area boundingArea, Point p1, Point p2) {

        // Fills the bounding area with parallel shelf bands running along the line p1 to p2,
        // stepping sideways by depth plus horizontal spacing on both sides of the line, then clips
        // the bands to the area and drops pieces too small to hold a shelf.
        double hSpacing = Math.abs(cpHorizontalSpacing.getDoubleValue());
        double depth = Math.abs(cpDepth.getDoubleValue());
        double halfDepth = 0.5 * depth;

        Area shelfArea = new Area();

        Rectangle2D bounds2D = boundingArea.getBounds2D();

        Vector3d dir1 = new Vector3d();
        Vector3d dir2 = new Vector3d();

        // dir1 is the unit vector along the shelves and dir2 its horizontal perpendicular, the
        // axis along which successive shelves are offset.
        dir1.sub(p2, p1);
        dir1.normalize();

        dir2.x = dir1.y;
        dir2.y = -dir1.x;

        // Scaling dir1 lets each construction line reach SPACE_MAX past both p1 and p2, so it
        // crosses the whole area wherever it lies.
        dir1.scale(SPACE_MAX);

        Point t1 = new Point();
        Point t2 = new Point();
        Point[] rectangle = new Point[] { new Point(), new Point(), new Point(), new Point() };
        Line2D.Double line = new Line2D.Double();

        // Place shelves from the given end.
        int okCount = 0;
        // Example: depth 400 and spacing 800 put shelf centre lines at 200, 1400, 2600 and so on,
        // each band 400 wide with 800 of free floor between bands.
        for (double d = halfDepth; d < SPACE_MAX; d += hSpacing + depth) {
            t1.sub(p1, dir1);
            t2.add(p2, dir1);

            t1.scaleAdd(d, dir2, t1);
            t2.scaleAdd(d, dir2, t2);

            line.setLine(t1.x, t1.y, t2.x, t2.y);
            // The loop stops at the first line that misses the area's bounding box, since every
            // further offset is farther away.
            if (!line.intersects(bounds2D)) {
                break;
            }

            // Each band extends halfDepth to either side of its centre line, giving a shelf of the
            // full depth.
            GeomUtils2D.getSegmentRectangle(t1, t2, halfDepth, SPACE_MAX, rectangle);

            shelfArea.add(LayoutPlugin.polygonToArea(rectangle));
            okCount++;
        }

        // Place shelves to the opposite direction.
        double d = okCount > 0 ? (-hSpacing - halfDepth) : -halfDepth;
        // Continuing the same example, a forward band at 200 covers 0 to 400, so the first
        // backward centre at -1000 covers -1200 to -800 and keeps the same 800 gap; when no
        // forward band was placed the backward side starts at -200 instead.
        for (; d > -SPACE_MAX; d -= hSpacing + depth) {
            t1.sub(p1, dir1);
            t2.add(p2, dir1);

            t1.scaleAdd(d, dir2, t1);
            t2.scaleAdd(d, dir2, t2);

            line.setLine(t1.x, t1.y, t2.x, t2.y);
            if (!line.intersects(bounds2D)) {
                break;
            }

            GeomUtils2D.getSegmentRectangle(t1, t2, halfDepth, SPACE_MAX, rectangle);

            shelfArea.add(LayoutPlugin.polygonToArea(rectangle));
        }

        // Clipping to the bounding area removes band parts outside the floor and inside the door
        // clearance strips.
        shelfArea.intersect(boundingArea);

        ArrayList polygons = new ArrayList();

        LayoutPlugin.areaToPolygons(shelfArea, polygons, null);

        // Filter out polygons that are too small
        double minSqr = 0.81 * depth * depth;
        // A piece is kept only when both sides of its minimum bounding box are longer than 0.9
        // times the depth, which is what the 0.81 factor on squared lengths means; with depth 400
        // both sides must exceed 360.
        Area result = new Area();
        for (Iterator iterator = polygons.iterator(); iterator.hasNext();) {
            Point[] polygon = (Point[]) iterator.next();

            Point[] r = GeomUtils.minimumAreaBoundingBox2d(polygon);

            if (GeomUtils2D.lengthSquared(r[0], r[1]) > minSqr && GeomUtils2D.lengthSquared(r[1], r[2]) > minSqr) {
                result.add(LayoutPlugin.polygonToArea(polygon));
            }
        }

        return result;
    }

    /**
     * Holds one candidate layout: the usable floor, the shelf footprint and the vertical data
     * needed to draw the levels, with the running metres fixed at construction.
     */
    private static class ShelfArea implements Comparable {
        /**
         * Both areas are stored as ImmutableArea so the layout kept for drawing matches the one
         * whose metres were computed.
         */
        private final ImmutableArea boundingArea;
        private final ImmutableArea shelfArea;
        private final int verticalShelfCount;
        private final double spaceBottom;
        private final double bottomElevation;
        private final double verticalSpacing;

        private final double areaValue;
        private final double metres;

        private ShelfArea(Area boundingArea, Area shelfArea, int verticalShelfCount, double spaceBottom,
                double bottomElevation, double verticalSpacing, double depth) {
            this.verticalShelfCount = verticalShelfCount;
            this.spaceBottom = spaceBottom;
            this.bottomElevation = bottomElevation;
            this.verticalSpacing = verticalSpacing;

            this.boundingArea = new ImmutableArea(boundingArea);
            this.shelfArea = new ImmutableArea(shelfArea);

            this.areaValue = LayoutPlugin.getArea(shelfArea);

            // The footprint area is scaled by 1000 * 1000, divided by the shelf depth to get a
            // length and multiplied by the level count; for example an area of 2.0 with depth 400
            // and 5 levels gives 2000000 / 400 * 5 = 25000.
            this.metres = ((areaValue * 1000.0 * 1000.0) / depth) * verticalShelfCount;
        }

        private double getMetres() {
            return metres;
        }

        /**
         * Appends the floor outline at the space bottom as pairs of points, one pair per edge,
         * with the last vertex joined back to the first.
         */
        private void getBoundingPoints(ArrayList points) {

            ArrayList polygons = new ArrayList();

            LayoutPlugin.areaToPolygons(boundingArea, polygons, polygons);

            for (Iterator iterator = polygons.iterator(); iterator.hasNext();) {
                Point[] polygon = (Point[]) iterator.next();

                for (int i = 0; i < polygon.length; i++) {
                    polygon[i].z = spaceBottom;
                    int j = (i + 1) % polygon.length;
                    points.add(polygon[i]);
                    points.add(polygon[j]);
                }
            }
        }

        /**
         * Appends line segments as point pairs: a vertical post at each footprint corner and the
         * footprint outline at every shelf level.
         */
        private void getShelfPoints(ArrayList points) {

            // Example: bottom 300, spacing 400 and 5 levels put levels at 300, 700, 1100, 1500 and
            // 1900 above the space bottom, and posts reach 300 + 5 * 400 = 2300 above it.
            double topElevation = bottomElevation + verticalShelfCount * verticalSpacing;

            ArrayList polygons = new ArrayList();

            LayoutPlugin.areaToPolygons(shelfArea, polygons, polygons);

            for (Iterator iterator = polygons.iterator(); iterator.hasNext();) {
                Point[] polygon = (Point[]) iterator.next();

                // Boundings of shelf area.
                for (int i = 0; i < polygon.length; i++) {
                    // A fresh point is made before each z change because the list keeps
                    // references; changing a point already added would also move the segment end
                    // stored earlier.
                    polygon[i] = new Point(polygon[i]);
                    polygon[i].z = spaceBottom;
                    points.add(polygon[i]);
                    polygon[i] = new Point(polygon[i]);
                    polygon[i].z = spaceBottom + topElevation;
                    points.add(polygon[i]);
                }
                // Horizontal shelves.
                for (int c = 0; c < verticalShelfCount; c++) {

                    // New copies per level keep the outlines of earlier levels at their own
                    // heights.
                    for (int i = 0; i < polygon.length; i++) {
                        polygon[i] = new Point(polygon[i]);
                        polygon[i].z = spaceBottom + bottomElevation + c * verticalSpacing;
                    }
                    for (int i = 0; i < polygon.length; i++) {
                        int j = (i + 1) % polygon.length;
                        points.add(polygon[i]);
                        points.add(polygon[j]);
                    }
                }
            }
        }

        /**
         * Ordering by metres alone is what Collections.max in getShelfArea relies on.
         */
        public int compareTo(Object o) { // natural ordering
            ShelfArea other = (ShelfArea) o;
            return Double.compare(metres, other.metres);
        }

    }

    /**
     * Draws the computed layout only for the height and shelf problems, whose keys start with
     * their category keys; the first involved entity is used, and nothing more is drawn unless it
     * is a space.
     */
    @Override
    public void visualize(Problem problem, VisualizerInterface v) {
        super.visualize(problem, v);

        // Visualize checked space and storages if has a problem.
        String key = (String) problem.getKey();
        boolean notEnoughShelves = key.startsWith("catNotEnoughShelves");
        boolean tooLowSpace = key.startsWith("catTooLowSpace");
        if (notEnoughShelves || tooLowSpace) {
            Set involvedEntities = problem.getInvolvedEntities();
            if (involvedEntities.size() > 0) {
                Object obj = involvedEntities.iterator().next();
                if (obj instanceof SSpace) {
                    SSpace space = (SSpace) obj;

                    // The space's doors are highlighted together with the shelf and floor lines,
                    // and they are gathered whatever the door free space setting is.
                    HashSet doors = new HashSet();

                    getDoors(space, doors);

                    ArrayList shelfPoints = new ArrayList();
                    ArrayList rectanglePoints = new ArrayList();

                    getSpaceVisualizationInfo(space, shelfPoints, rectanglePoints);

                    LineArrayEntity lineArray1 = new LineArrayEntity(shelfPoints, SHELF_LINE_COLOR,
                            SHELF_LINE_TRANSPARENCY, 2.0f);
                    LineArrayEntity lineArray2 = new LineArrayEntity(rectanglePoints, SHELF_RECT_COLOR,
                            SHELF_RECT_TRANSPARENCY, 3.0f);

                    v.visualize(new VisualizationEntityTask(lineArray1));
                    v.visualize(new VisualizationEntityTask(lineArray2));
                    v.visualize(new ComponentVisualizationTask(doors));
                }
            }
        }
    }

    /**
     * Recomputes the layout for the space and appends its floor outline and shelf segments to the
     * given lists, so several spaces can share one pair of lists.
     */
    private void getSpaceVisualizationInfo(SSpace space, ArrayList shelfPoints, ArrayList rectanglePoints) {
        ShelfArea shelfArea = getShelfArea(space);
        if (shelfArea != null) {
            shelfArea.getBoundingPoints(rectanglePoints);
            shelfArea.getShelfPoints(shelfPoints);
        }
    }

    /**
     * Collects door fills of the space's openings into the given set, so a door shared by several
     * spaces is added once.
     */
    private static void getDoors(SSpace space, Set doors) {
        HashSet openings = new HashSet();
        ConstructionUtils.getSpaceOpenings(space, openings);
        ConstructionUtils.getFillsFromOpenings(openings, SDoor.class, doors);
    }

    /**
     * Shows the layout of every space in the current model that matches a table row; does nothing
     * when the current model is not an SModel.
     */
    private void visualizeAll() {
        IModel currentModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (currentModel instanceof SModel) {
            SModel model = (SModel) currentModel;
            SSpace[] spaces = model.findAll(SSpace.class, getEntityFilter());
            visualize(spaces);
        }
    }

    /**
     * Keeps only the spaces contained in the storey that pass the rule's filter, then draws them
     * like visualizeAll.
     */
    private void visualize(SBuildingStorey buildingStorey) {
        ArrayList spaces = new ArrayList();
        SortedSet allSpaces = buildingStorey.getRelated(SContains.class, true, SSpace.class);
        EntityFilterInterface entityFilter = getEntityFilter();
        for (Iterator iterator = allSpaces.iterator(); iterator.hasNext();) {
            SSpace space = (SSpace) iterator.next();
            if (entityFilter.accept(space)) {
                spaces.add(space);
            }
        }
        visualize((SSpace[]) spaces.toArray(new SSpace[spaces.size()]));
    }

    /**
     * Merges all spaces into one shelf line array and one outline array, and highlights the spaces
     * and their doors as one component set; an empty array draws nothing.
     */
    private void visualize(SSpace[] spaces) {
        if (spaces.length == 0)
            return;

        ArrayList shelfPoints = new ArrayList();
        ArrayList rectanglePoints = new ArrayList();
        ArrayList entities = new ArrayList();
        HashSet doors = new HashSet();

        for (int i = 0; i < spaces.length; i++) {
            entities.add(spaces[i]);
            getDoors(spaces[i], doors);
            getSpaceVisualizationInfo(spaces[i], shelfPoints, rectanglePoints);
        }
        entities.addAll(doors);
        VisualizerInterface visualizer = VisualizationPlugin.getInstance().getVisualizer();

        LineArrayEntity lineArray1 = new LineArrayEntity(shelfPoints, SHELF_LINE_COLOR, SHELF_LINE_TRANSPARENCY, 2.0f);
        LineArrayEntity lineArray2 = new LineArrayEntity(rectanglePoints, SHELF_RECT_COLOR, SHELF_RECT_TRANSPARENCY,
                3.0f);

        visualizer.visualize(new VisualizationEntityTask(lineArray1));
        visualizer.visualize(new VisualizationEntityTask(lineArray2));
        visualizer.visualize(new ComponentVisualizationTask(entities));
    }

    /**
     * Returns the metres of the better of the two layouts, or 0 if no layout is returned.
     */
    private double getRunningMetres(SSpace space) {
        double result = 0.0;

        ShelfArea shelfArea = getShelfArea(space);
        if (shelfArea != null) {
            result = shelfArea.getMetres();
        }
        return result;
    }

    private static final String[] reportColumnIds = new String[] { "space", "type", "name", "number", "classification",
            "runningMetres" };

    /**
     * Builds a fresh report table with one row per space accepted by the filter, giving its
     * identifiers, classification value and computed running metres; each row recomputes the
     * layout.
     */
    @Override
    public ConstraintParameter[] getReportParameters() {
        TableParameter rpRunningMeters = new TableParameter(this, "rpRunningMeters", reportColumnIds);

        DefaultTableParameterModel tm = rpRunningMeters.getTableModel();
        // Index 5 is the runningMetres column of reportColumnIds, formatted as a length.
        tm.setColumnClass(5, LengthFormat.class);
        // Report parameter is not kept among the control parameters.
        removeControlParameter(rpRunningMeters);

        // When the current model is not an SModel the report table is returned with no rows.
        IModel currentModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (currentModel instanceof SModel) {

            Classification usage = rpClassification.getClassification();

            SModel model = (SModel) currentModel;
            Entity[] spaces = model.findAll(SSpace.class, getEntityFilter());
            for (int i = 0; i < spaces.length; i++) {
                SSpace space = (SSpace) spaces[i];

                Vector row = new Vector();
                row.add(space.getDisplayName());
                row.add(space.getType(false));
                row.add(space.name.getStringValue());
                row.add(space.spaceNumber.getStringValue());
                // The classification cell stays null when no classification is chosen, though then
                // the filter admits no space anyway.
                row.add((usage != null ? usage.getClassification(space) : null));
                row.add(new Double(getRunningMetres(space)));

                tm.addRow(row);
            }
        }

        return new ConstraintParameter[] { rpRunningMeters };
    }

    @Override
    public boolean hasToolsPanel() {
        return true;
    }

    @Override
    public ConstraintToolsPanel getToolsPanel() {
        return new ToolsPanel();
    }

    /**
     * Offers a storey chooser and a button that draws shelf layouts for all storeys or for the
     * chosen one; the panel stays empty when the current model is not an SModel.
     */
    private class ToolsPanel extends ConstraintToolsPanel {
        private static final long serialVersionUID = 1L;

        private ToolsPanel() {
            JButton button;

            setLayout(new FlowLayout());
            IModel currentModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
            if (currentModel instanceof SModel) {
                SModel model = (SModel) currentModel;
                final SBuildingStorey[] storeys = model.findAll(SBuildingStorey.class);
                // Index 0 holds the all-storeys label and the storeys follow it, so the selection
                // type tells the button which drawing to run.
                Object[] array = new Object[storeys.length + 1];
                System.arraycopy(storeys, 0, array, 1, storeys.length);
                array[0] = ShelfRunningMetreRule.this.getString("allStoreys");

                final JComboBox comboBox = new JComboBox(array);
                comboBox.setRenderer(new EntityListCellRenderer());

                button = new JButton(ShelfRunningMetreRule.this.getString("visualize"));
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // A String selection can only be the all-storeys entry at index 0; any
                        // other item is a storey.
                        Object selectedItem = comboBox.getSelectedItem();
                        if (selectedItem instanceof String) {
                            ShelfRunningMetreRule.this.visualizeAll();
                        } else if (selectedItem instanceof SBuildingStorey) {
                            SBuildingStorey buildingStorey = (SBuildingStorey) selectedItem;
                            ShelfRunningMetreRule.this.visualize(buildingStorey);
                        }
                    }
                });

                add(comboBox);
                add(button);
            }
        }
    }
}
