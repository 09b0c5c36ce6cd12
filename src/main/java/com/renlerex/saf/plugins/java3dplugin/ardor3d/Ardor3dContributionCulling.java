/*
 * A render bucket that limits how many meshes are drawn each frame. sort treats the scene as still
 * when it has been unmodified for over 500 ms and picks component limits to match. It moves
 * zero-contribution entries to the end and, when too many entries remain, rates each mesh by
 * projected screen area squared per vertex on worker threads. A partial sort then brings the
 * highest-rated meshes to the front. render draws that prefix in an opaque pass and then a
 * transparent pass, adding instancing, two-sided culling, outlines and clip lines as configured.
 * With GPU culling, clear, the bucket stack and rendering are gated by enableRendering.
 */
package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.bounding.BoundingBox;
import com.ardor3d.math.type.ReadOnlyMatrix4;
import com.ardor3d.math.type.ReadOnlyVector3;
import com.ardor3d.renderer.Camera;
import com.ardor3d.renderer.ContextManager;
import com.ardor3d.renderer.RenderContext;
import com.ardor3d.renderer.Renderer;
import com.ardor3d.renderer.queue.AbstractRenderBucket;
import com.ardor3d.renderer.state.BlendState;
import com.ardor3d.renderer.state.CullState;
import com.ardor3d.renderer.state.CullState.Face;
import com.ardor3d.renderer.state.RenderState;
import com.ardor3d.renderer.state.RenderState.StateType;
import com.ardor3d.renderer.state.ZBufferState;
import com.ardor3d.scenegraph.Mesh;
import com.ardor3d.scenegraph.Spatial;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin.Processors;
import com.renlerex.saf.plugins.java3dplugin.ardor3d.Ardor3dUtils.GPUVendor;

import java.util.Comparator;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector4d;

/**
 * This render bucket contains the contribution culling mechanism.
 * It is used to cull out components from rendering which do not contribute to the final picture.
 */
