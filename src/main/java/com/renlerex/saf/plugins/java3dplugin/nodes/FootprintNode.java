/*
 * Builds and controls the level-by-level overlay of the 3D view: wall and door footprint segments,
 * stair outlines, space info texts and grid axes with labels, all grouped by elevation. update()
 * walks the current model, places every product on a level through getElevation, fills one
 * LevelInfo per level and hands the map to the subclass through recreateShapes, which does the
 * scene work together with the other abstract hooks. Which levels are shown is driven either by
 * the setVisible overloads (components, storeys, explicit height ranges) or by two range models
 * acting as bottom and top sliders. Both paths end in the private setVisible, which respects the
 * lock toggle unless forced. Three toggle actions switch each overlay category, and
 * updateRendering keeps them and the rendering in step with the plugin settings.
 */
package com.renlerex.saf.plugins.java3dplugin.nodes;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeometryFactory;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SGrid;
import com.renlerex.sae.renlerex.construction.SGridAxis;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SStair;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.saf.core.settings.Setting;
import com.renlerex.saf.core.settings.StringSetting;
import com.renlerex.saf.core.ui.Theme;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.PropertyReferenceSerializer;
import com.renlerex.saf.plugins.java3dplugin.Engine;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;
import com.renlerex.saf.plugins.java3dplugin.ui.CanvasPanel;
import com.renlerex.saf.plugins.layoutplugin.FootprintFactory;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.visualizationplugin.entities.TextEntity;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Also the listener of its own two range models: the constructor registers it, and stateChanged
 * turns slider moves into visible height ranges.
 */
public abstract class FootprintNode implements ChangeListener
{
    /**
     * Minimum gap between grids to be considered unique grid levels.
     */
    private static final double MINIMUM_GRID_GAP = 2000.0;

    /**
     * Names the four kinds of overlay content, which match the four lists held by LevelInfo.
     */
    protected static enum NodeKey
    {
        FootprintLine, SpaceInfo, GridLine, GridText
    };

    /**
     * Action to toggle on and off the rendering of footprints in the Java3D view.
     */
    private final class ToggleFootprintsAction extends AbstractToggleAction
    {
        private static final long serialVersionUID = 1L;

        public ToggleFootprintsAction()
        {
            super(
                    "FootprintNode.ToggleFootprintsAction",
                    Java3dPlugin.getInstance().getResources(),
                    !Theme.isCompactLayout());
            setEnabled(true);
        }

        /**
         * Applies footprint rendering with the current plugin settings; when switched on it also
         * re-shows the levels currently visible, so the newly enabled lines appear on the same
         * levels. Nothing happens while the action is disabled.
         */
        @Override
        public void buttonSelectedStateChanged(boolean selected)
        {
            if (isEnabled()) {
                Java3dPlugin plugin = Java3dPlugin.getInstance();
                FootprintNode.this.setFootprintRendering(
                        selected,
                        plugin.footprintLineColor.getValue(),
                        plugin.footprintLineThickness.getValue(),
                        plugin.footprintLineTransparency.getValue());
                if (selected) {
                    FootprintNode.this.setCurrentLevelsVisible(true);
                }
            }
        }
    }

    private final class ToggleGridsAction extends AbstractToggleAction
    {
        private static final long serialVersionUID = 1L;

        public ToggleGridsAction()
        {
            super(
                    "FootprintNode.ToggleGridsAction",
                    Java3dPlugin.getInstance().getResources(),
                    !Theme.isCompactLayout());
            setEnabled(true);
        }

        /**
         * Same pattern as the footprint toggle: grid rendering is re-applied from the settings,
         * and switching on re-shows the current levels.
         */
        @Override
        public void buttonSelectedStateChanged(boolean selected)
        {
            if (isEnabled()) {
                Java3dPlugin plugin = Java3dPlugin.getInstance();
                FootprintNode.this.setGridRendering(
                        selected,
                        plugin.gridTextColor.getValue(),
                        plugin.gridLineColor.getValue(),
                        plugin.gridLineThickness.getValue(),
                        plugin.gridLineTransparency.getValue());
                if (selected) {
                    FootprintNode.this.setCurrentLevelsVisible(true);
                }
            }
        }
    }

    private final class ToggleSpaceInfosAction extends AbstractToggleAction
    {
        private static final long serialVersionUID = 1L;

        public ToggleSpaceInfosAction()
        {
            super(
                    "FootprintNode.ToggleSpaceInfosAction",
                    Java3dPlugin.getInstance().getResources(),
                    !Theme.isCompactLayout());
            setEnabled(true);
        }

        /**
         * Space texts use only the text color setting here; their content and size are fixed when
         * update builds them.
         */
        @Override
        public void buttonSelectedStateChanged(boolean selected)
        {
            if (isEnabled()) {
                Java3dPlugin plugin = Java3dPlugin.getInstance();
                FootprintNode.this.spaceInfoRendering(selected, plugin.textColor.getValue());
                if (selected) {
                    FootprintNode.this.setCurrentLevelsVisible(true);
                }
            }
        }
    }

    /**
     * Its selected state is read only through isFootprintsLocked; while selected, every visibility
     * change except those coming from the range models is ignored, so the change handler has
     * nothing to do.
     */
    private final class LockFootprintsAction extends AbstractToggleAction
    {
        private static final long serialVersionUID = 1L;

        public LockFootprintsAction()
        {
            super(
                    "FootprintNode.LockFootprintsAction",
                    Java3dPlugin.getInstance().getResources(),
                    !Theme.isCompactLayout());
            setEnabled(true);
            // Starts unlocked; reset also clears the lock.
            setSelected(false);
        }

