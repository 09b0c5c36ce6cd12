/*
 * Builds a bounding-volume tree over a model's nodes and uses it both to draw and to find
 * components by box. Construction sorts the nodes into up to eight groups around the mean of their
 * box corners. Groups of more than MIN_LEVEL_DATA nodes become child tree nodes. Smaller groups
 * stay at the current level, as do nodes for which getOctreeIndex gives -1 and all nodes once
 * MAX_LEVEL is reached. At that level, component meshes are attached as children and
 * DecomposedNode entries are kept aside for search only. Drawing skips subtrees outside the camera
 * frustum, and search prunes by each node's combined box.
 */
package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.renderer.Camera;
import com.ardor3d.renderer.Renderer;
import com.ardor3d.scenegraph.Node;
import com.ardor3d.scenegraph.Spatial;
import com.ardor3d.scenegraph.hint.CullHint;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.saf.plugins.java3dplugin.Box;
import com.renlerex.sai.pmi.IComponent;

import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Point3d;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ModelTreeNode extends Node {

    /**
     * Nodes at this depth are no longer split, so the tree has at most MAX_LEVEL + 1 levels.
     */
    private static final int MAX_LEVEL = 8;
    /**
     * A group becomes a child only when it holds more than this many nodes; otherwise it stays at
     * the parent.
     */
    private static final int MIN_LEVEL_DATA = 16;

    private static final Logger LOG =
            LoggerFactory.getLogger(ModelTreeNode.class);

    /**
     * Union of the boxes of every node passed to the constructor, including those moved into
     * children; search uses it to skip the whole subtree.
     */
    final Box box = new Box();

    /**
     * Snapshot of the children taken at the end of construction: subtrees first, then meshes, in
     * attach order.
     */
    private final Spatial[] childArray;
    /**
     * Decomposed nodes held at this level; they are never attached, so only search sees them. Null
     * when there are none.
     */
    private DecomposedNode[] decomposedNodes;

    /**
     * Builds from depth 0. The list must not be empty, because the center computation divides by
     * twice its size.
     */
    ModelTreeNode(ArrayList<Ardor3dModelTreeNode> nodeDatas) {
        this(nodeDatas, 0);
        getSceneHints().setCullHint(CullHint.Dynamic);
    }

    /**
     * Logs one line per tree node, indented by one dash per level, with the count of non-Node
     * children; depth 2 with five meshes gives "--L:2 O: 5". It then recurses into subtrees.
     */
    void debugLog(final int level) {
        int objects = 0;
        for (int i = childArray.length - 1; i >= 0; --i) {
            Spatial child = childArray[i];
            if (!(child instanceof Node)) {
                objects++;
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < level; i++) {
            sb.append('-');
        }
        sb.append("L:");
        sb.append(level);
        sb.append(" O: ");
        sb.append(objects);
        LOG.debug(sb.toString());

        int nextLevel = level + 1;
        for (int i = childArray.length - 1; i >= 0; --i) {
            Spatial child = childArray[i];
            if (child instanceof ModelTreeNode) {
                ModelTreeNode childNode = (ModelTreeNode) child;
                childNode.debugLog(nextLevel);
            }
        }
    }

    /**
     * Reuses the parent's frustum result, so this node's bound is tested only when the parent
     * straddles the frustum. The camera plane state is saved and restored around that test. Below
     * a parent that is fully inside, everything is drawn without further tests. Requires a parent.
     */
    @Override
    public void onDraw(Renderer r) {
        _frustumIntersects = _parent.getLocalLastFrustumIntersection();
        if (_frustumIntersects == Camera.FrustumIntersect.Intersects) {
            Camera camera = Camera.getCurrentCamera();
            int state = camera.getPlaneState();
            _frustumIntersects = camera.contains(_worldBound);
            camera.setPlaneState(state);
        }
        if (_frustumIntersects != Camera.FrustumIntersect.Outside) {
            draw(r);
        }
    }
    
    /**
     * Draws straight from childArray in reverse order, so children attached after construction are
     * not drawn.
     */
    @Override
    public void draw(Renderer r) {
        for (int i = childArray.length - 1; i >= 0; --i) {
            childArray[i].onDraw(r);
        }
    }

    /**
     * Split center example: two boxes spanning x 0..2 and 4..6 give corner sum 0 + 2 + 4 + 6 = 12
     * over 4 corners, so the center x is 3.
     */
    private ModelTreeNode(ArrayList<Ardor3dModelTreeNode> nodeDatas, int level) {
        getSceneHints().setCullHint(CullHint.Dynamic);
        Point3d massCenter = new Point3d();
        Point3d lower = new Point3d();
        Point3d upper = new Point3d();
        for (int i = 0; i < nodeDatas.size(); i++) {
            Ardor3dModelTreeNode nodeData = nodeDatas.get(i);
            box.combine(nodeData.getBox());
            nodeData.getBox().get(lower, upper);
            massCenter.add(lower);
            massCenter.add(upper);
        }
        massCenter.scale(1.0 / (nodeDatas.size() * 2));

        ArrayList<Ardor3dModelTreeNode> thisNodeDatas = new ArrayList<Ardor3dModelTreeNode>();
        ArrayList<Ardor3dModelTreeNode>[] subNodeDatas = null;

        for (int i = 0; i < nodeDatas.size(); i++) {
            Ardor3dModelTreeNode nodeData = nodeDatas.get(i);
            int index = -1;
            // At MAX_LEVEL every node stays at this level.
            if (level < MAX_LEVEL) {
                index = nodeData.getBox().getOctreeIndex(massCenter);
            }
            if (index == -1) {
                thisNodeDatas.add(nodeData);
            } else {
                if (subNodeDatas == null) {
                    // Created only when some node gets a group index, so nodes at full depth
                    // allocate nothing.
                    subNodeDatas = new ArrayList[8];
                }
                if (subNodeDatas[index] == null) {
                    subNodeDatas[index] = new ArrayList<Ardor3dModelTreeNode>(
                            Math.max(nodeDatas.size() / 8, 4));
                }
                subNodeDatas[index].add(nodeData);
            }
        }
        if (subNodeDatas != null) {
            for (int i = 0; i < subNodeDatas.length; i++) {
                ArrayList<Ardor3dModelTreeNode> subNodeData = subNodeDatas[i];
                if (subNodeData != null) {
                    // Groups of 16 or fewer are folded back into this level instead of forming a
                    // tiny child.
                    if (subNodeData.size() > MIN_LEVEL_DATA) {
                        attachChild(new ModelTreeNode(subNodeData, level + 1));
                    } else {
                        thisNodeDatas.addAll(subNodeData);
                    }
                }
            }
        }
        ArrayList<DecomposedNode> decomposedNodes = null;
        for (int i = 0; i < thisNodeDatas.size(); i++) {
            Ardor3dModelTreeNode node = thisNodeDatas.get(i);
            ComponentMesh mesh = node.getComponentMesh();
            // A node with no mesh that is not a DecomposedNode is kept neither as a child nor in
            // decomposedNodes.
            if (mesh != null) {
                attachChild(mesh);
            } else if (node instanceof DecomposedNode) {
                if (decomposedNodes == null) {
                    decomposedNodes = new ArrayList<DecomposedNode>();
                }
                decomposedNodes.add((DecomposedNode) node);
            }
        }
        //Optimization to preprocess and flat all children in 1 array
        childArray = new Spatial[getNumberOfChildren()];
        for (int i = 0; i < childArray.length; i++) {
            childArray[i] = getChild(i);
        }
        //Can be replaced by storing the index where data (not node) start
        //in childArray.
        if (decomposedNodes != null) {
            this.decomposedNodes = decomposedNodes.toArray(
                    new DecomposedNode[decomposedNodes.size()]);
        }
    }

    /**
     * Adds each component whose box meets searchBox and which the filter accepts, and returns at
     * once when searchBox misses this node's combined box. Components are cast to Entity, so each
     * must be one; the raw Collection cast lets them be added to the wildcard-typed result.
     */
    public void search(Box searchBox,
                       EntityFilterInterface filter,
                       Collection<? extends IComponent> result) {
        if (searchBox.intersect(box)) {
            for (int i = 0; i < childArray.length; i++) {
                Spatial child = childArray[i];
                if (child instanceof ComponentMesh) {
                    ComponentMesh componentMesh = (ComponentMesh) child;
                    if (searchBox.intersect(componentMesh.getBox())) {
                        IComponent component = componentMesh.getComponent();
                        if (filter.accept((Entity) component)) {
                            ((Collection) result).add(component);
                        }
                    }
                } else if (child instanceof ModelTreeNode) {
                    ((ModelTreeNode) child).search(searchBox, filter, result);
                }
            }

            // Decomposed nodes are checked separately because they are not in childArray.
            if (decomposedNodes != null) {
                for (int i = 0; i < decomposedNodes.length; i++) {
                    DecomposedNode node = decomposedNodes[i];
                    if (searchBox.intersect(node.getBox())) {
                        IComponent component = node.getComponent();
                        if (filter.accept((Entity) component)) {
                            ((Collection) result).add(component);
                        }
                    }
                }
            }
        }
    }

}
