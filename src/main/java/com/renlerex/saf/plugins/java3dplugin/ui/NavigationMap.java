/*
 * Draws a top-down map of the model in a corner of the 3D canvas and lets the user change floors,
 * move the camera to a clicked point, close the map, or resize it. When the map is visible but
 * stale, paint or shouldBePainted starts a background worker that runs init. That pass groups
 * footprint elements into elevation Levels, builds their polygons and computes the scene rectangle
 * and scale. Paint then picks a level from the camera's z, draws that level's lazily built image,
 * adds the icons and the avatar, and mouse handling works back from map pixels to model
 * coordinates with the same scale and sceneCenter. Map size ratios and visibility are stored in
 * preferences, and reset must be called when the model changes so the next paint rebuilds the
 * levels.
 */
package com.renlerex.saf.plugins.java3dplugin.ui;

import com.renlerex.icons.Icons;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.WithClassFilter;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SBeam;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SCurtainWall;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.buildingservices.SCableCarrier;
import com.renlerex.sae.renlerex.construction.buildingservices.SCableCarrierFitting;
import com.renlerex.sae.renlerex.construction.buildingservices.SDuct;
import com.renlerex.sae.renlerex.construction.buildingservices.SDuctFitting;
import com.renlerex.sae.renlerex.construction.buildingservices.SPipe;
import com.renlerex.sae.renlerex.construction.buildingservices.SPipeFitting;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PerspectiveStatus;
import com.renlerex.saf.core.settings.BooleanSetting;
import com.renlerex.saf.core.settings.DoubleSetting;
import com.renlerex.saf.core.settings.PreferencesSettings;
import com.renlerex.saf.plugins.java3dplugin.Box;
import com.renlerex.saf.plugins.java3dplugin.Camera;
import com.renlerex.saf.plugins.java3dplugin.Canvas;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.ModelLocation;
import com.renlerex.saf.plugins.java3dplugin.actions.NavigationBehaviorAction;
import com.renlerex.saf.plugins.layoutplugin.FootprintFactory;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.locationsplugin.LocationsPlugin;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.vecmath.Vector3d;

/**
 * Navigation maps draws a birds eye view of the model and can be used for activating a specific
 * floor level or moving to a specific x,y coordinate. The navigation map can be closed or resized
 * and the state of the map will be stored in the preferences so that it will be visible at the next
 * startup also.
 *
 */
public final class NavigationMap
{

    /*
     * Filter accepting only entities whose exact class is in the given set.
     */
    private static class FootprintClassFilter extends WithClassFilter<SEntity>
    {
        private static final long serialVersionUID = 1;
        private final HashSet<Class<SEntity>> classes;

        /**
         * The base filter is limited to SEntity, and the given classes go into a set, so
         * duplicates collapse.
         */
        public FootprintClassFilter(Class<SEntity>[] classes)
        {
            super(SEntity.class);
            this.classes = new HashSet<Class<SEntity>>(Arrays.asList(classes));
        }

        @Override
        public boolean accept(Entity entity)
        {
            // Matches by exact runtime class through set membership, so a subclass of a listed
            // class is rejected.
            return classes.contains(entity.getClass());
        }
    }

    /**
     * Map width as a fraction of the canvas width, default 0.2. recalcScale reads it only when
     * mapRectangle.width is 0, and a finished resize drag writes it back.
     */
    private static final DoubleSetting mapWidthRatioSetting =
        new DoubleSetting("map-width", 0.2);
    private static final DoubleSetting mapHeightRatioSetting =
        new DoubleSetting("map-height", 0.2);
    /**
     * Persistent visibility flag. It is static, so every instance shares it, and it gates
     * painting, worker start-up and mouse handling.
     */
    private static final BooleanSetting visibleSetting = new BooleanSetting("map-visible", true);
    /**
     * Groups the three settings under this class's preferences. Each change is written out by an
     * explicit save() call.
     */
    private static final PreferencesSettings settings = new PreferencesSettings(
        NavigationMap.class,
        mapWidthRatioSetting,
        mapHeightRatioSetting,
        visibleSetting);

    private static final ImageIcon avatarIcon =
        (ImageIcon) Java3dPlugin.getInstance().getIcon("avatar_16.gif");
    private static final ImageIcon resizeIcon =
        Icons.getIcon("/icons/3d/resize_navigation_map_16x16.png");
    private static final ImageIcon closeIcon =
        Icons.getIcon("/icons/toolbar/close_view_16x16.png");

    /**
     * The minimum sizes set the smallest canvas that can show the map and the smallest drag
     * result. The maximum sizes only cause paint to scale the graphics down.
     */
    private static final int MIN_MAP_HEIGHT = 100;
    private static final int MIN_MAP_WIDTH = 100;
    private static final int MAX_MAP_HEIGHT = 1024;
    private static final int MAX_MAP_WIDTH = 1024;

    /**
     * Gap in pixels between the map and the canvas's bottom-right corner.
     */
    private static final int MAP_OFFSET = 4;

