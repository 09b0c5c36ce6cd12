/*
 * A scene node that, when the renderer's queue holds a contribution culling bucket for its bucket
 * type and GPU culling is enabled, runs GPU culling and feeds its subtree into that bucket.
 * Otherwise it draws like an ordinary node: children are drawn in reverse order, or rendering goes
 * through a render delegate and may be deferred to the queue.
 */
package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.renderer.ContextManager;
import com.ardor3d.renderer.Renderer;
import com.ardor3d.renderer.queue.RenderBucket;
import com.ardor3d.renderer.queue.RenderBucketType;
import com.ardor3d.scenegraph.Node;
import com.ardor3d.scenegraph.Spatial;
import com.ardor3d.scenegraph.hint.CullHint;
import com.ardor3d.util.scenegraph.RenderDelegate;

class ContributionCullingNode
        extends Node {

    /**
     * When false, GPU culling is never created and draw always takes the ordinary path.
     */
    private boolean tryToUseGPUCulling;
    private GPUCulling gpuCulling;

    ContributionCullingNode(String name, boolean tryToUseGPUCulling) {
        super(name);
        this.tryToUseGPUCulling = tryToUseGPUCulling;
    }

    /**
     * Looks up the bucket for this node's own render bucket type and returns it only if it is a
     * contribution culling bucket, else null.
     */
    Ardor3dContributionCulling getContributionCullingBucket(Renderer r) {
        RenderBucketType renderBucketType = getSceneHints().getRenderBucketType();
        RenderBucket b = r.getQueue().getRenderBucket(renderBucketType);

        final Ardor3dContributionCulling ret;
        if (b instanceof Ardor3dContributionCulling) {
            ret = (Ardor3dContributionCulling) b;
        } else {
            ret = null;
        }
        return ret;
    }

    /**
     * Creates the GPU culler lazily on first use and keeps it; returns null whenever the option is
     * off or GPU culling is not enabled, so draw falls back to ordinary drawing.
     */
    protected final GPUCulling getGpuCulling() {
        if (tryToUseGPUCulling) {
            if (!GPUCulling.gpuCullingEnabled()) {
                return null;
            }
            if (gpuCulling == null) {
                gpuCulling = new GPUCulling();
            }
            return gpuCulling;
        }
        return null;
    }

    @Override
    public void draw(Renderer r) {
        final Ardor3dContributionCulling bucket = getContributionCullingBucket(r);

        // In the culling path the subtree is added to the bucket after GPU culling has run, and
        // the bucket is then enabled to render.
        if (bucket != null && getGpuCulling() != null) {
            getGpuCulling().doCulling(r);

            putAllToContributionCullingBucket(bucket, r);

            bucket.enableRendering();

        } else {

            final RenderDelegate delegate = getCurrentRenderDelegate();
            if (delegate == null) {
                for (int i = getNumberOfChildren() - 1; i >= 0; i--) {
                    final Spatial child = _children.get(i);
                    if (child != null) {
                        child.onDraw(r);
                    }
                }
            } else {
                // Ask Queue if we should defer or not, if not no need to add us to deferral list.
                if (!r.isProcessingQueue() && r.checkAndAdd(this)) {
                    return;
                }
                delegate.render(this, r);
            }
        }
    }

    protected void putAllToContributionCullingBucket(Ardor3dContributionCulling bucket, Renderer r) {
        recursivelyAddToBucket(bucket, this, r);
    }

    /**
     * Descends only through nodes that have no render delegate. Any spatial with a delegate, and
     * any non-node leaf, is added whole. Spatials with cull hint Always are skipped, and nothing
     * is added while the renderer is processing its queue.
     */
    private void recursivelyAddToBucket(Ardor3dContributionCulling bucket, Spatial toAdd, Renderer r) {
        final RenderDelegate delegate = toAdd.getRenderDelegate(ContextManager.getCurrentContext().getGlContextRep());

        if (delegate == null && toAdd instanceof Node) {
            final Node node = (Node) toAdd;

            for (int i = node.getNumberOfChildren() - 1; i >= 0; i--) {
                final Spatial child = node.getChild(i);
                if (child != null && child.getSceneHints().getCullHint() != CullHint.Always) {
                    recursivelyAddToBucket(bucket, child, r);
                }
            }
        } else if (!r.isProcessingQueue() && toAdd.getSceneHints().getCullHint() != CullHint.Always) {
            bucket.add(toAdd);
        }
    }
}