        @Override
        public void buttonSelectedStateChanged(boolean selected)
        {
        }
    }


    /**
     * Bottom and top sliders as percentages of the minLevel..maxLevel span, using the default
     * 0..100 bounds of DefaultBoundedRangeModel.
     */
    private final DefaultBoundedRangeModel bottomRangeModel = new DefaultBoundedRangeModel();
    private final DefaultBoundedRangeModel topRangeModel = new DefaultBoundedRangeModel();

    private final ToggleFootprintsAction toggleFootprintsAction = new ToggleFootprintsAction();
    private final ToggleGridsAction toggleGridsAction = new ToggleGridsAction();
    private final ToggleSpaceInfosAction toggleSpaceInfosAction = new ToggleSpaceInfosAction();
    private final LockFootprintsAction lockFootprintsAction = new LockFootprintsAction();

    /**
     * Reentrancy guard for update; a call arriving while a rebuild runs returns at once.
     */
    private boolean isUpdating = false;

    /**
     * A height range around a level to be rendered.
     */
    protected static double TOLERANCE = 500.0;

    /**
     * Used twice: its metrics size the space info block before the rectangle search in update, and
     * it is the font of every TextEntity; the world height of the text is passed separately as
     * rowHeight or the grid text size.
     */
    private static final Font FONT = new Font("Dialog", Font.PLAIN, 76);

    /**
     * Every elevation that got a LevelInfo in the last update, kept sorted; getLevelInfo is the
     * only place that adds to it, and the grid pass walks it in ascending order.
     */
    protected TreeSet<Double> levels = new TreeSet<Double>();

    // The top and bottom levels of the current model:
    protected double minLevel = 0.0;
    /**
     * update starts them at +MAX and -MAX and getLevelInfo widens them, so with no level at all
     * they keep those extremes. They map levels to slider percentages and back.
     */
    protected double maxLevel = 0.0;

    // Footprints are up to date, i.e. nodes to show them are created.
    protected boolean isUpToDate = false;

    // Tells whether footprints on current levels (top, bottom) are shown or hidden.
    // Bottom level is the bottom level of shown levels, not the actual bottom
    // level of the model.
    private boolean visible = true;

    /**
     * The currently shown range: reset to the full minLevel..maxLevel span whenever getLevelInfo
     * adds a level, then narrowed by updateBottomAndTopLevels to the lowest and highest level
     * actually shown.
     */
    protected double bottomLevel;
    protected double topLevel;

    public abstract Object getNode();

    /**
     * Shows or hides every level at once; called only from setVisible(boolean).
     */
    protected abstract void setVisibleImpl(boolean image);

    /**
     * Shows or hides exactly the given levels; setLevelsVisible then feeds the same collection
     * into updateBottomAndTopLevels.
     */
    protected abstract void setLevelsVisibleImpl(
            Collection<Double> fpLevels,
            boolean visible);

    /**
     * Fills the collection according to the flag; with true the base class takes the result as the
     * set of levels currently shown.
     */
    public abstract void getLevels(
            boolean visible,
            Collection<Double> levels);

    /**
     * Applies visibility to levels inside lowerBound..upperBound; exclusive is true for the
     * sliders and the exclusive setVisible overloads, false for the show/hide ones.
     */
    protected abstract void setVisibleImpl(
            double lowerBound,
            double upperBound,
            boolean checked,
            boolean exclusive);

    /**
     * Rebuilds the scene shapes from the content collected by update; all points and text
     * locations in levelMap already include offset.
     */
    protected abstract void recreateShapes(
            HashMap<Double, LevelInfo> levelMap,
            Vector3d offset);

    /**
     * Removes all built shapes; reset relies on it.
     */
    protected abstract void clearShapes();

    protected abstract void setFootprintRendering(
            boolean visible,
            Color lineColor,
            int lineThickness,
            int lineTransparency);

    protected abstract void setGridRendering(
            boolean visible,
            Color textColor,
            Color lineColor,
            int lineThickness,
            int lineTransparency);

    protected abstract void spaceInfoRendering(
            boolean visible,
            Color textColor);


    /**
     * The three category checks share one gate: content must be built since the last reset and the
     * overlay visible, and then the category toggle decides.
     */
    public final boolean isFootprintsVisible()
    {
        return isUpToDate && isVisible() && toggleFootprintsAction.isSelected();
    }


    public final boolean isGridsVisible()
    {
        return isUpToDate && isVisible() && toggleGridsAction.isSelected();
    }


    public final boolean isSpaceInfosVisible()
    {
        return isUpToDate && isVisible() && toggleSpaceInfosAction.isSelected();
    }


    public final boolean isFootprintsLocked()
    {
        return lockFootprintsAction.isSelected();
    }


    public double getMaxLevel()
    {
        return maxLevel;
    }


    public double getMinLevel()
    {
        return minLevel;
    }


    /**
     * Common end point of the range-based visibility changes. force bypasses the lock and is set
     * only by stateChanged; updateUI false leaves the range models untouched, which the slider
     * path needs because the models already hold the values and a write-back would fire
     * stateChanged again.
     */
    private void setVisible(
            double lowerBound,
            double upperBound,
            boolean show,
            boolean exclusive,
            boolean updateUI,
            boolean force)
    {
        if (force || !isFootprintsLocked()) {
            // Set also the visibility of the "plane" footprint overlay.
            Java3dPlugin.getInstance().getSceneModel().getDrawingNode().setVisible(
                    lowerBound,
                    upperBound,
                    show,
                    exclusive);
            setVisibleImpl(
                    lowerBound,
                    upperBound,
                    show,
                    exclusive);
            // The levels the subclass reports after the change drive bottom and top, not the
            // requested bounds: a request 2500..3500 that covers only level 3000 gives bottom =
            // top = 3000.
            ArrayList<Double> levelsAfterUpdate = new ArrayList<Double>();
            getLevels(show, levelsAfterUpdate);
            if (updateUI) {
                updateBottomAndTopLevels(show, levelsAfterUpdate);
            }
        }
    }


