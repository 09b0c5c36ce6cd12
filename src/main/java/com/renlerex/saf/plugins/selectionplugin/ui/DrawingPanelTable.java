/*
 * Shows every drawing's alignment data in a five-column Swing table (name, scale, plane, color,
 * visualization) and lets the user filter it and edit it. allDrawings holds every drawing passed
 * to setDrawings, and tableDrawings holds the rows the model shows; applyTableFilter rebuilds
 * tableDrawings from allDrawings using the filter check box and the category and discipline combo
 * boxes. Plane and visualization cells are edited with combo boxes, and color cells with a dialog
 * opened by mouse clicks. Every edit goes through DrawingTableModel.setValueAt, which writes into
 * the DrawingAlignmentData, records an undoable edit, pushes the data through PdfUtils and
 * refreshes the 3D drawing node. modelModified reloads the drawings from the current model and
 * keeps the selection for drawings that are still present.
 */
package com.renlerex.saf.plugins.selectionplugin.ui;

import com.renlerex.icons.Icons;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SGrid;
import com.renlerex.sae.renlerex.construction.SGridAxis;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.StringUtils;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.ui.MaterialSettingDialog;
import com.renlerex.saf.plugins.locationsplugin.LocationsPlugin;
import com.renlerex.saf.plugins.locationsplugin.logicalfloorsearcher.LeadingFloor;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ui.MaterialTableCellRenderer;
import com.renlerex.saf.plugins.pdfplugin.DrawingAlignmentData;
import com.renlerex.saf.plugins.pdfplugin.PdfUtils;
import com.renlerex.saf.plugins.pdfplugin.UndoablePdfEdit;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.AngleFormat;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.vecmath.Vector3d;

/**
 * Table for drawings.
 * 
 */
final class DrawingPanelTable extends JPanel
{

    /**
     * Tolerance for angles and elevations: the horizontal and vertical tilt tests, floor elevation
     * matching, and the parallel-normal test against grid axes.
     */
    private static final double TOLERANCE_VARIABLE = 0.000001;
    /**
     * Tolerance for the combined rotation-plus-offset score that getMatchingGrid sums for each
     * grid axis.
     */
    private static final double TOLERANCE_VARIABLE_DISTANCE = 0.00001;
    /**
     * Sentinel item in the category combo box that turns category filtering off; CategoryRenderer
     * shows it as a blank entry.
     */
    private static final String NO_CATEGORY = "NO_CATEGORY"; //$NON-NLS-1$

    /**
     * Model column indices. getValueAt, setValueAt, getColumnName and the renderer and editor
     * set-up in the constructor all switch on these values, so they must stay in step.
     */
    private static final int NAME_COLUMN = 0;
    private static final int SCALE_COLUMN = 1;
    private static final int PLANE_COLUMN = 2;
    private static final int COLOR_COLUMN = 3;
    private static final int VISUALIZATION_COLUMN = 4;
    /**
     * Column count returned by getColumnCount; it is one more than the highest index above.
     */
    private static final int TABLE_COLUMN_NUMBER = 5;

    /**
     * Plane choice for a vertical plane through one grid axis, in global coordinates. It holds the
     * axis label, its direction as a rotation in [0, 2π), the first transformed axis point and the
     * horizontal normal of the plane.
     */
    private static final class GridObject implements Comparable<GridObject>
    {

        private final String label;
        private final double rotation;

        private final Point gridPoint;
        private final Vector3d normal;

        private GridObject(String label, double rotation, Point gridPoint, Vector3d normal)
        {
            this.label = label;
            this.rotation = rotation;
            this.gridPoint = gridPoint;
            this.normal = normal;
        }

        /**
         * Returns null when the grid has no global transformation, when the axis curve is null or
         * has fewer than two points, or when either of its first two points is null. Example: a
         * transformed axis from (0,0,0) to (0,5,0) gives dir (0,1,0), rotation atan2(1,0) = π/2,
         * and normal (0,1,0) × (0,0,1) = (1,0,0).
         */
        private static GridObject create(SGrid grid, SGridAxis axis)
        {
            String label = axis.getLabel() + " " + grid.getDisplayName();
            TransformationMatrix trm = grid.getGlobalTransformation();

            Point[] gridLine = axis.curve.getOuterCurve();
            if (trm != null && gridLine != null && gridLine.length > 1) {
                // The transformation is applied to the array returned by GeomUtils.deepCopy, not
                // to the array taken from the axis curve.
                gridLine = GeomUtils.deepCopy(gridLine);
                GeomUtils.transform(gridLine, trm);

                Vector3d dir = new Vector3d();
                if (gridLine[1] == null || gridLine[0] == null) {
                    return null;
                }

                dir.sub(gridLine[1], gridLine[0]);
                dir.normalize();
                double rotation = Math.atan2(dir.y, dir.x);
                // atan2 returns values in (-π, π]; adding 2π maps negatives into [0, 2π), the same
                // range getMatchingGrid uses. Example: a direction of (0,-1) gives -π/2, which
                // becomes 3π/2.
                if (rotation < 0) {
                    rotation = rotation + (Math.PI * 2);
                }
                Vector3d normal = new Vector3d();
                normal.cross(dir, new Vector3d(0.0, 0.0, 1.0));

                return new GridObject(label, rotation, gridLine[0], normal);
            }
            return null;
        }

        private String getLabel()
        {
            return label;
        }

        private double getRotation()
        {
            return rotation;
        }

        private Point getGridPoint()
        {
            return gridPoint;
        }

        private Vector3d getNormal()
        {
            return normal;
        }

