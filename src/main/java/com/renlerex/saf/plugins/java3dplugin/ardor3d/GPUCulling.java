/*
 * Estimates how much each component mesh shows on screen by drawing one point per component into
 * an offscreen texture and reading the pixels back. update lays out the points, one per pixel in
 * row order, and stores each world bounding box center as the point's color and its extents as its
 * normal. doCulling then loads the camera into the "contribution" shader, renders the points
 * through a framebuffer-object texture renderer, reads the texture with glReadPixels and writes a
 * contribution value into each mesh. update must run before doCulling, because doCulling reads
 * meshArray and componentCount. After a new update or a change of render context, doCulling
 * rebuilds the texture and renderer at the current textureSize.
 */
package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.bounding.BoundingBox;
import com.ardor3d.framework.DisplaySettings;
import com.ardor3d.image.ImageDataFormat;
import com.ardor3d.image.Texture;
import com.ardor3d.image.Texture2D;
import com.ardor3d.image.TextureStoreFormat;
import com.ardor3d.math.ColorRGBA;
import com.ardor3d.math.MathUtils;
import com.ardor3d.math.Matrix4;
import com.ardor3d.math.Vector3;
import com.ardor3d.math.type.ReadOnlyMatrix4;
import com.ardor3d.math.type.ReadOnlyVector3;
import com.ardor3d.renderer.AbstractFBOTextureRenderer;
import com.ardor3d.renderer.Camera;
import com.ardor3d.renderer.ContextCapabilities;
import com.ardor3d.renderer.ContextManager;
import com.ardor3d.renderer.RenderContext;
import com.ardor3d.renderer.Renderer;
import com.ardor3d.renderer.TextureRenderer;
import com.ardor3d.renderer.TextureRendererFactory;
import com.ardor3d.renderer.queue.RenderBucketType;
import com.ardor3d.renderer.state.FogState;
import com.ardor3d.renderer.state.GLSLShaderObjectsState;
import com.ardor3d.renderer.state.TextureState;
import com.ardor3d.renderer.state.ZBufferState;
import com.ardor3d.scene.state.lwjgl.LwjglTextureStateUtil;
import com.ardor3d.scene.state.lwjgl.util.LwjglTextureUtil;
import com.ardor3d.scenegraph.MeshData;
import com.ardor3d.scenegraph.Point;
import com.ardor3d.scenegraph.hint.CullHint;
import com.ardor3d.scenegraph.hint.DataMode;
import com.ardor3d.scenegraph.hint.LightCombineMode;
import com.ardor3d.scenegraph.hint.NormalsMode;
import com.ardor3d.scenegraph.hint.PickingHint;
import com.ardor3d.scenegraph.hint.SceneHints;
import com.ardor3d.scenegraph.hint.TextureCombineMode;
import com.ardor3d.scenegraph.shape.Quad;
import com.ardor3d.util.geom.BufferUtils;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.lwjgl.opengl.EXTFramebufferObject;
import org.lwjgl.opengl.GL11;

final class GPUCulling {

    /**
     * Read once when the class loads, so switching the setting on takes effect after a restart.
     * Switching it off, as the reset in doCulling does, is seen at once by gpuCullingEnabled.
     */
    private static final Boolean GPU_CULLING_SETTING_ENABLED =
            Java3dPlugin.getInstance().gpuCulling.getValue();

    /**
     * Point mesh with one vertex per component; the bounding box center and
     * extents of the component are passed as color and normal
     */
    private Point AABBMesh = null;
    /**
     * Buffer used to read back the rendered texture
     */
    private IntBuffer byteBuffer = null;
    /**
     * Shader used by AABBMesh
     */
    private GLSLShaderObjectsState shader = null;
    /**
     * Renders AABBMesh, getTexture as output
     */
    private TextureRenderer textureRenderer = null;
    /**
     * Output of AABBMesh rendering
     */
    private Texture2D texture = null;
    /**
     * Size of the ortho to be displayed by {@code GPUCulling#quad}
     */
    private int textureSize = 256;
    /**
     * Number of component to compute
     */
    private int componentCount = 0;
    /**
     * Used by renderer to draw the output of {@code GPUCulling#AABBMesh}
     */
    private Quad quad = null;
    /**
     * Meshes from the last update, in the same order as the points, so index i in the read-back
     * buffer belongs to meshArray[i].
     */
    private ComponentMesh[] meshArray;