    private void updateBottomAndTopLevels(boolean show, Collection<Double> levels)
    {
        // visible stays true while something is shown or a show was requested; it turns false only
        // when a hide leaves the collection empty. An empty collection leaves bottom, top and the
        // sliders as they were.
        visible = show || !levels.isEmpty();
        if (!levels.isEmpty()) {
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            for (Double level : levels) {
                min = Math.min(level, min);
                max = Math.max(level, max);
            }
            topLevel = max;
            bottomLevel = min;
            // Bottom is set before top; if the new bottom lies above the old top, stateChanged
            // first drags the top model up to it, and then the top model gets its own value.
            updateRangeModelIfNeeded(bottomRangeModel, bottomLevel, false);
            updateRangeModelIfNeeded(topRangeModel, topLevel, true);

        }
    }


    // RangeModels may have different values than the models (levels) because of rounding.
    private void updateRangeModelIfNeeded(
            DefaultBoundedRangeModel brModel,
            double level,
            boolean roundUp)
    {
        //Set values of range models...
        double value = (level - minLevel) * 100 / (maxLevel - minLevel);
        // Example with minLevel 0 and maxLevel 9000: level 3000 gives 33.33, so the bottom slider
        // gets 33 and the top slider 34, keeping the slider range wide enough to hold the level
        // when convert maps it back (33 gives 2970, 34 gives 3060). With a single level min equals
        // max, the division is 0/0 and the NaN casts to 0.
        int intValue = roundUp ? (int) Math.ceil(value) : (int) Math.floor(value);
        // Only changed values are written, since each write fires stateChanged and re-applies
        // visibility with force.
        if (intValue != brModel.getValue()) {
            brModel.setValue(intValue);
        }
    }


    protected FootprintNode()
    {
        // The models fire stateChanged on every value change, including the ones this class makes
        // itself in updateRangeModelIfNeeded and stateChanged.
        bottomRangeModel.addChangeListener(this);
        topRangeModel.addChangeListener(this);
    }


    protected final void renderOnce()
    {
        // No redraw is requested while no canvas panel exists.
        CanvasPanel canvasPanel = Java3dPlugin.getInstance().getCanvasPanel();
        if (canvasPanel != null) {
            canvasPanel.renderOnce();
        }
    }

    /**
     * LevelInfos contain the footprint lines, space info texts, grid lines and
     * grid texts of one level.
     */
    protected static final class LevelInfo
    {
        /**
         * Holds endpoint pairs for wall and door segments, followed by the stair outline points as
         * the geometry factory returns them; the sizes given are only initial capacities.
         */
        private final ArrayList<Point3d> lines = new ArrayList<Point3d>(1024);
        /**
         * One entry per space info row.
         */
        private final ArrayList<TextEntity> texts = new ArrayList<TextEntity>(128);
        /**
         * Endpoint pairs, one pair per segment of an axis curve.
         */
        private final ArrayList<Point3d> gridLines = new ArrayList<Point3d>(128);
        /**
         * Two labels per labelled axis, one at each end of its curve.
         */
        private final ArrayList<TextEntity> gridTexts = new ArrayList<TextEntity>(128);

        public ArrayList<Point3d> getLines()
        {
            return lines;
        }


        public ArrayList<TextEntity> getTexts()
        {
            return texts;
        }


        public ArrayList<Point3d> getGridLines()
        {
            return gridLines;
        }


        public ArrayList<TextEntity> getGridTexts()
        {
            return gridTexts;
        }


        @Override
        public String toString()
        {
            return "Lines: " + lines.size() + " Texts: " + texts.size() + " Grid Lines: " +
                    gridLines.size() + " Grid Texts: " + gridTexts.size();
        }
    }


    protected ArrayList<Double> getLevelsBetween(double lowerBound, double upperBound)
    {
        // Both bounds are inclusive; the result is ascending because levels is a sorted set.
        ArrayList<Double> between = new ArrayList<Double>(levels.size());
        for (Double level : levels) {
            if (level >= lowerBound && level <= upperBound) {
                between.add(level);
            }
        }
        return between;
    }


