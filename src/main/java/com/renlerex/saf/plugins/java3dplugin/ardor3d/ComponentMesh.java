/*
 * Wraps one model component's converted geometry as a renderable mesh that the model tree can
 * query for bounds, material, visibility and deletion. The constructor converts the geometry and
 * places it at the component's global transform. It then computes a world-space box and applies
 * the material. For spaces it also builds grey outline lines. Three companions follow this mesh's
 * world transform: the outlines, the clip lines recomputed when the section plane moves, and an
 * optional opaque copy drawn with mesh colors. Material, blend and depth states are shared static
 * objects, and material states are cached per MaterialInfo.
 */
package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.bounding.BoundingBox;
import com.ardor3d.math.ColorRGBA;
import com.ardor3d.renderer.Renderer;
import com.ardor3d.renderer.state.BlendState;
import com.ardor3d.renderer.state.LightState;
import com.ardor3d.renderer.state.MaterialState;
import com.ardor3d.renderer.state.RenderState;
import com.ardor3d.renderer.state.ZBufferState;
import com.ardor3d.scenegraph.Line;
import com.ardor3d.scenegraph.MeshData;
import com.ardor3d.scenegraph.hint.CullHint;
import com.ardor3d.scenegraph.hint.DataMode;
import com.ardor3d.scenegraph.hint.LightCombineMode;
import com.ardor3d.scenegraph.hint.NormalsMode;
import com.ardor3d.scenegraph.hint.PickingHint;
import com.ardor3d.scenegraph.hint.SceneHints;
import com.ardor3d.scenegraph.hint.TransparencyType;
import com.ardor3d.util.geom.BufferUtils;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.GeometryFactory;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.plugins.java3dplugin.Box;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.nodes.ModelClipNode;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IModel;

import java.awt.Color;
import java.nio.FloatBuffer;
import java.util.HashMap;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * An Ardor3d mesh decorated for use in the model tree.
 */