    /**
     * Context used by the previous doCulling; a different one forces the shader to be resent and
     * the texture objects to be rebuilt.
     */
    private RenderContext lastContext = null;
    /**
     * Set by update so the next doCulling drops the texture, renderer and quad built for the
     * previous textureSize.
     */
    private boolean needsCleanup = false;

    /**
     * Created lazily once and then reused; update only refills its buffers. Scene culling is off
     * and the Ortho bucket is used so the points are drawn in screen pixel coordinates, and VBO
     * mode means changed buffers must be flagged for refresh.
     */
    private Point getAABBMesh() {
        if (AABBMesh == null) {
            AABBMesh = new Point(Point.PointType.Point);
            AABBMesh.setRenderState(getContributionShader());
            AABBMesh.setAntialiased(false);
            AABBMesh.setPointSize(1.0f);

            SceneHints sceneHints = AABBMesh.getSceneHints();
            sceneHints.setLightCombineMode(LightCombineMode.Off);
            sceneHints.setPickingHint(PickingHint.Pickable, false);
            sceneHints.setCullHint(CullHint.Never);
            sceneHints.setRenderBucketType(RenderBucketType.Ortho);
            sceneHints.setTextureCombineMode(TextureCombineMode.Replace);
            sceneHints.setNormalsMode(NormalsMode.UseProvided);
            sceneHints.setDataMode(DataMode.VBO);

            AABBMesh.updateGeometricState(0);
        }
        return AABBMesh;
    }

    /**
     * Sizes the texture to hold one pixel per component: at least 128, otherwise
     * MathUtils.nearestPowerOfTwo of 1 + sqrt(count). For example, 100 components give 1 + 10 =
     * 11, so 128 is used. Buffers are reallocated only when their capacity differs from the needed
     * size; otherwise they are rewound and overwritten from the start.
     */
    void update(final ComponentMesh[] meshArray) {
        needsCleanup = true;
        this.meshArray = meshArray;
        componentCount = meshArray.length;
        final int size3 = componentCount * 3;
        final int size4 = componentCount * 4;
        textureSize = Math.max(128,
                MathUtils.nearestPowerOfTwo(1 + (int) Math.sqrt(componentCount)));

        MeshData meshData = getAABBMesh().getMeshData();

        FloatBuffer vertexBuffer = meshData.getVertexBuffer();
        if (vertexBuffer == null || vertexBuffer.capacity() != size3) {
            vertexBuffer = BufferUtils.createFloatBuffer(size3);
            meshData.setVertexBuffer(vertexBuffer);
        }
        vertexBuffer.rewind();

        FloatBuffer colorBuffer = meshData.getColorBuffer();
        if (colorBuffer == null || colorBuffer.capacity() != size4) {
            colorBuffer = BufferUtils.createFloatBuffer(size4);
            meshData.setColorBuffer(colorBuffer);
        }
        colorBuffer.rewind();

        FloatBuffer normalBuffer = meshData.getNormalBuffer();
        if (normalBuffer == null || normalBuffer.capacity() != size3) {
            normalBuffer = BufferUtils.createFloatBuffer(size3);
            meshData.setNormalBuffer(normalBuffer);
        }
        normalBuffer.rewind();

        int x = 0;
        int y = 0;

        for (int i = 0; i < componentCount; i++) {
            // Every world bound must be a BoundingBox; any other bound type throws
            // ClassCastException here.
            BoundingBox box = (BoundingBox) meshArray[i].getWorldBound();
            ReadOnlyVector3 center = box.getCenter();

            // The 0.375 offset puts the point inside pixel (x, y) rather than on its corner, so it
            // falls in that pixel.
            vertexBuffer.put(x + 0.375f);
            vertexBuffer.put(y + 0.375f);
            vertexBuffer.put(0);

            colorBuffer.put(center.getXf());
            colorBuffer.put(center.getYf());
            colorBuffer.put(center.getZf());
            colorBuffer.put(0);

            normalBuffer.put((float) box.getXExtent());
            normalBuffer.put((float) box.getYExtent());
            normalBuffer.put((float) box.getZExtent());

            final int min = 0;
            final int max = textureSize;
            // Advances in row order: x wraps to 0 at textureSize and y moves to the next row.
            // Component i therefore sits at pixel (i % textureSize, i / textureSize); with size
            // 128, component 130 is at (2, 1).
            x = (x + 1) == max ? min : x + 1;
            if (x == min) {
                y++;
            }
        }

        // Flags the VBO data for re-upload; without this the GPU would keep the previous contents.
        meshData.getVertexCoords().setNeedsRefresh(true);
        meshData.getColorCoords().setNeedsRefresh(true);
        meshData.getNormalCoords().setNeedsRefresh(true);
    }

