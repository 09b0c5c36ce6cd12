/*
 * Keeps six clip planes and their on-screen shapes in step: a ClipState holds the plane equations
 * and enable flags, and a subtree under rootNode holds, for each plane, one child node with a Line
 * outline and a filled Mesh polygon. The overridden hooks feed this state: updateClip writes one
 * equation, its enable flag and its visibility; updatePlaneShapeAndTransform rebuilds one plane's
 * geometry and transform; updateClipShapes recolours for selection. Public mutators finish by
 * asking the canvas for a single redraw. Every equation is passed to the ClipState with all four
 * coefficients negated.
 */
package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.math.ColorRGBA;
import com.ardor3d.renderer.state.BlendState;
import com.ardor3d.renderer.state.ClipState;
import com.ardor3d.renderer.state.CullState;
import com.ardor3d.renderer.state.ZBufferState;
import com.ardor3d.scenegraph.Line;
import com.ardor3d.scenegraph.Mesh;
import com.ardor3d.scenegraph.Node;
import com.ardor3d.scenegraph.hint.CullHint;
import com.ardor3d.scenegraph.hint.LightCombineMode;
import com.ardor3d.scenegraph.hint.NormalsMode;
import com.ardor3d.scenegraph.hint.PickingHint;
import com.ardor3d.util.geom.BufferUtils;
import com.renlerex.sae.geometry.GeometryFactory;
import com.renlerex.saf.plugins.java3dplugin.ClipPlane;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.nodes.ModelClipModifiedEvent;
import com.renlerex.saf.plugins.java3dplugin.nodes.ModelClipNode;

import java.nio.FloatBuffer;
import java.util.Collection;
import java.util.Iterator;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Vector4d;

/**
 * A six-plane model clip node that encapsulates six {@link ClipState} planes with
 * {@link Line} and {@link Mesh} shapes visualizing the planes.
 */
final class Ardor3dModelClipNode extends ModelClipNode {
    /**
     * Slot i of this ClipState corresponds to planes[i], lines[i], polygons[i] and nodes[i]; it is
     * also set on rootNode, so the outlines and polygons are drawn under the same clipping.
     */
    private final ClipState clipState = new ClipState();
    private final Node rootNode = new Node("ModelClipRootNode");

    /**
     * These three arrays are parallel, so hiding nodes[i] hides both lines[i] and polygons[i]
     * together.
     */
    private final Line[] lines = new Line[6];
    private final Mesh[] polygons = new Mesh[6];
    private final Node[] nodes = new Node[6];

    /**
     * The second argument is the alpha, which the blend state below turns into transparency: lines
     * are faint at 0.3, polygons nearly opaque at 0.95.
     */
    private final ColorRGBA lineColor =
            Ardor3dUtils.convert(LINE_COLOR, 0.3f);
    private final ColorRGBA polygonColor =
            Ardor3dUtils.convert(POLYGON_COLOR, 0.95f);
    private final ColorRGBA selectedPolygonColor =
            Ardor3dUtils.convert(SELECTED_POLYGON_COLOR, 0.8f);

    /**
     * Creates a new six-plane ClipState encapsulator and initializes visual elements.
     * The created clipState and rootNode must be added to a scene.
     */
    Ardor3dModelClipNode() {
        // Ardor3d only: use blend state to make the lines/polygons transparent
        final BlendState blendState = new BlendState();
        // Standard alpha blending gives result = source * alpha + destination * (1 - alpha), so a
        // line at alpha 0.3 contributes 30% of its colour over what lies behind it.
        blendState.setBlendEnabled(true);
        blendState.setSourceFunction(BlendState.SourceFunction.SourceAlpha);
        blendState.setDestinationFunction(BlendState.DestinationFunction.OneMinusSourceAlpha);

        // Render polygons from both sides

        final CullState cullState = new CullState();
        // With no face culled, a plane polygon stays visible when the camera moves to its back
        // side.
        cullState.setCullFace(CullState.Face.None);

        final ZBufferState zBufferState = new ZBufferState();

        rootNode.setRenderState(blendState);
        rootNode.setRenderState(cullState);
        rootNode.setRenderState(zBufferState);
        rootNode.setRenderState(clipState);

        // The root is never culled; each plane's visibility is governed only by the cull hint of
        // its own child node.
        rootNode.getSceneHints().setCullHint(CullHint.Never);
        rootNode.getSceneHints().setLightCombineMode(LightCombineMode.Off);

        for (int i = 0; i < 6; ++i) {
            {
                final Line line = new Line();
                line.getSceneHints().setNormalsMode(NormalsMode.Off);
                // Only the polygons stay pickable, and each carries its ClipPlane as user data.
                line.getSceneHints().setPickingHint(PickingHint.Pickable, false);
                line.getSceneHints().setRenderBucketType(Ardor3dRenderer.RenderBucket.modelClipLines);
                line.setDefaultColor(lineColor);
                line.setLineWidth(1f);
                // The antialiasing setting is read once here, so later changes to it do not reach
                // these lines.
                line.setAntialiased(Java3dPlugin.getInstance().linesAntialiasing.getValue());
                lines[i] = line;
            }
            {
                final Mesh polygon = new Mesh();
                polygon.setDefaultColor(polygonColor);
                polygon.setUserData(planes[i]);
                polygon.getSceneHints().setRenderBucketType(Ardor3dRenderer.RenderBucket.modelClipPlanes);
                polygons[i] = polygon;
            }

            final Node node = new Node();
            node.attachChild(lines[i]);
            node.attachChild(polygons[i]);

            rootNode.attachChild(node);
            nodes[i] = node;

            // All planes start hidden until updateClip or setPlanes makes them visible.
            setNodeVisible(i, false);
        }

        // Pushes render states and world transforms down through the newly built subtree.
        rootNode.updateGeometricState(0);
    }