final class ComponentMesh
    extends OptimizedMesh
    implements Ardor3dModelTreeNode, CullableNode
{
    /**
     * Outline width and translucent dark grey color are applied once, when a space's outline line
     * is built in the constructor.
     */
    private static final float OUTLINE_WIDTH = 1f;
    private static final ColorRGBA OUTLINE_COLOR = new ColorRGBA(0.2f, 0.2f, 0.2f, 0.3f);


    /**
     * Current section line width, shared by every mesh; it is overwritten by
     * resetClipLineVariables from options at class load and again whenever the clip node's style
     * count increases.
     */
    static private float CLIP_LINE_THICKNESS = 3.0f;

    /**
     * Converts an AWT color from 0–255 channels to Ardor3D's 0–1 floats with alpha fixed at 1. For
     * example, red 255 becomes 1.0 and 51 becomes 0.2. The shared color is mutated in place, so
     * every clip line holding that object sees the change.
     */
    static void resetClipLineVariables(Color color, float thickness) {
        float s = 1 / 255f;
        CLIP_LINE_COLOR.set(s * color.getRed(), s * color.getGreen(), s * color.getBlue(), 1);

        CLIP_LINE_THICKNESS = thickness;
    }

    /**
     * Declared before the static block, so it already exists when the block calls
     * resetClipLineVariables.
     */
    final static private ColorRGBA CLIP_LINE_COLOR = new ColorRGBA(ColorRGBA.YELLOW);
    private final static BlendState BLEND_STATE_OFF;
    private final static BlendState BLEND_STATE;
    private final static ZBufferState Z_BUFFER_STATE;
    private final static LightState LIGHT_STATE_OFF;
    /**
     * Cache of converted material states keyed by MaterialInfo, so meshes with equal materials
     * share one MaterialState; a plain HashMap with no locking.
     */
    private final static HashMap<MaterialInfo, MaterialState> STATE_MAP = new HashMap<>();
    private static final MaterialState MESH_COLORS_STATE;
    private static final ZBufferState UNWRITABLE_ZBUFFER_STATE;
    /**
     * False when the rendering speed option is on; meshes then skip lighting and are colored
     * through _defaultColor instead of material states.
     */
    private static final boolean useMaterialState;
    static  {
        // Default depth state used for opaque rendering; the unwritable variant below tests with
        // less-or-equal but leaves depth untouched, for transparent surfaces and lines.
        Z_BUFFER_STATE = new ZBufferState();

        BLEND_STATE_OFF = new BlendState();
        BLEND_STATE_OFF.setEnabled(false);

        // Standard alpha blending: the result is source times alpha plus destination times (1 −
        // alpha), with the alpha test enabled.
        BLEND_STATE = new BlendState();
        BLEND_STATE.setTestEnabled(true);
        BLEND_STATE.setBlendEnabled(true);
        BLEND_STATE.setSourceFunction(BlendState.SourceFunction.SourceAlpha);
        BLEND_STATE.setDestinationFunction(BlendState.DestinationFunction.OneMinusSourceAlpha);

        UNWRITABLE_ZBUFFER_STATE = new ZBufferState();
        UNWRITABLE_ZBUFFER_STATE.setWritable(false);
        UNWRITABLE_ZBUFFER_STATE.setFunction(ZBufferState.TestFunction.LessThanOrEqualTo);

        LIGHT_STATE_OFF = new LightState();
        LIGHT_STATE_OFF.setEnabled(false);

        float s = 0.35f;
        // use material state if specified in options
        useMaterialState = !Java3dPlugin.getInstance().optimizeRenderingSpeed.getValue();
        // Material used when per-vertex colors drive ambient and diffuse; base colors are black so
        // only the vertex colors and a 0.35 grey specular with shininess 64 show.
        MESH_COLORS_STATE = new MaterialState();
        MESH_COLORS_STATE.setColorMaterial(MaterialState.ColorMaterial.AmbientAndDiffuse);
        MESH_COLORS_STATE.setShininess(64.0f);
        MESH_COLORS_STATE.setDiffuse(ColorRGBA.BLACK_NO_ALPHA);
        MESH_COLORS_STATE.setAmbient(ColorRGBA.BLACK_NO_ALPHA);
        MESH_COLORS_STATE.setEmissive(ColorRGBA.BLACK_NO_ALPHA);
        MESH_COLORS_STATE.setSpecular(new ColorRGBA(s, s, s, 1f));



        // Initializes the shared clip line color and width from the plugin options; the thickness
        // is truncated to a whole number first.
        resetClipLineVariables(Java3dPlugin.getInstance().sectioningLineColor.getValue(), (int)Java3dPlugin.getInstance().sectioningLineThickness.getValue());
    }

    /**
     * Converts a material on first request and returns the cached state afterwards, so repeated
     * calls with an equal MaterialInfo yield the same object.
     */
    private static MaterialState getMappedState(MaterialInfo material) {
        MaterialState state = STATE_MAP.get(material);
        if (state == null) {
            state = Ardor3dUtils.convert(material);
            STATE_MAP.put(material, state);
        }
        return state;
    }

    /**
     * World-space axis-aligned bounds of this component, filled once in the constructor.
     */
    private final Box box = new Box();
    private final SEntity component;
    private double sizeOnScreen = 0.0;
    private double contribution = 0.0;
    private final Transform3D global;

    private boolean isDeleted = false;
    private boolean isTransparent = false;
    private MaterialInfo materialInfo = null;
    private MaterialInfo originalMaterialInfo = null;
    private Line outlines = null;
    private Line clipLines = null;
    /**
     * Last plane-moved and plane-style counts seen from the clip node; starting at -1 makes the
     * first renderClipLines call recompute whenever the node's count is zero or more.
     */
    private long clipPlaneMovedCount = -1;
    private long clipPlaneStyleCount = -1;
    /**
     * Separate mesh sharing this mesh's transform, drawn opaque with mesh colors while this mesh
     * is transparent.
     */
    private OptimizedMesh opaqueMesh = null;

    /**
     * Scene hints are set before conversion, and the transform is applied before the point
     * iterator runs, which reads points through the global transform.
     */
    public ComponentMesh(SEntity component, GEntity gentity) {
        this.component = component;
        this.global = component.getGlobalTransformation();
        setDefaultSceneHints(getSceneHints());
        Ardor3dUtils.convert(this, gentity);
        Ardor3dUtils.setTransform(this, global);
        setModelBound(new BoundingBox());

        // Grows the box over every vertex transformed to world coordinates; with no vertices the
        // box collapses to the translation of the global transform.
        Ardor3dPointIterator pointIter = new Ardor3dPointIterator(this, global);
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
            Vector3d gp = new Vector3d();
            global.get(gp);
            box.lower_x = gp.x;
            box.lower_y = gp.y;
            box.lower_z = gp.z;
            box.upper_x = gp.x;
            box.upper_y = gp.y;
            box.upper_z = gp.z;
        }

        // The imported material is stored before setMaterialInfo runs, because that method
        // compares the two to decide whether vertex colors are used.
        MaterialInfo materialInfo = component.getMaterialInfo();
        originalMaterialInfo = gentity.getImportedMaterialInfo();
        setMaterialInfo(materialInfo);

        // Only spaces get outlines; the triangle iterator gets no transform, so outline vertices
        // stay in local coordinates and follow the world transform set in updateWorldTransform.
        if (component instanceof SSpace) {
            Ardor3dTriangleIterator iter;
            iter = new Ardor3dTriangleIterator(this, null);
            Point3d[] lines = GeometryFactory.findOutlines(iter);
            if (lines != null) {
                // Each Point3d becomes three floats, so n outline points need a buffer of 3n
                // floats.
                FloatBuffer vertexBuffer = BufferUtils.createVector3Buffer(lines.length);
                for (int i = 0; i < lines.length; i++) {
                    vertexBuffer.put((float) lines[i].x).put((float) lines[i].y).put((float) lines[i].z);
                }
                outlines = new Line();
                // Outlines test depth without writing it and blend, so they overlay surfaces
                // translucently; they also share the model clip node's clip state, so they are
                // sectioned with the mesh.
                outlines.setRenderState(UNWRITABLE_ZBUFFER_STATE);

                outlines.setRenderState(BLEND_STATE);
                outlines.setRenderState(
                    ((Ardor3dModelClipNode)Java3dPlugin.getInstance().getSceneModel().getModelClipNode()).getClipState());

                outlines.setLineWidth(OUTLINE_WIDTH);
                outlines.setAntialiased(Java3dPlugin.getInstance().linesAntialiasing.getValue());
                outlines.getMeshData().setVertexBuffer(vertexBuffer);
                outlines.setDefaultColor(OUTLINE_COLOR);
                outlines.getSceneHints().setCullHint(CullHint.Dynamic);
                outlines.getSceneHints().setPickingHint(PickingHint.Pickable, false);
                outlines.getSceneHints().setLightCombineMode(LightCombineMode.Off);
                outlines.getSceneHints().setRenderBucketType(Ardor3dRenderer.RenderBucket.component);
                outlines.getSceneHints().setNormalsMode(NormalsMode.UseProvided);
                outlines.getSceneHints().setTransparencyType(TransparencyType.OnePass);
                // Reuses this mesh's bound object rather than computing a new one for the line
                // geometry.
                outlines.setModelBound(getModelBound());
                outlines.updateGeometricState(0);
            }
        }
        // In material-state mode the default color is cleared after setMaterialInfo has run;
        // otherwise lighting is turned off and color comes from _defaultColor.
        if (useMaterialState) {
            _defaultColor = null;
        } else {
            setRenderState(LIGHT_STATE_OFF);
            setLightState(LIGHT_STATE_OFF);
        }
    }

    /**
     * Shared by this mesh and its opaque copy so both use the same bucket, culling and two-pass
     * transparency; the memory option selects interleaved VBOs over plain arrays.
     */
    private static void setDefaultSceneHints(SceneHints hints) {
        hints.setCastsShadows(false);
        hints.setCullHint(CullHint.Dynamic);
        hints.setRenderBucketType(Ardor3dRenderer.RenderBucket.component);
        hints.setNormalsMode(NormalsMode.UseProvided);
        hints.setLightCombineMode(LightCombineMode.Replace);
        hints.setTransparencyType(TransparencyType.TwoPass);
        if (Java3dPlugin.getInstance().optimize3DMemory.getValue()) {
            hints.setDataMode(DataMode.VBOInterleaved);
        } else {
            hints.setDataMode(DataMode.Arrays);
        }
    }

    /**
     * Passing null drops the opaque copy; otherwise it gets opaque blend and depth states, the
     * clip state and this mesh's current world transform and bound.
     */
    void setOpaqueMeshData(MeshData opaqueMeshData) {
        if (opaqueMeshData == null) {
            opaqueMesh = null;
        } else {
            opaqueMesh = new OptimizedMesh();
            opaqueMesh.setMeshData(opaqueMeshData);
            opaqueMesh.setRenderState(BLEND_STATE_OFF);
            opaqueMesh.setRenderState(Z_BUFFER_STATE);
            if (useMaterialState) {
                opaqueMesh.setRenderState(MESH_COLORS_STATE);
            }
            opaqueMesh.setRenderState(
                ((Ardor3dModelClipNode)Java3dPlugin.getInstance().getSceneModel().getModelClipNode()).getClipState());
            opaqueMesh.setTransform(this.getWorldTransform());
            opaqueMesh.updateWorldTransform(false);
            opaqueMesh.setModelBound(getModelBound());
            opaqueMesh.updateGeometricState(0);
            setDefaultSceneHints(opaqueMesh.getSceneHints());
        }
    }

    MeshData getOpaqueMeshData() {
        return opaqueMesh != null ? opaqueMesh.getMeshData() : null;
    }

    /**
     * Updates clip lines geometry with new vertex positions.
     *
     * @param lines new vertex positions of clip lines.
     */
    void updateClipLines(FloatBuffer lines) {
        if (clipLines == null && lines.limit() > 0) {
            clipLines = new Line();
            clipLines.setRenderState(UNWRITABLE_ZBUFFER_STATE);
            clipLines.setRenderState(BLEND_STATE);
            clipLines.setAntialiased(Java3dPlugin.getInstance().linesAntialiasing.getValue());
            clipLines.getSceneHints().setCullHint(CullHint.Dynamic);
            clipLines.getSceneHints().setPickingHint(PickingHint.Pickable, false);
            clipLines.getSceneHints().setLightCombineMode(LightCombineMode.Off);
            clipLines.getSceneHints().setRenderBucketType(Ardor3dRenderer.RenderBucket.component);
            clipLines.getSceneHints().setNormalsMode(NormalsMode.UseProvided);
            clipLines.getSceneHints().setTransparencyType(TransparencyType.OnePass);
            clipLines.setTransform(this.getWorldTransform());
            clipLines.updateWorldTransform(false);
            clipLines.setModelBound(getModelBound());
            clipLines.updateGeometricState(0);
        }
        if (clipLines != null) {
            clipLines.setLineWidth(CLIP_LINE_THICKNESS);
            clipLines.setDefaultColor(CLIP_LINE_COLOR);
            if (lines.limit() == 0) {
                clipLines.setVisible(false);
            } else {
                clipLines.setVisible(true);

                FloatBuffer vertexBuffer = clipLines.getMeshData().getVertexBuffer();
                if (vertexBuffer == null || vertexBuffer.capacity() < lines.limit()) {
                    vertexBuffer = BufferUtils.createFloatBuffer(lines.limit());
                }
                vertexBuffer.limit(lines.limit());

                vertexBuffer.rewind();
                vertexBuffer.put(lines);
                clipLines.getMeshData().setVertexBuffer(vertexBuffer);
            }
        }
    }

    @Override
    public final void delete() {
        // Only flags the mesh and detaches it from the scene graph; the outline, clip line and
        // opaque companions have no parent here and are left as they are.
        isDeleted = true;
        removeFromParent();
    }

    @Override
    public Box getBox() {
        return box;
    }

    @Override
    public IComponent getComponent() {
        return component;
    }

    @Override
    public double getContribution() {
        return contribution;
    }

    public double getSizeOnScreen() {
        return sizeOnScreen;
    }

    @Override
    public Transform3D getGlobalTransformation() {
        return global;
    }

    @Override
    public MaterialInfo getMaterialInfo() {
        return materialInfo;
    }

    @Override
    public final IModel getModel() {
        return component.getIModel();
    }

    @Override
    public ComponentMesh getComponentMesh() {
        return this;
    }

    @Override
    public final boolean isDeleted() {
        return isDeleted;
    }

    @Override
    public boolean isTransparent() {
        return isTransparent;
    }

    @Override
    public boolean isValid() {
        // A mesh whose converted geometry has no vertices reports itself invalid.
        return this.getMeshData().getVertexCount() > 0;
    }

    @Override
    public boolean isVisible() {
        return super.isVisible();
    }

    @Override
    public void setVisible(boolean visible) {
        // Any visibility request flags the model tree for a mesh update. Showing is only honored
        // when transparency is below 1, so a fully transparent material keeps the mesh hidden.
        Ardor3dModelTree.UPDATE_MESHES = true;
        if (visible) {
            if ((materialInfo.transparency < 1.0f)) {
                super.setVisible(visible);
            }
        } else {
            super.setVisible(visible);
        }
    }

    @Override
    public void updateWorldTransform(boolean recurse) {
        // Each companion copies this mesh's world transform after the base update, keeping
        // outlines, clip lines and the opaque copy aligned with the mesh.
        super.updateWorldTransform(recurse);
        if (outlines != null) {
            outlines.setTransform(this.getWorldTransform());
            outlines.updateWorldTransform(recurse);
        }
        if (clipLines != null) {
            clipLines.setTransform(this.getWorldTransform());
            clipLines.updateWorldTransform(recurse);
        }
        if (opaqueMesh != null) {
            opaqueMesh.setTransform(getWorldTransform());
            opaqueMesh.updateWorldTransform(recurse);
        }
    }

    @Override
    protected void applyWorldRenderStates(boolean recurse, RenderState.StateStack stack) {
        // Pushes the same render state stack to the opaque copy so it inherits the scene's world
        // states as well as its own.
        super.applyWorldRenderStates(recurse, stack);
        if (opaqueMesh != null) {
            opaqueMesh.updateWorldRenderStates(recurse, stack);
        }
    }

    void renderOutlines(Renderer r) {
        if (outlines != null) {
            outlines.render(r, outlines.getMeshData());
        }
    }

    void renderOpaqueMesh(Renderer r) {
        // The opaque copy is drawn only while vertex colors are in use and the mesh's material is
        // transparent.
        if (useMeshColors() && opaqueMesh != null && isTransparent) {
            opaqueMesh.render(r, opaqueMesh.getMeshData());
        }
    }

    /**
     * Clip lines are recomputed only when the plane-moved count has increased since the last call.
     * Style is reapplied only when the style count has increased. A single call may therefore
     * rebuild the lines, then restyle them, then draw them.
     */
    void renderClipLines(final Renderer r) {
        // openings get no clip lines
        if (component.getClass() == SOpening.class) {
            return;
        }
        ModelClipNode clipNode = Java3dPlugin.getInstance().getSceneModel().getModelClipNode();
        final long currentMovedCount = clipNode.getPlaneMovedCount();
        if (currentMovedCount > clipPlaneMovedCount){
            updateClipLines(clipNode.calculateClipLines(component));
            clipPlaneMovedCount = currentMovedCount;
        }

        if (clipLines != null) {
            final long currentStyleCount = clipNode.getPlaneStyleCount();
            if (currentStyleCount > clipPlaneStyleCount) {
                // Updates the shared static color and width, which affects every mesh, then
                // reassigns them to this mesh's lines.
                resetClipLineVariables(clipNode.getClipLineColor(), clipNode.getClipLineThickness());
                clipLines.setDefaultColor(CLIP_LINE_COLOR);
                clipLines.setLineWidth(CLIP_LINE_THICKNESS);
                clipPlaneStyleCount = currentStyleCount;
            }

            clipLines.draw(r);
        }

    }

    @Override
    public void resetMaterialInfo() {
        // Restores the component's current material, not the imported one.
        setMaterialInfo(component.getMaterialInfo());
    }

    @Override
    public void setContribution(double contribution) {
        this.contribution = contribution;
    }

    @Override
    public void setMaterialInfo(MaterialInfo material) {
        if (material != null) {
            boolean wasInvisible = this.materialInfo != null && this.materialInfo.transparency == 1f;

            materialInfo = material;

                // set color based on material properties
                boolean useMeshColors =
                        getMeshData().getColorCoords() != null && material.equals(originalMaterialInfo);
                setUseMeshColors(useMeshColors);
                if (opaqueMesh != null) {
                    opaqueMesh.setUseMeshColors(useMeshColors);
                }
                if (useMaterialState) {
                    if (useMeshColors()) {
                        setRenderState(MESH_COLORS_STATE);
                    } else {
                        setRenderState(getMappedState(material));
                    }
                } else {
                    _defaultColor.set(materialInfo.red, materialInfo.green, materialInfo.blue, 1.0f - materialInfo.transparency);
                }
                if (material.transparency == 1f) {
                    isTransparent = true;
                    super.setVisible(false);
                } else if (material.transparency > 0f) {
                    setRenderState(BLEND_STATE);
                    setRenderState(UNWRITABLE_ZBUFFER_STATE);
                    isTransparent = true;
                    if (wasInvisible) {
                        super.setVisible(true);
                    }
                } else {
                    setRenderState(BLEND_STATE_OFF);
                    setRenderState(Z_BUFFER_STATE);
                    isTransparent = false;
                    if (wasInvisible) {
                        super.setVisible(true);
                    }
                }

            // Refreshes geometric state so the changed render states and visibility take effect.
            updateGeometricState(0);
        }
    }

    /**
     * Both instancing calls act only on the opaque copy and do nothing when none exists.
     */
    void setupOpaqueInstancing() {
        if (opaqueMesh != null){
            opaqueMesh.setupInstancing();
        }
    }

    void clearOpaqueInstancing() {
        if (opaqueMesh != null){
            opaqueMesh.getInstancingManager().clear();
        }
    }

}