    /**
     * Releases the GL texture and the texture renderer and drops the quad, so the next getter
     * calls recreate all three at the current textureSize.
     */
    private void textureCleanup() {
        if (texture != null) {
            LwjglTextureStateUtil.deleteTexture(texture);
            texture = null;
        }
        if (textureRenderer != null) {
            textureRenderer.cleanup();
            textureRenderer = null;
        }
        quad = null;

        needsCleanup = false;
    }

    /**
     * Built once per cleanup as a textureSize square showing the culling texture. Translating by
     * half the size puts its lower left corner at the ortho origin, and depth testing and fog are
     * switched off so they do not hide or alter it.
     */
    public Quad getQuad() {
        if (quad == null) {
            quad = new Quad("Quad", textureSize, textureSize);

            SceneHints sceneHints = quad.getSceneHints();
            sceneHints.setLightCombineMode(LightCombineMode.Off);
            sceneHints.setPickingHint(PickingHint.Pickable, false);
            sceneHints.setCullHint(CullHint.Never);

            sceneHints.setRenderBucketType(RenderBucketType.Ortho);
            sceneHints.setTextureCombineMode(TextureCombineMode.Replace);

            quad.setTranslation(textureSize / 2, textureSize / 2, 0);

            TextureState textureState = new TextureState();
            textureState.setTexture(getTexture(), 0);
            textureState.setEnabled(true);
            quad.setRenderState(textureState);

            ZBufferState zbuff = new ZBufferState();
            zbuff.setEnabled(false);
            quad.setRenderState(zbuff);

            FogState fs = new FogState();
            fs.setEnabled(false);
            quad.setRenderState(fs);

            quad.updateGeometricState(0);
        }
        return quad;
    }

    /**
     * Nearest filtering with no mipmaps keeps each pixel's value unblended with its neighbours,
     * and the per-component read-back depends on that.
     */
    private Texture2D getTexture() {
        if (texture == null) {
            texture = new Texture2D();
            texture.setTextureStoreFormat(TextureStoreFormat.RGBA8);
            texture.setMinificationFilter(Texture.MinificationFilter.NearestNeighborNoMipMaps);
            texture.setMagnificationFilter(Texture.MagnificationFilter.NearestNeighbor);
        }
        return texture;
    }

    /**
     * Created on first use after each cleanup as a textureSize square target with no
     * multisampling, bound to getTexture as its output.
     */
    private TextureRenderer getTextureRenderer(Renderer renderer, RenderContext context) {
        if (textureRenderer == null) {
            ContextCapabilities caps = ContextManager.getCurrentContext().getCapabilities();

            DisplaySettings settings =
                    new DisplaySettings(textureSize, textureSize, 32, 60, 8, 24, 0, 0, false, false);

            textureRenderer = TextureRendererFactory.INSTANCE.createTextureRenderer(
                    settings,
                    false,
                    renderer,
                    caps);
            // Cleared to transparent black, so pixels that no point covers read back as 0.
            textureRenderer.setBackgroundColor(new ColorRGBA(0.0f, 0.0f, 0.0f, 0.0f));
            textureRenderer.setupTexture(getTexture());
        }
        return textureRenderer;
    }