    public final void update()
    {
        // Nested calls are dropped; isUpdating is cleared only at the end of a completed run.
        if (isUpdating) {
            return;
        } else {
            isUpdating = true;
        }

        // Read once so every space uses the same enabled rows; with no enabled row no space text
        // is built.
        PropertyReference[] refs = getPropertyReferences();

        Model model = ProductModelFactory.getInstance().getModel();
        // Extremes start inverted so the first level created by getLevelInfo sets both.
        minLevel = Double.MAX_VALUE;
        maxLevel = -Double.MAX_VALUE;
        levels.clear();
        HashMap<Double, LevelInfo> levelMap = new HashMap<Double, LevelInfo>();
        Color3f spaceInfoTextColor = new Color3f(
                Java3dPlugin.getInstance().textColor.getValue());
        Color3f gridTextColor = new Color3f(
                Java3dPlugin.getInstance().gridTextColor.getValue());

        double spInfotextSizeMin = Java3dPlugin.getInstance().spaceInfoTextSizeMin.getValue();
        double spInfotextSizeMax = Java3dPlugin.getInstance().spaceInfoTextSizeMax.getValue();

        Vector3d offset = new Vector3d();
        // Fills offset from the scene model's global-to-scene transform; every generated point and
        // text location below is shifted by it.
        Java3dPlugin.getInstance().getSceneModel().getGlobalToScene().get(offset);
        // Buffers

        ArrayList<String> rows = new ArrayList<String>(3);

        // Metrics in font units give the shape of the text block, which steers the rectangle
        // search below.
        FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(FONT);

        // If any architecture submodel contains spaces, texts are built only for architecture
        // spaces, and spaces of other domains are skipped.
        boolean useOnlyArchSpaces = false;
        Enumeration<SModel> subModels = model.getEntities(SModel.class);
        while (subModels.hasMoreElements()) {
            SModel m = subModels.nextElement();
            if (m.getDomain() == BuildingIndustryDomains.ARCHITECTURE &&
                    m.find(SSpace.class) != null) {
                useOnlyArchSpaces = true;
                break;
            }
        }
        Enumeration<SProduct> enu = model.getEntities(SProduct.class);
        while (enu.hasMoreElements()) {
            SProduct sProduct = enu.nextElement();
            BuildingIndustryDomains domain = ((SModel) sProduct.getModel()).getDomain();
            // Products are placed on the level from getElevation; products snapped to the same
            // storey share one exact map key.
            double productElevation = getElevation(sProduct);
            // Walls and doors contribute their footprint as segment pairs; a footprint too short
            // to form a segment adds nothing and creates no level.
            if (sProduct instanceof SWall || sProduct instanceof SDoor) {
                Double level = new Double(productElevation);
                Point3d[] lines = getFootPrintLines(sProduct, level.doubleValue(), offset);
                if (lines != null) {
                    LevelInfo info = getLevelInfo(level, levelMap);
                    info.lines.addAll(Arrays.asList(lines));
                }
            } else if (sProduct instanceof SStair) {
                Double level = new Double(productElevation);
                Point3d[] lines = getStairLines((SStair) sProduct, level.doubleValue(), offset);
                if (lines != null) {
                    LevelInfo info = getLevelInfo(level, levelMap);
                    info.lines.addAll(Arrays.asList(lines));
                }
            } else if (sProduct instanceof SSpace && !((SSpace) sProduct).isSpaceGroup() &&
                    // Show info texts only for architecture spaces if there are any
                    (!useOnlyArchSpaces || domain == BuildingIndustryDomains.ARCHITECTURE) &&
                    refs.length > 0) {

                // rows is reused for every space and getRows only appends, so it is cleared first.
                rows.clear();
                getRows(sProduct, refs, rows);
                // Block size in font units: total line height of all rows by the widest row.
                int h = (fontMetrics.getAscent() + fontMetrics.getDescent()) * rows.size();
                int w = 0;
                for (String row : rows) {
                    w = Math.max(w, fontMetrics.stringWidth(row));
                }

                Area area = LayoutPlugin.getArea(sProduct);
                // The w by h size and the 0.5 values go to the layout plugin's search; when it
                // finds no rectangle the bounding box of the space area is used.
                Rectangle2D rect = LayoutPlugin.findLargestInscribedRectangle(area, w, h, 0.5, 0.5);
                Rectangle2D bounds = area.getBounds2D();
                if (rect == null) {
                    // Space is narrow -> use bounding rectangle
                    rect = bounds;
                }

                // Example: bounds height 8000, rectangle height 3000 and 3 rows give min(400,
                // 1000) = 400, which a size range 100..300 clamps to 300. With no rows the
                // division gives infinity and the 5% term wins, but the loop then adds nothing.
                double height = Math.min(0.05 * bounds.getHeight(), rect.getHeight() / rows.size());
                double rowHeight = Math.min(spInfotextSizeMax, Math.max(spInfotextSizeMin, height));
                // rowHeight is positive whenever the minimum size setting is; with a minimum of
                // zero or less a degenerate area yields no text.
                if (rowHeight > 0) {
                    Vector3d location = new Vector3d();
                    location.x = rect.getCenterX();
                    // Centers the block: with 3 rows of 300 the first row sits 300 above the
                    // center, the next at the center, the last 300 below.
                    location.y = rect.getCenterY() + 0.5 * rowHeight * (rows.size() - 1);
                    // Texts sit 10 units above the level so they lie over the footprint lines
                    // drawn at the level itself.
                    location.z = productElevation + 10.0;
                    location.add(offset);
                    LevelInfo info = getLevelInfo(new Double(productElevation), levelMap);
                    for (String row : rows) {
                        info.texts.add(
                                new TextEntity(
                                        row,
                                        FONT,
                                        spaceInfoTextColor,
                                        rowHeight,
                                        0,
                                        new Vector3d(0, 0, 1),
                                        new Vector3d(0, 1, 0),
                                        new Vector3d(location)));
                        // Each following row moves one row height down.
                        location.y -= rowHeight;
                    }
                }
            }
        }

        // Create the grid contents (lines and labels) for each level defined 
        // by the various grid hierarchies. Level is determined by the height
        // of the grid reference plane.
        // Do not, however, create several levels too close to each other
        // to be located on the same level in the scene.
        HashMap<Double, ArrayList<SGrid>> gridMap =
                new HashMap<Double, ArrayList<SGrid>>();
        // Each grid's level is the z of its global placement; registering it through getLevelInfo
        // makes it a level even if no product sits there. gridMap groups grids by that exact z.
        SGrid[] grids = model.findAll(SGrid.class);
        for (SGrid grid : grids) {
            TransformationMatrix trm = grid.getGlobalTransformation();
            Double level = new Double(trm.getLocation().z);
            getLevelInfo(level, levelMap);

            ArrayList<SGrid> gridList = gridMap.get(level);
            if (gridList == null) {
                gridList = new ArrayList<SGrid>();
                gridMap.put(level, gridList);
            }
            gridList.add(grid);
        }

        // Add grids on the appropriate levels, excluding useless ones.
        if (!gridMap.isEmpty()) {
            // Each level gets the grids of the closest real grid level below it,
            // either when it is a real grid level itself or when it is far enough
            // above the level where grids were last added.
            ArrayList<SGridAxis> axesTmp = new ArrayList<SGridAxis>();

            // Example: levels 0, 3000, 3500, 6000 with a grid only at 0. Level 0 is a grid level
            // and gets it; 3000 is 3000 above it and gets a copy; 3500 is only 500 above 3000 and
            // gets none; 6000 gets a copy.
            Double firstRealGrid = new TreeSet<Double>(gridMap.keySet()).first();
            Double lastRealGrid = firstRealGrid;
            // When the lowest grid is within the gap of the lowest level, lastGrid starts at -MAX
            // so that lowest level gets grids even if it lies below every grid; otherwise levels
            // below the lowest grid get none.
            Double lastGrid = firstRealGrid - levels.first() < MINIMUM_GRID_GAP ?
                    -Double.MAX_VALUE :
                    firstRealGrid;
            for (Double level : levels) {
                if (gridMap.containsKey(level)) {
                    lastRealGrid = level;
                }

                LevelInfo info = getLevelInfo(level, levelMap);
                // && binds tighter than ||, so a level gets grids when it is a grid level itself
                // or lies more than MINIMUM_GRID_GAP above the last level that got grids.
                if (info != null &&
                        lastRealGrid.equals(level) || level - lastGrid > MINIMUM_GRID_GAP) {
                    // The grids used are those of the nearest grid level at or below, or of the
                    // lowest grid level for levels under it.
                    for (SGrid grid : gridMap.get(lastRealGrid)) {
                        axesTmp.clear();
                        grid.getAllAxes(axesTmp);
                        TransformationMatrix trm = grid.getGlobalTransformation();
                        buildGridAxisEntities(axesTmp, info, trm, level, offset, gridTextColor);
                    }
                    lastGrid = level;
                }
            }
        }

        // Hands the built map to the subclass, then re-applies all three render settings, since
        // null selects every category.
        recreateShapes(levelMap, offset);
        updateRendering(null, false);

        isUpToDate = true;
        // Every level was new, so getLevelInfo left bottomLevel and topLevel at the full span; the
        // shown range thus covers all levels and the sliders move to the lowest and highest level.
        updateBottomAndTopLevels(visible, getLevelsBetween(bottomLevel, topLevel));
        renderOnce();

        isUpdating = false;
    }


