/*
 * Renders a mesh that may be drawn with hardware instancing, where meshes sharing one MeshData are
 * drawn in a single call with primcount instances. Those meshes register with one lazily created
 * Ardor3dInstancingManager stored on the MeshData, and each mesh carries a useMeshColors flag.
 * onDraw culls against the camera and calls draw, which either queues the mesh in a render bucket
 * or renders it. renderArrays and renderVBO bind normals, colours, texture and vertex data for the
 * client-array and VBO paths and issue the draw call. Per-vertex colours are sent when this mesh,
 * or in an instanced draw any visible registered mesh, sets the flag.
 */
package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.renderer.Camera;
import com.ardor3d.renderer.ContextCapabilities;
import com.ardor3d.renderer.Renderer;
import com.ardor3d.renderer.state.RenderState;
import com.ardor3d.scenegraph.FloatBufferData;
import com.ardor3d.scenegraph.InstancingManager;
import com.ardor3d.scenegraph.Mesh;
import com.ardor3d.scenegraph.MeshData;
import com.ardor3d.scenegraph.Renderable;
import com.ardor3d.scenegraph.hint.DataMode;

import java.nio.FloatBuffer;
import java.util.List;

/**
 *         Patched version of Ardor3d Mesh that supports instancing and can tell whether instances
 *         want to use mesh colors
 * 
 */
