/*
 * Sets up LWJGL rendering for the 3D view. A static block turns plugin settings into one shared
 * DisplaySettings, and the constructor builds a perspective camera from the plugin's field of view
 * and clip distances and creates the component and footprint contribution culling buckets. init
 * swaps in OptimizedLwjglRenderer, whose queue sends component and footprint spatials straight to
 * those two buckets, and registers the full set of named buckets. The stopped flag suspends
 * drawing.
 */
package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.annotation.MainThread;
import com.ardor3d.framework.DisplaySettings;
import com.ardor3d.framework.Scene;
import com.ardor3d.framework.lwjgl.LwjglCanvasRenderer;
import com.ardor3d.math.ColorRGBA;
import com.ardor3d.math.Vector3;
import com.ardor3d.renderer.Camera;
import com.ardor3d.renderer.ContextCapabilities;
import com.ardor3d.renderer.lwjgl.LwjglRenderer;
import com.ardor3d.renderer.queue.OpaqueRenderBucket;
import com.ardor3d.renderer.queue.OrthoRenderBucket;
import com.ardor3d.renderer.queue.RenderBucketType;
import com.ardor3d.renderer.queue.RenderQueue;
import com.ardor3d.renderer.queue.TransparentRenderBucket;
import com.ardor3d.scenegraph.Spatial;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;

import org.lwjgl.opengl.GLContext;

public class Ardor3dRenderer extends LwjglCanvasRenderer
{
    private static final int COLOR_DEPTH;
    private static final int DEPTH_BUFFER;
    private static final int SAMPLES;
    private static final DisplaySettings settings;

    static
    {
        Java3dPlugin plugin = Java3dPlugin.getInstance();

        // A null setting falls back to 24 bits, here and for the depth buffer.
        Java3dPlugin.Bits cd = (Java3dPlugin.Bits) plugin.colorDepth.getValue();
        COLOR_DEPTH = cd != null ? cd.getBits() : 24;
        
        Java3dPlugin.Bits db = (Java3dPlugin.Bits) plugin.depthBuffer.getValue();
        DEPTH_BUFFER = db != null ? db.getBits() : 24;
        
        Java3dPlugin.Antialiasing aa = (Java3dPlugin.Antialiasing) plugin.antialiasing.getValue();
        
        // Turn off Antialiasing on mac when gpuculling is enabled
        if(Utils.isMac && plugin.gpuCulling.getValue().booleanValue())
            aa = null;
            
        // On a Mac with GPU culling enabled, aa was cleared above, so no multisampling is
        // requested; otherwise the sample count comes from the antialiasing setting.
        if (aa != null)
            SAMPLES = aa.getSamples();
        else
            SAMPLES = 0;
        
        // 400 by 300 is the starting size; the constructor's camera takes its width and height
        // from these settings.
        settings = new DisplaySettings(400, 300, COLOR_DEPTH, 0, 0, DEPTH_BUFFER, 0, SAMPLES, false, false);
    }

    public static DisplaySettings getDisplaySettings()
    {
        return settings;
    }

    /**
     * Named bucket types. OptimizedRenderQueue compares them by reference, so the same constants
     * must be used both for tagging spatials and for registering buckets in init.
     */
    static class RenderBucket
    {
        static final RenderBucketType background = RenderBucketType.getRenderBucketType("Background");
        static final RenderBucketType drawingsBeforeComponents = RenderBucketType
            .getRenderBucketType("DrawingBefore");
        static final RenderBucketType component = RenderBucketType.getRenderBucketType("Component");
        static final RenderBucketType drawingsAfterComponents = RenderBucketType.getRenderBucketType("DrawingsAfter");
        static final RenderBucketType footprint = RenderBucketType.getRenderBucketType("Footprint");
        static final RenderBucketType visualization = RenderBucketType.getRenderBucketType("Visualization");
        static final RenderBucketType transparentVisualization = RenderBucketType.getRenderBucketType("TransparentVisualization");
        static final RenderBucketType modelClipLines = RenderBucketType.getRenderBucketType("ModelClipLines");
        static final RenderBucketType modelClipPlanes = RenderBucketType.getRenderBucketType("ModelClipPlanes");
        static final RenderBucketType navigationMap = RenderBucketType.getRenderBucketType("NavigationMap"); 
    }

    /**
     * An inner class, so its queue can reach the enclosing renderer's two contribution culling
     * buckets.
     */
    public class OptimizedLwjglRenderer extends LwjglRenderer
    {
        public OptimizedLwjglRenderer()
        {
            // Replaces the queue made by the base renderer with the routing one.
            _queue = new OptimizedRenderQueue();
        }