    /**
     * Placeholder uniforms let the shader state be built before any camera is known;
     * updateContributionShader overwrites them on each doCulling.
     */
    private GLSLShaderObjectsState getContributionShader() {
        if (shader == null) {
            shader = Ardor3dUtils.loadShader("contribution");
            shader.setUniform("matrix", new Matrix4(), false);
            shader.setUniform("viewPortWidth", 1.0f);
            shader.setUniform("viewPortHeight", 1.0f);
            shader.setEnabled(true);
        }
        return shader;
    }

    /**
     * Takes the camera from the engine's renderer rather than from the renderer argument. Viewport
     * width and height are differences of the camera's viewport bounds, so a full viewport from 0
     * to 1 gives 1.0, the same as the placeholders.
     */
    private void updateContributionShader(Renderer renderer) {
        GLSLShaderObjectsState shader = getContributionShader();

        Ardor3dEngine engine = (Ardor3dEngine) Java3dPlugin.getInstance().getEngine();
        Camera camera = engine.getRenderer().getCamera();

        ReadOnlyMatrix4 matrix = camera.getModelViewProjectionMatrix();

        double width = camera.getViewPortRight() - camera.getViewPortLeft();
        double height = camera.getViewPortTop() - camera.getViewPortBottom();
        shader.setUniform("matrix", matrix, false);
        shader.setUniform("viewPortWidth", (float) width);
        shader.setUniform("viewPortHeight", (float) height);

        shader.setUniform("cameraPos", camera.getLocation());
        shader.setUniform("cameraDir", camera.getDirection());

        shader.setUniform("cameraLeft", getFrustumVector(camera.getFrustumLeft(),
                camera.getFrustumNear(),
                camera.getLeft(),
                camera.getDirection()));

        // Right and down reuse getFrustumVector with the left and up axes negated.
        shader.setUniform("cameraRight", getFrustumVector(camera.getFrustumRight(),
                camera.getFrustumNear(),
                camera.getLeft().negate(new Vector3()),
                camera.getDirection()));

        shader.setUniform("cameraUp", getFrustumVector(camera.getFrustumTop(),
                camera.getFrustumNear(),
                camera.getUp(),
                camera.getDirection()));

        shader.setUniform("cameraDown", getFrustumVector(camera.getFrustumBottom(),
                camera.getFrustumNear(),
                camera.getUp().negate(new Vector3()),
                camera.getDirection()));

        shader.setUniform(
                "isOrtho",
                camera.getProjectionMode() == Camera.ProjectionMode.Parallel);
    }

    /**
     * Divides the side extent and near distance by their combined length and returns side axis *
     * near/len minus direction * |side|/len; for orthonormal axes this is a unit vector tilted
     * back from the view direction. For example, side 1 and near 1 give len 1.414 and 0.707 * axis
     * - 0.707 * direction. Math.abs gives the same result for an extent and its negation.
     */
    private Vector3 getFrustumVector(double frustumLeft,
                                     double frustumNear,
                                     ReadOnlyVector3 left,
                                     ReadOnlyVector3 direction) {
        double len = Math.sqrt(frustumLeft * frustumLeft + frustumNear * frustumNear);
        double leftNorm = frustumLeft / len;
        double nearNorm = frustumNear / len;
        Vector3 leftComponent = new Vector3(left);
        leftComponent.multiplyLocal(nearNorm);
        Vector3 frontComponent = new Vector3(direction);
        frontComponent.multiplyLocal(-Math.abs(leftNorm));
        leftComponent.addLocal(frontComponent);
        return leftComponent;
    }