    /**
     * Builds the grid lines and label texts of the given grid axes.
     */
    private void buildGridAxisEntities(
            ArrayList<SGridAxis> axes,
            LevelInfo info,
            TransformationMatrix trm,
            double level,
            Vector3d offset,
            Color3f color)
    {
        // A grid text size of zero or less suppresses labels but keeps lines.
        double height = Java3dPlugin.getInstance().gridTextSize.getValue();
        Vector3d normal = new Vector3d(0.0, 0.0, 1.0);

        for (SGridAxis sGridAxis : axes) {
            Point3d[] lines = getFootPrintLines(sGridAxis, trm, level, offset);
            // A curve of n points gives n-1 segments as endpoint pairs; e.g. 3 points give 4
            // entries.
            if (lines.length > 1) {
                for (int i = 0; i < lines.length - 1; i++) {
                    info.gridLines.add(lines[i]);
                    info.gridLines.add(lines[i + 1]);
                }
            }
            String text = trim(sGridAxis.getLabel());
            if (text.length() > 0 && height > 0.0) {
                // Both labels lie flat, facing +z with the y axis as up, at the first and last
                // curve point.
                info.gridTexts.add(
                        new TextEntity(
                                text,
                                FONT,
                                color,
                                height,
                                0,
                                normal,
                                new Vector3d(0.0, 1.0, 0.0),
                                new Vector3d(lines[0])));
                info.gridTexts.add(
                        new TextEntity(
                                text,
                                FONT,
                                color,
                                height,
                                0,
                                normal,
                                new Vector3d(0, 1, 0),
                                new Vector3d(lines[lines.length - 1])));
            }
        }
    }


    /**
     * Returns the LevelInfo for an exact Double key, creating and registering it on first use; a
     * new level also widens minLevel and maxLevel. Keys are compared with Double.equals, so 3000.0
     * and 3000.4 form two levels, which is why getElevation rounds and snaps.
     */
    protected LevelInfo getLevelInfo(Double level, HashMap<Double, LevelInfo> levelMap)
    {
        LevelInfo info = levelMap.get(level);
        if (info == null) {
            info = new LevelInfo();
            levelMap.put(level, info);
            levels.add(level);
            minLevel = Math.min(minLevel, level.doubleValue());
            maxLevel = Math.max(maxLevel, level.doubleValue());
            // These will be (re)set to minimum and maximum below. But this ensures
            // that they will contain a valid number.
            bottomLevel = minLevel;
            topLevel = maxLevel;
        }
        return info;
    }


    private Point3d[] getStairLines(SStair stair, double level, Vector3d offset)
    {
        // Outlines of the stair's triangles seen along +z, flattened onto the level and shifted by
        // offset; points are changed in place and null is passed through.
        TriangleIterator iter =
                Java3dPlugin.getInstance()
                        .getSceneModel()
                        .getTriangleIterator(stair);
        Point3d[] outlines = GeometryFactory.findOutlines(iter, new Vector3d(0.0, 0.0, 1.0));
        if (outlines != null) {
            for (Point3d point : outlines) {
                point.z = level;
                point.add(offset);
            }
        }
        return outlines;
    }