        /**
         * Hash covers all four fields, matching equals. The plane editor relies on this value
         * equality, because getMatchingGrid and the combo items create separate GridObject
         * instances for the same axis.
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((label == null) ? 0 : label.hashCode());
            result = prime * result + ((normal == null) ? 0 : normal.hashCode());
            long temp;
            temp = Double.doubleToLongBits(rotation);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            result = prime * result + ((gridPoint == null) ? 0 : gridPoint.hashCode());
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
            if (getClass() != obj.getClass()) {
                return false;
            }
            GridObject other = (GridObject) obj;
            if (label == null) {
                if (other.label != null) {
                    return false;
                }
            }
            else if (!label.equals(other.label)) {
                return false;
            }
            if (normal == null) {
                if (other.normal != null) {
                    return false;
                }
            }
            else if (!normal.equals(other.normal)) {
                return false;
            }
            if (Double.doubleToLongBits(rotation) != Double.doubleToLongBits(other.rotation)) {
                return false;
            }
            if (gridPoint == null) {
                if (other.gridPoint != null) {
                    return false;
                }
            }
            else if (!gridPoint.equals(other.gridPoint)) {
                return false;
            }
            return true;
        }

        /**
         * Orders by label only, using integer-aware comparison of parts split at dots and
         * whitespace. Collections.sort in updatePlaneComboBox uses it to order the grid entries in
         * the plane combo.
         */
        @Override
        public int compareTo(GridObject other)
        {
            if (this == other) {
                return 0;
            }

            if (other == null || !(other instanceof GridObject)) {
                return 1;
            }

            return StringUtils.compareDelimetedStringWithIntegers(getLabel(), other.getLabel(), false, "\\.", "\\s");
        }

    }

    /**
     * Plane choice for a drawing with a nonzero tilt, labelled with the drawing's name. As an
     * inner class, its equality also includes the enclosing table instance.
     */
    private final class TiltObject implements Comparable<TiltObject>
    {

        private String label;
        private double tilt;

        private TiltObject(String label, double tilt)
        {
            this.label = label;
            this.tilt = tilt;
        }

        private String getLabel()
        {
            return label;
        }

        private double getTilt()
        {
            return tilt;
        }

        /**
         * The difference is truncated to int, so tilts less than 1 apart compare as 0. Example:
         * 0.5 and 1.2 give (int) -0.7 = 0.
         */
        @Override
        public int compareTo(TiltObject other)
        {
            return (int) (getTilt() - other.getTilt());
        }

        /**
         * Hash and equals use the tilt (and the enclosing table) but not the label. In the
         * drawingTilts HashSet, two drawings with the same tilt therefore leave a single entry,
         * which is the first one added.
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            long temp;
            temp = Double.doubleToLongBits(tilt);
            result = prime * result + (int) (temp ^ (temp >>> 32));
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
            if (getClass() != obj.getClass()) {
                return false;
            }
            TiltObject other = (TiltObject) obj;
            if (!getOuterType().equals(other.getOuterType())) {
                return false;
            }
            if (Double.doubleToLongBits(tilt) != Double.doubleToLongBits(other.tilt)) {
                return false;
            }
            return true;
        }

        private DrawingPanelTable getOuterType()
        {
            return DrawingPanelTable.this;
        }
    }

    /**
     * Plane choice for a horizontal plane at an elevation. isDrawingFloor is false for leading
     * floors from the locations plugin and true for elevations taken from drawings;
     * ElevationComboBoxRenderer uses it to pick the icon.
     */
    private final class FloorObject implements Comparable<FloorObject>
    {

        private double elevation;
        private String label;
        private boolean isDrawingFloor;

        private FloorObject(String label, double elevation, boolean isDrawingFloor)
        {
            this.label = label;
            this.elevation = elevation;
            this.isDrawingFloor = isDrawingFloor;
        }

        private double getElevation()
        {
            return elevation;
        }

        private String getLabel()
        {
            return label;
        }

        public boolean isDrawingFloor()
        {
            return isDrawingFloor;
        }

        /**
         * Truncates the elevation difference to int, so elevations less than one length unit apart
         * compare as equal.
         */
        @Override
        public int compareTo(FloorObject other)
        {
            return (int) (getElevation() - other.getElevation());
        }

        /**
         * Equality ignores label and isDrawingFloor. In updatePlaneComboBox, a drawing at exactly
         * a floor's elevation is treated as already covered by that floor, and the editor can
         * preselect a combo entry with the same elevation. Because doubleToLongBits is compared,
         * the match is exact and uses no tolerance.
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            long temp;
            temp = Double.doubleToLongBits(elevation);
            result = prime * result + (int) (temp ^ (temp >>> 32));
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
            if (getClass() != obj.getClass()) {
                return false;
            }
            FloorObject other = (FloorObject) obj;
            if (!getOuterType().equals(other.getOuterType())) {
                return false;
            }
            if (Double.doubleToLongBits(elevation) != Double.doubleToLongBits(other.elevation)) {
                return false;
            }
            return true;
        }

        private DrawingPanelTable getOuterType()
        {
            return DrawingPanelTable.this;
        }
    }

    /**
     * Raw visualization values. They are shown in the combo box, stored through setVisualization
     * and turned into display text with getLocalizedVisualizationText.
     */
    private static final String[] visualizationItems = { "Never", "Selection", "Footprint" };

    /**
     * Builds the resource key from the raw value; null gives an empty string, which keeps the
     * renderers free of null text.
     */
    private static String getLocalizedVisualizationText(Object value)
    {
        return value == null ? "" : SelectionPlugin.getInstance().getString(
            "DrawingDialog.DrawingPanelTable.Visualization." + value.toString());
    }

    private final SafTable table;
    private final DrawingTableModel tableModel;
    private final JScrollPane scrollPanel;
    private final ImageIcon drawingIcon = Icons.getIcon("/icons/3d/drawing_16x16.png");
    private final ImageIcon floorIcon = Icons.getIcon("/icons/component/floor_16x16.png");
    private final ImageIcon gridIcon = Icons.getIcon("/icons/component/grid_16x16.png");

    /** The category combo box. */
    private JComboBox<String> categoryComboBox = null;
    /**
     * Created on first call to getDisciplineComboBox, like the category combo box and the filter
     * check box.
     */
    private JComboBox<BuildingIndustryDomains> disciplineComboBox = null;

    /** Selector to filter the drawings according to the selected category and discipline. */
    private JCheckBox filterCheckBox = null;