public class OptimizedMesh
    extends Mesh
{
    /**
     * Read by the render methods of every mesh sharing the instancing manager, not only by this
     * one.
     */
    private boolean useMeshColors = false;

    /**
     * @return true if this mesh wants to use mesh color instead of instancing color
     */
    public boolean useMeshColors()
    {
        return useMeshColors;
    }

    /**
     * @param useMeshColors
     *            sets the useMeshColors boolean. Does not really affect this mesh but is used for
     *            the other instances
     */
    public void setUseMeshColors(final boolean useMeshColors)
    {
        this.useMeshColors = useMeshColors;
    }

    /**
     * The manager lives on the MeshData, so all meshes sharing that data share it; any manager
     * already set there must be an Ardor3dInstancingManager.
     */
    Ardor3dInstancingManager getInstancingManager()
    {
        InstancingManager manager = getMeshData().getInstancingManager();
        if (manager == null) {
            manager = new Ardor3dInstancingManager();
            getMeshData().setInstancingManager(manager);
        }
        return (Ardor3dInstancingManager) manager;
    }

    void setupInstancing()
    {
        getInstancingManager().registerMesh(this);
    }

    @Override
    public void onDraw(final Renderer r)
    {
        if (isVisible()) {
            // Starts from the parent's last frustum result; a parent fully inside or outside
            // decides for this mesh, and only a partial intersection tests this mesh's own world
            // bound.
            _frustumIntersects = _parent.getLocalLastFrustumIntersection();

            if (_frustumIntersects == Camera.FrustumIntersect.Intersects) {
                final Camera camera = Camera.getCurrentCamera();
                // camera.contains changes the camera's plane state, so the state is saved and
                // restored around the call.
                final int state = camera.getPlaneState();

                _frustumIntersects = camera.contains(_worldBound);

                camera.setPlaneState(state);
            }

            if (_frustumIntersects != Camera.FrustumIntersect.Outside) {
                draw(r);
            }
        }
    }

    @Override
    public void draw(final Renderer r)
    {
        // Outside queue processing, checkAndAdd may put this mesh in a render bucket for later;
        // when the bucket is drawn, isProcessingQueue is true and the mesh is rendered here
        // instead of being queued again.
        if (!r.isProcessingQueue()) {
            if (r.checkAndAdd(this)) {
                return;
            }
        }
        // The cast selects the Renderable overload of Renderer.draw.
        r.draw((Renderable) this);
    }

    @Override
    public void updateWorldRenderStates(final boolean recurse, final RenderState.StateStack stack)
    {
        super.updateWorldRenderStates(recurse, stack);
    }

    protected void renderArrays(
        final Renderer renderer,
        final MeshData meshData,
        final int primcount,
        final ContextCapabilities caps)
    {
        if (caps.isVBOSupported()) {
            // Unbinds any VBO so the following setup calls use client-side buffers.
            renderer.unbindVBO();
        }

        renderer.applyNormalsMode(getSceneHints().getNormalsMode(), _worldTransform);
        renderer.setupNormalData(meshData.getNormalCoords());

        renderer.applyDefaultColor(_defaultColor);
        // Passing null turns per-vertex colours off, so the default colour applied above is used.
        if (useMeshColors || otherInstancesUseMeshColors(meshData, primcount)) {
            renderer.setupColorData(meshData.getColorCoords());
        }
        else {
            renderer.setupColorData(null);
        }

        renderer.setupTextureData(meshData.getTextureCoords());
        renderer.setupVertexData(meshData.getVertexCoords());

        // Indexed meshes go through drawElements; others draw the vertex array in order.
        if (meshData.getIndices() != null) {
            renderer.drawElements(
                meshData.getIndices(),
                meshData.getIndexLengths(),
                meshData.getIndexModes(),
                primcount);
        }
        else {
            renderer.drawArrays(
                meshData.getVertexCoords(),
                meshData.getIndexLengths(),
                meshData.getIndexModes(),
                primcount);
        }
    }

    private boolean otherInstancesUseMeshColors(final MeshData meshData, final int primcount)
    {
        // With primcount 0 the draw is not instanced and only this mesh's own flag counts; an
        // instanced draw sets colours up once for all instances, so one visible mesh with the flag
        // turns colours on for all of them.
        if (primcount > 0) { // If this is a instanced mesh, we need to use color coords if any of
                             // the other instances has set it to useMeshColor
            final Ardor3dInstancingManager instancingManager =
                (Ardor3dInstancingManager) meshData.getInstancingManager();
            // Relies on the manager having been set on the MeshData, as getInstancingManager does.
            final List<OptimizedMesh> visibleMeshes = instancingManager.getVisibleMeshes();
            for (final OptimizedMesh mesh : visibleMeshes) {
                if (mesh.useMeshColors()) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void renderVBO(final Renderer renderer, final MeshData meshData, final int primcount)
    {
        if (getSceneHints().getDataMode() == DataMode.VBOInterleaved) {

            renderer.applyDefaultColor(_defaultColor);
            renderer.applyNormalsMode(getSceneHints().getNormalsMode(), _worldTransform);

            // Gives the interleaved setup a non-null FloatBufferData when the mesh has none yet.
            if (meshData.getInterleavedData() == null) {
                meshData.setInterleavedData(new FloatBufferData(FloatBuffer.allocate(0), 1));
            }
            // A null colour buffer leaves colours out of the interleaved data.
            FloatBufferData colorCoords = null;
            if (useMeshColors || otherInstancesUseMeshColors(meshData, primcount)) {
                colorCoords = meshData.getColorCoords();
            }
            renderer.setupInterleavedDataVBO(
                meshData.getInterleavedData(),
                meshData.getVertexCoords(),
                meshData.getNormalCoords(),
                colorCoords,
                meshData.getTextureCoords());
        }
        else { // Leave as non interleaved
            renderer.applyNormalsMode(getSceneHints().getNormalsMode(), _worldTransform);
            renderer.setupNormalDataVBO(meshData.getNormalCoords());

            renderer.applyDefaultColor(_defaultColor);
            if (useMeshColors || otherInstancesUseMeshColors(meshData, primcount)) {
                renderer.setupColorDataVBO(meshData.getColorCoords());
            }
            else {
                renderer.setupColorDataVBO(null);
            }

            renderer.setupTextureDataVBO(meshData.getTextureCoords());
            renderer.setupVertexDataVBO(meshData.getVertexCoords());
        }

        if (meshData.getIndices() != null) {
            renderer.drawElementsVBO(
                meshData.getIndices(),
                meshData.getIndexLengths(),
                meshData.getIndexModes(),
                primcount);
        }
        else {
            // Non-indexed meshes use drawArrays in the VBO path as well.
            renderer.drawArrays(
                meshData.getVertexCoords(),
                meshData.getIndexLengths(),
                meshData.getIndexModes(),
                primcount);
        }
    }
}