    /**
     * Reuses the buffer when it is large enough and limits it to textureSize * textureSize ints,
     * one per RGBA pixel (65536 for 256). A larger buffer from an earlier size is kept, and its
     * extra capacity is excluded by the limit.
     */
    private IntBuffer getByteBuffer() {
        final int size = textureSize * textureSize;
        if (byteBuffer == null || byteBuffer.capacity() < size) {
            byteBuffer = BufferUtils.createIntBuffer(size);
        } else {
            byteBuffer.limit(size);
            byteBuffer.rewind();
        }
        return byteBuffer;
    }

    /**
     * Four conditions must all hold: FBO support on the current context, a single view container,
     * and the culling setting true both at class load and now. doCulling's failure handler turns
     * the live setting off.
     */
    static boolean gpuCullingEnabled() {
        boolean fboEnabled = ContextManager.getCurrentContext().getCapabilities().isFBOSupported();
        Ardor3dEngine engine = (Ardor3dEngine)
                Java3dPlugin.getInstance().getEngine();
        boolean hasMultipleContainers = engine.getViewUpdater()
                .hasMultipleContainers();
        return !hasMultipleContainers && GPU_CULLING_SETTING_ENABLED
                && Java3dPlugin.getInstance().gpuCulling.getValue() && fboEnabled;
    }

    /**
     * Needs a current render context and a prior update. Any Throwable is caught, printed and
     * turns the gpuCulling setting off, so gpuCullingEnabled returns false from then on.
     */
    void doCulling(Renderer renderer) {
        try {
            RenderContext context = ContextManager.getCurrentContext();
            final boolean contextChanged = lastContext != context;
            lastContext = context;

            if (contextChanged) {
                // Force shader to reinitialize
                GLSLShaderObjectsState shaderState = getContributionShader();
                // A shader program id belongs to one GL context, so a -1 id and a resend make the
                // program compile again in the new one.
                shaderState._needSendShader = true;
                shaderState._programID = -1;
                shaderState.setNeedsRefresh(true);
            }
            // Cleanup also follows a context change, because texture and framebuffer names from
            // the old context are not valid in the new one.
            if (contextChanged || needsCleanup) {
                textureCleanup();
            }

            // Uniforms are set before rendering so the points are projected with the current
            // camera.
            updateContributionShader(renderer);

            //Needs to be rendered to a texture
            TextureRenderer textureRenderer = getTextureRenderer(renderer, context);
            textureRenderer.render(getAABBMesh(), getTexture(), 3);

            //Read back the rendered texture
            IntBuffer bytes = getByteBuffer();
            bytes.rewind();
            int pixFormat = LwjglTextureUtil.getGLPixelFormat(ImageDataFormat.RGBA);
            // Binding the renderer's framebuffer makes glReadPixels read the culling texture's
            // color attachment; the pop must pair with this push.
            context.pushFBOTextureRenderer((AbstractFBOTextureRenderer) textureRenderer);
            GL11.glReadBuffer(EXTFramebufferObject.GL_COLOR_ATTACHMENT0_EXT);
            // Reads textureSize rows of RGBA bytes into the int buffer, one int per pixel, in the
            // same row order update used, so int i belongs to component i.
            GL11.glReadPixels(0, 0, textureSize, textureSize, pixFormat, GL11.GL_UNSIGNED_BYTE, bytes);
            context.popFBOTextureRenderer();

            bytes.rewind();
            for (int i = 0; i < componentCount; i++) {
                ComponentMesh mesh = meshArray[i];
                if (mesh.isVisible()) {
                    // Pixel value read as unsigned, squared and divided by the vertex count
                    double sizeOnScreen = ((bytes.get(i)) & 0xffffffffL);
                    // Example: a pixel value of 10 on a 50-vertex mesh gives 10 * 10 / 50 = 2.
                    mesh.setContribution(sizeOnScreen * sizeOnScreen / mesh.getMeshData().getVertexCount());
                } else {
                    // Hidden meshes get 0 without their pixel being read.
                    mesh.setContribution(0.0);
                }
            }
        } catch (Throwable e) {
            // GPU culling is switched off on any failure
            e.printStackTrace();
            Java3dPlugin.getInstance().gpuCulling.setValue(false);
        }
    }

}
