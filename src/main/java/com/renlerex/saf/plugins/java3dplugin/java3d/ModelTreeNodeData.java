/*
 * Holds the per-leaf data for one model component in the Java 3D model tree. The constructor
 * builds a world-space box from the shape's points after the global transform is applied, then
 * derives the centre, half-diameter and box shape from it. getNode lazily wraps the shape in a
 * BranchGroup, and for spaces adds an outline line shape. Visibility is kept as bits in nodeState:
 * bit 0 permanent, bit 1 temporary (LOD), bit 2 in-frustum and bit 5 deleted. These bits are
 * mirrored into the parent switch's bitsets at switchIndex, and all visibility calls depend on
 * ModelTreeSwitch.addModelTreeNodeData having set parentSwitch first.
 */
package com.renlerex.saf.plugins.java3dplugin.java3d;

import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.GeometryFactory;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.plugins.java3dplugin.Box;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.ModelLocationData;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IModel;

import java.awt.Color;
import java.util.Collection;

import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingBox;
import javax.media.j3d.Bounds;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Data and functionality needed in leaf nodes. Also contains some functionality common to
 * ModelTreeNode objects.
 */
public class ModelTreeNodeData
    implements ModelLocationData
{

    /**
     * Outline appearance shared by every space's outline shape; it is null when outlines are
     * disabled, and getNode then skips outlines entirely.
     */
    private static Appearance OUTLINE_APP;

    static {
        // Any value for this property, even an empty one, disables outlines; only its absence
        // enables them.
        String nooutlines = System.getProperty("nooutlines");
        if (nooutlines == null) {
            LineAttributes la = new LineAttributes(1.0f, LineAttributes.PATTERN_SOLID, true);
            ColoringAttributes ca = new ColoringAttributes();
            TransparencyAttributes ta = new TransparencyAttributes();
            // Outlines are drawn 70% transparent so they do not hide the space surfaces.
            ta.setTransparency(0.7f);
            Color c = new Color(0.2f, 0.2f, 0.2f);
            // Overrides the default dark grey via Color.decode, e.g. "#FF0000" gives red; an
            // unparsable value leaves the grey in place.
            String outlines = System.getProperty("outlines");
            if (outlines != null) {
                try {
                    c = Color.decode(outlines);
                } catch (NumberFormatException e) {
                }
            }
            ca.setColor(new Color3f(c));
            OUTLINE_APP = new Appearance();
            OUTLINE_APP.setLineAttributes(la);
            OUTLINE_APP.setColoringAttributes(ca);
            OUTLINE_APP.setTransparencyAttributes(ta);
        } else {
            OUTLINE_APP = null; // No outlines
        }
    }

    public final IComponent component;
    /**
     * World-space axis-aligned bounds of the shape, filled once by the constructor and reused as
     * the scene node bounds in getNode.
     */
    public final Box box = new Box();
    /**
     * Set from the box's size ratio, so it is true only when that ratio exceeds 0.5.
     */
    final boolean isCubeBox;
    public final Point3d center = new Point3d();
    /**
     * Built on first getNode call; stays null for shapeless data and for excluded components.
     */
    private Node node = null;
    public final Shape3D shape;
    GeometryArray geometryArray;
    /**
     * Switch that owns the scene node; null until the node is added to a switch, and every
     * visibility query treats null as not visible.
     */
    ModelTreeNode parentSwitch;
    /**
     * Position of this node among the parent switch's children, used as the bit index in both of
     * its bitsets.
     */
    int switchIndex;
    final Transform3D global;
    /**
     * Bit flags: 0 permanent visible, 1 temporary visible, 2 in frustum, 5 deleted.
     */
    short nodeState = 0;
    short frustumState = 0;
    double halfDiameter;

    double pixelsPerTriangle = 10;
    double nPixels = 10;

    /**
     * Filled from the geometry's valid vertex count when getNode runs; stays 0 before that or when
     * the shape has no geometry.
     */
    int vertexCount = 0;
    MaterialInfo materialInfo;

    public ModelTreeNodeData(IComponent component, Shape3D shape, Transform3D global,
                             MaterialInfo materialInfo) {
        if (shape != null) {
            Java3dPointIterator pointIter = new Java3dPointIterator(shape, global);
            // Each point, already transformed by global, widens the box through per-axis min and
            // max.
            if (pointIter.size() > 0) {
                Point gp = new Point();
                while (pointIter.hasNext()) {
                    pointIter.next(gp);
                    box.lower_x = Math.min(gp.x, box.lower_x);
                    box.lower_y = Math.min(gp.y, box.lower_y);
                    box.lower_z = Math.min(gp.z, box.lower_z);
                    box.upper_x = Math.max(gp.x, box.upper_x);
                    box.upper_y = Math.max(gp.y, box.upper_y);
                    box.upper_z = Math.max(gp.z, box.upper_z);
                }
            } else {
                // With no points, the box collapses to a single point at the translation part of
                // the global transform.
                Vector3d gp = new Vector3d();
                global.get(gp);
                box.lower_x = gp.x;
                box.lower_y = gp.y;
                box.lower_z = gp.z;
                box.upper_x = gp.x;
                box.upper_y = gp.y;
                box.upper_z = gp.z;
            }
            // Freezes the current bounds on the shape so Java 3D does not recompute them later.
            Bounds bounds = shape.getBounds();
            shape.setBoundsAutoCompute(false);
            shape.setBounds(bounds);
        } else {
            // Without a shape there is no geometry, so the box is the global transform's
            // translation only.
            Vector3d gp = new Vector3d();
            global.get(gp);
            box.lower_x = gp.x;
            box.lower_y = gp.y;
            box.lower_z = gp.z;
            box.upper_x = gp.x;
            box.upper_y = gp.y;
            box.upper_z = gp.z;
        }
        this.global = global;
        // Derived values must follow the box fill, since they read the finished box.
        halfDiameter = 0.5 * box.getDiameter();
        isCubeBox = box.getSizeRatio() > 0.5;
        box.getCenter(center);
        this.component = component;
        this.shape = shape;
        switchIndex = 0;
        parentSwitch = null;
        this.materialInfo = materialInfo;
    }

    /**
     * Lazy node builder. Construct the node info used in scene graph construction if it does not
     * exist. Null is returned if the node data is invalid or the entity is not shown in 3D.
     */
    protected Node getNode() {
        // Repeats the build on each call while node is still null, which includes components that
        // are excluded below; a built node is returned from cache.
        if (node == null && shape != null) {
            // The component must be an SEntity here, otherwise the cast throws.
            GEntity gentity = ((SEntity) component).getGeometry();
            Shape3D s = shape;
            // User data lets a picked shape be mapped back to its component.
            s.setUserData(component);
            // Capabilities have to be set before the shape goes live or is compiled into the
            // BranchGroup below, because Java 3D rejects capability changes after that.
            s.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
            s.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
            s.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
            s.setCapability(Node.ALLOW_PICKABLE_READ);
            s.setCapability(Node.ALLOW_BOUNDS_READ);
            s.setCapability(Node.ALLOW_LOCAL_TO_VWORLD_READ);

            Shape3D s2 = null;

            // If it's a shape with geometry. For some reason sometimes we may have shapes without
            // geometry
            Geometry g = s.getGeometry();
            if (g != null) {
                // Assumes every shape geometry is a GeometryArray; any other Geometry type fails
                // the cast.
                geometryArray = (GeometryArray) g;
                vertexCount = geometryArray.getValidVertexCount();
                // Capabilities can be changed only on geometry that is not yet compiled.
                if (!g.isCompiled()) {
                    g.setCapability(Geometry.ALLOW_INTERSECT);
                    g.setCapability(GeometryArray.ALLOW_COUNT_READ);
                    g.setCapability(GeometryArray.ALLOW_FORMAT_READ);
                    g.setCapability(GeometryArray.ALLOW_COORDINATE_READ);
                    g.setCapability(GeometryArray.ALLOW_NORMAL_READ);
                    // Count writing is enabled only for geometry that carries user data.
                    if (g.getUserData() != null) {
                        g.setCapability(GeometryArray.ALLOW_COUNT_WRITE);
                    }
                }

                // Create outlines for spaces
                if (component instanceof SSpace && OUTLINE_APP != null) {
                    Java3dTriangleIterator iter = new Java3dTriangleIterator(g, null);
                    // findOutlines yields line endpoints in pairs; a null result means no outline
                    // shape is made.
                    Point3d[] lines = GeometryFactory.findOutlines(iter);
                    if (lines != null) {
                        LineArray la = new LineArray(lines.length, LineArray.COORDINATES);
                        la.setCoordinates(0, lines);
                        s2 = new Shape3D(la, OUTLINE_APP);
                        s2.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
                        s2.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
                        s2.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
                        s2.setCapability(Node.ALLOW_PICKABLE_READ);
                        s2.setCapability(Node.ALLOW_BOUNDS_READ);
                        s2.setCapability(Node.ALLOW_LOCAL_TO_VWORLD_READ);
                    }

                }

            }

            BranchGroup bg = null;
            // Openings and presentation type NO_PRESENTATION get no scene node, so they never join a switch.
            if (gentity.getPresentationType() != GEntity.NO_PRESENTATION &&
                !(component instanceof SOpening)) {
                TransformGroup tg = new TransformGroup(global);
                // Fixed bounds taken from the precomputed box replace automatic bounds computation
                // for the group.
                tg.setBoundsAutoCompute(false);
                tg.setCapability(TransformGroup.ALLOW_BOUNDS_READ);

                Point3d lower = new Point3d();
                Point3d upper = new Point3d();
                box.get(lower, upper);

                BoundingBox bounds = new BoundingBox(lower, upper);

                tg.setBounds(bounds);
                tg.addChild(s);
                if (s2 != null) {
                    tg.addChild(s2);
                    // The outline shares the shape's bounds, so culling treats both alike.
                    s2.setBounds(bounds);
                }

                bg = new BranchGroup();
                // Detach capability allows this branch to be removed from the live scene graph
                // later.
                bg.setCapability(BranchGroup.ALLOW_DETACH);
                bg.setBoundsAutoCompute(false);
                bg.addChild(tg);
                bg.setBounds(bounds);
                // Compiled last, after all children, bounds and capabilities are set.
                bg.compile();
            }

            // Null here means the component has no scene node and is never attached to a switch,
            // even though isValid reports true.
            node = bg;

        }
        return node;
    }

    public MaterialInfo getMaterialInfo() {
        return materialInfo;
    }

    @Override
    public Box getBox() {
        return box;
    }

    /**
     * The model this branch group belongs to.
     */
    @Override
    public final IModel getModel() {
        return component.getIModel();
    }

    /**
     * Node status helper.
     */
    @Override
    public boolean isValid() {
        return shape != null;
    }

    /**
     * Get the appearance of the node.
     */
    Appearance getAppearance() {
        Appearance result = null;
        if (shape != null) {
            result = shape.getAppearance();
        }
        return result;
    }

    /**
     * Set the appearance and material of the node.
     */
    void setAppearance(Appearance appearance, MaterialInfo material) {
        if (shape != null) {
            materialInfo = material;
            // Skips the write when the appearance is unchanged, which avoids a scene graph update.
            if (!shape.getAppearance().equals(appearance)) {
                shape.setAppearance(appearance);
            }
        }
    }

    /**
     * Reset the geometry appearance and material. Used to undo temporary changes while 2D decals
     * are visible.
     */
    void resetAppearance() {
        if (shape != null) {
            // The appearance comes from the scene model's cache, keyed by the entity's current
            // material and 0.
            Java3dSceneModel sm = (Java3dSceneModel) Java3dPlugin.getInstance().getSceneModel();
            materialInfo = ((SEntity) component).getMaterialInfo();
            Appearance appearance = sm.getAppearanceCache().getAppearance(materialInfo, 0);
            if (!shape.getAppearance().equals(appearance)) {
                shape.setAppearance(appearance);
            }
        }
    }

    /**
     * Set the permanent node visibility and commit it to the parent switch.
     */
    void setVisible(boolean visible) {
        // Does nothing until the node is built and attached to a switch.
        if (node != null && parentSwitch != null) {
            if (visible) {
                if (!isVisible()) {
                    parentSwitch.markVisible(switchIndex, true);
                    // Committing resets the switch's LOD mask to the permanent mask, so earlier
                    // temporary hides are dropped until the next LOD pass.
                    parentSwitch.commitBitSet();
                    nodeState |= 1 << 0;
                }
            } else {
                if (isVisible()) {
                    parentSwitch.markVisible(switchIndex, false);
                    parentSwitch.commitBitSet();
                    nodeState &= ~(1 << 0);
                }
            }
        }
    }

    /**
     * Set the temporary node visibility and queue the setting to a batch visibility change.
     */
    void setTemporaryVisible(boolean visible) {
        // Needs a non-null parentSwitch; the change only reaches the scene when the switch runs
        // commitLod.
        if (visible) {
            parentSwitch.setLodVisible(switchIndex, true);
            nodeState |= 1 << 1;
        } else {
            parentSwitch.setLodVisible(switchIndex, false);
            nodeState &= ~(1 << 1);
        }
    }

    /**
     * Query permanent node visibility (doesn't take into account LOD culling).
     */
    boolean isVisible() {
        // Reports false without a parent switch, even if bit 0 is set.
        return parentSwitch != null && (nodeState & (1 << 0)) != 0;
    }

    /**
     * Query temporary node visibility (from LOD culling or 2D decals).
     */
    private final boolean isTemporaryVisible() {
        return (nodeState & (1 << 1)) != 0;
    }

    /**
     * Query if the node is in the view frustum.
     */
    final boolean isIntersectingFrustum() {
        return (nodeState & (1 << 2)) != 0;
    }

    /**
     * Queue a switch to be included in the bitset rebuild operation.
     */
    void markVisible(Collection<ModelTreeNode> switches, boolean visible) {
        // Batch form of setVisible: it updates the bit but does not commit, and the caller commits
        // each collected switch once. A switch is added again for each changed child unless the
        // collection removes duplicates.
        if (node != null && parentSwitch != null) {
            if (visible != isVisible()) {
                parentSwitch.markVisible(switchIndex, visible);
                if (visible) {
                    nodeState |= (1 << 0);
                } else {
                    nodeState = (short) (nodeState & ~(1 << 0));
                }
                switches.add(parentSwitch);
            }
        }
    }

    /**
     * Is the node removed permanently from the scenegraph.
     */
    final boolean isDeleted() {
        return (nodeState & (1 << 5)) != 0;
    }

    /**
     * Remove the node permanently from the scenegraph.
     */
    final void delete() {
        // Plain assignment clears every other bit, so after deletion isVisible, isTemporaryVisible
        // and isIntersectingFrustum all return false.
        nodeState = 1 << 5;
    }

}