    private void setNodeVisible(final int index, final boolean visible) {
        // CullHint.Always suppresses drawing of the node and both of its children; Never forces
        // them to be drawn.
        nodes[index].getSceneHints().setCullHint(visible ? CullHint.Never : CullHint.Always);
    }

    /**
     * Returns the ClipState instance that directly encapsulates the clip planes.
     */
    ClipState getClipState() {
        return clipState;
    }

    @Override
    public Object getNode() {
        return rootNode;
    }

    @Override
    protected void updateClipShapes(final int index) {
        if (index == selectedPlaneIndex) {
            polygons[index].setDefaultColor(selectedPolygonColor);
        } else {
            polygons[index].setDefaultColor(polygonColor);
        }
        polygons[index].updateGeometricState(0);
    }

    @Override
    protected void updateClip(final int index, final Vector4d plane, final boolean enabled, final boolean visible) {
        // When plane is null, the previous equation is kept, but the enable flag and visibility
        // are still applied.
        if (plane != null) {
            // NOTE plane equations for Java3D not the same as for Ardor3D
            clipState.setClipPlaneEquation(index, -plane.x, -plane.y, -plane.z, -plane.w);
        }

        clipState.setEnableClipPlane(index, enabled);
        setNodeVisible(index, visible);
    }

    @Override
    protected void updatePlaneShapeAndTransform(int index) {
        // The shape coordinates must be computed from this transform before it is premultiplied
        // below, because they live in the plane's local frame.
        final Transform3D global = createGlobalTransform(planes[index]);

        // Update shape
        final Point3d[] coordinates = getPlaneShapeCoordinates(index, global);
        // Update transform
        final SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
        // Produces global = globalToScene * global, so the node maps plane-local points into scene
        // space.
        global.mul(sm.getGlobalToScene(), global);
        Ardor3dUtils.setTransform(nodes[index], global);

        // update lines
        {
            // Each edge is written as its own pair of vertices, which is why the buffer holds 2 *
            // n; the modulo closes the loop, so with 4 corners, i = 3 pairs with corner 0.
            final FloatBuffer lineBuffer = BufferUtils.createVector3Buffer(coordinates.length * 2);
            for (int i = 0; i < coordinates.length; ++i) {
                Point3d p = coordinates[i];
                lineBuffer.put((float) p.x).put((float) p.y).put((float) p.z);
                p = coordinates[(i + 1) % coordinates.length];
                lineBuffer.put((float) p.x).put((float) p.y).put((float) p.z);
            }
            lines[index].getMeshData().setVertexBuffer(lineBuffer);
        }

        // update polygon
        {
            final GeometryFactory factory = GeometryFactory.getInstance();
            final GeometryArray ga = factory.createGeometryArray(coordinates,
                    new int[] { coordinates.length }, new int[] { 1 });
            Ardor3dUtils.convert(polygons[index], ga);
        }
    }

    @Override
    protected void updatePlaneShapesAndTransforms() {
        // Refreshes the whole subtree once after the base update, then requests a single frame so
        // the new shapes appear.
        super.updatePlaneShapesAndTransforms();

        rootNode.updateGeometricState(0);
        Java3dPlugin.getInstance().getCanvasPanel().renderOnce();
    }

    @Override
    public void select(final boolean next) {
        // The redraw makes the selection colour change appear immediately.
        super.select(next);
        Java3dPlugin.getInstance().getCanvasPanel().renderOnce();
    }

    @Override
    public void select(final ClipPlane plane) {
        super.select(plane);
        Java3dPlugin.getInstance().getCanvasPanel().renderOnce();
    }

    @Override
    public void setPlanesVisible(final boolean visible) {
        isPlanesVisible = visible;
        for (int i = 0; i < 6; ++i) {
            // A plane is shown only when it is enabled and planes are visible overall.
            setNodeVisible(i, planes[i].isEnabled() && isPlanesVisible);
        }
        Java3dPlugin.getInstance().getCanvasPanel().renderOnce();
    }

    @Override
    public void setPlanes(final Object source, final Collection<ClipPlane> result) {
        // Every plane is disabled first, so slots not filled from result stay off; result is
        // copied in order from slot 0 and must not hold more than planes.length entries.
        for (int i = 0; i < planes.length; i++) {
            planes[i].setEnabled(false);
        }

        int i = 0;
        final Iterator<ClipPlane> iter = result.iterator();
        while (iter.hasNext()) {
            planes[i].set(iter.next());
            i++;
        }

        final Vector4d plane = new Vector4d();
        for (i = 0; i < 6; ++i) {
            final ClipPlane clipPlane = planes[i];
            final boolean enabled = clipPlane.isEnabled();
            // Converts the stored global plane into scene space and applies the same negation as
            // updateClip before writing it into the ClipState.
            globalToScene(clipPlane.getPlane(), plane);
            // NOTE Ardor3D plane equations not the same as for Java3D
            clipState.setClipPlaneEquation(i, -plane.x, -plane.y, -plane.z, -plane.w);
            clipState.setEnableClipPlane(i, enabled);
            setNodeVisible(i, enabled && isPlanesVisible);
        }

        updatePlaneShapesAndTransforms();

        // The event is fired last, so listeners observe the fully updated clip state and shapes.
        fireModelClipNodeModifiedEvent(new ModelClipModifiedEvent(source, 1, null, -1));
    }
}
