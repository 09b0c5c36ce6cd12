/*
 * Collects one model's nodes until build turns them into a single ModelTreeNode child, replacing
 * any earlier tree. build empties the collected list, so a rebuild needs every node added again.
 * With nothing collected, build leaves no child and returns false. search and debugLog pass the
 * call on to that child.
 */
package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.scenegraph.Node;
import com.ardor3d.scenegraph.hint.CullHint;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.saf.plugins.java3dplugin.Box;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IModel;

import java.util.ArrayList;
import java.util.Collection;

final class ModelTreeRootNode extends Node {

    private final IModel model;

    /**
     * Only a flag; delete neither detaches nor frees anything.
     */
    private boolean isDeleted = false;

    private final ArrayList<Ardor3dModelTreeNode> nodes = new ArrayList<Ardor3dModelTreeNode>(1024);

    ModelTreeRootNode(IModel model) {
        this.model = model;
        getSceneHints().setCullHint(CullHint.Dynamic);
    }

    void delete() {
        isDeleted = true;
    }

    IModel getModel() {
        return model;
    }

    boolean isDeleted() {
        return isDeleted;
    }

    void addMesh(Ardor3dModelTreeNode mesh) {
        nodes.add(mesh);
    }

    boolean build() {
        detachAllChildren();
        if (!nodes.isEmpty()) {
            attachChild(new ModelTreeNode(nodes));
            nodes.clear();
            return true;
        }
        return false;
    }

    /**
     * Casts each child to ModelTreeNode, so only build should attach children.
     */
    void search(Box searchBox,
                EntityFilterInterface filter,
                Collection<? extends IComponent> result) {
        for (int i = getNumberOfChildren() - 1; i >= 0; --i) {
            ((ModelTreeNode) getChild(i)).search(searchBox, filter, result);
        }
    }

    void debugLog() {
        for (int i = getNumberOfChildren() - 1; i >= 0; --i) {
            ((ModelTreeNode) getChild(i)).debugLog(0);
        }
    }

}