    /** The drawings. */
    private List<DrawingAlignmentData> allDrawings = Collections.emptyList();
    /**
     * Rows the table model shows, in row order; each is an element of allDrawings. Both lists
     * start as immutable empty lists and are replaced, never changed in place, by setDrawings and
     * applyTableFilter.
     */
    private List<DrawingAlignmentData> tableDrawings = Collections.emptyList();

    private final LengthFormat lengthFormat;
    private final AngleFormat angleFormat;
    /**
     * Scale formatter with zero to three fraction digits. Example: 100.0 prints as "100" and
     * 12.34567 as "12.346".
     */
    private final DecimalFormat decimalFormat;

    private static final long serialVersionUID = 1L;

    /**
     * Constructs an instance of DrawingPanelTable.
     */
    DrawingPanelTable()
    {
        // Builds the table, installs one renderer per column and the visualization combo editor,
        // and puts the table in a scroll pane. The plane column's editor is not set here;
        // updatePlaneComboBox installs it once drawings are known.
        super(new BorderLayout());

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // The unit formats are fetched once and then used by elevationToString and by the plane
        // renderers.
        angleFormat = UnitSettingPlugin.getInstance().getAngleFormat();
        decimalFormat = new DecimalFormat();
        decimalFormat.setMinimumFractionDigits(0);
        decimalFormat.setMaximumFractionDigits(3);

        lengthFormat = UnitSettingPlugin.getInstance().getLengthFormat();

        // The drawingsTable to edit the drawing alignment information.
        tableModel = new DrawingTableModel();
        table = new SafTable(tableModel);
        table.setCellSelectionEnabled(false);
        table.setRowSelectionAllowed(true);
        // Opens the color dialog on a double left click or a right click; the color column is not
        // editable through the model.
        table.addMouseListener(new TableMouseListener());
        table.getColumn(NAME_COLUMN).setCellRenderer(new NameTableCellRenderer());
        table.getColumn(SCALE_COLUMN).setCellRenderer(new ScaleTableCellRenderer());
        table.getColumn(PLANE_COLUMN).setCellRenderer(new PlaneTableCellRenderer());
        table.getColumn(COLOR_COLUMN).setCellRenderer(new ColorTableCellRenderer());
        table.getColumn(VISUALIZATION_COLUMN).setCellRenderer(new VisualizationTableCellRenderer());
        scrollPanel = Ui.createScrollPane(
            table,
            5,
            true);

        TableColumn visualizationComboBoxColumn = table.getColumnModel().getColumn(VISUALIZATION_COLUMN);
        JComboBox<String> visualizationComboBox = new JComboBox<String>(visualizationItems);
        visualizationComboBox.setRenderer(new VisualizationComboBoxRenderer());
        // The visualization items never change, so this editor is installed only once, unlike the
        // plane editor.
        visualizationComboBoxColumn.setCellEditor(new DrawingTableCellEditor<JComponent>(
            visualizationComboBox));

        this.add(scrollPanel, BorderLayout.CENTER);
    }

    SafTable getTable()
    {
        return table;
    }

    /**
     * Pass the information of drawings to this table.
     * 
     * @param allDrawings
     *            Drawing alignment information to be added to the table.
     */
    void setDrawings(List<DrawingAlignmentData> allDrawings)
    {
        // Copies the caller's list so its later changes do not reach the table. The rows start
        // unfiltered, equal to all drawings.
        this.allDrawings = new ArrayList<DrawingAlignmentData>(allDrawings);
        this.tableDrawings = new ArrayList<DrawingAlignmentData>(allDrawings);

        // Rebuilds the category list for the new drawings and resets it to NO_CATEGORY. Then the
        // plane choices are rebuilt, and the row repaint comes last.
        updateCategoryComboBox();
        updatePlaneComboBox();
        tableModel.fireTableDataChanged();
    }

    /**
     * Builds a new plane combo box each call and installs it as the plane column's editor. Items
     * come in this order: leading floors, grid axes sorted by label, drawing elevations not equal
     * to a floor, then tilted drawings. Drawings with |tilt| above the tolerance, vertical ones
     * included, appear only as TiltObjects.
     */
    void updatePlaneComboBox()
    {
        Vector<Object> items = new Vector<Object>();
        List<FloorObject> floors = getFloorObjects();
        List<GridObject> allGrids = getGridObjects();

        Set<FloorObject> drawingElevations = new HashSet<FloorObject>();
        Set<TiltObject> drawingTilts = new HashSet<TiltObject>();
        for (DrawingAlignmentData data : allDrawings) {
            double tilt = data.getTilt();
            SEntity entity = data.getDrawingEntity();
            if (Math.abs(tilt) > TOLERANCE_VARIABLE) {
                TiltObject drawingTilt = new TiltObject(entity.getDisplayName(), tilt);
                drawingTilts.add(drawingTilt);
            }
            else {
                FloorObject drawingElevation =
                    new FloorObject(entity.getDisplayName(), data.getTranslation().z, true);
                // Exact equality on elevation (see FloorObject.equals): a drawing at 3.0 next to a
                // floor at 3.0 adds nothing, but one at 3.0000001 adds its own entry.
                if (!floors.contains(drawingElevation)) {
                    drawingElevations.add(drawingElevation);
                }
            }
        }
        items.addAll(floors);
        Collections.sort(allGrids);
        items.addAll(allGrids);
        items.addAll(drawingElevations);
        items.addAll(drawingTilts);

        JComboBox<?> planeComboBox = new JComboBox<Object>(items);
        planeComboBox.setRenderer(new ElevationComboBoxRenderer());
        TableColumn elevationComboBoxColumn = table.getColumnModel().getColumn(PLANE_COLUMN);
        elevationComboBoxColumn.setCellEditor(new DrawingTableCellEditor<JComponent>(planeComboBox));
    }