    /**
     * Pixels per model unit, set by recalcScale from the map size and sceneRectangle. It stays 1
     * until the first recalculation.
     */
    private float scale = 1;
    /**
     * False from construction or reset until init succeeds. While false and visible, paint and
     * shouldBePainted start the worker.
     */
    private boolean upToDate = false;
    /**
     * Model-space x/y extent of the footprints plus a margin, filled at the end of init.
     */
    private final Rectangle2D.Double sceneRectangle = new Rectangle2D.Double();
    /**
     * Integer point, because setLocation rounds the double centre of sceneRectangle. Level images
     * and click handling use it as the model point drawn at the map centre.
     */
    private final Point sceneCenter = new Point();
    /**
     * Refreshed from the camera by updateCurrentLevel. getAvatarRotation reads it.
     */
    private final Vector3d cameraDir = new Vector3d();
    /**
     * Camera eye position, refreshed with cameraDir. Its z selects the level, and its x/y place
     * the avatar.
     */
    private final Vector3d cameraPos = new Vector3d();
    /**
     * Size of the 3D canvas with origin 0,0. Below the minimum map size plus offset, nothing is
     * drawn.
     */
    private final Rectangle canvasRectangle = new Rectangle(0, 0, MIN_MAP_WIDTH, MIN_MAP_HEIGHT);
    /**
     * Map bounds in canvas pixels. The width and height also set the size of every level image.
     */
    private final Rectangle mapRectangle = new Rectangle(0, 0, MIN_MAP_WIDTH, MIN_MAP_HEIGHT);
    /**
     * Hit areas within the map: the close icon at the top-right, the resize icon at the top-left,
     * and the floor name strip between them. setCanvasSize places them.
     */
    private final Rectangle closeRectangle = new Rectangle(0, 0, 16, 16);
    private final Rectangle resizeRectangle = new Rectangle(0, 0, 16, 16);
    private final Rectangle floorNameRectangle = new Rectangle(0, 0, 0, 16);
    /**
     * Sorted by ascending elevation once init finishes. getLevel relies on that order.
     */
    private final ArrayList<Level> levels = new ArrayList<NavigationMap.Level>();
    private Level currentLevel = null;
    /**
     * Cleared by init and set by paint. shouldBePainted uses it so the first frame after a rebuild
     * is drawn even if the level is unchanged.
     */
    private boolean painted = false;

    /**
     * @return Returns true if there are available elevation levels for this map.
     */
    public boolean isValid()
    {
        // currentLevel is set only by updateCurrentLevel when levels is non-empty, so both
        // conditions together mean init has finished at least once.
        return levels.size() > 0 && currentLevel != null;
    }

    /**
     * Tried in order. The first set that matches any entity supplies every element for the map, so
     * walls, doors and curtain walls win, with spaces, then structure, then service runs as
     * fallbacks.
     */
    private static final Class<SEntity>[][] CLASS_SETS = new Class[][] {
        new Class[] { SWall.class, SDoor.class, SCurtainWall.class },
        new Class[] { SSpace.class },
        new Class[] { SColumn.class, SBeam.class, SSlab.class },
        new Class[] { SDuct.class, SPipe.class, SCableCarrier.class, SPipeFitting.class,
            SDuctFitting.class, SCableCarrierFitting.class }
    };

    /**
     * Exact classes whose footprints are filled solid. Footprints of all other classes are drawn
     * as outlines.
     */
    private static final Class<SEntity>[] FILLED_CLASSES = new Class[] {
        SWall.class,
        SCurtainWall.class,
        SColumn.class,
        SBeam.class };

    /**
     * @return true if the map is visible - false otherwise.
     */
    public static boolean isVisible()
    {
        // Static and backed by the shared setting, so it answers even before an instance exists.
        return visibleSetting.getValue();
    }

    /**
     * Set the map visible or not visible.
     *
     * @param visible - if true the map will be made visible
     */
    public void setVisible(boolean visible)
    {
        // Does nothing when the value is unchanged, so there is no preference write or re-render.
        if (visible != visibleSetting.getValue())
        {
            visibleSetting.setValue(visible);
            settings.save();
            CanvasPanel canvasPanel = Java3dPlugin.getInstance().getThreeDView().getCanvasPanel();
            if (canvasPanel != null)
            {
                // Redraws the panel now and queues another canvas render, so the map appears or
                // disappears without waiting for camera motion.
                canvasPanel.renderOnce();

                Canvas canvas = canvasPanel.getCanvas();
                if (canvas != null)
                {
                    canvas.renderOnceLater();
                }
            }
        }
    }

    /**
     * Reset the navigation map. Must be called if the model has changed.
     */
    public void reset()
    {
        // Does not start a rebuild itself. The next visible paint or shouldBePainted call sees
        // upToDate false and starts the worker.
        upToDate = false;
        currentLevel = null;
        levels.clear();
    }

    /**
     * @return The Rectangle defining the location and the size of the map.
     */
    public Rectangle getMapRectangle()
    {
        return mapRectangle;
    }

