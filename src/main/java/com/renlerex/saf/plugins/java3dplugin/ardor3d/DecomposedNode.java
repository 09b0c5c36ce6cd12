/*
 * Stands in the model tree for one component whose geometry is split into several child nodes.
 * Each child added with combine extends the union box. Visibility, material changes and material
 * resets are forwarded to every child. The node keeps its own material record, and it is never
 * valid and never returns a mesh of its own.
 */
package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.java3dplugin.Box;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IModel;

import java.util.ArrayList;
import java.util.Collection;

import javax.media.j3d.Transform3D;

/**
 * Combines multiple Ardor3dModelTreeNode into a single node for displaying in the model tree.
 */
final class DecomposedNode
    implements Ardor3dModelTreeNode
{
    /**
     * Union of the children's boxes, grown by each combine call.
     */
    private final Box box = new Box();
    final private ArrayList<Ardor3dModelTreeNode> children = new ArrayList<Ardor3dModelTreeNode>();
    private final SEntity component;
    private final Transform3D global;

    private boolean isDeleted = false;
    private MaterialInfo materialInfo = null;
    /**
     * Related entities handed in at construction and kept unchanged.
     */
    Collection<SEntity> related;

    DecomposedNode(SEntity component, Collection<SEntity> related) {
        this.component = component;
        materialInfo = component.getMaterialInfo();
        this.related = related;
        this.global = component.getGlobalTransformation();
    }

    /**
     * Null children are ignored; otherwise the child's box is merged in and the child is kept for
     * forwarding.
     */
    void combine(Ardor3dModelTreeNode other) {
        if (other != null) {
            box.combine(other.getBox());
            children.add(other);
        }
    }

    @Override
    public void delete() {
        isDeleted = true;
    }

    @Override
    public Box getBox() {
        return box;
    }

    @Override
    public IComponent getComponent() {
        return component;
    }

    @Override
    public Transform3D getGlobalTransformation() {
        return global;
    }

    @Override
    public MaterialInfo getMaterialInfo() {
        return materialInfo;
    }

    @Override
    public IModel getModel() {
        return component.getIModel();
    }

    @Override
    public ComponentMesh getComponentMesh() {
        return null;
    }

    @Override
    public boolean isDeleted() {
        return isDeleted;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public boolean isVisible() {
        for (int i = children.size()-1; i >= 0; i--) {
            if (children.get(i).isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void resetMaterialInfo() {
        for (int i = children.size()-1; i >= 0; i--) {
            children.get(i).resetMaterialInfo();
        }
        materialInfo = component.getMaterialInfo();
    }

    @Override
    public void setMaterialInfo(MaterialInfo material) {
        for (int i = children.size()-1; i >= 0; i--) {
            children.get(i).setMaterialInfo(material);
        }
        materialInfo = material;
    }

    @Override
    public void setVisible(boolean visible) {
        for (int i = children.size()-1; i >= 0; i--) {
            children.get(i).setVisible(visible);
        }
    }
}