    /**
     * Returns an empty list when there is no current model. Axes with null or blank labels are
     * skipped, as are axes for which GridObject.create returns null. Entries follow model order;
     * the callers sort them when they need to.
     */
    private List<GridObject> getGridObjects()
    {
        List<GridObject> allGrids = new ArrayList<GridObject>();
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (model != null) {
            SGrid[] grids = model.findAll(SGrid.class);
            for (SGrid grid : grids) {
                ArrayList<SGridAxis> axes = new ArrayList<>();
                grid.getAllAxes(axes);
                for (SGridAxis axis : axes) {
                    String label = axis.getLabel();
                    if (label != null && !label.trim().isEmpty()) {
                        GridObject gridObject = GridObject.create(grid, axis);
                        if (gridObject != null) {
                            allGrids.add(gridObject);
                        }
                    }
                }
            }
        }
        return allGrids;
    }

    /**
     * Builds a new list of leading floors on every call. The plane renderer and the editor call it
     * for each cell through getMatchingFloor, so floor changes show up without rebuilding the
     * combo box.
     */
    private List<FloorObject> getFloorObjects()
    {
        List<FloorObject> floors = new ArrayList<FloorObject>();
        for (LeadingFloor floor : LocationsPlugin.getInstance().getLogicalFloorSearcher().getLeadingFloors()) {
            floors.add(new FloorObject(floor.getFloor().getDisplayName(), floor.getElevation(), false));
        }
        return floors;
    }

    /**
     * Vertical only near +π/2; a tilt of -π/2 falls into the general tilted case in the renderer
     * and the editor.
     */
    private boolean isVertical(DrawingAlignmentData data)
    {
        return Math.abs(data.getTilt() - (Math.PI / 2)) < TOLERANCE_VARIABLE;
    }

    private boolean isHorizontal(DrawingAlignmentData data)
    {
        return Math.abs(data.getTilt()) < TOLERANCE_VARIABLE;
    }

    /**
     * Returns the first leading floor within the tolerance of the drawing's z, or null. Example: a
     * floor at 3.0 matches a drawing at z = 3.0000004.
     */
    private FloorObject getMatchingFloor(DrawingAlignmentData data)
    {
        double elevation = data.getTranslation().z;
        for (FloorObject floor : getFloorObjects()) {
            if (Math.abs(floor.getElevation() - elevation) < TOLERANCE_VARIABLE) {
                return floor;
            }
        }
        return null;
    }

    /**
     * Scores each grid axis as |rotation difference|, plus 1 if the normals are neither parallel
     * nor antiparallel, plus the offset between the two planes along the drawing normal. The first
     * axis scoring below the distance tolerance is returned. An axis running the opposite way
     * passes the normal test but differs by π in rotation, so it does not match.
     */
    private GridObject getMatchingGrid(DrawingAlignmentData data)
    {
        double rotation = data.getRotation();
        // Normalizes to [0, 2π) like GridObject.create, so that equal directions give a small
        // rotation difference.
        if (rotation < 0) {
            rotation = rotation + (Math.PI * 2);
        }
        Vector3d translation = data.getTranslation();

        for (GridObject grid : getGridObjects()) {
            double delta = Math.abs(grid.getRotation() - rotation);
            Vector3d dataNormal = PdfUtils.getNormal(data);
            double angle = dataNormal.angle(grid.getNormal());
            if (Math.abs(angle) > TOLERANCE_VARIABLE && Math.abs(angle - Math.PI) > TOLERANCE_VARIABLE) {
                delta += 1.0;
            }

            Point gridPoint = grid.getGridPoint();
            // Compares plane offsets along the drawing normal. Example: with a normal of (1,0,0),
            // a grid point (4,0,0) and a translation (4,7,0) both give 4, so this term adds 0.
            double gridPlane = dataNormal.dot(new Vector3d(gridPoint));
            double dataPlane = dataNormal.dot(translation);
            delta += Math.abs(gridPlane - dataPlane);

            if (delta < TOLERANCE_VARIABLE_DISTANCE) {
                return grid;
            }
        }
        return null;
    }

    DrawingTableModel getTableModel()
    {
        return tableModel;
    }

    /**
     * Tests allDrawings, not the filtered rows, so a table whose rows are all filtered out does
     * not count as empty.
     */
    boolean isDrawingPanelEmpty()
    {
        return this.allDrawings == null || this.allDrawings.size() == 0;
    }

    /**
     * Adds an explicit "+" for zero and positive elevations; negative values keep whatever sign
     * lengthFormat prints.
     */
    private String elevationToString(double elevation)
    {
        return elevation >= 0 ? "+" + lengthFormat.format(elevation) : lengthFormat.format(elevation);
    }

