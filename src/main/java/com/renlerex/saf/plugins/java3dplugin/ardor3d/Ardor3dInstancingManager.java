package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.math.Matrix4;
import com.ardor3d.math.type.ReadOnlyColorRGBA;
import com.ardor3d.renderer.Renderer;
import com.ardor3d.renderer.state.GLSLShaderObjectsState;
import com.ardor3d.scenegraph.InstancingManager;
import com.ardor3d.scenegraph.Mesh;
import com.ardor3d.util.geom.BufferUtils;
import com.google.common.collect.Lists;

import java.nio.FloatBuffer;
import java.util.List;

/**
 * Simple instancing manager that batches the transforms and colors of visible meshes
 * into a float buffer passed to the instancing shader.
 */
class Ardor3dInstancingManager extends InstancingManager {
    private int maxBatchSize = 20;

    private final List<OptimizedMesh> visibleMeshes = Lists.newArrayListWithCapacity(8);
    private FloatBuffer floatBuffer;
    private int primCount;
    private int meshesToDraw = 0;

    /**
     * Register a visible mesh with the batch manager.
     *
     * @param mesh
     *            The mesh to register.
     */
    public void registerMesh(final Mesh mesh) {
        // Meshes registered here must be OptimizedMesh instances; any other Mesh throws
        // ClassCastException.
        visibleMeshes.add((OptimizedMesh) mesh);
        meshesToDraw++;
    }

    /** Tells the manager to draw all registered meshes again. */
    public void registerAllAgain() {
        meshesToDraw = visibleMeshes.size();
    }

    /** @return the list of currently visible meshes. */
    public List<OptimizedMesh> getVisibleMeshes() {
        return visibleMeshes;
    }

    /** Clears this instance as preparation for a new render pass. */
    public void clear() {
        visibleMeshes.clear();
        meshesToDraw = 0;
        // A primCount of -1 marks that no batch has been filled yet.
        primCount = -1;
    }

    /** Fill up our buffer with the transforms and colors of the next batch of meshes. */
    protected FloatBuffer fillTransformBuffer() {
        // set up primcount and our buffer
        primCount = Math.min(meshesToDraw, maxBatchSize);
        // Each instance takes 20 floats: 16 for the 4x4 world matrix and 4 for the RGBA color. A
        // batch of 20 meshes needs 400 floats.
        final int nrOfFloats = primCount * 20;

        // The buffer is reused between batches and only ever grows. A smaller batch just lowers
        // the limit.
        if (floatBuffer == null || nrOfFloats > floatBuffer.capacity()) {
            floatBuffer = BufferUtils.createFloatBuffer(nrOfFloats);
        }
        floatBuffer.rewind();
        floatBuffer.limit(nrOfFloats);

        // go through our list, or a fixed amount, whatever comes first
        final Matrix4 mat = Matrix4.fetchTempInstance();
        for (int i = 0; i < maxBatchSize && meshesToDraw > 0; i++) {
            // Meshes are taken from the end of the list while meshesToDraw counts down. Repeated
            // apply calls therefore draw successive batches, so 45 meshes with a batch size of 20
            // go out as 20, 20 and 5.
            final OptimizedMesh mesh = visibleMeshes.get(--meshesToDraw);
            final Matrix4 transform = mesh.getWorldTransform().getHomogeneousMatrix(mat);

            // add transform matrix to buffer
            transform.toFloatBuffer(floatBuffer, false);

            // add color to buffer
            if (mesh.useMeshColors()) {
                // Zeros are still written so that every instance keeps the same 20-float stride.
                floatBuffer.put(0).put(0).put(0).put(0);
            } else {
                final ReadOnlyColorRGBA color = mesh.getDefaultColor();
                floatBuffer.put(color.getRed());
                floatBuffer.put(color.getGreen());
                floatBuffer.put(color.getBlue());
                floatBuffer.put(color.getAlpha());
            }
        }
        Matrix4.releaseTempInstance(mat);
        // Rewinding lets the reader start at the first float. The limit stays at nrOfFloats.
        floatBuffer.rewind();

        return floatBuffer;
    }

    @Override
    public int getPrimitiveCount() {
        return primCount;
    }

    @Override
    public int getMaxBatchSize() {
        return maxBatchSize;
    }

    @Override
    public void setMaxBatchSize(final int maxBatchSize) {
        this.maxBatchSize = maxBatchSize;
    }

    @Override
    public boolean isAddedToRenderQueue() {
        return meshesToDraw > 0;
    }

    @Override
    public boolean apply(final Mesh mesh, final Renderer renderer, final GLSLShaderObjectsState shader) {
        // Once every registered mesh has been consumed, primCount is reset and false is returned.
        if (meshesToDraw <= 0) {
            primCount = -1;
            return false;
        }
        // The data is passed as vec4 elements, so each instance spans five of them.
        shader.setUniform("instanceData", fillTransformBuffer(), 4);
        shader.setUniform("nrOfInstances", getPrimitiveCount());
        return true;
    }
}