final class Ardor3dContributionCulling
    extends AbstractRenderBucket
{
    /**
     * Render states shared by every instance; the cull state's face is switched between front and
     * back during each two-pass render.
     */
    private static final CullState TWO_PASS_CULL_STATE = new CullState();
    private static final ZBufferState Z_BUFFER_STATE = new ZBufferState();
    private static final BlendState BLEND_STATE_OFF = new BlendState();

    /**
     * Read once when the class loads, so later changes to optimizeRenderingSpeed do not affect
     * instancing here.
     */
    private static final boolean useInstancing;
    
    // canvas rendering information
    private boolean isStillCamera = true;
    private int maxRenderCount;
    private int minPixels;

    // Extra stuff for size calculation
    private final double[] matrixData = new double[16];
    /**
     * Transposed model-view-projection copy that calculateSpatialSizes fills before waking the
     * workers, which only read it.
     */
    private final Matrix4d matrix = new Matrix4d();
    /**
     * Half the viewport size in pixels. With viewport 0..1 and width 800, xFactor is 400, so NDC x
     * from -1 to 1, shifted to 0..2, maps to 0..800.
     */
    private double xFactor = 0;
    private double yFactor = 0;
    private int width = 0;
    private int height = 0;
    /**
     * Worker threads, created lazily on the first size calculation and kept for the bucket's life.
     */
    private SizeCalculator[] calculators = null;

    /**
     * With GPU culling, sort and render run only after enableRendering, and render sets this back
     * to false, so one cycle runs per enable.
     */
    private boolean canRender = true;
    private final boolean tryToUseGpuCulling;

    private final String bucketName;
    
    static {
        BLEND_STATE_OFF.setEnabled(false);

        useInstancing = Java3dPlugin.getInstance().optimizeRenderingSpeed.getValue();
    }

    /**
     * Length of the prefix of _currentList that render draws; set by sort.
     */
    private int componentsToRender;

    /**
     * Create new instance of Ardor3dContributionCulling.
     *
     * @param tryToUseGpuCulling If true then it tries to use GPU culling if it's available
     * @param bucketName Name used in the names of the size calculator threads
     */
    Ardor3dContributionCulling(boolean tryToUseGpuCulling, String bucketName)
    {
        this.tryToUseGpuCulling = tryToUseGpuCulling;
        // Every construction sets this static flag on Ardor3dModelTree to true.
        Ardor3dModelTree.UPDATE_MESHES = true;
        // Orders higher contributions first; sort passes it to nthElement.
        _comparator = new ContributionComparator();
        this.bucketName = bucketName;
    }

    /**
     * Creates one thread per processor reported by the plugin, each started at once and parked in
     * run until it gets a range. Under GPU culling it returns null and rechecks on the next call.
     */
    private SizeCalculator[] getCalculators()
    {
        if (calculators == null) {
            if (!useGpuCulling()) {
                final Processors processors = Java3dPlugin.getInstance().processors;

                final int nrProcessors = processors.getNrProcessors();
                calculators = new SizeCalculator[nrProcessors];
                for (int i = 0; i < calculators.length; i++) {
                    calculators[i] = new SizeCalculator(i, bucketName);
                    calculators[i].start();
                }
            } else {
                calculators = null;
            }
        }
        return calculators;
    }

    private boolean useGpuCulling()
    {
        return tryToUseGpuCulling && GPUCulling.gpuCullingEnabled();
    }

    @Override
    public void render(Renderer renderer)
    {

        if (canRender || !useGpuCulling()) {
            canRender = false;
            // Two-sided passes are used when the scene is still or fewer than 500 components are
            // drawn; a moving view with 800 components gets a single pass.
            final boolean useTwoPassRendering = isStillCamera || componentsToRender < 500;
            // Clip lines need the sectioning-lines option on and at least one enabled clip plane.
            final boolean clipLines = Java3dPlugin.getInstance().showSectioningLines.getValue() &&
                Java3dPlugin.getInstance().getSceneModel().getModelClipNode().isAnyPlaneEnabled();

            // opaque pass
            render(renderer, componentsToRender, false, false, false, clipLines);

            // transparent pass
            render(renderer, componentsToRender, true, useTwoPassRendering, true, clipLines);
        }
    }

    private void render(final Renderer renderer, final int toRender, final boolean transparent,
        final boolean useTwoPassRendering, final boolean outlines, final boolean clipLines)
    {
        final RenderContext context = ContextManager.getCurrentContext();

        // Instancing is skipped on Intel GPUs and on contexts without geometry-instancing support,
        // whatever the plugin option says.
        final boolean intel = Ardor3dUtils.getGPUVendor(context) == GPUVendor.Intel;
        final boolean instancing =
            useInstancing && !intel && context.getCapabilities().isGeometryInstancingSupported();
        // Sets up instancing for meshes matching this pass's transparency, plus opaque instancing
        // during the opaque pass; the block after drawing undoes both.
        if (instancing) {
            for (int i = 0; i < toRender; i++) {
                if (_currentList[i] instanceof ComponentMesh) {
                    final ComponentMesh mesh = (ComponentMesh)_currentList[i];
                    if(mesh.isTransparent() == transparent){
                        mesh.setupInstancing();
                    }
                    if(!transparent){
                        mesh.setupOpaqueInstancing();
                    }
                }
            }
        }

        // The opaque pass forces blending off and the bucket's z-buffer state, then restores or
        // clears the earlier enforced states so later rendering sees the context unchanged.
        if (!transparent) {
            // draw opaque meshes with specific render states
            final RenderState oldBlendState = context.getEnforcedState(StateType.Blend);
            final RenderState oldZBufferState = context.getEnforcedState(StateType.ZBuffer);

            context.enforceState(BLEND_STATE_OFF);
            context.enforceState(Z_BUFFER_STATE);
            for (int i = 0; i < toRender; i++) {
                if (_currentList[i] instanceof ComponentMesh) {
                    final ComponentMesh mesh = (ComponentMesh)_currentList[i];
                    mesh.renderOpaqueMesh(renderer);
                }
            }
            if (oldBlendState != null) {
                context.enforceState(oldBlendState);
            } else {
                context.clearEnforcedState(StateType.Blend);
            }
            if (oldZBufferState != null) {
                context.enforceState(oldZBufferState);
            } else {
                context.clearEnforcedState(StateType.ZBuffer);
            }
        }

        // Draws with front faces culled first, then back faces culled, so the far side of each
        // mesh goes down before its near side; the earlier cull state is restored afterwards.
        if (useTwoPassRendering) {
            final RenderState oldCullState = context.getEnforcedState(StateType.Cull);
            context.enforceState(TWO_PASS_CULL_STATE);

            TWO_PASS_CULL_STATE.setCullFace(Face.Front);
            for (int i = 0; i < toRender; i++) {
                if (_currentList[i] instanceof Mesh && _currentList[i] instanceof CullableNode) {
                    final Mesh mesh = (Mesh)_currentList[i];
                    final CullableNode cullable = (CullableNode)_currentList[i];
                    if(cullable.isTransparent() == transparent){
                        mesh.render(renderer, mesh.getMeshData());
                    }
                }
            }

            if(instancing){
                for (int i = 0; i < toRender; i++) {
                    if (_currentList[i] instanceof ComponentMesh) {
                        final ComponentMesh mesh = (ComponentMesh)_currentList[i];
                        if(mesh.isTransparent() == transparent){
                            mesh.getInstancingManager().registerAllAgain();
                        }
                    }
                }
            }

            TWO_PASS_CULL_STATE.setCullFace(Face.Back);
            for (int i = 0; i < toRender; i++) {
                if (_currentList[i] instanceof Mesh && _currentList[i] instanceof CullableNode) {
                    final Mesh mesh = (Mesh)_currentList[i];
                    final CullableNode cullable = (CullableNode)_currentList[i];
                    if(cullable.isTransparent() == transparent){
                        mesh.render(renderer, mesh.getMeshData());
                    }
                }
            }
            if (oldCullState != null) {
                context.enforceState(oldCullState);
            } else {
                context.clearEnforcedState(StateType.Cull);
            }
        } else {
            // Single pass using whatever cull state the context already has.
            for (int i = 0; i < toRender; i++) {
                if (_currentList[i] instanceof Mesh && _currentList[i] instanceof CullableNode) {
                    final CullableNode cullable = (CullableNode)_currentList[i];
                    final Mesh mesh = (Mesh)_currentList[i];
                    if(cullable.isTransparent() == transparent){
                        mesh.render(renderer, mesh.getMeshData());
                    }
                }
            }
        }

        // Mirrors the setup: instancing is cleared for this pass's meshes, and opaque instancing
        // only after the opaque pass.
        if(instancing){
            for (int i = 0; i < toRender; i++) {
                if (_currentList[i] instanceof ComponentMesh) {
                    final ComponentMesh mesh = (ComponentMesh)_currentList[i];
                    if(mesh.isTransparent() == transparent){
                        mesh.getInstancingManager().clear();
                    }
                    if(!transparent){
                        mesh.clearOpaqueInstancing();
                    }
                }
            }
        }

        // Only the transparent pass passes true, and it draws outlines for every ComponentMesh
        // regardless of transparency.
        if (outlines) {
            for (int i = 0; i < toRender; i++) {
                if (_currentList[i] instanceof ComponentMesh) {
                    ((ComponentMesh)_currentList[i]).renderOutlines(renderer);
                }
            }
        }

        // Both passes receive clipLines, so clip lines are drawn in the opaque and in the
        // transparent pass.
        if (clipLines) {
            for (int i = 0; i < toRender; i++) {
                if (_currentList[i] instanceof ComponentMesh) {
                    ((ComponentMesh)_currentList[i]).renderClipLines(renderer);
                }
            }
        }
    }

    @Override
    public void sort()
    {
        if (canRender || !useGpuCulling()) {
            final long currentModTime = Java3dPlugin.getInstance().getSceneModel().getModificationTime();
            // Sets isStillCamera; when the scene is still the still-component limits are used,
            // otherwise the move limits.
            isStillCamera = System.currentTimeMillis() - currentModTime > 500;

            // Get limits for this render run
            if (isStillCamera) {
                maxRenderCount = Java3dPlugin.getInstance().maxStillComponents.getValue();
                minPixels = Java3dPlugin.getInstance().minStillPixels.getValue();
            } else {
                maxRenderCount = Java3dPlugin.getInstance().maxMoveComponents.getValue();
                minPixels = Java3dPlugin.getInstance().minMovePixels.getValue();
            }
            minPixels *= minPixels;

            // First, move all items with zero contribution to the end
            int lastNonZero = moveZerosRight(_currentList, _currentListSize);

            // With a limit of 1000 and 1200 nonzero entries out of 1500, 1000 are drawn; with 90
            // nonzero, only 90.
            componentsToRender = Math.min(maxRenderCount, lastNonZero);

            // If needed select which items will be kept for rendering
            // This is needed when _currentList has more items to render than the maximum allowed (componentsToRender)
            if (_currentListSize > componentsToRender) {
                if (!useGpuCulling()) {
                    calculateSpatialSizes();
                }
                // Uses the descending comparator so the componentsToRender highest contributions
                // among the nonzero prefix end up in front.
                Utils.nthElement(_currentList, 0, componentsToRender, lastNonZero, _comparator);
            }
        }
    }

    // Moves all components with zero contribution to the right
    private static int moveZerosRight(Spatial[] list, int last)
    {
        // Scans from the end and swaps each CullableNode with contribution at most zero to the
        // current right boundary. Entries that are not CullableNode count as nonzero. The order of
        // kept entries can change. Contributions 3,0,5,0 become 3,5,0,0 and the result is 2.
        int lastNonZero = last - 1;
        for (int i = last-1; i >= 0; i--) {
            if (list[i] instanceof CullableNode) {
                final CullableNode node = (CullableNode)list[i];
                final double contribution = node.getContribution();
                if (contribution <= 0) {
                    final Spatial temp = list[lastNonZero];
                    list[lastNonZero] = list[i];
                    list[i] = temp;
                    lastNonZero--;
                }
            }
        }
        return lastNonZero + 1;
    }

    /**
     * Removes elements from the bucket unless GPU culling is used
     */
    @Override
    public void clear()
    {
        // Under GPU culling the list persists between frames; forceClear empties it in every mode.
        if (!useGpuCulling()) {
            super.clear();
        }
    }

    public void forceClear()
    {
        super.clear();
    }

    /**
     * The stack is only used without GPU culling
     */
    @Override
    public void popBucket()
    {
        if (!useGpuCulling()) {
            super.popBucket();
        }
    }

    /**
     * The stack is only used without GPU culling
     */
    @Override
    public void pushBucket()
    {
        if (!useGpuCulling()) {
            super.pushBucket();
        }
    }

    /**
     * Reads the camera of the current GL context, so it runs on the rendering thread. It fills the
     * shared matrix, factors and screen size before waking the workers. With 10 entries and 3
     * workers the ranges are 0..3, 3..6 and 6..10, the last taking the remainder. Fewer than two
     * workers means the caller computes the whole list itself.
     */
    private void calculateSpatialSizes()
    {
        final RenderContext context = ContextManager.getCurrentContext();
        final Camera camera = context.getCurrentCamera();
        final ReadOnlyMatrix4 modelView = camera.getModelViewProjectionMatrix();

        final double viewPortWidth = camera.getViewPortRight() - camera.getViewPortLeft();
        final double viewPortHeight = camera.getViewPortTop() - camera.getViewPortBottom();

        xFactor = 0.5 * viewPortWidth * camera.getWidth();
        yFactor = 0.5 * viewPortHeight * camera.getHeight();
        matrix.set(modelView.toArray(matrixData));
        matrix.transpose();

        width = camera.getWidth();
        height = camera.getHeight();

        final SizeCalculator[] calculators = getCalculators();
        if (calculators.length < 2) {
            calculators[0].start = 0;
            calculators[0].end = _currentListSize;
            calculators[0].calculate();
        } else {
            final int len = _currentListSize / calculators.length;
            for (int i = 0; i < calculators.length; i++) {
                synchronized (calculators[i]) {
                    calculators[i].start = i * len;
                    calculators[i].end = i == calculators.length - 1 ? _currentListSize : (i + 1) * len;
                    // isCalculating is set under the lock before notify, so a worker that has not
                    // reached wait yet still sees the job in its loop.
                    calculators[i].isCalculating = true;
                    calculators[i].notify();
                }
            }

            for (int i = 0; i < calculators.length; i++) {
                try {
                    synchronized (calculators[i]) {
                        // Each calculator is waited on until it has cleared isCalculating, and
                        // not at all if it has already done so.
                        while (calculators[i].isCalculating) {
                            calculators[i].wait();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Worker threads that loop forever. Each has its own corner buffer but reads the outer
     * bucket's list, matrix and factors, which must not change while it computes.
     */
    private final class SizeCalculator
        extends Thread
    {
        private int start;
        private int end;
        private final Vector4d[] corners = new Vector4d[] { new Vector4d(), new Vector4d(), new Vector4d(),
            new Vector4d(),
            new Vector4d(), new Vector4d(), new Vector4d(), new Vector4d()
        };

        boolean isCalculating = false;

        private SizeCalculator(int i, String bucketName)
        {
            super("Size on Screen Calculator " + bucketName + " " + i);
        }

        @Override
        public void run()
        {
            // Sleeps until calculateSpatialSizes assigns a range and notifies, unless a range is
            // already assigned. After calculating, it clears isCalculating and wakes the waiting
            // thread.
            while (true) {
                try {
                    synchronized (this) {
                        while (!this.isCalculating) {
                            this.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Runs outside the lock; the main thread waits on isCalculating until this range
                // is done.
                calculate();
                synchronized (this) {
                    this.isCalculating = false;
                    this.notify();
                }
            }
        }

        /**
         * Contribution is area squared divided by vertex count: 100 px² over 50 vertices gives
         * 10000/50 = 200. Zero vertices yields infinity in double arithmetic, or NaN when the area
         * is also zero.
         */
        private void calculate()
        {
            for (int i = start; i < end; i++) {
                if (_currentList[i] instanceof CullableNode) {
                    final CullableNode componentMesh = (CullableNode)_currentList[i];
                    final double sizeOnScreen = getSizeOnScreen((Spatial)componentMesh);
                    componentMesh.setContribution((sizeOnScreen * sizeOnScreen)
                        / componentMesh.getMeshData().getVertexCount());
                }
            }
        }

        /**
         * Projects the eight corners of the world bounding box, which must be a BoundingBox. After
         * the perspective divide it takes their 2D extent, maps it to pixels and clamps it to the
         * screen. NDC x from -0.5 to 0.5 with xFactor 400 spans 200..600, which is 400 px.
         */
        private double getSizeOnScreen(Spatial spatial)
        {
            final BoundingBox box = (BoundingBox)spatial.getWorldBound();

            final ReadOnlyVector3 center = box.getCenter();

            final double dx = box.getXExtent();
            final double dy = box.getYExtent();
            final double dz = box.getZExtent();

            corners[0].set(center.getX() + dx, center.getY() + dy, center.getZ() + dz, 1.0);
            corners[1].set(center.getX() + dx, center.getY() + dy, center.getZ() - dz, 1.0);
            corners[2].set(center.getX() + dx, center.getY() - dy, center.getZ() + dz, 1.0);
            corners[3].set(center.getX() + dx, center.getY() - dy, center.getZ() - dz, 1.0);
            corners[4].set(center.getX() - dx, center.getY() + dy, center.getZ() + dz, 1.0);
            corners[5].set(center.getX() - dx, center.getY() + dy, center.getZ() - dz, 1.0);
            corners[6].set(center.getX() - dx, center.getY() - dy, center.getZ() + dz, 1.0);
            corners[7].set(center.getX() - dx, center.getY() - dy, center.getZ() - dz, 1.0);

            for (int i = 0; i < corners.length; i++) {
                matrix.transform(corners[i]);
                corners[i].scale(1 / corners[i].w); //no need to normalize. only x,y matters
            }

            double minX = corners[0].x;
            double maxX, minY, maxY;
            maxX = minX;
            minY = corners[0].y;
            maxY = minY;
            for (int i = 1; i < corners.length; i++) {
                final double x = corners[i].x;
                // min and max both start at corner 0, so a value cannot be below one and above the
                // other, and else-if is enough.
                if (x < minX) {
                    minX = x;
                } else if (x > maxX) {
                    maxX = x;
                }
                final double y = corners[i].y;
                if (y < minY) {
                    minY = y;
                } else if (y > maxY) {
                    maxY = y;
                }
            }

            // Move x and y to [0,2]
            minX += 1;
            maxX += 1;
            minY += 1;
            maxY += 1;
            // Scale width and height
            minX *= xFactor;
            maxX *= xFactor;
            minY *= yFactor;
            maxY *= yFactor;

            // X and Y can only have values withing the screen. Any value outside the screen can not be seen => we can not render it
            // Therefore we can clip out all the values outside the screen
            if (minX < 0) {
                minX = 0;
            }
            if (minY < 0) {
                minY = 0;
            }
            if (maxX > width) {
                maxX = width;
            }
            if (maxY > height) {
                maxY = height;
            }

            // Screen area in pixels of the clamped rectangle.
            return (maxX - minX) * (maxY - minY);
        }

        @Override
        public String toString()
        {
            return getName() + " start = " + start + " end = " + end;
        }
    }

    /**
     * Sorts in descending contribution order; both arguments are cast to CullableNode.
     */
    private static final class ContributionComparator
        implements Comparator<Spatial>
    {

        @Override
        public int compare(Spatial o1, Spatial o2)
        {
            final double c1 = ((CullableNode)o1).getContribution();
            final double c2 = ((CullableNode)o2).getContribution();
            return c1 < c2 ? 1 : c1 > c2 ? -1 : 0;
        }

    }

    /**
     * Allows one more sort and render cycle when GPU culling is in use.
     */
    void enableRendering()
    {
        canRender = true;
    }

}