    /**
     * Created on first use and selected, so filtering starts on. A ChangeListener runs on every
     * button-model change, not only on selection changes. applyTableFilter rebuilds the rows from
     * allDrawings each time, so running it again gives the same rows.
     */
    JCheckBox getFilterCheckBox()
    {
        if (this.filterCheckBox == null) {
            this.filterCheckBox =
                new JCheckBox(SelectionPlugin.getInstance().getString(
                    "DrawingDialog.DrawingPanel.FilterDrawings"));
            this.filterCheckBox.setToolTipText(SelectionPlugin.getInstance().getString(
                "DrawingDialog.DrawingPanel.FilterDrawings.SHORT_DESCRIPTION"));
            this.filterCheckBox.setSelected(true);
            this.filterCheckBox.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e)
                {
                    applyTableFilter();
                }
            });
        }
        return this.filterCheckBox;
    }

    /**
     * Created on first use holding only NO_CATEGORY. updateCategoryComboBox later fills it from
     * the drawings' models.
     */
    JComboBox<String> getCategoryComboBox()
    {
        if (this.categoryComboBox == null) {
            this.categoryComboBox = new JComboBox<String>();
            this.categoryComboBox.addItem(DrawingPanelTable.NO_CATEGORY);
            this.categoryComboBox.setSelectedItem(DrawingPanelTable.NO_CATEGORY);
            this.categoryComboBox.setRenderer(new CategoryRenderer());
            this.categoryComboBox.addItemListener(new ComboBoxItemListener());
            this.categoryComboBox.setToolTipText(SelectionPlugin.getInstance().getString(
                "DrawingDialog.DrawingPanel.Category.SHORT_DESCRIPTION"));
        }
        return this.categoryComboBox;
    }

    /**
     * Updates the category combo box based on the categories of the drawings' models.
     */
    void updateCategoryComboBox()
    {
        HashSet<String> categories = new HashSet<String>();

        for (DrawingAlignmentData drawing : allDrawings) {
            SModel model = (SModel) drawing.getDrawingEntity().getModel();
            String[] drawingCategories = model.getCategories();
            if (drawingCategories != null && drawingCategories.length > 0) {
                for (String category : drawingCategories) {
                    categories.add(category);
                }
            }
        }
        JComboBox<String> combo = this.getCategoryComboBox();
        combo.removeAllItems();
        combo.addItem(DrawingPanelTable.NO_CATEGORY);
        combo.setSelectedItem(DrawingPanelTable.NO_CATEGORY);

        if (categories.size() > 0) {
            String[] categoryArray = categories.toArray(new String[categories.size()]);
            Arrays.sort(categoryArray);
            for (String category : categoryArray) {
                combo.addItem(category);
            }
            combo.setEnabled(true);
        }
        else {
            combo.setEnabled(false);
        }
    }

    /**
     * Created on first use with ANY first, then the domains from getAllDomains(true). ANY is
     * selected, which disables discipline filtering in applyTableFilter.
     */
    JComboBox<BuildingIndustryDomains> getDisciplineComboBox()
    {
        if (disciplineComboBox == null) {
            disciplineComboBox = new JComboBox<BuildingIndustryDomains>();

            disciplineComboBox.addItem(BuildingIndustryDomains.ANY);
            for (BuildingIndustryDomains domain : BuildingIndustryDomains.getAllDomains(true)) {
                disciplineComboBox.addItem(domain);
            }

            disciplineComboBox.setSelectedItem(BuildingIndustryDomains.ANY);
            disciplineComboBox.setToolTipText(SelectionPlugin.getInstance().getString(
                "DrawingDialog.DrawingPanel.Discipline.SHORT_DESCRIPTION"));

            disciplineComboBox.addItemListener(new ComboBoxItemListener());
            // Shows each domain's text and icon in a new label on every call.
            disciplineComboBox.setRenderer(new DefaultListCellRenderer() {
                private static final long serialVersionUID = 1L;

                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
                {
                    JLabel label = new JLabel();
                    BuildingIndustryDomains discipline = (BuildingIndustryDomains) value;
                    label.setText(discipline.toString());
                    label.setIcon(discipline.getIcon());

                    return label;
                }
            });
        }
        return disciplineComboBox;
    }

    /**
     * Table model whose row indices refer to tableDrawings. Only the plane and visualization cells
     * are editable through it; color changes come in through the mouse listener calling setValueAt
     * directly.
     */
    class DrawingTableModel extends AbstractTableModel
    {

        private static final long serialVersionUID = 1L;

        @Override
        public int getColumnCount()
        {
            return TABLE_COLUMN_NUMBER;
        }

        @Override
        public int getRowCount()
        {
            return tableDrawings.size();
        }

        /**
         * Returns null for rows outside tableDrawings, so renderers, the editor and the selection
         * code all check for null.
         */
        DrawingAlignmentData getData(int row)
        {
            if (row < 0 || row >= tableDrawings.size()) {
                return null;
            }
            return tableDrawings.get(row);
        }

        @Override
        public Object getValueAt(int row, int column)
        {
            DrawingAlignmentData data = getData(row);
            if (data != null) {
                switch (column) {
                    case NAME_COLUMN:
                        return data.getDrawingEntity().getDisplayName();
                    case SCALE_COLUMN:
                        return data.getScale();
                    // Tilted drawings report their tilt and others their z elevation. The plane
                    // renderer ignores this value and rebuilds its text from the data.
                    case PLANE_COLUMN:
                        boolean isTilted = Math.abs(data.getTilt()) > TOLERANCE_VARIABLE;
                        if (isTilted) {
                            return data.getTilt();
                        }
                        return data.getTranslation().z;
                    case COLOR_COLUMN:
                        return data.getBackground();
                    case VISUALIZATION_COLUMN:
                        return data.getVisualization();
                    default:
                        break;
                }
            }
            return null;
        }

        /**
         * Plane values decide what changes. A FloorObject sets z and a tilt of 0, keeping x, y and
         * rotation. A GridObject sets the rotation, a tilt of π/2 and the whole translation from
         * the grid point. A Number sets only z. Any other value, such as a TiltObject, leaves the
         * data as it is, but drawingAlignmentDataChanged still runs.
         */
        @Override
        public void setValueAt(Object aValue, int row, int column)
        {
            DrawingAlignmentData data = getData(row);
            if (data != null) {
                switch (column) {
                    case PLANE_COLUMN:
                        if (aValue instanceof FloorObject) {
                            FloorObject floor = (FloorObject) aValue;
                            data.getTranslation().z = floor.getElevation();
                            data.setTilt(0.0);
                        }
                        else if (aValue instanceof GridObject) {
                            GridObject gridObject = (GridObject) aValue;
                            data.setRotation(gridObject.getRotation());
                            data.setTilt(Math.PI / 2);
                            data.getTranslation().set(gridObject.getGridPoint());
                        }
                        else if (aValue instanceof Number) {
                            Number number = (Number) aValue;
                            data.getTranslation().z = number.doubleValue();
                        }
                        drawingAlignmentDataChanged(row, column, data);
                        break;
                    case COLOR_COLUMN:
                        // The value comes from ColorDialog.getTableColor through the mouse
                        // listener.
                        data.setBackground((Color) aValue);
                        PdfUtils.setBackground(data);
                        drawingAlignmentDataChanged(row, column, data);
                        break;
                    case VISUALIZATION_COLUMN:
                        // Stores the raw item ("Never", "Selection" or "Footprint"), not the
                        // localized text.
                        data.setVisualization(aValue.toString());
                        PdfUtils.setVisualization(data);
                        drawingAlignmentDataChanged(row, column, data);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * The steps run in order: record an undoable edit holding the changed data, write the data
         * back with PdfUtils, repaint the cell, set the model-modified flag to false, then refresh
         * the drawing's node in the 3D scene.
         */
        private void drawingAlignmentDataChanged(int row, int column, DrawingAlignmentData data)
        {
            if (data != null) {
                Java3dPlugin.getInstance().getThreeDView().undoableEditHappened(new UndoablePdfEdit(data));
                PdfUtils.setDrawingAlignmentData(data);
                this.fireTableCellUpdated(row, column);
                ProductModelHandlingPlugin.getInstance().setModelModified(false);
                Java3dPlugin.getInstance().getSceneModel().getDrawingNode().update(data.getDrawingEntity());
            }
        }

        @Override
        public String getColumnName(int column)
        {
            switch (column) {
                case NAME_COLUMN:
                    return SelectionPlugin.getInstance().getString("DrawingDialog.DrawingPanelTable.Drawing");
                case SCALE_COLUMN:
                    return SelectionPlugin.getInstance().getString("DrawingDialog.DrawingPanelTable.Scale");
                case PLANE_COLUMN:
                    return SelectionPlugin.getInstance().getString("DrawingDialog.DrawingPanelTable.Plane");
                case COLOR_COLUMN:
                    return SelectionPlugin.getInstance().getString("DrawingDialog.DrawingPanelTable.Color");
                case VISUALIZATION_COLUMN:
                    return SelectionPlugin.getInstance().getString(
                        "DrawingDialog.DrawingPanelTable.Visualization");
                default:
                    break;
            }
            return "";
        }

        /**
         * Only the plane and visualization columns allow in-table editing; every other column
         * returns false.
         */
        @Override
        public boolean isCellEditable(int row, int column)
        {
            if (column != VISUALIZATION_COLUMN && column != PLANE_COLUMN) {
                return false;
            }
            else {
                return true;
            }
        }
    }

    /**
     * Combo-box editor shared by the plane and visualization columns. It returns the selected item
     * object itself rather than its text, so setValueAt can dispatch on the item's type.
     */
    private class DrawingTableCellEditor<T extends JComponent>
        extends DefaultCellEditor implements TableCellEditor
    {

        private static final long serialVersionUID = 1L;

        private JComboBox<?> component;

        public DrawingTableCellEditor(JComboBox<?> comboBox)
        {
            super(comboBox);
            this.component = comboBox;
        }

        @Override
        public Object getCellEditorValue()
        {
            return component.getSelectedItem();
        }

        /**
         * Ignores the value passed in when the row has data and builds the item to preselect from
         * the drawing. Horizontal drawings give the matching floor or their own elevation entry,
         * vertical ones the matching grid, and everything else a TiltObject. Preselection works
         * because these objects are equal, in the value sense, to the combo items built in
         * updatePlaneComboBox.
         */
        @Override
        public Component getTableCellEditorComponent(
            JTable table,
            Object value,
            boolean isSelected,
            int row,
            int column)
        {
            DrawingAlignmentData data = tableModel.getData(row);
            if (data != null) {
                double tilt = data.getTilt();
                if (isHorizontal(data)) {
                    FloorObject floor = getMatchingFloor(data);
                    if (floor != null) {
                        value = floor;
                    }
                    else {
                        value =
                            new FloorObject(
                                data.getDrawingEntity().getDisplayName(), data.getTranslation().z, true);
                    }
                }
                else if (isVertical(data)) {
                    GridObject grid = getMatchingGrid(data);
                    if (grid != null) {
                        value = grid;
                    }
                    else {
                        value = new TiltObject(data.getDrawingEntity().getDisplayName(), tilt);
                    }
                }
                else {
                    value = new TiltObject(data.getDrawingEntity().getDisplayName(), tilt);
                }
            }

            component.setSelectedItem(value);
            return component;
        }
    }

    /**
     * Cell renderer for name column.
     */
    private final class NameTableCellRenderer extends DefaultTableCellRenderer
    {
        /**
         * The drawing icon is set once in the constructor; the super call does not reset it, so
         * every name cell shows it.
         */
        private static final long serialVersionUID = 1L;

        private NameTableCellRenderer()
        {
            setIcon(drawingIcon);
        }

        @Override
        public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
        {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (value != null) {
                setText(value.toString());
                setToolTipText(value.toString());
            }
            else {
                setText("");
                setToolTipText(null);
            }

            return this;
        }
    }

    /**
     * Cell renderer for scale column.
     */
    private final class ScaleTableCellRenderer extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        private ScaleTableCellRenderer()
        {
            setHorizontalAlignment(SwingConstants.RIGHT);
        }

        /**
         * Shows the scale as a ratio. Example: a scale of 50 renders as "1 : 50".
         */
        @Override
        public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
        {
            DrawingAlignmentData data = tableModel.getData(row);
            if (data != null) {
                double scale = data.getScale();
                String text = "1 : " + decimalFormat.format(scale);
                super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
                setToolTipText(text);
            }
            else {
                super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
            }

            return this;
        }
    }

    /**
     * Cell renderer for plane column.
     */
    private class PlaneTableCellRenderer extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        private PlaneTableCellRenderer()
        {
            setHorizontalAlignment(SwingConstants.LEFT);
        }

        /**
         * Recomputes the plane text on every paint. A matching floor shows the floor icon with the
         * signed elevation and floor label; a matching grid axis shows the grid icon and its
         * label. Otherwise the drawing icon is shown, with the elevation and drawing name for
         * horizontal drawings or the formatted tilt and drawing name for all others.
         */
        @Override
        public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
        {
            DrawingAlignmentData data = tableModel.getData(row);
            if (data != null) {
                double tilt = data.getTilt();
                Icon icon = drawingIcon;
                String text;
                if (isHorizontal(data)) {
                    FloorObject floor = getMatchingFloor(data);
                    if (floor != null) {
                        icon = floorIcon;
                        text = elevationToString(floor.getElevation()) + " " + floor.getLabel();
                    }
                    else {
                        double elevation = data.getTranslation().z;
                        text =
                            elevationToString(elevation) + " " + data.getDrawingEntity().getDisplayName();
                    }
                }
                else if (isVertical(data)) {
                    GridObject grid = getMatchingGrid(data);
                    if (grid != null) {
                        icon = gridIcon;
                        text = grid.getLabel();
                    }
                    else {
                        text = angleFormat.format(tilt) + " " + data.getDrawingEntity().getDisplayName();
                    }
                }
                else {
                    text = angleFormat.format(tilt) + " " + data.getDrawingEntity().getDisplayName();
                }
                JLabel label =
                    (JLabel) super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);

                label.setIcon(icon);
                label.setToolTipText(text);
            }
            else {
                super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
            }

            return this;
        }
    }

    /**
     * Cell renderer for color column.
     */
    private class ColorTableCellRenderer extends MaterialTableCellRenderer
    {
        private static final long serialVersionUID = 1L;
        /**
         * Localized "Transparency: " prefix for cells whose color is not fully opaque.
         */
        private final String TRANSPARENCY = ModelHandlingPlugin.getResources(ModelHandlingPlugin.class).getString(
            "MaterialTableCellRenderer.TRANSPARENCY")
            + ": ";

        public ColorTableCellRenderer()
        {
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        /**
         * Shows transparency as a percentage, plus an opaque version of the color as the cell
         * background. Example: alpha 191 gives 1 - 191/255 ≈ 0.251, shown as about "25%". Fully
         * opaque colors show no text. Fully transparent ones (alpha 0) get no background, and
         * cellColor is cleared.
         */
        @Override
        public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
        {
            Color color = (Color) value;
            Color background = null;
            if (color != null) {
                float transparency = 1.0f - (color.getAlpha() / 255f);
                if (transparency > 0.0f) {
                    value = TRANSPARENCY + NumberFormat.getPercentInstance().format(transparency);
                }
                else {
                    value = "";
                }
                if (transparency < 1.0f) {
                    color = new Color(color.getRed(), color.getGreen(), color.getBlue());
                    // Darkens the color for selected rows so the selection stays visible on a
                    // colored cell.
                    background = isSelected ? color.darker() : color;
                }
            }

            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if (background != null) {
                this.cellColor = background;
                setBackground(background);
            }
            else {
                this.cellColor = null;
            }
            return this;
        }
    }

    /**
     * Cell renderer for visualization column.
     */
    private class VisualizationTableCellRenderer extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        /**
         * Maps the stored raw visualization value to its localized text for both the cell and its
         * tooltip.
         */
        @Override
        public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
        {
            String text = getLocalizedVisualizationText(value);
            super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
            setToolTipText(text);
            return this;
        }
    }

    /**
     * List cell renderer for visualization combo box.
     */
    private class VisualizationComboBoxRenderer extends DefaultListCellRenderer
    {
        private static final long serialVersionUID = 1L;

        /**
         * Shows the localized text for each raw item in the visualization combo drop-down.
         */
        @Override
        public Component getListCellRendererComponent(
            JList<?> list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus)
        {
            String text = getLocalizedVisualizationText(value);
            super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            return this;
        }
    }

    /**
     * List cell renderer for plane combo box.
     */
    private class ElevationComboBoxRenderer extends DefaultListCellRenderer
    {
        private static final long serialVersionUID = 1L;

        /**
         * Renders each kind of plane item: floors as signed elevation plus label (with the drawing
         * icon for drawing elevations, the floor icon otherwise), tilts as angle plus label, grids
         * as label with the grid icon, and plain numbers as signed elevation. Any other value
         * renders as empty text with no icon.
         */
        @Override
        public Component getListCellRendererComponent(
            JList<?> list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus)
        {
            String text = "";
            Icon icon = null;
            if (value instanceof FloorObject) {
                FloorObject floor = (FloorObject) value;
                text = elevationToString(floor.getElevation()) + " " + floor.getLabel();
                icon = floor.isDrawingFloor() ? drawingIcon : floorIcon;
            }
            else if (value instanceof TiltObject) {
                TiltObject tilt = (TiltObject) value;
                text = angleFormat.format(tilt.getTilt()) + " " + tilt.getLabel();
                icon = drawingIcon;
            }
            else if (value instanceof GridObject) {
                GridObject grid = (GridObject) value;
                text = grid.getLabel();
                icon = gridIcon;
            }
            else if (value instanceof Number) {
                Number number = (Number) value;
                double elevation = number.doubleValue();
                text = elevationToString(elevation);
            }
            JLabel label =
                (JLabel) super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            label.setIcon(icon);
            return label;
        }
    }

    /**
     * Category list cell renderer
     */
    static final class CategoryRenderer extends DefaultListCellRenderer
    {

        private static final long serialVersionUID = 1L;

        /**
         * NO_CATEGORY is shown as a single space without an icon; every real category gets the
         * open-file icon.
         */
        @Override
        public Component getListCellRendererComponent(
            JList<?> list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus)
        {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            if (!NO_CATEGORY.equals(value)) {
                this.setIcon(Icons.getIcon("/icons/file/open_16x16.png"));
            }
            else {
                this.setText(" ");
                this.setIcon(null);
            }

            return this;
        }

    }

    /**
     * Item listener for changes in the combo boxes.
     * 
     * @see #getCategoryComboBox()
     * @see #getDisciplineComboBox()
     */
    private final class ComboBoxItemListener implements ItemListener
    {
        @Override
        public void itemStateChanged(ItemEvent e)
        {
            applyTableFilter();
        }
    }

    /**
     * Saves the selection before replacing the rows, because row indices change. A drawing passes
     * if its model's domain equals the chosen discipline (or ANY is chosen) and its model lists
     * the chosen category (or NO_CATEGORY is chosen). With the check box cleared every drawing
     * passes. The selection is then restored by drawing entity for drawings still present.
     */
    private void applyTableFilter()
    {
        DrawingAlignmentData[] oldSelection = getSelectedDrawings();

        List<DrawingAlignmentData> filtered = new ArrayList<>();
        if (getFilterCheckBox().isSelected()) {
            BuildingIndustryDomains selectedDiscipline = (BuildingIndustryDomains) getDisciplineComboBox().getSelectedItem();
            // A null selection, for example while the combo box is being refilled, counts as no
            // category filter.
            String selectedCategory =
                getCategoryComboBox().getSelectedItem() == null ? NO_CATEGORY : (String) getCategoryComboBox().getSelectedItem();

            for (DrawingAlignmentData drawing : allDrawings) {
                SModel model = (SModel) drawing.getDrawingEntity().getModel();
                BuildingIndustryDomains discipline = model.getDomain();

                if (selectedDiscipline != BuildingIndustryDomains.ANY && !discipline.equals(selectedDiscipline)) {
                    continue;
                }

                if (NO_CATEGORY.equals(selectedCategory)) {
                    filtered.add(drawing);
                }
                else {
                    String[] categories = model.getCategories();
                    // Models with no category array never pass a real category filter.
                    if (categories != null) {
                        for (String category : categories) {
                            if (category.equals(selectedCategory)) {
                                filtered.add(drawing);
                                break;
                            }
                        }
                    }
                }
            }
        }
        else {
            filtered.addAll(allDrawings);
        }

        this.tableDrawings = filtered;
        tableModel.fireTableDataChanged();

        List<SEntity> newSelection = new ArrayList<>();
        for (DrawingAlignmentData data : oldSelection) {
            if (filtered.contains(data)) {
                newSelection.add(data.getDrawingEntity());
            }
        }
        setSelectedDrawings(newSelection);
    }

    /**
     * Clears the selection and reselects every row whose drawing entity is in the list; an empty
     * list leaves nothing selected. The adjusting flag is raised around the changes so selection
     * listeners can treat them as one update.
     */
    void setSelectedDrawings(List<SEntity> selectedDrawingEntities)
    {
        int rowCount = getTable().getRowCount();
        ListSelectionModel selectionModel = getTable().getSelectionModel();
        selectionModel.setValueIsAdjusting(true);
        selectionModel.clearSelection();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            DrawingAlignmentData drawing = tableModel.getData(rowIndex);
            if (drawing != null && selectedDrawingEntities.contains(drawing.getDrawingEntity())) {
                selectionModel.addSelectionInterval(rowIndex, rowIndex);
            }
        }
        selectionModel.setValueIsAdjusting(false);
    }

    /**
     * Maps the selected row indices to their data; an index outside the rows gives a null entry.
     */
    DrawingAlignmentData[] getSelectedDrawings()
    {
        int[] selectedRows = getTable().getSelectedRows();
        DrawingAlignmentData[] result = new DrawingAlignmentData[selectedRows.length];
        for (int i = 0; i < selectedRows.length; i++) {
            result[i] = tableModel.getData(selectedRows[i]);
        }
        return result;
    }

    /**
     * Reloads drawings from the current model and keeps those selected drawings that are still
     * found, using DrawingAlignmentData equality. The selection is read before setDrawings, whose
     * data-changed event clears it. setDrawings also shows all rows unfiltered and resets the
     * category to NO_CATEGORY.
     */
    void modelModified()
    {
        ArrayList<DrawingAlignmentData> allCurrentDrawings =
            PdfUtils.findAllDrawings(ProductModelHandlingPlugin.getInstance().getCurrentModel());

        // Maintain selected drawings
        ArrayList<SEntity> selected = new ArrayList<>();
        for (DrawingAlignmentData data : getSelectedDrawings()) {
            if (allCurrentDrawings.contains(data)) {
                selected.add(data.getDrawingEntity());
            }
        }

        setDrawings(allCurrentDrawings);
        setSelectedDrawings(new ArrayList<SEntity>(selected));
    }

    private final class TableMouseListener extends MouseAdapter
    {
        /**
         * Handles only a double left click or any right click. The row check skips clicks below
         * the last row. On OK the new color goes through setValueAt, so it is recorded for undo
         * and pushed to the 3D view like the other edits.
         */
        @Override
        public void mouseClicked(MouseEvent e)
        {
            if ((SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
                || SwingUtilities.isRightMouseButton(e)) {
                int column = getTable().columnAtPoint(e.getPoint());
                int row = getTable().rowAtPoint(e.getPoint());
                if (column == COLOR_COLUMN && row >= 0) {
                    Color color = (Color) getTableModel().getValueAt(row, column);
                    ColorDialog dialog = new ColorDialog();
                    dialog.setTableColor(color);
                    Ui.centerInContainer(dialog, AbstractSafAction.getWindowComponentFromEvent(e));
                    dialog.setVisible(true);
                    if (dialog.getButton() == OkCancelDialog.OK_BUTTON) {
                        color = dialog.getTableColor();
                        getTableModel().setValueAt(color, row, column);
                    }
                }
            }
        }
    }

    private final class ColorDialog extends MaterialSettingDialog
    {

        private static final long serialVersionUID = 1L;

        /**
         * Centered on the application frame here; the mouse listener centers it again on the
         * window where the click happened.
         */
        private ColorDialog()
        {
            super(Application.getApplication().getFrame());
            Ui.centerInContainer(this, Application.getApplication().getFrame());
        }

        /**
         * Converts alpha to a whole-percent transparency for the dialog. Example: alpha 191 gives
         * (1 - 0.749) × 100 ≈ 25.1, truncated to 25.
         */
        void setTableColor(Color c)
        {
            int transparency = (int) ((1 - c.getAlpha() / 255f) * 100);
            MaterialInfo info = new MaterialInfo(c.getRed(), c.getGreen(), c.getBlue(), transparency);
            setMaterialInfo(info);
        }

        /**
         * Builds the color returned on OK from the dialog's material info: its red, green and blue
         * values, with the alpha argument taken from 1 - info.transparency.
         */
        Color getTableColor()
        {
            MaterialInfo info = getMaterialInfo();
            return new Color(info.red, info.green, info.blue, 1 - info.transparency);
        }

    }
}
