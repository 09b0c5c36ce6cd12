/*
 * Builds and maintains the Java3D subgraph for footprints under a fixed root group. recreateShapes
 * creates one switch per level, each holding footprint lines, texts, grid lines and grid texts,
 * all shifted by the negated offset. The visibility methods toggle whole levels, level ranges or
 * one kind of child across every level, and build the shapes through update() when no switch
 * exists yet. Colour, width and transparency live in two shared appearances, so styling changes
 * reach every level without a rebuild.
 */
package com.renlerex.saf.plugins.java3dplugin.java3d;

import com.renlerex.saf.plugins.java3dplugin.nodes.FootprintNode;
import com.renlerex.saf.plugins.java3dplugin.nodes.ObjectSwitch;
import com.renlerex.saf.plugins.visualizationplugin.entities.TextEntity;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.SortedSet;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Node;
import javax.media.j3d.RenderingAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

final class Java3dFootprintNode
    extends FootprintNode
{
    /**
     * Shared by every footprint line shape. The write capabilities set in the constructor let
     * setFootprintRendering restyle these shapes after the graph is live.
     */
    private final Appearance fpAppearance = new Appearance();
    private final TransparencyAttributes fpTransparencyAttributes =
        new TransparencyAttributes(TransparencyAttributes.NICEST, 0f);
    private final LineAttributes fpLineAttributes = new LineAttributes(1.0f, LineAttributes.PATTERN_SOLID, true);
    private final ColoringAttributes fpColoringAttributes = new ColoringAttributes();

    /**
     * The grid counterpart of the footprint appearance, shared by every grid line shape.
     */
    private final Appearance gridAppearance = new Appearance();
    private final TransparencyAttributes gridTransparencyAttributes =
        new TransparencyAttributes(TransparencyAttributes.NICEST, 0f);
    private final LineAttributes gridLineAttributes =
        new LineAttributes(1.0f, LineAttributes.PATTERN_SOLID, true);
    private final ColoringAttributes gridColoringAttributes = new ColoringAttributes();

    /**
     * Root returned by getNode. It stays in place while its children are replaced, and its child
     * write and extend capabilities allow that while it is live.
     */
    private final BranchGroup branchGroup = new BranchGroup();
    /**
     * Switch keyed by level. It is null until shapes are built and again after clearShapes, and
     * that null is what triggers a rebuild on the next show request.
     */
    private ObjectSwitch<Double> objectSwitch = null;

    public Java3dFootprintNode()
    {
        branchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
        branchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
        branchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
        branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
        branchGroup.setPickable(true);

        // A single RenderingAttributes instance is shared by both appearances.
        RenderingAttributes renderingAttributes = new RenderingAttributes();

        fpLineAttributes.setCapability(LineAttributes.ALLOW_WIDTH_WRITE);
        fpColoringAttributes.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
        fpTransparencyAttributes.setCapability(TransparencyAttributes.ALLOW_VALUE_WRITE);
        fpAppearance.setTransparencyAttributes(fpTransparencyAttributes);
        fpAppearance.setLineAttributes(fpLineAttributes);
        fpAppearance.setColoringAttributes(fpColoringAttributes);
        fpAppearance.setRenderingAttributes(renderingAttributes);

        gridLineAttributes.setCapability(LineAttributes.ALLOW_WIDTH_WRITE);
        gridColoringAttributes.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
        gridTransparencyAttributes.setCapability(TransparencyAttributes.ALLOW_VALUE_WRITE);
        gridAppearance.setTransparencyAttributes(gridTransparencyAttributes);
        gridAppearance.setLineAttributes(gridLineAttributes);
        gridAppearance.setColoringAttributes(gridColoringAttributes);
        gridAppearance.setRenderingAttributes(renderingAttributes);
    }

    @Override
    public Object getNode()
    {
        return branchGroup;
    }

    /**
     * Points are read in pairs, one segment per pair, so four points give two lines. Null or empty
     * input yields an empty, unpickable group, so the switch still gets a child in that slot.
     */
    private static Node getLineNode(ArrayList<Point3d> lines, Appearance app)
    {
        if (lines != null && !lines.isEmpty())
        {
            Point3d[] coordinates = lines.toArray(new Point3d[lines.size()]);

            // Footprint lines carry coordinates only, no normals
            LineArray g = new LineArray(coordinates.length, GeometryArray.COORDINATES);
            // The read and intersect capabilities let picking query the geometry after it has been
            // compiled.
            g.setCapability(GeometryArray.ALLOW_INTERSECT);
            g.setCapability(GeometryArray.ALLOW_COUNT_READ);
            g.setCapability(GeometryArray.ALLOW_FORMAT_READ);
            g.setCapability(GeometryArray.ALLOW_COORDINATE_READ);
            g.setCapability(GeometryArray.ALLOW_NORMAL_READ);
            g.setCoordinates(0, coordinates);
            Shape3D s = new Shape3D(g, app);
            s.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
            s.setCapability(Shape3D.ALLOW_PICKABLE_READ);
            s.setCapability(Shape3D.ALLOW_BOUNDS_READ);
            s.setCapability(Shape3D.ALLOW_LOCAL_TO_VWORLD_READ);
            return s;
        }
        BranchGroup bg = new BranchGroup();
        bg.setPickable(false);
        bg.compile();
        return bg;
    }

    /**
     * Always returns a group, empty when there are no texts, so every level gets the same number
     * of children.
     */
    private static Node getTextNode(ArrayList<TextEntity> gridTexts)
    {
        BranchGroup bg = new BranchGroup();
        bg.setPickable(false);
        if (gridTexts != null && !gridTexts.isEmpty())
        {
            for (TextEntity entity : gridTexts)
            {
                CachedText2D cachedText2D = new CachedText2D(entity);
                bg.addChild(cachedText2D);
            }
        }
        bg.compile();
        return bg;
    }

    /**
     * Rebuilds from scratch, and every level in levels needs an entry in levelMap. All levels
     * start hidden. isUpToDate is set even when there are no levels and nothing is built.
     */
    @Override
    protected void recreateShapes(HashMap<Double, LevelInfo> levelMap, Vector3d offset)
    {
        branchGroup.removeAllChildren();

        if (!levels.isEmpty())
        {
            // Create ObjectSwitch for Footprint Shapes
            objectSwitch = new ObjectSwitch<Double>(levels);
            objectSwitch.setPickable(true);

            for (Double level : levels)
            {
                // Create ObjectSwitch for Switches
                ObjectSwitch<NodeKey> os = new ObjectSwitch<NodeKey>(NodeKey.values());
                os.setPickable(true);

                LevelInfo info = levelMap.get(level);
                os.addChild(getLineNode(info.getLines(), fpAppearance));
                os.addChild(getTextNode(info.getTexts()));
                os.addChild(getLineNode(info.getGridLines(), gridAppearance));
                os.addChild(getTextNode(info.getGridTexts()));
                objectSwitch.addChild(os);
            }
            objectSwitch.setAllVisible(false);

            // Geometry is moved by the negated offset; for example, offset (100, 50, 0) shifts
            // every shape by (-100, -50, 0).
            Vector3d translation = new Vector3d(offset);
            translation.negate();
            Transform3D trm = new Transform3D();
            trm.set(translation);
            TransformGroup tg = new TransformGroup(trm);
            tg.addChild(objectSwitch);

            // Wrapped in its own BranchGroup because Java3D only allows BranchGroups to be added
            // to a live group.
            BranchGroup gp = new BranchGroup();
            Java3dUtils.setGroupCapabilities(gp);
            gp.addChild(tg);
            branchGroup.addChild(gp);
        }
        isUpToDate = true;
    }

    /**
     * Applies the key to every level's switch, shown or hidden; does nothing before the shapes
     * exist.
     */
    private void setRendering(NodeKey key, boolean visible)
    {
        if( objectSwitch != null && !levels.isEmpty())
        {
            Enumeration<?> enu = objectSwitch.getAllChildren();
            while (enu.hasMoreElements())
            {
                @SuppressWarnings("unchecked")
                ObjectSwitch<NodeKey> node = (ObjectSwitch<NodeKey>)enu.nextElement();
                node.setVisible(key, visible);
          }
        }
    }

    /**
     * Showing with no switch builds the shapes first; hiding never builds them.
     */
    @Override
    protected void setLevelsVisibleImpl(Collection<Double> fpLevels, boolean visible)
    {
        if (visible && (objectSwitch == null))
        {
            visible = true;
            update();
        }
        if( objectSwitch != null && !levels.isEmpty())
            objectSwitch.setVisible(fpLevels, visible);
    }

    /**
     * Adds to result each level whose visibility equals b; nothing is added before the shapes
     * exist.
     */
    @Override
    public void getLevels(boolean b, Collection<Double> result)
    {
        if( objectSwitch != null && !levels.isEmpty())
        {
            for (Double l : levels)
            {
                if (objectSwitch.isVisible(l) == b)
                    result.add(l);
            }
        }
    }

    @Override
    protected void setVisibleImpl(boolean b)
    {
        if( (objectSwitch == null) && b)
            update();
        if( objectSwitch != null && !levels.isEmpty())
            objectSwitch.setAllVisible(b);
    }

    /**
     * The bounds are stored even when nothing is shown. first is the lowest level at or above
     * lowerBound, and last is the lowest level above upperBound, used as an exclusive end. With
     * levels 0, 3, 6, 9 and bounds 2 to 6, subSet(3, 9) selects 3 and 6. With no level above
     * upperBound the tail from first is used, and with no level at or above lowerBound nothing
     * changes.
     */
    @Override
    protected void setVisibleImpl(double lowerBound, double upperBound, boolean b, boolean exclusive)
    {
        if( b && (objectSwitch == null))
            update();

        bottomLevel = lowerBound;
        topLevel = upperBound;

        // An inverted range, or an empty level set, hides every level instead.
        if ((objectSwitch != null) && !levels.isEmpty() && (bottomLevel <= topLevel))
        {
            Double min = new Double(bottomLevel);
            Double max = new Double(topLevel);
            Double first = null;
            Double last = null;
            for (Double level : levels)
            {
                if (first == null && min <= level)
                    first = level;
                if (last == null && max < level)
                    last = level;
            }

            if (first != null && last != null && first <= last)
            {
                SortedSet<Double> subSet = levels.subSet(first, last);
                // In exclusive mode the switch's one-argument setVisible receives the subset;
                // otherwise each level in the subset is set to b.
                if (exclusive)
                    objectSwitch.setVisible(subSet);
                else
                    objectSwitch.setVisible(subSet, b);
            }
            else if (first != null)
            {
                SortedSet<Double> subSet = levels.tailSet(first);
                if (exclusive)
                    objectSwitch.setVisible(subSet);
                else
                    objectSwitch.setVisible(subSet, b);
            }
        }
        else if( objectSwitch != null)
            objectSwitch.setAllVisible(false);
    }

    /**
     * Dropping the switch makes the next show request call update() to rebuild.
     */
    @Override
    protected void clearShapes()
    {
        branchGroup.removeAllChildren();
        objectSwitch = null;
    }

    /**
     * Transparency arrives as a percentage, so 40 becomes 0.4. Visibility is set on each level's
     * child, while colour, width and transparency go to the shared appearance and so affect all
     * levels at once.
     */
    @Override
    protected void setFootprintRendering(boolean visible, Color color, int thickness, int transparency)
    {
        setRendering(NodeKey.FootprintLine, visible);
        fpColoringAttributes.setColor(new Color3f(color));
        fpLineAttributes.setLineWidth(thickness);
        fpTransparencyAttributes.setTransparency(transparency / 100.0f);
    }

    /**
     * Grid lines and grid texts are shown or hidden together. Line colour, width and transparency
     * go to the shared grid appearance.
     */
    @Override
    protected void setGridRendering(boolean visible, Color textColor, Color lineColor, int lineThickness, int lineTransparency)
    {
        setRendering(NodeKey.GridLine, visible);
        setRendering(NodeKey.GridText, visible);
        gridColoringAttributes.setColor(new Color3f(lineColor));
        gridLineAttributes.setLineWidth(lineThickness);
        gridTransparencyAttributes.setTransparency(lineTransparency / 100.0f);
    }

    @Override
    protected void spaceInfoRendering(boolean visible, Color textColor)
    {
        setRendering(NodeKey.SpaceInfo, visible);
    }
}