        /**
         * Optimized renderqueue
         */
        private final class OptimizedRenderQueue extends RenderQueue
        {
            /**
             * Add component and footprint spatials to their contribution culling buckets and
             * all other spatials to the bucket of their type.
             */
            public void addToQueue(final Spatial spatial, RenderBucketType type)
            {
                // Component and footprint spatials bypass getRenderBucket and go straight to the
                // enclosing renderer's bucket fields; init registers those same objects under
                // these types.
                if (type == RenderBucket.component)
                {
                    componentContributionCullingBucket.add(spatial);
                }
                else if (type == RenderBucket.footprint)
                {
                    footprintContributionCullingBucket.add(spatial);
                }
                else
                {
                    getRenderBucket(type).add(spatial);
                }
            }
        }
    }

    /**
     * Created in the constructor, before init runs, so they exist when init registers them and
     * when the queue routes spatials to them.
     */
    private final Ardor3dContributionCulling componentContributionCullingBucket;
    private final Ardor3dContributionCulling footprintContributionCullingBucket;

    public Ardor3dRenderer(Scene scene)
    {
        super(scene);

        Java3dPlugin plugin = Java3dPlugin.getInstance();
        // The field of view is read as a whole number and passed as the vertical angle.
        double fovY = plugin.fieldOfView.getValue().intValue();
        double near = plugin.frontClipDistance.getValue().doubleValue();
        double far = plugin.backClipDistance.getValue().doubleValue();

        // The aspect ratio is fixed at 1.0 here.
        double aspect = 1.0;
        _camera = new Camera(settings.getWidth(), settings.getHeight());
        _camera.setFrustumPerspective(fovY, aspect, near, far);
        _camera.setProjectionMode(Camera.ProjectionMode.Perspective);

        final Vector3 loc = new Vector3(0.0, 0.0, 0.0);
        final Vector3 left = new Vector3(-1.0, 0.0, 0.0);
        final Vector3 up = new Vector3(0.0, 1.0, 0.0);
        // The camera starts at the origin, looking down negative z with y up and left along
        // negative x.
        final Vector3 dir = new Vector3(0.0, 0.0, -1.0);
        // Move our camera to a correct place and orientation.
        _camera.setFrame(loc, left, up, dir);

        this.componentContributionCullingBucket = new Ardor3dContributionCulling(true, "components");
        this.footprintContributionCullingBucket = new Ardor3dContributionCulling(false, "footprints");
    }

    protected ContextCapabilities createContextCapabilities()
    {
        // Reads the capabilities of the GL context current on the calling thread.
        return new Ardor3dContextCapabilities(GLContext.getCapabilities());
    }

    @Override
    @MainThread
    public boolean draw()
    {
        // While stopped, nothing is drawn and false is returned.
        if (!stopped)
        {
            return super.draw();
        }
        else
        {
            return false;
        }
    }
    
    @Override
    public void init(DisplaySettings settings, boolean doSwap)
    {
        // super.init runs first, and the renderer it creates is then replaced, so the setup below
        // applies to the optimized renderer.
        super.init(settings, doSwap);

        // Initialize optimized renderer
        _renderer = new OptimizedLwjglRenderer();
        getRenderer().setBackgroundColor(ColorRGBA.WHITE);
        // Register needed render buckets that don't exist by default
        RenderQueue queue = getRenderer().getQueue();
        // All default buckets are dropped, so only the types registered below exist; the component
        // and footprint types map to the buckets created by the constructor.
        queue.removeRenderBuckets();
        queue.setRenderBucket(RenderBucket.background, new OpaqueRenderBucket());
        queue.setRenderBucket(RenderBucketType.Opaque, new OpaqueRenderBucket());
        queue.setRenderBucket(RenderBucket.drawingsBeforeComponents, new OpaqueRenderBucket());
        queue.setRenderBucket(RenderBucket.visualization, new OpaqueRenderBucket());
        queue.setRenderBucket(RenderBucket.component, componentContributionCullingBucket);
        queue.setRenderBucket(RenderBucket.drawingsAfterComponents, new OpaqueRenderBucket());
        queue.setRenderBucket(RenderBucket.footprint, footprintContributionCullingBucket);
        queue.setRenderBucket(RenderBucket.transparentVisualization, new OpaqueRenderBucket());
        queue.setRenderBucket(RenderBucket.modelClipLines, new OpaqueRenderBucket());
        queue.setRenderBucket(RenderBucket.modelClipPlanes, new TransparentRenderBucket());
        queue.setRenderBucket(RenderBucketType.Ortho, new OrthoRenderBucket());
        queue.setRenderBucket(RenderBucket.navigationMap, new OpaqueRenderBucket());
        
    }

    /** When true, draw() does nothing **/
    private boolean stopped = false;

    /**
     * Set from within the package to suspend and resume draw().
     */
    void setStopped(boolean stopped)
    {
        this.stopped = stopped;
    }

    public boolean isStopped()
    {
        return stopped;
    }
}
