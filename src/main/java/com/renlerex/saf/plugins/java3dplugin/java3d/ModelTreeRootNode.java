package com.renlerex.saf.plugins.java3dplugin.java3d;

import com.renlerex.sai.pmi.IModel;

import java.util.ArrayList;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;

/**
 * A model tree extension root node. Builds the tree from a batch of geometry nodes and caches
 * its bounding sphere.
 */
final class ModelTreeRootNode
    extends BranchGroup
{

    private final IModel model;
    private ModelTreeNode rootNode = null;
    private final BoundingSphere boundingSphere = new BoundingSphere();
    private final ArrayList<ModelTreeNodeData> treeData = new ArrayList<ModelTreeNodeData>(1024);
    private boolean isDeleted = false;

    /**
     * Model tree extension root node constructor.
     */
    ModelTreeRootNode(IModel model) {
        this.model = model;
        setCapability(BranchGroup.ALLOW_BOUNDS_READ);
        setCapability(BranchGroup.ALLOW_DETACH);
        setBoundsAutoCompute(false);
    }

    /**
     * Add a geometry node to the current processed list of nodes.
     */
    void addNodeData(ModelTreeNodeData nodeData) {
        treeData.add(nodeData);
    }

    /**
     * Build the tree nodes from the current batch of geometry nodes.
     */
    boolean build() {
        boolean result = false;
        // Only the first non-empty batch builds a tree. The batch is cleared in every case, so
        // data added after the tree exists is dropped.
        if (rootNode == null && !treeData.isEmpty()) {

            // Remove existing parents
            for (ModelTreeNodeData nodeData : treeData) {
                // A scene graph node can have only one parent, so it must be detached before the
                // new tree adds it again.
                if (nodeData.parentSwitch != null) {
                    nodeData.parentSwitch.removeChild(nodeData.getNode());
                }
            }

            // Build the root node
            rootNode = new ModelTreeNode(treeData);
            addChild(rootNode);
            boundingSphere.set(rootNode.getBounds());
            if (Double.isInfinite(boundingSphere.getRadius())) {
                // An infinite radius would break culling against this sphere, so it is capped at
                // 100000.
                boundingSphere.setRadius(100000); // HACK workaround for infinite bounding box
            }
            // Bounds are set before compile because auto-compute is off.
            setBounds(boundingSphere);
            compile();
            result = true;
        }
        treeData.clear();
        return result;
    }

    IModel getModel() {
        return model;
    }

    /**
     * Get the root node.
     */
    ModelTreeNode getRoot() {
        return rootNode;
    }

    BoundingSphere getBoundingSphere() {
        return boundingSphere;
    }

    /**
     * Mark the node as deleted.
     */
    void delete() {
        isDeleted = true;
    }

    /**
     * Has the node been deleted from the scenegraph.
     */
    boolean isDeleted() {
        return isDeleted;
    }
}