    protected Point3d[] getFootPrintLines(
            SGridAxis sGridAxis,
            TransformationMatrix trm,
            double level,
            Vector3d offset)
    {
        // The transform is applied to the result of GeomUtils.deepCopy rather than to the curve
        // itself; points are then flattened onto the given level, which differs from the grid's
        // own z when grids are repeated on upper levels.
        Point[] fp =
                sGridAxis.curve.getOuterCurve();
        fp = GeomUtils.deepCopy(fp);
        GeomUtils.transform(fp, trm);

        for (Point3d point : fp) {
            point.z = level;
            point.add(offset);
        }
        return fp;
    }


    public final void reset()
    {
        // Drops built content and unlocks, but leaves minLevel, maxLevel, bottomLevel, topLevel
        // and visible as they were until the next update.
        isUpToDate = false;
        levels.clear();
        lockFootprintsAction.setSelected(false);
        clearShapes();
        renderOnce();
    }


    public final boolean isVisible()
    {
        return visible;
    }


    private static Point3d[] getFootPrintLines(SProduct element, double level, Vector3d offset)
    {
        // A footprint of n points becomes n-1 segments stored as 2(n-1) points; e.g. 4 points give
        // 6: p0p1, p1p2, p2p3.
        Point3d[] fp = getFootprint(element);
        if (fp != null) {
            // lines
            int nCoords = 2 * (fp.length - 1);
            // A footprint of one point gives 0 and an empty one -2; both mean nothing to draw.
            if (nCoords < 2) {
                return null;
            }

            for (int i = 0; i < fp.length; i++) {
                // The footprint points themselves are flattened and shifted before being paired.
                fp[i].z = level;
                fp[i].add(offset);
            }

            // Adjacent segments share the same Point3d objects; no closing segment is added, so an
            // outline closes only if its last point repeats the first.
            Point3d[] coordinates = new Point3d[nCoords];
            int j = 0;
            for (int i = 0; i < fp.length - 1; i++) {
                coordinates[j++] = fp[i];
                coordinates[j++] = fp[i + 1];
            }
            return coordinates;
        }
        return null;
    }


    public final double getBottomLevel()
    {
        return bottomLevel;
    }


    public final double getTopLevel()
    {
        return topLevel;
    }


    public final boolean isUpToDate()
    {
        return isUpToDate;
    }


    public final void resetUpToDate()
    {
        // Marks content stale without clearing it; the visibility queries report false until
        // update runs again.
        isUpToDate = false;
    }


    /**
     * Special method to set visibility of all levels.
     */
    public final void setVisible(boolean show)
    {
        // Bottom and top are recomputed only when showing after the overlay was hidden; hiding
        // leaves them and the visible flag unchanged.
        if (!isFootprintsLocked()) {
            setVisibleImpl(show);
            if (show && visible != show) {
                ArrayList<Double> levelsAfterUpdate = new ArrayList<Double>();
                getLevels(true, levelsAfterUpdate);
                updateBottomAndTopLevels(show, levelsAfterUpdate);
            }
        }
    }


    @Override
    public void stateChanged(ChangeEvent e)
    {
        // Keeps top at or above bottom by pulling the other slider to the one that moved; that
        // write fires this method again, and only a consistent state reaches setVisible. Example
        // with levels 0 to 9000: bottom 30 and top 70 show 2700..6300 exclusively, even while
        // locked.
        int topValue = topRangeModel.getValue();
        int bottomValue = bottomRangeModel.getValue();
        if (topValue < bottomValue) {
            if (e.getSource() == topRangeModel) {
                bottomRangeModel.setValue(topValue);
            } else {
                topRangeModel.setValue(bottomValue);
            }
        } else {
            double topLevel = convert(topValue);
            double bottomLevel = convert(bottomValue);
            setVisible(
                    bottomLevel,
                    topLevel,
                    true,
                    true,
                    false,
                    true);
        }
    }


    private double convert(int value)
    {
        // Inverse of updateRangeModelIfNeeded without rounding: 33 with a span 0..9000 gives 2970.
        return value / 100.0 * (maxLevel - minLevel) + minLevel;
    }


    public final void setLevelsVisible(Collection<Double> fpLevels, boolean visible)
    {
        // The given levels, not the ones read back, set bottom, top and the sliders.
        if (!isFootprintsLocked()) {
            setLevelsVisibleImpl(fpLevels, visible);
            updateBottomAndTopLevels(visible, fpLevels);
        }
    }


    void setCurrentLevelsVisible(boolean visible)
    {
        // Re-applies the flag to the levels shown right now; when none is shown it shows
        // bottomLevel..topLevel instead, without hiding other levels.
        ArrayList<Double> levels = new ArrayList<Double>();
        getLevels(true, levels);
        if (levels.isEmpty()) {
            setVisible(bottomLevel, topLevel, true);
        } else {
            setLevelsVisible(levels, visible);
        }
    }


    public final void setVisible(double lowerBound, double upperBound)
    {
        // Exclusive: levels outside the bounds are hidden.
        setVisible(lowerBound, upperBound, true, true, true, false);
    }


    public final void setVisible(double lowerBound, double upperBound, boolean show)
    {
        // Non-exclusive: levels outside the bounds keep their state.
        setVisible(lowerBound, upperBound, show, false, true, false);
    }


    public final void setVisible(Collection<IComponent> components, boolean show)
    {
        setVisible(components, show, false);
    }