    /**
     * Doors first try the door polygon and fall back to the general layout footprint if it returns
     * null. Any exception is printed and null is returned, and init skips elements with a null
     * footprint.
     */
    private static com.renlerex.sae.geometry.Point[] getFootprint(SEntity element)
    {
        try
        {
            if (element instanceof SDoor)
            {
                com.renlerex.sae.geometry.Point[] fp = FootprintFactory.createDoorPolygon((SDoor) element);
                if (fp != null)
                {
                    return fp;
                }
            }
            return LayoutPlugin.getFootprint(element);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Non-null only while a build runs, which keeps initWithWorker from starting a second one. The
     * worker clears it in its finally block.
     */
    private SwingWorker worker;

    /**
     * Runs init off the caller's thread. Calls made while the worker exists return at once.
     */
    private void initWithWorker()
    {
        if (worker == null)
        {
            worker = new SwingWorker("NavigationMap")
            {
                @Override
                public Object construct()
                {
                    PerspectiveStatus status = Application.getApplication().getStatus();
                    String pName = Java3dPlugin.getInstance().getString(
                        "NavigationMap.UpdatingNavigationMap");

                    boolean success = false;
                    try
                    {
                        // An exception from init leaves success false, so upToDate stays false and
                        // a later paint retries.
                        success = init(status, pName);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        // Ends the progress in finally, so the status indicator is closed even
                        // after an interrupt or an exception.
                        status.endProgress(pName);

                        // Asks for a new frame only after a successful build, so the freshly
                        // computed map is drawn.
                        if (success)
                        {
                            CanvasPanel canvasPanel =
                                Java3dPlugin.getInstance().getThreeDView().getCanvasPanel();
                            if (canvasPanel != null && canvasPanel.getCanvas() != null)
                            {
                                canvasPanel.renderOnce();
                                canvasPanel.getCanvas().renderOnce();
                            }
                        }
                        // Cleared last, so a later stale check can start a new worker.
                        worker = null;
                    }

                    return null;
                }
            };
            worker.start();
        }
    }

    /**
     * Two passes over the chosen elements. The first creates one Level per elevation key. The
     * second adds footprints to existing levels and grows the overall bounds. It returns false
     * when there is no model or the thread is interrupted, and the caller then leaves upToDate
     * false.
     */
    private boolean init(PerspectiveStatus status, String pName)
    {
        // Clearing first means that during the build, getLevel callers see an empty list and
        // updateCurrentLevel keeps the previous currentLevel.
        levels.clear();

        ArrayList<Level> newLevels = new ArrayList<NavigationMap.Level>();
        final SModel model = ProductModelFactory.getInstance().getModel();

        // With no model, nothing changes and upToDate stays false, so the next visible paint
        // starts another worker.
        if (model == null)
        {
            return false;
        }

        SEntity[] elements = new SEntity[0];
        int i;

        for (Class<SEntity>[] classes : CLASS_SETS)
        {
            FootprintClassFilter filter = new FootprintClassFilter(classes);

            // Takes the elements of the current class set. An empty result moves on to the next
            // set, and if every set is empty, elements stays empty.
            elements = model.findAll(SEntity.class, filter);
            if (elements.length > 0)
            {
                break;
            }
        }
        FootprintClassFilter filledFilter = new FootprintClassFilter(FILLED_CLASSES);

        // The range is 100: the first pass reports 0 to 49 and the second 50 to 99.
        status.startProgress(pName, 100);
        HashMap<Double, NavigationMap.Level> hashMap =
            new HashMap<Double, NavigationMap.Level>();

        for (i = 0; i < elements.length; ++i)
        {
            // stopInitializing sets this flag. Returning here leaves levels empty and upToDate
            // false.
            if (Thread.currentThread().isInterrupted())
            {
                return false;
            }
            // Example: i = 10 of 40 elements gives 10/40*50 = 12.
            int progress = (int) (((float) i / elements.length) * 50);
            status.updateProgress(pName, progress);
            SEntity element = elements[i];
            if (!element.isDeleted())
            {
                // Deleted elements never create a level. Each remaining element's elevation key
                // gets a Level, and duplicates share one entry in the map.
                putLevel(element, hashMap, true);
            }
        }

        newLevels.addAll(hashMap.values());
        // Ascending elevation, as getLevel and the upward sharing below require.
        Collections.sort(newLevels);

        com.renlerex.sae.geometry.Point lower = new com.renlerex.sae.geometry.Point();
        com.renlerex.sae.geometry.Point upper = new com.renlerex.sae.geometry.Point();
        com.renlerex.sae.geometry.Point totalLower = null;
        com.renlerex.sae.geometry.Point totalUpper = null;

        // Box of the first model location, if any. When present, it limits which elements count
        // toward bounds and footprints. When absent, every element qualifies.
        Box mainBox = null;
        ModelLocation[] modelLocations = Java3dPlugin.getInstance().getSceneModel().getModelLocations();
        if (modelLocations != null && modelLocations.length > 0)
        {
            mainBox = modelLocations[0].getBox();
        }
        // Second pass. An element contributes only when its elevation key already has a Level,
        // because putLevel is called with create false.
        for (i = 0; i < elements.length; ++i)
        {
            if (Thread.currentThread().isInterrupted())
            {
                return false;
            }
            SEntity element = elements[i];
            com.renlerex.sae.geometry.Point fp[] = getFootprint(element);
            // Footprints with fewer than four points produce no shape and do not affect the
            // bounds.
            if (fp == null || (fp.length < 4))
            {
                continue;
            }
            // Example: i = 20 of 40 gives 50 + 25 = 75.
            int progress = 50 + (int) (((float) i / elements.length) * 50);
            status.updateProgress(pName, progress);

            // Reuses the lower/upper points allocated once before the loop.
            ModelSearchTreePlugin.getInstance().getBounds(element, lower, upper);
            // Only the two corner points are tested against mainBox, so an element is kept when at
            // least one of its corners lies inside.
            if (mainBox == null || mainBox.intersect(lower) || mainBox.intersect(upper))
            {
                // Squared diagonal above 9e10, meaning a diagonal longer than 300000, drops the
                // element from both the bounds and the map.
                if (GeomUtils2D.lengthSquared(lower, upper) > 90000e6)

                {
                    // Skip elements with unreal bounding box.

                    continue;
                }
                // The first accepted element seeds the running box with copies, because
                // lower/upper are overwritten on each iteration. Later elements widen it axis by
                // axis.
                if (totalLower == null)
                {
                    totalLower = new com.renlerex.sae.geometry.Point(lower);
                    totalUpper = new com.renlerex.sae.geometry.Point(upper);
                }
                else
                {
                    if (lower.x < totalLower.x)
                    {
                        totalLower.x = lower.x;
                    }
                    if (lower.y < totalLower.y)
                    {
                        totalLower.y = lower.y;
                    }
                    if (lower.z < totalLower.z)
                    {
                        totalLower.z = lower.z;
                    }
                    if (upper.x > totalUpper.x)
                    {
                        totalUpper.x = upper.x;
                    }
                    if (upper.y > totalUpper.y)
                    {
                        totalUpper.y = upper.y;
                    }
                    if (upper.z > totalUpper.z)
                    {
                        totalUpper.z = upper.z;
                    }
                }

                // The same elevation key as in the first pass, looked up without creating a level.
                Level level = putLevel(element, hashMap, false);
                if (level != null)
                {
                    // Exact-class test against FILLED_CLASSES.
                    boolean filled = filledFilter.accept(element);
                    ComponentShape cShape = level.addComponentShape(fp, filled);
                    // Works because hashMap and newLevels hold the same Level instances.
                    int index = newLevels.indexOf(level);
                    if (index + 1 < newLevels.size())
                    {
                        ListIterator<Level> iter = newLevels.listIterator(index + 1);
                        while (iter.hasNext())
                        {
                            Level nextLevel = iter.next();
                            // Copies the shape to each higher level lying more than 500 below the
                            // element's top. Example: an element on level 0 with top z 7000 is
                            // added to levels at 3000 and 6000 (both below 6500), but not to a
                            // level at 7000.
                            if (nextLevel.elevation < upper.z - 500)
                            {
                                // The same ComponentShape object is shared, so its polygon is
                                // built once.
                                nextLevel.addComponentShape(cShape);
                            }
                        }
                    }
                }
            }
        }

        // No element contributed bounds, so the scene extent comes from the first model location's
        // bounding box.
        if (totalLower == null)
        {
            totalLower = new com.renlerex.sae.geometry.Point();
            totalUpper = new com.renlerex.sae.geometry.Point();
            ModelLocation[] locations =
                Java3dPlugin.getInstance().getSceneModel().getModelLocations();

            locations[0].getBoundingBox(totalLower, totalUpper);
        }

        // Example: footprints spanning x 0..10000 give a rectangle from -1000 with width 11000,
        // ending at 10000, so sceneCenter.x is 4500.
        double margin = 1000;

        // finalize

        levels.addAll(newLevels);
        sceneRectangle.setRect(totalLower.x - margin,
            totalLower.y - margin,
            (totalUpper.x - totalLower.x) + margin,
            (totalUpper.y - totalLower.y) + margin);
        sceneCenter.setLocation(sceneRectangle.getCenterX(), sceneRectangle.getCenterY());
        // Must follow setting sceneRectangle, because the scale divides by its width and height.
        recalcScale();
        upToDate = true;
        // Picks the level for the camera's current height. painted false then forces the first
        // draw.
        updateCurrentLevel();
        painted = false;
        return true;
    }

    /**
     * Fits sceneRectangle into the map, leaving 16 pixels at the top for the floor name and 5
     * percent slack. If the canvas is null, scale keeps its previous value.
     */
    private void recalcScale()
    {
        Canvas canvas =
            Java3dPlugin.getInstance().getThreeDView().getCanvasPanel().getCanvas();
        if (canvas != null)
        {
            canvasRectangle.setSize(canvas.getWidth(), canvas.getHeight());
            // The stored ratios are used only when a dimension has collapsed to zero. The initial
            // rectangle is 100 by 100.
            if (mapRectangle.width == 0)
            {
                mapRectangle.width = (int) (mapWidthRatioSetting.getValue() * canvasRectangle.width);
            }
            if (mapRectangle.height == 0)
            {
                mapRectangle.height= (int) (mapHeightRatioSetting.getValue() * canvasRectangle.height);
            }
            double scaleX = mapRectangle.width / sceneRectangle.width;
            double scaleY = (mapRectangle.height - 16) / sceneRectangle.height;
            // Example: a 200 by 216 map over a 20000 by 10000 scene gives scaleX 0.01 and scaleY
            // 0.02, so scale = 0.95 * 0.01 = 0.0095.
            scale = (float) (0.95 * Math.min(scaleX, scaleY));
        }
    }

    /**
     * Update the canvas size which can happen for example when 3d view is resized.
     *
     * @param canvasWidth
     * @param canvasHeight
     */
    public void setCanvasSize(int canvasWidth, int canvasHeight)
    {
        canvasRectangle.setSize(canvasWidth, canvasHeight);
        // A canvas too small for the minimum map only records its size. paint and shouldBePainted
        // then refuse to draw.
        if (canvasWidth < MIN_MAP_WIDTH + MAP_OFFSET || canvasHeight < MIN_MAP_HEIGHT + MAP_OFFSET)
        {
            return;
        }
        // Anchors the map to the bottom-right corner. Example: on an 800 by 600 canvas, a 160 by
        // 120 map lands at x 636, y 476.
        mapRectangle.x = canvasRectangle.width - mapRectangle.width - MAP_OFFSET;
        mapRectangle.y = canvasRectangle.height - mapRectangle.height - MAP_OFFSET;
        // Clips the map to the canvas so a map larger than the canvas cannot extend past it.
        mapRectangle.setBounds(mapRectangle.intersection(canvasRectangle));
        closeRectangle.setLocation(mapRectangle.x + mapRectangle.width - 16, mapRectangle.y);
        resizeRectangle.setLocation(mapRectangle.x, mapRectangle.y);
        floorNameRectangle.setLocation(mapRectangle.x + 26, mapRectangle.y);
        // The name strip starts 26 pixels in, after the resize icon, and stops short of the close
        // icon.
        floorNameRectangle.setSize(mapRectangle.width - 32 - 20, 16);
    }

    /**
     * Get the avatar position for the location of the camera into the navigation map.
     *
     * @param offsetX if the map is not located to the bottom right corner of the view with
     * a zero x offset than these values can be used to place the avatar properly.
     * @param offsetY if the map is not located to the bottom right corner of the view with
     * a zero y offset than these values can be used to place the avatar properly.
     * @return The avatar position
     */
    public Point getAvatarPosition(int offsetX, int offsetY)
    {
        // Maps the camera's model x/y to map pixels around the map centre using scale. Screen y
        // grows downward, so the model y difference is subtracted.
        int x = (int) (mapRectangle.getCenterX() + offsetX + scale * (cameraPos.x - sceneCenter.x));
        int y = (int) (mapRectangle.getCenterY() + offsetY - scale * (cameraPos.y - sceneCenter.y));
        // Clamps the centre 8 pixels (half the 16-pixel icon) inside the map, so a camera outside
        // the scene pins the avatar to the edge.
        x = Math.min(Math.max(mapRectangle.x + offsetX + 8, x), mapRectangle.x + offsetX + mapRectangle.width - 8);
        y = Math.min(Math.max(mapRectangle.y + offsetY + 8, y), mapRectangle.y + offsetY + mapRectangle.height - 8);
        return new Point(x, y);
    }

    /**
     * @return Get the avatar rotation which corresponds to the camera view direction here.
     */
    public double getAvatarRotation()
    {
        // y is negated because screen y points down. Example: direction (0,1) gives -pi/2, which
        // turns the icon toward the top of the map.
        return Math.atan2(-cameraDir.y, cameraDir.x);
    }

    /**
     * @return If the map has changed and map should be repaited.
     */
    public boolean shouldBePainted()
    {
        // A visible but stale map starts the worker and reports true. Otherwise it reports false
        // when hidden, unbuilt, without a level, or on a too-small canvas. Else it reports true if
        // the map has not been painted since init or the camera moved to another level, and that
        // check also refreshes the camera vectors.
        if (visibleSetting.getValue() && !upToDate)
        {
            initWithWorker();
            return true;
        }
        else if (!upToDate
            || !visibleSetting.getValue()
            || currentLevel == null
            || canvasRectangle.width < MIN_MAP_WIDTH + MAP_OFFSET
            || canvasRectangle.height < MIN_MAP_HEIGHT + MAP_OFFSET)
        {
            return false;
        }
        return !painted || updateCurrentLevel();
    }

    /**
     * Paints the navigation map to the graphics provided.
     *
     * @param g2 - The graphics to be used to paint the map.
     * @param avatar - if the avatar should be rendered
     * @param offset - true if the map should be painted at the origin of the graphics
     */
    public void paint(Graphics2D g2, boolean avatar, boolean offset)
    {
        // Starts the rebuild and draws nothing this time. The worker's successful finish requests
        // a new frame.
        if (visibleSetting.getValue() && !upToDate)
        {
            initWithWorker();
            return;
        }
        else if (!upToDate
            || !visibleSetting.getValue()
            || canvasRectangle.width < MIN_MAP_WIDTH + MAP_OFFSET
            || canvasRectangle.height < MIN_MAP_HEIGHT + MAP_OFFSET)
        {
            return;
        }

        // Refreshes the camera position and direction used for the level image and the avatar.
        updateCurrentLevel();

        // With offset, the map is drawn at the graphics origin instead of its canvas position.
        int offsetX = offset ? -mapRectangle.x : 0;
        int offsetY = offset ? -mapRectangle.y : 0;

        // Maps larger than 1024 are drawn scaled down. Example: a width of 2048 gives sx 0.5.
        // setTransform replaces any transform g2 already had.
        double sx = 1;
        double sy = 1;
        if (mapRectangle.width > MAX_MAP_WIDTH)
        {
            sx = (double) MAX_MAP_WIDTH / mapRectangle.width;
        }
        if (mapRectangle.height > MAX_MAP_HEIGHT)
        {
            sy = (double) MAX_MAP_HEIGHT / mapRectangle.height;
        }
        AffineTransform trm = new AffineTransform();
        trm.scale(sx, sy);
        g2.setTransform(trm);

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
            RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        // Without a current level, only the translucent background is drawn.
        if (currentLevel != null)
        {
            g2.drawImage(currentLevel.getImage(), mapRectangle.x + offsetX, mapRectangle.y + offsetY, null);
        }
        else
        {
            paintMapBackgroung(g2);
        }
        // Resets the composite so the icons and avatar are drawn at full opacity.
        g2.setComposite(AlphaComposite.SrcOver);

        g2.drawImage(resizeIcon.getImage(), resizeRectangle.x + offsetX, resizeRectangle.y + offsetY, null);
        g2.drawImage(closeIcon.getImage(), closeRectangle.x + offsetX, closeRectangle.y + offsetY, null);

        g2.setColor(Color.lightGray);

        // A single light-gray pixel at the map's bottom-right corner.
        int cx = mapRectangle.x + offsetX + mapRectangle.width - 1;
        int cy = mapRectangle.y + offsetY + mapRectangle.height - 1;
        g2.drawLine(cx, cy, cx, cy);

        if (avatar)
        {
            Point ap = getAvatarPosition(offsetX, offsetY);
            // Saves the transform, rotates about the avatar centre so the icon turns in place,
            // then restores the transform so later drawing is unaffected.
            AffineTransform transform = g2.getTransform();
            g2.rotate(getAvatarRotation(), ap.getX(), ap.getY());
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2.drawImage(avatarIcon.getImage(), ap.x - 8, ap.y - 8, null);
            g2.setTransform(transform);
        }
        painted = true;
    }

    /**
     * Requires a non-empty levels list in ascending order. Returns the highest level at or below
     * the elevation, clamped to the bottom or top. Example: with levels 0, 3000 and 6000, z 4500
     * gives 3000 and z -200 gives 0.
     */
    private Level getLevel(double elevation)
    {
        Level result = null;
        Level bottom = levels.get(0);
        Level top = levels.get(levels.size() - 1);
        if (elevation < bottom.elevation)
        {
            result = bottom;
        }
        else if (elevation > top.elevation)
        {
            result = top;
        }
        else
        {
            Level tmp = bottom;
            for (Level level : levels)
            {
                if (elevation < level.elevation)
                {
                    break;
                }
                tmp = level;
            }
            result = tmp;
        }
        return result;
    }

    /**
     * With no levels, currentLevel and the camera vectors are left unchanged. Returns true when
     * the selected level object changed, which shouldBePainted uses to request a repaint.
     */
    private boolean updateCurrentLevel()
    {
        Level previousLevel = currentLevel;

        if (!levels.isEmpty())
        {
            // The level is chosen by the camera eye elevation.
            Camera camera = Java3dPlugin.getInstance().getThreeDView().getCanvasPanel().getCamera();
            camera.getDirection(cameraDir);
            camera.getPosition(cameraPos);

            currentLevel = getLevel(cameraPos.z);
        }
        return previousLevel != currentLevel;
    }

    /**
     * The key is the storey's bottom elevation when the element's logical floor is a non-deleted
     * SBuildingStorey. Otherwise it is the element's lower z rounded, so 2999.6 gives 3000. Every
     * element of one storey shares a level whatever its own height.
     */
    private Level putLevel(SEntity entity, HashMap<Double, NavigationMap.Level> hashMap, boolean create)
    {
        com.renlerex.sae.geometry.Point lower = new com.renlerex.sae.geometry.Point();
        ModelSearchTreePlugin.getInstance().getBounds(entity, lower, null);

        double elevation = Math.round(lower.z);
        SEntity storeyObject =
            LocationsPlugin.getInstance().getLogicalFloorSearcher().getLogicalFloor(entity);
        SBuildingStorey storey = null;

        if (storeyObject instanceof SBuildingStorey)
        {
            storey = (SBuildingStorey) storeyObject;

            if (!storey.isDeleted())
            {
                elevation =
                    QtoUtils.getBottomElevation(storey, false /* in model units */);
            }
        }

        // HashMap lookup compares Double values, so equal elevations from different elements meet
        // in one Level.
        Double elevationD = new Double(elevation);

        Level level = hashMap.get(elevationD);
        // Only the first pass creates levels. The second pass gets null for unseen keys.
        if (level == null && create)
        {
            level = new Level(elevation);
            if (storey != null && !storey.isDeleted())
            {
                // The storey name replaces the formatted elevation that the constructor set as the
                // default.
                level.setName(storey.getDisplayName());
            }
            hashMap.put(elevationD, level);
        }

        return level;
    }

    /**
     * One elevation slice with its footprints, including shapes shared from lower levels whose
     * elements reach up into it. The image is built on first use and rebuilt by paintImage after a
     * resize.
     */
    private final class Level implements Comparable<Level>
    {
        private final double elevation;
        private BufferedImage image = null;
        private final ArrayList<ComponentShape> footprints = new ArrayList<ComponentShape>();
        private String displayName = null;

        private Level(double elevation)
        {
            this.elevation = elevation;
            // The default name is the elevation formatted as a length in the user's unit setting.
            displayName = UnitSettingPlugin.getInstance().getLengthFormat().format(elevation);
        }

        public void setName(String displayName)
        {
            this.displayName = displayName;
        }

        public void addComponentShape(ComponentShape cShape)
        {
            footprints.add(cShape);
        }

        /**
         * Builds the polygon and returns it so init can share the same shape with higher levels.
         */
        public ComponentShape addComponentShape(com.renlerex.sae.geometry.Point[] fp, boolean filled)
        {
            ComponentShape cShape = new ComponentShape(fp, filled);
            footprints.add(cShape);
            return cShape;
        }

        @Override
        public int compareTo(Level other)
        {
            // Ascending by elevation, which Collections.sort in init and getLevel depend on.
            return Double.compare(elevation, other.elevation);
        }

        @Override
        public String toString()
        {
            return displayName;
        }

        public BufferedImage getImage()
        {
            // Painted once and then cached. reset discards the levels rather than their images.
            if (image == null)
            {
                paintImage();
            }

            return image;
        }

        /**
         * Renders at the current map size and scale. Model point p lands at pixel x = w/2 +
         * scale*(p.x - cx) and y = (h+16)/2 - scale*(p.y - cy), so model y points up and
         * sceneCenter sits in the middle of the area below the name strip.
         */
        private void paintImage()
        {
            image =
                new BufferedImage(mapRectangle.width, mapRectangle.height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2 = (Graphics2D) image.getGraphics();

            paintMapBackgroung (g2);
            // The name is drawn at x 26 with its baseline at 16, inside the top strip beside the
            // resize icon.
            if (displayName != null && displayName.length() > 0)
            {
                g2.setColor(Color.BLACK);

                // Text antialiasing is requested only when not on a Mac.
                if (!Utils.isMac)
                {
                    g2.setRenderingHint(
                        RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                }

                // Draw level name.
                g2.drawString(displayName, 26, 16);
            }

            // The negative y scale flips model y upward. The two translations then move
            // sceneCenter to the image point described above.
            g2.scale(scale, -scale);
            g2.translate(-sceneCenter.x,-sceneCenter.y);
            g2.translate(0.5 * mapRectangle.width / scale, -0.5 * (mapRectangle.height + 16) / scale);
            g2.setColor(Application.getColor("NavigationMap.footprint", Color.black));
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
            // Shapes are drawn in insertion order with one footprint color.
            for (ComponentShape footprint : footprints)
            {
                if (footprint.filled)
                {
                    g2.fill(footprint.shape);
                }
                else
                {
                    g2.draw(footprint.shape);
                }
            }
        }
    }

    /**
     * Integer polygon of a footprint in model coordinates. Callers pass at least four points, and
     * a single instance may be drawn on several levels.
     */
    private static final class ComponentShape
    {
        private final Shape shape;
        private final boolean filled;

        ComponentShape(com.renlerex.sae.geometry.Point[] points, boolean filled)
        {
            this.filled = filled;
            // Appends the first point when the ring is open. Example: four open corners become a
            // five-point polygon, while a closed five-point ring stays at five.
            boolean closed = points[0].equals(points[points.length - 1]);
            int nPoints = closed ? points.length : points.length + 1;
            int[] x = new int[nPoints];
            int[] y = new int[nPoints];
            for (int i = 0; i < points.length; i++)
            {
                x[i] = (int) Math.round(points[i].x);
                y[i] = (int) Math.round(points[i].y);
            }
            if (!closed)
            {
                x[nPoints - 1] = (int) Math.round(points[0].x);
                y[nPoints - 1] = (int) Math.round(points[0].y);
            }
            shape = new Polygon(x, y, nPoints);
        }
    }

    /**
     * Builds a popup of floor names over the map. Choosing one animates the camera to that floor.
     * The constructor must run on the event thread, which invokeLater ensures.
     */
    private final class ChangeFloorRunnabble implements Runnable, ActionListener
    {
        private final JPopupMenu menu = new JPopupMenu();

        @Override
        public void run()
        {
            // Listed from the top level down, so menu index 0 is the highest level. The current
            // level is checked.
            for (int i = levels.size()-1; i >= 0; --i)
            {
                Level level = levels.get(i);

                JCheckBoxMenuItem menuItem =
                    new JCheckBoxMenuItem(level.displayName);

                menuItem.setSelected(level == currentLevel);
                menuItem.addActionListener(this);

                menu.add(menuItem);
            }

            int x = mapRectangle.x;
            // Placed so the menu's bottom sits 5 pixels above the map's top edge.
            int y = mapRectangle.y - (int) menu.getPreferredSize().getHeight() - 5;

            menu.show(Java3dPlugin.getInstance().getCanvasPanel(), x, y);
        }

        @Override
        public void actionPerformed(ActionEvent event)
        {
            if (event.getSource() instanceof JCheckBoxMenuItem)
            {
                // Undoes the reversed order. Example: with 3 levels, menu item 0 maps to level
                // index 2.
                int index = levels.size()
                    - menu.getComponentIndex((JCheckBoxMenuItem) event.getSource()) - 1;

                Level newLevel = index >=0 && index < levels.size() ? levels.get(index) : null;
                if (newLevel != null)
                {
                    com.renlerex.sae.geometry.Point p = new com.renlerex.sae.geometry.Point();
                    Java3dPlugin.getInstance().getCamera().getPosition(p);
                    // Eye height above the chosen floor. If that rises past the next floor up, the
                    // midpoint between the two floors is used instead. Example: floors 0 and 2500
                    // with eye height 3000 give 1250.
                    p.z = newLevel.elevation + NavigationBehaviorAction.getEyeHeight();

                    if (levels.size() > index + 1)
                    {
                        Level nextLevel = levels.get(index + 1);
                        if (p.z > nextLevel.elevation)
                        {
                            p.z = (newLevel.elevation + nextLevel.elevation) / 2;
                        }
                    }

                    // Keeps the camera's x and y and animates only to the new height.
                    Java3dPlugin.getInstance().getCamera().animate(p, 1000);
                }
            }
        }
    }

    /**
     * Set when the resize icon is pressed. The release applies the size change.
     */
    private int dragStartX = 0;
    private int dragStartY = 0;
    private boolean dragInProgress = false;

    /**
     * Allows to handle map related mouse events.
     *
     * @param event     current event.
     * @param lastEvent previous event.
     * @return          true if the event was consumed.
     */
    public boolean processMouseEvent(MouseEvent event, MouseEvent lastEvent)
    {
        // Acts only while the map is visible, on left-button events with a non-zero click count.
        boolean consumed = false;
        if (visibleSetting.getValue() && event.getClickCount() > 0 &&
            SwingUtilities.isLeftMouseButton(event))
        {
            final int x = event.getX();
            final int y = event.getY();

            boolean isInsideMap = mapRectangle.contains(x, y);

            if (isInsideMap)
            {
                // The checks run in order: close click, resize press, floor name click, then
                // double click elsewhere. The first match wins.
                if (event.getID() == MouseEvent.MOUSE_CLICKED &&
                    closeRectangle.contains(x, y))
                {
                    setVisible(false);
                }
                else if (event.getID() == MouseEvent.MOUSE_PRESSED &&
                    resizeRectangle.contains(x, y))
                {
                    dragStartX = x;
                    dragStartY = y;
                    dragInProgress = true;
                    Java3dPlugin.getInstance().getThreeDView().getCanvasPanel().setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
                }
                else if (event.getID() == MouseEvent.MOUSE_CLICKED &&
                    floorNameRectangle.contains(x, y) &&
                    currentLevel != null && currentLevel.displayName != null)
                {
                    // Deferred to the event queue so the popup is built after this event finishes.
                    SwingUtilities.invokeLater(new ChangeFloorRunnabble());
                }
                else if (event.getID() == MouseEvent.MOUSE_CLICKED &&
                    (event.getClickCount() == 2) &&
                    SwingUtilities.isLeftMouseButton(event))
                {
                    // A double click on the resize icon restores the default ratios and repaints
                    // every level image at the new size.
                    if (resizeRectangle.contains(x, y))
                    {
                        // reset the size and position of the map
                        mapRectangle.x = canvasRectangle.width - MIN_MAP_WIDTH - MAP_OFFSET;
                        mapRectangle.y = canvasRectangle.height - MIN_MAP_HEIGHT - MAP_OFFSET;
                        mapRectangle.width = (int)(mapWidthRatioSetting.getDefaultValue() * canvasRectangle.width);
                        mapRectangle.height = (int)(mapHeightRatioSetting.getDefaultValue() * canvasRectangle.height);
                        recalcScale();
                        for (Level level : levels)
                        {
                            level.paintImage();
                        }
                        CanvasPanel canvasPanel = Java3dPlugin.getInstance().getThreeDView().getCanvasPanel();
                        canvasPanel.renderOnce();
                        canvasPanel.getCanvas().renderOnceLater();
                    }
                    else
                    {
                        // center the view to the point that the user clicked

                        CanvasPanel canvasPanel = Java3dPlugin.getInstance().getThreeDView().getCanvasPanel();
                        // Inverts the avatar mapping from map pixels to model coordinates.
                        // Example: a click 50 pixels right of centre at scale 0.01 means 5000
                        // model units east of sceneCenter. The camera height is kept.
                        double xs = (x - mapRectangle.getCenterX()) / scale;
                        double ys = (y - mapRectangle.getCenterY()) / -scale;
                        Camera camera = canvasPanel.getCamera();
                        Vector3d current = new Vector3d();
                        camera.getPosition(current);
                        Vector3d target = new Vector3d(sceneCenter.x + xs, sceneCenter.y + ys, current.z);
                        camera.moveToLocation(target, true);
                    }

                }
                // Clicks and presses inside the map are reported as consumed, so the canvas does
                // not also treat them as navigation.
                consumed |=
                    (event.getID() == MouseEvent.MOUSE_CLICKED) ||
                    (event.getID() == MouseEvent.MOUSE_PRESSED);
            }

            // The release is handled even outside the map, so a drag can end anywhere on the
            // canvas.
            if (event.getID() == MouseEvent.MOUSE_RELEASED &&
                SwingUtilities.isLeftMouseButton(event))
            {
                if (dragInProgress)
                {
                    // The release point is clamped to the canvas, minus room for a minimum map. dx
                    // is how far the pointer moved left or up, and the right and bottom edges stay
                    // fixed. Example: press at x 600 and release at 550 gives dx 50, moving x left
                    // by 50 and widening the map by 50.
                    int dx = dragStartX - Math.min(Math.max(0, x), canvasRectangle.width - MIN_MAP_WIDTH - MAP_OFFSET);
                    int dy = dragStartY - Math.min(Math.max(0, y), canvasRectangle.height - MIN_MAP_HEIGHT - MAP_OFFSET);
                    mapRectangle.x -= dx;
                    mapRectangle.y -= dy;
                    // A drag down or right cannot shrink the map below 100 by 100.
                    mapRectangle.width = Math.max(MIN_MAP_WIDTH, mapRectangle.width + dx);
                    mapRectangle.height = Math.max(MIN_MAP_HEIGHT, mapRectangle.height + dy);
                    mapRectangle.setBounds(mapRectangle.intersection(canvasRectangle));
                    // Stores the new size as ratios of the canvas, so later sessions scale it to
                    // the canvas size.
                    mapWidthRatioSetting.setValue((double) mapRectangle.width / canvasRectangle.width);
                    mapHeightRatioSetting.setValue((double) mapRectangle.height / canvasRectangle.height);
                    settings.save();
                    recalcScale();
                    // Each cached image has the old size, so every level is repainted now.
                    for (Level level : levels)
                    {
                        level.paintImage();
                    }
                    CanvasPanel canvasPanel = Java3dPlugin.getInstance().getThreeDView().getCanvasPanel();
                    canvasPanel.setCursor(Cursor.getDefaultCursor());
                    canvasPanel.renderOnce();
                    canvasPanel.getCanvas().renderOnceLater();
                }

                dragInProgress = false;
            }
        }
        // Also reports true while a resize drag is active, so callers treat intermediate events as
        // taken.
        return consumed || dragInProgress;
    }

    /**
     * Fills a map-sized area at the graphics origin with the background color at 40 percent
     * opacity and draws a one-pixel white border. It restores the caller's composite afterwards.
     */
    private void paintMapBackgroung(Graphics2D g2)
    {
        // Filling with a fully transparent color under the default composite leaves the pixels as
        // they were.
        g2.setColor(new Color(0,0,0,0));
        g2.fillRect(0, 0, mapRectangle.width, mapRectangle.height);

        Composite composite = g2.getComposite();
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
        g2.setColor(Application.getColor("NavigationMap.background", new Color(0xDDDDFF)));
        g2.fillRect(0, 0, mapRectangle.width, mapRectangle.height);

        g2.setColor(new Color(0xffffff));
        g2.drawRect(0, 0, mapRectangle.width - 1, mapRectangle.height - 1);

        g2.setComposite(composite);
    }

    /**
     * Force stopping the initializing worker thread.
     */
    public void stopInitializing()
    {
        // Interrupts the running build. init checks the flag on each element and returns false, so
        // the map stays stale. Any exception from the interrupt call is ignored.
        if (worker != null)
        {
            try
            {
                worker.getWorkerThread().interrupt();
            }
            catch (Exception e)
            {
            }
        }
    }
}
