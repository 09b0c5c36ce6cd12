/*
 * Groups several node data objects into one. Its box grows to enclose each combined child, and
 * appearance, visibility and temporary-visibility calls are forwarded to every child; the
 * appearance is read from the first child only.
 */
package com.renlerex.saf.plugins.java3dplugin.java3d;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sai.pmi.IComponent;

import java.util.ArrayList;
import java.util.Collection;

import javax.media.j3d.Appearance;
import javax.media.j3d.Transform3D;

class DecomposedNodeData extends ModelTreeNodeData
{
    Collection<SEntity> related;
    private final ArrayList<ModelTreeNodeData> childNodes = new ArrayList<ModelTreeNodeData>();

    DecomposedNodeData(
            IComponent component, Collection<SEntity> related, Transform3D global, 
            MaterialInfo materialInfo)
    {
        super(component, null, global, materialInfo);
        this.related = related;
    }

    /**
     * A null argument is ignored. Center and halfDiameter are recomputed from the grown box, so
     * culling the group uses the combined extent.
     */
    void combine(ModelTreeNodeData other)
    {
        if(other != null)
        {
            box.combine(other.box);
            box.getCenter(center);
            halfDiameter = 0.5 * box.getDiameter();

            childNodes.add(other);
        }
    }

    /**
     * Returns null while no child has been combined.
     */
    Appearance getAppearance()
    {
        Appearance result = null;
        if(!childNodes.isEmpty())
        {
            ModelTreeNodeData child = childNodes.get(0);
            result = child.getAppearance();
        }
        return result;
    }

    /**
     * Unlike the other forwarding methods, this also stores the material on the group itself.
     */
    void setAppearance(Appearance appearance, MaterialInfo material)
    {
        materialInfo = material;
        for(int i = childNodes.size() - 1; i >= 0; i--)
        {
            childNodes.get(i).setAppearance(appearance, material);
        }
    }

    void resetAppearance()
    {
        for(int i = childNodes.size() - 1; i >= 0; i--)
        {
            childNodes.get(i).resetAppearance();
        }
    }

    void setVisible(boolean visible)
    {
        for(int i = childNodes.size() - 1; i >= 0; i--)
        {
            childNodes.get(i).setVisible(visible);
        }
    }

    /**
     * Returns true as soon as any child is visible, and the loop stops at that child; an empty
     * group counts as not visible.
     */
    boolean isVisible()
    {
        boolean visible = false;
        for(int i = childNodes.size() - 1; i >= 0 && !visible; i--)
        {
            visible |= childNodes.get(i).isVisible();
        }
        return visible;
    }

    void markVisible(Collection switches, boolean visible)
    {
        for(int i = childNodes.size() - 1; i >= 0; i--)
        {
            childNodes.get(i).markVisible(switches, visible);
        }
    }

    void setTemporaryVisible(boolean visible)
    {
        for(int i = childNodes.size() - 1; i >= 0; i--)
        {
            childNodes.get(i).setTemporaryVisible(visible);
        }
    }
}