    public final void setVisible(IComponent component, boolean show)
    {
        setVisible(component, show, false);
    }


    public final void setVisible(Collection<IComponent> components)
    {
        // The overloads without a show flag show exclusively; those with one leave other levels
        // alone.
        setVisible(components, true, true);
    }


    public final void setVisible(IComponent component)
    {
        setVisible(component, true, true);
    }


    private void setVisible(IComponent component, boolean show, boolean exclusive)
    {
        // An entity contained in a building storey is replaced by the first such storey, so the
        // range follows the storey rather than the object's own height.
        if (component instanceof Entity) {
            SortedSet<SBuildingStorey> stories = ((Entity) component).getRelated(
                    SContains.class,
                    false,
                    SBuildingStorey.class);
            if (!stories.isEmpty()) {
                component = stories.first();
            }
        }

        if (component instanceof SBuildingStorey) {
            // A storey at 3000 shows 2500..3500; other components use the lower z of their bounds
            // in the same way.
            double z = ((SBuildingStorey) component).bottomElevation.getDoubleValue();
            setVisible(
                    z - TOLERANCE,
                    z + TOLERANCE, show, exclusive, true, false);
        } else {
            ModelSearchTreePlugin mst = ModelSearchTreePlugin.getInstance();
            Point3d lower = new Point3d();
            mst.getBounds(component, lower, null);
            setVisible(
                    lower.z - TOLERANCE,
                    lower.z + TOLERANCE, show, exclusive, true, false);
        }
    }


    public static double getElevation(SEntity entity)
    {
        // Storeys use their own bottom elevation directly.
        if (entity instanceof SBuildingStorey) {
            return QtoUtils.getBottomElevation(entity, false);
        }

        Point3d lower = new Point3d();
        ModelSearchTreePlugin.getInstance().getBounds(entity, lower, null);
        // Rounded to whole units so products with nearly equal bounds share one level key.
        double elevation = Math.round(lower.z);
        SEntity storeyObject = ConstructionUtils.getStoreyObject(entity);
        if (storeyObject instanceof SBuildingStorey) {
            SBuildingStorey storey = (SBuildingStorey) storeyObject;
            double storeyElevation = QtoUtils.getBottomElevation(storey, false);
            // Snaps to the storey bottom when within 5000: a wall with lower z 3012.4 rounds to
            // 3012 and, on a storey at 3000, becomes 3000, so all products of that storey land on
            // one level.
            if (Math.abs(storeyElevation - elevation) < 5000.0) {
                elevation = storeyElevation;
            }
        }
        return elevation;
    }


    private void setVisible(
            Collection<IComponent> components,
            boolean show,
            boolean exclusive)
    {
        // Nothing happens for an empty collection or while locked. Components that are not SEntity
        // are skipped; the range runs from the lowest to the highest elevation widened by
        // TOLERANCE, e.g. elevations 0 and 3000 give -500..3500.
        if (!components.isEmpty() && !isFootprintsLocked()) {
            double lowerLevel = Double.MAX_VALUE;
            double upperLevel = -Double.MAX_VALUE;
            Iterator<IComponent> iter = components.iterator();
            while (iter.hasNext()) {
                Object component = iter.next();
                if (component instanceof SEntity) {
                    double elevation = getElevation((SEntity) component);
                    lowerLevel = Math.min(lowerLevel, elevation);
                    upperLevel = Math.max(upperLevel, elevation);
                }
            }
            setVisible(
                    lowerLevel - TOLERANCE,
                    upperLevel + TOLERANCE,
                    show,
                    exclusive,
                    true,
                    false);
        }
    }


    public static Point3d[] getFootprint(SProduct element)
    {
        // Only doors, walls and spaces have footprints; anything else gives null. A door prefers
        // the polygon from FootprintFactory and falls back to its layout footprint.
        Point3d[] fp = null;
        if (element instanceof SDoor) {
            SDoor door = (SDoor) element;
            fp = FootprintFactory.createDoorPolygon(door);
            if (fp == null) {
                fp = LayoutPlugin.getFootprintCopy(door);
            }
        } else if (element instanceof SWall || element instanceof SSpace) {
            fp = LayoutPlugin.getFootprintCopy(element);
        }
        return fp;
    }


    private static String trim(String text)
    {
        // Null becomes an empty string, so callers can test length alone.
        return text != null ? text.trim() : "";
    }


    /**
     * Collect information to show on a level.
     */
    public static final void getRows(
            Entity entity,
            PropertyReference[] references,
            ArrayList<String> rows)
    {
        // Appends without clearing; rows follow the order of references and empty values are
        // dropped, so a space can have fewer rows than references.
        for (int i = 0; i < references.length; i++) {
            String row = trim(references[i].getStringValue(entity));
            if (row.length() > 0) {
                rows.add(row);
            }
        }
    }


    /**
     * Retrieve the property references of the enabled space info rows.
     */
    public static PropertyReference[] getPropertyReferences()
    {
        ArrayList<PropertyReference> refs = new ArrayList<PropertyReference>();
        StringSetting[] rowSettings = {
                Java3dPlugin.getInstance().spaceRow1,
                Java3dPlugin.getInstance().spaceRow2,
                Java3dPlugin.getInstance().spaceRow3 };
        // Rows 1 to 3 in order; disabled rows and rows whose value yields no reference are
        // dropped.
        for (StringSetting row : rowSettings) {
            if (isRowEnabled(row)) {
                PropertyReference ref = getPropertyReference(row);
                if (ref != null) {
                    refs.add(ref);
                }
            }
        }
        return refs.toArray(new PropertyReference[refs.size()]);
    }


