/*
 * Decides, on each pass, which level-of-detail geometry nodes to show. Nodes cut away by model
 * clip planes or lying outside the view frustum are hidden. Of the rest, only those whose
 * projected screen area exceeds a minimum are kept, ranked by area squared per vertex and capped
 * at a given count. The public setVisibility reruns this pass only when forced or when the scene's
 * modification time has changed, and it first refreshes the frustum and projection state from the
 * canvas. setLodNodes must run first to build the node arrays; a clip change only sets a flag, so
 * the unclipped list is rebuilt at the next pass, and visibility changes take effect when each
 * parent switch's commitLod runs.
 */
package com.renlerex.saf.plugins.java3dplugin.java3d;

import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.plugins.java3dplugin.Box;
import com.renlerex.saf.plugins.java3dplugin.Canvas;
import com.renlerex.saf.plugins.java3dplugin.ClipPlane;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.nodes.ModelClipModifiedEvent;
import com.renlerex.saf.plugins.java3dplugin.nodes.ModelClipNode;
import com.renlerex.saf.plugins.java3dplugin.nodes.ModelClipNodeListener;
import com.renlerex.saf.plugins.java3dplugin.ui.CanvasPanel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public final class ContributionCulling implements ModelClipNodeListener
{
    private final Frustum frustum = new Frustum();
    private final Transform3D toImagePlate = new Transform3D();
    private final Point3d centerEyeInImagePlate = new Point3d();
    private double physicalPixelWidth = 1;
    private double physicalPixelHeight = 1;

    /**
     * Holds the nodes that passed the setLodNodes filter; every clip test starts from this array.
     */
    private ModelTreeNodeData[] nodeDatas = new ModelTreeNodeData[0];
    /**
     * Only the first unclippedCount entries are valid; the array has the same size as nodeDatas so
     * the clip pass can refill it in place.
     */
    private ModelTreeNodeData[] unclippedNodeDatas = new ModelTreeNodeData[0];
    private int unclippedCount = 0;
    /**
     * Holds the distinct parent switches of nodeDatas. Their frustum state is computed once per
     * pass and inherited by their children, and commitLod is called on each of them after
     * visibility changes.
     */
    private ModelTreeNode[] parentNodes = new ModelTreeNode[0];
    /**
     * Scratch array for the candidates of one pass; only the first inFrustum entries are filled.
     */
    private ModelTreeNodeData[] pixelSortedNodeDatas = new ModelTreeNodeData[0];
    /**
     * Scene modification time seen by the last pass that ran; an equal time lets the public
     * setVisibility skip work unless it is forced.
     */
    private long lastModTime = 0L;

    /**
     * Filled by the clip node in updateUnclipped; only its emptiness is checked here.
     */
    private final Collection<ClipPlane> planes = new ArrayList<>(6);
    private boolean unclippedUpdateNeeded = false;

    @Override
    public void modelClipModified(ModelClipModifiedEvent event)
    {
        // Only sets a flag, so the per-node clip test is deferred to the next visibility pass.
        unclippedUpdateNeeded = true;
    }

    public void setVisibility(boolean force, int maxRenderCount, int minPixels)
    {
        CanvasPanel canvasPanel = Java3dPlugin.getInstance().getThreeDView().getCanvasPanel();
        if(canvasPanel != null)
        {
            Java3dCanvas canvas = (Java3dCanvas) canvasPanel.getCanvas();
            if(canvas != null && canvas.isRendererRunning())
            {
                long modTime = Java3dPlugin.getInstance().getSceneModel().getModificationTime();
                // Without force, the pass runs only when the modification time differs from the
                // last one; lastModTime is updated only after the pass has run.
                if(force || modTime != lastModTime)
                {
                    // The projection state must be fresh before the pass, because both the frustum
                    // tests and the pixel estimates read it.
                    setVariables(canvas);
                    setVisibility(maxRenderCount, minPixels);
                    lastModTime = modTime;
                }
            }
        }
    }

    public void showAll()
    {
        CanvasPanel canvasPanel = Java3dPlugin.getInstance().getThreeDView().getCanvasPanel();
        if(canvasPanel != null)
        {
            Canvas canvas = canvasPanel.getCanvas();
            if(canvas != null)
            {
                // Shows every unclipped node that the last pass found in view, visible and with
                // positive pixelsPerTriangle. It ignores maxRenderCount and minPixels and uses the
                // stored values rather than recomputing them.
                for(int i = 0; i < unclippedCount; i++)
                {
                    ModelTreeNodeData nodeData = unclippedNodeDatas[i];
                    if(nodeData.frustumState != Frustum.ALL_OUT && nodeData.isVisible() &&
                            nodeData.pixelsPerTriangle > 0.0)
                    {
                        nodeData.setTemporaryVisible(true);
                    }
                }

                for(int i = 0; i < parentNodes.length; i++)
                {
                    parentNodes[i].commitLod();
                }
            }
        }
    }

    /**
     * Rebuilds all arrays from scratch. A node is kept only if it has a parent switch, a material
     * other than the invisible one and at least one vertex, and the set removes duplicate parents.
     * This object is also registered as a listener on the scene's clip node.
     */
    void setLodNodes(ArrayList<ModelTreeNodeData> allNodes)
    {
        ArrayList<ModelTreeNodeData> tmp = new ArrayList<>(allNodes.size());
        HashSet<ModelTreeNode> parents = new HashSet<>(3000);

        if(!allNodes.isEmpty())
        {
            for(int i = 0; i < allNodes.size(); i++)
            {
                ModelTreeNodeData nodeData = allNodes.get(i);
                if(nodeData.parentSwitch != null && !MaterialInfo.INVISIBLE_MATERIAL.equals(
                        nodeData.getMaterialInfo()) && nodeData.geometryArray.getVertexCount() > 0)
                {
                    tmp.add(nodeData);
                    parents.add(nodeData.parentSwitch);
                }
            }
        }

        parentNodes = parents.toArray(new ModelTreeNode[parents.size()]);
        nodeDatas = tmp.toArray(new ModelTreeNodeData[tmp.size()]);
        unclippedNodeDatas = new ModelTreeNodeData[nodeDatas.length];
        System.arraycopy(nodeDatas, 0, unclippedNodeDatas, 0, unclippedNodeDatas.length);
        // After a reset every node counts as unclipped until the next recomputing pass runs
        // updateUnclipped.
        unclippedCount = unclippedNodeDatas.length;
        unclippedUpdateNeeded = true;
        pixelSortedNodeDatas = new ModelTreeNodeData[nodeDatas.length];

        ModelClipNode clipNode = Java3dPlugin.getInstance().getSceneModel().getModelClipNode();
        clipNode.addModelClipNodeListener(this);
    }

    /**
     * With planes present, a node whose box is entirely Outside is hidden and committed at once,
     * because the later pass never visits it again. With no planes, every node counts as
     * unclipped.
     */
    private void updateUnclipped()
    {
        ModelClipNode clipNode = Java3dPlugin.getInstance().getSceneModel().getModelClipNode();
        clipNode.getPlanes(planes);
        boolean clips = !planes.isEmpty();
        if(clips)
        {
            Point3d lower = new Point3d();
            Point3d upper = new Point3d();
            int j = 0;
            for(int i = 0; i < nodeDatas.length; i++)
            {
                ModelTreeNodeData nodeData = nodeDatas[i];
                nodeData.box.get(lower, upper);
                if(clipNode.getBoundingBoxClippedState(lower, upper) != ClipPlane.Side.Outside)
                {
                    unclippedNodeDatas[j++] = nodeData;
                }
                else
                {
                    nodeData.setTemporaryVisible(false);
                }
            }

            for(int i = 0; i < parentNodes.length; i++)
            {
                parentNodes[i].commitLod();
            }

            unclippedCount = j;
        }
        else
        {
            System.arraycopy(nodeDatas, 0, unclippedNodeDatas, 0, unclippedNodeDatas.length);
            unclippedCount = unclippedNodeDatas.length;
        }
    }

    /**
     * Orders by pixelsPerTriangle in descending order, since the larger value compares as smaller.
     * Example: 50 against 20 returns -1, so the node with 50 ranks first.
     */
    private static final Comparator<ModelTreeNodeData> PIXEL_COMPARATOR = new Comparator<ModelTreeNodeData>()
    {
        @Override
        public int compare(ModelTreeNodeData data1, ModelTreeNodeData data2)
        {
            if(data1.pixelsPerTriangle == data2.pixelsPerTriangle)
            {
                return 0;
            }

            return data1.pixelsPerTriangle < data2.pixelsPerTriangle ? 1 : -1;
        }
    };

    /**
     * Initialization.
     */
    private void setVariables(Java3dCanvas canvas)
    {
        // toImagePlate maps global coordinates to the image plate: the global-to-scene transform
        // is applied first, then the virtual-world-to-image-plate transform.
        frustum.setFrustum(canvas);
        canvas.getVworldToImagePlate(toImagePlate);
        toImagePlate.mul(Java3dPlugin.getInstance().getSceneModel().getGlobalToScene());
        canvas.getCenterEyeInImagePlate(centerEyeInImagePlate);
        // Pixels per physical unit of the canvas; for example, 1920 pixels across a physical width
        // of 0.48 gives 4000. transformToScreen uses these to scale image-plate coordinates to
        // pixels.
        physicalPixelWidth = canvas.getWidth() / canvas.getPhysicalWidth();
        physicalPixelHeight = canvas.getHeight() / canvas.getPhysicalHeight();
    }

    /**
     * Parent switches are tested first, so the children of an ALL_IN or ALL_OUT parent need no box
     * test of their own; only the children of PARTLY_IN parents are tested individually.
     */
    private void setVisibility(int maxRenderCount, int minPixels)
    {
        if(unclippedUpdateNeeded)
        {
            updateUnclipped();
            unclippedUpdateNeeded = false;
        }

        Point3d lower = new Point3d();
        Point3d upper = new Point3d();
        for(int i = 0; i < parentNodes.length; i++)
        {
            ModelTreeNode node = parentNodes[i];
            node.box.get(lower, upper);
            node.frustumState = frustum.getFrustumState(lower, upper);
        }

        int inFrustum = 0;
        for(int i = 0; i < unclippedCount; i++)
        {
            ModelTreeNodeData nodeData = unclippedNodeDatas[i];

            nodeData.frustumState = nodeData.parentSwitch.frustumState;
            // Nodes that are not visible are skipped entirely and keep their current temporary
            // state.
            if(nodeData.isVisible())
            {
                if(nodeData.frustumState == Frustum.PARTLY_IN)
                {
                    nodeData.box.get(lower, upper);
                    nodeData.frustumState = frustum.getFrustumState(lower, upper);
                }

                if(nodeData.frustumState != Frustum.ALL_OUT)
                {
                    // Cube boxes use the cheaper two-point estimate; other boxes project all eight
                    // corners.
                    nodeData.nPixels = nodeData.isCubeBox ?
                            getPixels(nodeData) : getPixelsUsingBox(nodeData);
                    // nPixels is an area in pixels. Squaring it and dividing by vertexCount
                    // favours large nodes with few vertices: 400 pixels and 3200 vertices give
                    // 400*400/3200 = 50.
                    nodeData.pixelsPerTriangle =
                            (nodeData.nPixels * nodeData.nPixels) / nodeData.vertexCount;

                    // The check on pixelsPerTriangle > 0 also drops area estimates that are zero
                    // or negative.
                    if(nodeData.nPixels > minPixels && nodeData.pixelsPerTriangle > 0.0)
                    {
                        pixelSortedNodeDatas[inFrustum++] = nodeData;
                    }
                    else
                    {
                        nodeData.setTemporaryVisible(false);
                    }
                }
                else
                {
                    nodeData.setTemporaryVisible(false);
                }
            }
        }

        if(inFrustum > 0)
        {
            // Caps the count at maxRenderCount. Example: 120 candidates with a cap of 100 show the
            // first 100 after partial ordering and hide the other 20.
            int toRender = inFrustum;
            if(toRender > maxRenderCount)
            {
                toRender = maxRenderCount;
            }

            if(toRender < inFrustum)
            {
                // A partial order is enough here: the first toRender slots are the ones shown
                // below, ranked by PIXEL_COMPARATOR, and the order inside each part does not
                // matter.
                Utils.nthElement(pixelSortedNodeDatas, 0, toRender, inFrustum, PIXEL_COMPARATOR);
            }

            for(int i = 0; i < toRender; i++)
            {
                pixelSortedNodeDatas[i].setTemporaryVisible(true);
            }

            for(int i = toRender; i < inFrustum; i++)
            {
                pixelSortedNodeDatas[i].setTemporaryVisible(false);
            }
        }

        // Parents are committed even when there were no candidates, so the hides set above still
        // take effect.
        for(int i = 0; i < parentNodes.length; i++)
        {
            parentNodes[i].commitLod();
        }
    }

    /**
     * These scratch objects are shared by both pixel estimators and transformToScreen.
     * transformToScreen overwrites tVec1, so callers must finish with it first, and the object is
     * not for concurrent use.
     */
    private final Vector3d tVec1 = new Vector3d();
    private final Point3d min = new Point3d();
    private final Point3d max = new Point3d();

    private final Point[] box = new Point[] {new Point(), new Point(), new Point(), new Point(),
            new Point(), new Point(), new Point(), new Point()};

    /**
     * Projects the eight box corners to pixels and returns the area of their axis-aligned bounding
     * rectangle.
     */
    private final double getPixelsUsingBox(ModelTreeNodeData nodeData)
    {
        Box nodeBox = nodeData.box;

        box[0].set(nodeBox.upper_x, nodeBox.upper_y, nodeBox.upper_z);
        box[1].set(nodeBox.upper_x, nodeBox.upper_y, nodeBox.lower_z);
        box[2].set(nodeBox.upper_x, nodeBox.lower_y, nodeBox.upper_z);
        box[3].set(nodeBox.upper_x, nodeBox.lower_y, nodeBox.lower_z);

        box[4].set(nodeBox.lower_x, nodeBox.upper_y, nodeBox.upper_z);
        box[5].set(nodeBox.lower_x, nodeBox.upper_y, nodeBox.lower_z);
        box[6].set(nodeBox.lower_x, nodeBox.lower_y, nodeBox.upper_z);
        box[7].set(nodeBox.lower_x, nodeBox.lower_y, nodeBox.lower_z);

        for(int i = 0; i < box.length; i++)
        {
            transformToScreen(box[i]);
        }

        GeomUtils2D.getBoundingRectangle(box, min, max);
        return (max.x - min.x) * (max.y - min.y);
    }

    /**
     * For cube boxes: the two ends of a segment of length 2*halfDiameter, through the center along
     * the frustum's back-plane diagonal, are projected, and the rectangle they span gives the
     * area. Example: ends landing at (100,50) and (140,90) give 40*40 = 1600.
     */
    private final double getPixels(ModelTreeNodeData nodeData)
    {
        Vector3d backPlaneDiagonal = frustum.getBackPlaneDiagonal();

        tVec1.scale(nodeData.halfDiameter, backPlaneDiagonal);
        min.sub(nodeData.center, tVec1);
        max.add(nodeData.center, tVec1);

        transformToScreen(min);
        transformToScreen(max);

        return (max.x - min.x) * (max.y - min.y);
    }

    /**
     * Maps a point in global coordinates, in place, to canvas pixels. It applies the image-plate
     * transform, then a perspective projection from the center eye onto the plate at z = 0, then
     * scaling by the pixel densities.
     */
    void transformToScreen(Point3d point)
    {
        toImagePlate.transform(point);

        tVec1.sub(point, centerEyeInImagePlate);
        // If the point is at the eye's depth, x and y keep their image-plate values. Example: eye
        // (0,0,0.5) and point (0.1,0,-0.5) give an offset z of -1 and a zScale of 0.5, so x
        // becomes 0.05.
        if(tVec1.z != 0.0)
        {
            double zScale = centerEyeInImagePlate.z / - tVec1.z;
            point.x = centerEyeInImagePlate.x + tVec1.x * zScale;
            point.y = centerEyeInImagePlate.y + tVec1.y * zScale;
        }

        point.x *= physicalPixelWidth;
        // Flips the sign of y, so pixel y grows opposite to image-plate y.
        point.y *= -physicalPixelHeight;
    }
}