    /**
     * Is line of spaceInfo enabled (shown) on footprint;
     * the first character of the value represents that.
     */
    public static boolean isRowEnabled(StringSetting stringSetting)
    {
        String value = stringSetting.getValue();
        // Any other first character, including 'f', counts as disabled.
        return value != null && value.length() > 0 && value.charAt(0) == 't';
    }


    /**
     * Parse the property reference of a row setting, skipping its leading
     * enabled flag.
     */
    public static PropertyReference getPropertyReference(StringSetting stringSetting)
    {
        String value = stringSetting.getValue();
        if (value != null && value.length() > 0) {
            // A value without a flag character is parsed whole.
            if (value.charAt(0) == 't' || value.charAt(0) == 'f') {
                value = value.substring(1);
            }
            return PropertyReferenceSerializer.getPropertyReference(value);
        }
        return null;
    }


    /**
     * Store the enabled flag and the serialized property reference of a row
     * in the setting.
     */
    public static void setValue(
            boolean selected,
            PropertyReference propertyReference,
            StringSetting setting)
    {
        // Writes the same format that isRowEnabled and getPropertyReference read: 't' or 'f'
        // followed by the XML of the reference; an unchanged value is not written again.
        String newValue =
                (selected ? "t" : "f") +
                        PropertyReferenceSerializer.toXmlString(propertyReference);
        if (!newValue.equals(setting.getValue())) {
            setting.setValue(newValue);
        }
    }


    /**
     * Update rendering if needed
     * Sets value for setting which was changed
     */
    public final void updateRendering(Setting setting, boolean edited)
    {
        // Nothing is applied while no current model is loaded.
        if (ProductModelHandlingPlugin.getInstance().getCurrentModel() == null) {
            return;
        }
        Java3dPlugin plugin = Java3dPlugin.getInstance();

        // First brings the matching toggle in line with a changed show setting.
        if (setting == plugin.showFootprintLines) {
            toggleFootprintsAction.setSelected(plugin.showFootprintLines.getValue(edited));
        } else if (setting == plugin.showGridLines) {
            toggleGridsAction.setSelected(plugin.showGridLines.getValue(edited));
        } else if (setting == plugin.showSpaceText) {
            toggleSpaceInfosAction.setSelected(plugin.showSpaceText.getValue(edited));
        }

        // null stands for all settings, as used by update and resetToggles, and re-applies every
        // category.
        if (setting == null ||
                setting == plugin.showFootprintLines ||
                setting == plugin.footprintLineColor ||
                setting == plugin.footprintLineThickness ||
                setting == plugin.footprintLineTransparency) {
            setFootprintRendering(
                    plugin.showFootprintLines.getValue(edited),
                    plugin.footprintLineColor.getValue(edited),
                    plugin.footprintLineThickness.getValue(edited),
                    plugin.footprintLineTransparency.getValue(edited));
        }
        if (setting == null ||
                setting == plugin.showGridLines ||
                setting == plugin.gridTextColor ||
                setting == plugin.gridLineColor ||
                setting == plugin.gridLineThickness ||
                setting == plugin.gridLineTransparency ||
                setting == plugin.gridTextSize) {
            setGridRendering(
                    plugin.showGridLines.getValue(edited),
                    plugin.gridTextColor.getValue(edited),
                    plugin.gridLineColor.getValue(edited),
                    plugin.gridLineThickness.getValue(edited),
                    plugin.gridLineTransparency.getValue(edited));
        }
        if (setting == null ||
                setting == plugin.showSpaceText ||
                setting == plugin.textColor) {
            spaceInfoRendering(
                    plugin.showSpaceText.getValue(edited),
                    plugin.textColor.getValue(edited));
        }
        // Row settings and grid text size are built into the content by update, so a stored change
        // rebuilds it. Text colors are also built into the TextEntity objects, and in SafeMode a
        // color change rebuilds them too.
        if (!edited) {
            if (setting == plugin.spaceRow1 ||
                    setting == plugin.spaceRow2 ||
                    setting == plugin.spaceRow3 ||
                    setting == plugin.gridTextSize) {
                update();
            } else if (plugin.getEngine().getMode() == Engine.Mode.SafeMode) {
                if (setting == plugin.gridTextColor || setting == plugin.textColor) {
                    update();
                }
            }
        }
    }


    public void resetToggles(boolean setRendering)
    {
        Java3dPlugin plugin = Java3dPlugin.getInstance();
        // Toggles take the stored setting values; then either all rendering is re-applied or, if
        // the overlay is visible, the current levels are re-shown.
        toggleFootprintsAction.setSelected(
                plugin.showFootprintLines.getValue());
        toggleGridsAction.setSelected(
                plugin.showGridLines.getValue());
        toggleSpaceInfosAction.setSelected(
                plugin.showSpaceText.getValue());

        if (setRendering) {
            updateRendering(null, false);
        } else if (isVisible()) {
            setCurrentLevelsVisible(true);
        }
    }


    public AbstractToggleAction getToggleSpaceInfosAction()
    {
        return toggleSpaceInfosAction;
    }


    public AbstractToggleAction getToggleGridsAction()
    {
        return toggleGridsAction;
    }


    public AbstractToggleAction getToggleFootprintsAction()
    {
        return toggleFootprintsAction;
    }


    public AbstractToggleAction getLockFootprintsAction()
    {
        return lockFootprintsAction;
    }


    public DefaultBoundedRangeModel getBottomRangeModel()
    {
        // Writes to these models from outside reach stateChanged like the class's own writes.
        return bottomRangeModel;
    }


    public DefaultBoundedRangeModel getTopRangeModel()
    {
        return topRangeModel;
    }
}
